/*
 * Opens the app's SQLite database and defines its schema: five tables for configuration, teams,
 * players, sessions and per-player statistics. SQLiteOpenHelper calls onCreate on first open and
 * onUpgrade when the stored version is below DATABASE_VERSION. onUpgrade renames the old tables,
 * reuses onCreate to build the new ones and copies the rows across. Two static helpers read cursor
 * data: one lists a table's column names, the other reads a nullable integer column.
 */
package prilatix.com.volleycoach;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 7;

    // Database Name
    private static final String DATABASE_NAME = "VolleyCoach.db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created without IF NOT EXISTS, so this fails if a table of the same name is
        // present; onUpgrade renames old tables first for that reason.
        String CREATE_TABLE_CONFIGURATION = "CREATE TABLE " + Configuration.TABLE + "("
                + Configuration.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + Configuration.KEY_lastSessionId + " INTEGER, "
                + Configuration.KEY_ShowTutorial + " BOOLEAN "+
                ")";
        db.execSQL(CREATE_TABLE_CONFIGURATION);

        String CREATE_TABLE_TEAM = "CREATE TABLE Team("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "name TEXT "+
                ")";
        db.execSQL(CREATE_TABLE_TEAM);

        String CREATE_TABLE_PLAYER = "CREATE TABLE Player("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "name TEXT , "
                + "teamId INTEGER ,"
                + "picture BLOB, "
                + "defaultPosition INTEGER "+
                ")";
        db.execSQL(CREATE_TABLE_PLAYER);

        String CREATE_TABLE_SESSION = "CREATE TABLE Session("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "date DATETIME , "
                + "teamId INTEGER , "
                + "description TEXT, "
                + "playgroundOrientation INTEGER, "
                + "playgroundPlayer1Id INTEGER, "
                + "playgroundPlayer2Id INTEGER, "
                + "playgroundPlayer3Id INTEGER, "
                + "playgroundPlayer4Id INTEGER, "
                + "playgroundPlayer5Id INTEGER, "
                + "playgroundPlayer6Id INTEGER  "+
                ") ";
        db.execSQL(CREATE_TABLE_SESSION);

        String CREATE_TABLE_STATISTIC = "CREATE TABLE Statistics("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "playerId INTEGER , "
                + "sessionId INTEGER , "
                + "receptionSuccessCount INTEGER, "
                + "receptionFailCount INTEGER, "
                + "passeSuccessCount INTEGER, "
                + "passeFailCount INTEGER, "
                + "attackSuccessCount INTEGER, "
                + "attackFailCount INTEGER, "
                + "serviceSuccessCount INTEGER, "
                + "serviceFailCount INTEGER, "
                + "counterSuccessCount INTEGER, "
                + "counterFailCount INTEGER  "+
                ")";
        db.execSQL(CREATE_TABLE_STATISTIC);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each table is made again in its new form and keeps its rows, in the columns that it still has
        String[] tables = { Configuration.TABLE, "Team", Player.TABLE, Session.TABLE, Statistic.TABLE };
        for (String table : tables)
            if (!getColumns(db, table).isEmpty())
                db.execSQL("ALTER TABLE " + table + " RENAME TO Old" + table);
        onCreate(db);
        for (String table : tables) {
            ArrayList<String> columns = getColumns(db, "Old" + table);
            // Only columns present in both forms are copied, ids included, so references between
            // tables still match; e.g. an old Session with id, date, teamId and description copies
            // those four and leaves the newer columns NULL.
            columns.retainAll(getColumns(db, table));
            String columnList = TextUtils.join(",", columns);
            // A table that did not exist before has no common columns, so nothing is inserted and
            // the DROP IF EXISTS does nothing.
            if (!columns.isEmpty())
                db.execSQL("INSERT INTO " + table + "(" + columnList + ") SELECT " + columnList + " FROM Old" + table);
            db.execSQL("DROP TABLE IF EXISTS Old" + table);
        }
    }

    private static ArrayList<String> getColumns(SQLiteDatabase db, String table) {
        ArrayList<String> columns = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext())
            columns.add(c.getString(c.getColumnIndex("name")));
        c.close();
        return columns;
    }

    public static Long getLongNullable(Cursor c, String key) {
        Long result = null;
        int index = c.getColumnIndex(key);
        // Checking isNull first lets SQL NULL come back as null instead of a number, so an unset
        // last session id stays distinct from any real id.
        if (!c.isNull(index))
            result = c.getLong(index);
        return result;
    }

}
