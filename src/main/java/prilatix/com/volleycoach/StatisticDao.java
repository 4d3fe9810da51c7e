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

    public long insert(Statistic statistic) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("playerId", statistic.player_ID);
        values.put("sessionId", statistic.session_ID);
        values.put("serviceSuccessCount", statistic.serviceSuccessCount);
        values.put("serviceFailCount", statistic.serviceFailCount);
        values.put("receptionSuccessCount", statistic.receptionSuccessCount);
        values.put("receptionFailCount", statistic.receptionFailCount);
        values.put("passeSuccessCount", statistic.passeSuccessCount);
        values.put("passeFailCount", statistic.passeFailCount);
        values.put("attackSuccessCount", statistic.attackSuccessCount);
        values.put("attackFailCount", statistic.attackFailCount);
        values.put("counterSuccessCount", statistic.counterSuccessCount);
        values.put("counterFailCount", statistic.counterFailCount);

        // Insert Row
        long statistic_Id = db.insert("Statistics", null, values);
        db.close(); // Close database connection

        statistic.statistic_ID = statistic_Id;
        return statistic_Id;
    }

    public void delete(long statistic_Id) {
        //Open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.delete("Statistics", "id" + "= ?", new String[] { String.valueOf(statistic_Id) });
        db.close(); // Close database connection
    }

    public int deleteAllFromSessionId(long session_Id) {
        //Open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int res = db.delete("Statistics", "sessionId" + "= ?", new String[] { String.valueOf(session_Id) });
        db.close(); // Close database connection
        return res;
    }

    public int deleteAllFromPlayerId(long player_Id) {
        //Open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int res = db.delete("Statistics", "playerId" + "= ?", new String[] { String.valueOf(player_Id) });
        db.close(); // Close database connection
        return res;
    }

    public void update(Statistic statistic) {
        //Open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("playerId", statistic.player_ID);
        values.put("sessionId", statistic.session_ID);
        values.put("serviceSuccessCount", statistic.serviceSuccessCount);
        values.put("serviceFailCount", statistic.serviceFailCount);
        values.put("receptionSuccessCount", statistic.receptionSuccessCount);
        values.put("receptionFailCount", statistic.receptionFailCount);
        values.put("passeSuccessCount", statistic.passeSuccessCount);
        values.put("passeFailCount", statistic.passeFailCount);
        values.put("attackSuccessCount", statistic.attackSuccessCount);
        values.put("attackFailCount", statistic.attackFailCount);
        values.put("counterSuccessCount", statistic.counterSuccessCount);
        values.put("counterFailCount", statistic.counterFailCount);

        // updating row
        db.update("Statistics", values, "id" + "= ?", new String[]{String.valueOf(statistic.statistic_ID)});
        db.close();
    }

    private String getSelectQuery() {
        return "SELECT " + " " + "id" + "," +
                "playerId" +
                "," + "sessionId" +
                "," + "serviceSuccessCount" +
                "," + "serviceFailCount" +
                "," + "receptionSuccessCount" +
                "," + "receptionFailCount" +
                "," + "passeSuccessCount" +
                "," + "passeFailCount" +
                "," + "attackSuccessCount" +
                "," + "attackFailCount" +
                "," + "counterSuccessCount" +
                "," + "counterFailCount" +
                " FROM " + "Statistics";
    }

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

    private ArrayList<Statistic> queryStatisticList(String query, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // looping through all rows and adding to list
        ArrayList<Statistic> statisticList = new ArrayList<Statistic>();
        Cursor cursor = db.rawQuery(query, selectionArgs);
        if (cursor.moveToFirst()) {
            do {
                Statistic statistic = new Statistic();
                statistic.statistic_ID = cursor.getLong(cursor.getColumnIndex("id"));
                statistic.player_ID = cursor.getLong(cursor.getColumnIndex("playerId"));
                statistic.session_ID = cursor.getLong(cursor.getColumnIndex("sessionId"));
                statistic.serviceSuccessCount = cursor.getInt(cursor.getColumnIndex("serviceSuccessCount"));
                statistic.serviceFailCount = cursor.getInt(cursor.getColumnIndex("serviceFailCount"));
                statistic.receptionSuccessCount = cursor.getInt(cursor.getColumnIndex("receptionSuccessCount"));
                statistic.receptionFailCount = cursor.getInt(cursor.getColumnIndex("receptionFailCount"));
                statistic.passeSuccessCount = cursor.getInt(cursor.getColumnIndex("passeSuccessCount"));
                statistic.passeFailCount = cursor.getInt(cursor.getColumnIndex("passeFailCount"));
                statistic.attackSuccessCount = cursor.getInt(cursor.getColumnIndex("attackSuccessCount"));
                statistic.attackFailCount = cursor.getInt(cursor.getColumnIndex("attackFailCount"));
                statistic.counterSuccessCount = cursor.getInt(cursor.getColumnIndex("counterSuccessCount"));
                statistic.counterFailCount = cursor.getInt(cursor.getColumnIndex("counterFailCount"));

                statisticList.add(statistic);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return statisticList;
    }

    public Statistic getStatisticBySessionAndPlayer(long sessionId, long playerId) {
        String selectQuery = getSelectQuery() + " WHERE " +
                "sessionId" + "=?" +
                " AND " + "playerId" + "=? ";

        return queryStatistic(selectQuery, new String[]{String.valueOf(sessionId), String.valueOf(playerId)});
    }

    public ArrayList<Statistic> getStatisticListBySessionId(long sessionId) {
        String selectQuery = getSelectQuery() + " WHERE " +
                "sessionId" + "=?";

        return queryStatisticList(selectQuery, new String[]{String.valueOf(sessionId)});
    }

    public Statistic getStatisticById(long Id) {
        String selectQuery = getSelectQuery() + " WHERE " + "id" + "=?";
        return queryStatistic(selectQuery, new String[]{String.valueOf(Id)});
    }
}
