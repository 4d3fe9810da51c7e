/*
 * Stores and reads Team rows, using the literal table name Team and the columns id and name. Each
 * method opens its own database through DBHelper and closes it before returning. Both list queries
 * and the id lookup share queryTeamList to turn rows into Team objects.
 */
package prilatix.com.volleycoach;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class TeamDao {

    private DBHelper dbHelper;

    public TeamDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Writes the row id back into team.team_ID; the value is -1 if SQLite rejects the insert.
     */
    public long insert(Team team) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", team.name);

        // Insert Row
        long team_Id = db.insert("Team", null, values);
        db.close(); // Closing database connection

        team.team_ID = team_Id;
        return team_Id;
    }

    public void delete(long team_Id) {
        //Open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.delete("Team", "id= ?", new String[] { String.valueOf(team_Id) });
        db.close(); // Close database connection
    }

    /**
     * Only the name is rewritten, on the row selected by team.team_ID.
     */
    public void update(Team team) {
        //Open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", team.name);

        // updating row
        db.update("Team", values, "id= ?", new String[]{String.valueOf(team.team_ID)});
        db.close(); // Close database connection
    }

    public ArrayList<Team> getTeamList() {
        String selectQuery = "SELECT id, name FROM Team";

        return queryTeamList(selectQuery, null);
    }

    /**
     * Keeps only teams referenced by at least one player row. A team with zero players is left
     * out, which is why StatisticActivity never offers such a team.
     */
    public ArrayList<Team> getTeamListWithPlayer() {
        String selectQuery = "SELECT id, name FROM Team t " +
                "WHERE EXISTS(SELECT 1 FROM " + Player.TABLE + " p " +
                "WHERE t.id = p." + Player.KEY_teamId + ")";

        return queryTeamList(selectQuery, null);
    }

    /**
     * Returns an empty list rather than null when no rows match.
     */
    private ArrayList<Team> queryTeamList(String query, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // looping through all rows and adding to list
        ArrayList<Team> teamList = new ArrayList<Team>();
        Cursor cursor = db.rawQuery(query, selectionArgs);
        if (cursor.moveToFirst()) {
            do {
                Team team = new Team();
                team.team_ID = cursor.getLong(cursor.getColumnIndex("id"));
                team.name = cursor.getString(cursor.getColumnIndex("name"));

                teamList.add(team);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return teamList;
    }

    public int getTeamCount() {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String countQuery = "SELECT COUNT(*) FROM Team";
        Cursor cursor = db.rawQuery(countQuery, null);
        // COUNT(*) always yields exactly one row, so the result of moveToFirst is not checked.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();

        // return count
        return count;
    }

    /**
     * Returns null for an unknown id and throws an Error if more than one row shares it.
     */
    public Team getTeamById(long Id) {
        String selectQuery = "SELECT id, name FROM Team WHERE id=?";

        ArrayList<Team> teamList = queryTeamList(selectQuery, new String[]{String.valueOf(Id)});
        if (teamList.size() == 0) {
            return null;
        } else if (teamList.size() == 1) {
            return teamList.get(0);
        } else {
            throw new Error("Many results found for team with id = " + Id);
        }
    }
}
