/*
 * Reads and writes the statistic rows, one per player and session, in the database opened through
 * DBHelper. Every method opens its own database handle and closes it before returning, so no
 * connection is kept between calls. Writes copy the player, session and ten count fields of a
 * Statistic. Reads go through one shared SELECT, whose columns queryStatisticList maps back into
 * Statistic objects by name. Single-row lookups return null when nothing matches and throw an
 * Error when more than one row matches.
 */
package prilatix.com.volleycoach;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class StatisticDao {
    private DBHelper dbHelper;

    public StatisticDao(Context context) {
        dbHelper = new DBHelper(context);

    }

    /**
     * Stores the new row id back into the passed Statistic so callers can later update or delete
     * it. SQLiteDatabase.insert returns -1 when the row could not be inserted, and that value is
     * stored too.
     */
    public long insert(Statistic statistic) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(Statistic.KEY_playerId, statistic.player_ID);
        values.put(Statistic.KEY_sessionId, statistic.session_ID);
        values.put(Statistic.KEY_serviceSuccessCount, statistic.serviceSuccessCount);
        values.put(Statistic.KEY_serviceFailCount, statistic.serviceFailCount);
        values.put(Statistic.KEY_receptionSuccessCount, statistic.receptionSuccessCount);
        values.put(Statistic.KEY_receptionFailCount, statistic.receptionFailCount);
        values.put(Statistic.KEY_passeSuccessCount, statistic.passeSuccessCount);
        values.put(Statistic.KEY_passeFailCount, statistic.passeFailCount);
        values.put(Statistic.KEY_attackSuccessCount, statistic.attackSuccessCount);
        values.put(Statistic.KEY_attackFailCount, statistic.attackFailCount);
        values.put(Statistic.KEY_counterSuccessCount, statistic.counterSuccessCount);
        values.put(Statistic.KEY_counterFailCount, statistic.counterFailCount);

        // Insert Row
        long statistic_Id = db.insert(Statistic.TABLE, null, values);
        db.close(); // Close database connection

        statistic.statistic_ID = statistic_Id;
        return statistic_Id;
    }

    public void delete(long statistic_Id) {
        //Open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The id is bound as a string argument to the placeholder rather than concatenated into
        // the SQL.
        db.delete(Statistic.TABLE, Statistic.KEY_ID + "= ?", new String[] { String.valueOf(statistic_Id) });
        db.close(); // Close database connection
    }

    /**
     * Returns how many rows were removed, which is 0 when the session has no statistics.
     */
    public int deleteAllFromSessionId(long session_Id) {
        //Open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int res = db.delete(Statistic.TABLE, Statistic.KEY_sessionId + "= ?", new String[] { String.valueOf(session_Id) });
        db.close(); // Close database connection
        return res;
    }

    /**
     * Same as deleteAllFromSessionId but keyed on the player; it returns the number of rows
     * removed.
     */
    public int deleteAllFromPlayerId(long player_Id) {
        //Open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int res = db.delete(Statistic.TABLE, Statistic.KEY_playerId + "= ?", new String[] { String.valueOf(player_Id) });
        db.close(); // Close database connection
        return res;
    }

    /**
     * Rewrites every column except the id, on the row whose id equals statistic.statistic_ID. If
     * no row has that id, nothing is changed.
     */
    public void update(Statistic statistic) {
        //Open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Statistic.KEY_playerId, statistic.player_ID);
        values.put(Statistic.KEY_sessionId, statistic.session_ID);
        values.put(Statistic.KEY_serviceSuccessCount, statistic.serviceSuccessCount);
        values.put(Statistic.KEY_serviceFailCount, statistic.serviceFailCount);
        values.put(Statistic.KEY_receptionSuccessCount, statistic.receptionSuccessCount);
        values.put(Statistic.KEY_receptionFailCount, statistic.receptionFailCount);
        values.put(Statistic.KEY_passeSuccessCount, statistic.passeSuccessCount);
        values.put(Statistic.KEY_passeFailCount, statistic.passeFailCount);
        values.put(Statistic.KEY_attackSuccessCount, statistic.attackSuccessCount);
        values.put(Statistic.KEY_attackFailCount, statistic.attackFailCount);
        values.put(Statistic.KEY_counterSuccessCount, statistic.counterSuccessCount);
        values.put(Statistic.KEY_counterFailCount, statistic.counterFailCount);

        // updating row
        db.update(Statistic.TABLE, values, Statistic.KEY_ID + "= ?", new String[]{String.valueOf(statistic.statistic_ID)});
        db.close();
    }

    /**
     * Lists the id plus the player, session and ten count columns explicitly. queryStatisticList
     * reads each of these by name, so a new Statistic column must be added both here and there.
     */
    private String getSelectQuery() {
        return "SELECT " + " " + Statistic.KEY_ID + "," +
                Statistic.KEY_playerId +
                "," + Statistic.KEY_sessionId +
                "," + Statistic.KEY_serviceSuccessCount +
                "," + Statistic.KEY_serviceFailCount +
                "," + Statistic.KEY_receptionSuccessCount +
                "," + Statistic.KEY_receptionFailCount +
                "," + Statistic.KEY_passeSuccessCount +
                "," + Statistic.KEY_passeFailCount +
                "," + Statistic.KEY_attackSuccessCount +
                "," + Statistic.KEY_attackFailCount +
                "," + Statistic.KEY_counterSuccessCount +
                "," + Statistic.KEY_counterFailCount +
                " FROM " + Statistic.TABLE;
    }

    /**
     * Expects at most one match: an empty result gives null, one row gives that Statistic, and two
     * or more throw an Error.
     */
    private Statistic queryStatistic(String query, String[] selectionArgs) {
        ArrayList<Statistic> statisticList = queryStatisticList(query, selectionArgs);

        if (statisticList.size() == 0) {
            return null;
        } else if (statisticList.size() == 1) {
            return statisticList.get(0);
        } else {
            throw new Error("Many results found for statistic.");
        }
    }

    /**
     * Builds one Statistic per cursor row and returns an empty list, never null, when nothing
     * matches. Cursor and database are both closed here, so callers only receive plain objects.
     */
    private ArrayList<Statistic> queryStatisticList(String query, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // looping through all rows and adding to list
        ArrayList<Statistic> statisticList = new ArrayList<Statistic>();
        Cursor cursor = db.rawQuery(query, selectionArgs);
        // moveToFirst is false for an empty result, which skips the do-while body that would
        // otherwise read a row that does not exist.
        if (cursor.moveToFirst()) {
            do {
                Statistic statistic = new Statistic();
                // Columns are looked up by name, so their order in the SELECT does not matter, but
                // each one must be present in it.
                statistic.statistic_ID = cursor.getLong(cursor.getColumnIndex(Statistic.KEY_ID));
                statistic.player_ID = cursor.getLong(cursor.getColumnIndex(Statistic.KEY_playerId));
                statistic.session_ID = cursor.getLong(cursor.getColumnIndex(Statistic.KEY_sessionId));
                statistic.serviceSuccessCount = cursor.getInt(cursor.getColumnIndex(Statistic.KEY_serviceSuccessCount));
                statistic.serviceFailCount = cursor.getInt(cursor.getColumnIndex(Statistic.KEY_serviceFailCount));
                statistic.receptionSuccessCount = cursor.getInt(cursor.getColumnIndex(Statistic.KEY_receptionSuccessCount));
                statistic.receptionFailCount = cursor.getInt(cursor.getColumnIndex(Statistic.KEY_receptionFailCount));
                statistic.passeSuccessCount = cursor.getInt(cursor.getColumnIndex(Statistic.KEY_passeSuccessCount));
                statistic.passeFailCount = cursor.getInt(cursor.getColumnIndex(Statistic.KEY_passeFailCount));
                statistic.attackSuccessCount = cursor.getInt(cursor.getColumnIndex(Statistic.KEY_attackSuccessCount));
                statistic.attackFailCount = cursor.getInt(cursor.getColumnIndex(Statistic.KEY_attackFailCount));
                statistic.counterSuccessCount = cursor.getInt(cursor.getColumnIndex(Statistic.KEY_counterSuccessCount));
                statistic.counterFailCount = cursor.getInt(cursor.getColumnIndex(Statistic.KEY_counterFailCount));

                statisticList.add(statistic);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return statisticList;
    }

    /**
     * Assumes at most one row per session and player pair; if two exist, queryStatistic throws an
     * Error.
     */
    public Statistic getStatisticBySessionAndPlayer(long sessionId, long playerId) {
        String selectQuery = getSelectQuery() + " WHERE " +
                Statistic.KEY_sessionId + "=?" +
                " AND " + Statistic.KEY_playerId + "=? ";

        return queryStatistic(selectQuery, new String[]{String.valueOf(sessionId), String.valueOf(playerId)});
    }

    /**
     * Returns the rows of every player for the session, possibly an empty list; StatisticActivity
     * groups these by player.
     */
    public ArrayList<Statistic> getStatisticListBySessionId(long sessionId) {
        String selectQuery = getSelectQuery() + " WHERE " +
                Statistic.KEY_sessionId + "=?";

        return queryStatisticList(selectQuery, new String[]{String.valueOf(sessionId)});
    }

    /**
     * Looks up by the id column and returns null when no row has that id.
     */
    public Statistic getStatisticById(long Id) {
        String selectQuery = getSelectQuery() + " WHERE " + Statistic.KEY_ID + "=?";
        return queryStatistic(selectQuery, new String[]{String.valueOf(Id)});
    }
}
