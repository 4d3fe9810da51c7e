/*
 * Reads and writes Player rows in SQLite through DBHelper. Each method opens a database, runs one
 * statement or query, and closes it before returning, so no connection is held between calls.
 * Query results are copied into new Player objects, picture blobs included.
 */
package prilatix.com.volleycoach;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PlayerDao {
    private DBHelper dbHelper;

    public PlayerDao (Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Writes every field except the id, which SQLite assigns. The returned row id, or -1 on
     * failure, is also stored in player_ID.
     */
    public long insert(Player player){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Player.KEY_name, player.name);
        values.put(Player.KEY_teamId, player.team_Id);
        values.put(Player.KEY_defaultPosition, player.defaultPosition);
        values.put(Player.KEY_picture, player.picture);
        // Inserting Row
        long player_Id;
        player_Id = db.insert(Player.TABLE, null, values);
        db.close();

        player.player_ID = player_Id;
        return player_Id;
    }

    /**
     * Deletes rows whose id matches; an unknown id deletes nothing and raises no error.
     */
    public void delete(long player_Id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(Player.TABLE, Player.KEY_ID + "= ?", new String[]{String.valueOf(player_Id)});
        db.close();
    }

    /**
     * Returns how many players of the team were removed, or 0 when the team had none.
     */
    public int deleteAllFromTeam(long team_Id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int res = db.delete(Player.TABLE, Player.KEY_teamId + "= ?", new String[]{String.valueOf(team_Id)});
        db.close();
        return res;
    }

    /**
     * Overwrites every column except the id in the row whose id equals player_ID; if no row
     * matches, nothing changes and no error is raised.
     */
    public void update(Player player) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Player.KEY_name, player.name);
        values.put(Player.KEY_teamId, player.team_Id);
        values.put(Player.KEY_defaultPosition, player.defaultPosition);
        values.put(Player.KEY_picture, player.picture);
        // updating rows
        db.update(Player.TABLE, values, Player.KEY_ID + "= ?", new String[] { String.valueOf(player.player_ID) });
        db.close(); // Closing database connection
    }

    /**
     * Counts players across all teams, not per team.
     */
    public int getPlayerCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String countQuery = "SELECT COUNT(*) FROM " + Player.TABLE;
        Cursor cursor = db.rawQuery(countQuery, null);
        // COUNT(*) always yields exactly one row, so the first row is read without a check.
        cursor.moveToFirst();
        int responseCount = cursor.getInt(0);
        cursor.close();
        db.close();
        return responseCount;
    }

    /**
     * Returns the team's players in ascending defaultPosition order, or an empty list when the
     * team has none.
     */
    public ArrayList<Player> getPlayersFromTeamSorted(long teamId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQuery = "SELECT  "  + Player.KEY_ID + "," + Player.KEY_teamId + "," + Player.KEY_defaultPosition + "," + Player.KEY_name + "," + Player.KEY_picture
                + " FROM " + Player.TABLE + " WHERE " + Player.KEY_teamId + " = ?"
                + " ORDER BY " + Player.KEY_defaultPosition;

        ArrayList<Player> playerList = new ArrayList<Player>();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(teamId)});
        if (cursor.moveToFirst()) {
            do {
                Player player = new Player();
                // Columns are looked up by name, so the order of the SELECT list does not matter
                // here.
                player.player_ID = cursor.getLong(cursor.getColumnIndex(Player.KEY_ID));
                player.team_Id = cursor.getLong(cursor.getColumnIndex(Player.KEY_teamId));
                player.defaultPosition = cursor.getInt(cursor.getColumnIndex(Player.KEY_defaultPosition));
                player.name = cursor.getString(cursor.getColumnIndex(Player.KEY_name));

                player.picture = cursor.getBlob(cursor.getColumnIndex(Player.KEY_picture));

                // Adding player to list
                playerList.add(player);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        return playerList;
    }

    /**
     * Returns null when no row has this id; if several rows matched, the last one read would be
     * returned.
     */
    public Player getPlayerById(long Id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQuery = "SELECT  "  + Player.KEY_ID + "," + Player.KEY_teamId + "," + Player.KEY_defaultPosition + "," + Player.KEY_name + "," + Player.KEY_picture
                + " FROM " + Player.TABLE + " WHERE " + Player.KEY_ID + "= ?";

        Player player = null;
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(Id)});
        if (cursor.moveToFirst()) {
            do {
                player = new Player();
                player.player_ID = cursor.getLong(cursor.getColumnIndex(Player.KEY_ID));
                player.team_Id = cursor.getLong(cursor.getColumnIndex(Player.KEY_teamId));
                player.defaultPosition = cursor.getInt(cursor.getColumnIndex(Player.KEY_defaultPosition));
                player.name = cursor.getString(cursor.getColumnIndex(Player.KEY_name));

                player.picture = cursor.getBlob(cursor.getColumnIndex(Player.KEY_picture));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        return player;
    }

}
