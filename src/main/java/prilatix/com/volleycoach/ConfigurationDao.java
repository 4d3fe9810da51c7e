/*
 * Reads and writes rows of the Configuration table through a DBHelper, opening a database for each
 * call and closing it before returning. Writes copy the last session id and tutorial flag from a
 * Configuration object. Reads share one SELECT of all three columns, optionally narrowed by an id
 * clause, and map each cursor row to a new Configuration. The single-result lookups allow at most
 * one match, so the table is expected to hold one row.
 */
package prilatix.com.volleycoach;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ConfigurationDao {

    private DBHelper dbHelper;

    public ConfigurationDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    public long insert(Configuration c) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Configuration.KEY_lastSessionId, c.last_session_ID);
        values.put(Configuration.KEY_ShowTutorial, c.show_tutorial);

        // The id column is left out so AUTOINCREMENT assigns it; SQLiteDatabase.insert returns
        // that rowid, or -1 on failure, and the value is stored back into c either way.
        long configuration_Id = db.insert(Configuration.TABLE, null, values);
        db.close(); // Closing database connection
        c.configuration_ID = configuration_Id;
        return configuration_Id;
    }

    public void delete(long configuration_Id) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete(Configuration.TABLE, Configuration.KEY_ID + "= ?", new String[]{String.valueOf(configuration_Id)});
        db.close();
    }

    public void update(Configuration c) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Configuration.KEY_lastSessionId, c.last_session_ID);
        values.put(Configuration.KEY_ShowTutorial, c.show_tutorial);
        // Only the row whose id equals c.configuration_ID changes; if none matches, nothing is
        // written and no error is raised.
        db.update(Configuration.TABLE, values, Configuration.KEY_ID + "= ?", new String[]{String.valueOf(c.configuration_ID)});
        db.close();
    }

    private String getSelectQuery() {
        String selectQuery = "SELECT " +
                " " + Configuration.KEY_ID +
                "," + Configuration.KEY_lastSessionId +
                "," + Configuration.KEY_ShowTutorial +
                " FROM " + Configuration.TABLE ;
        return selectQuery;
    }

    private Configuration queryConfiguration(String query, String[] values) {
        Configuration configuration = null;
        ArrayList<Configuration> configurationList = queryConfigurationList(query, values);
        // Zero matches gives null, one gives that row, and two or more throw an Error rather than
        // an Exception, so a catch (Exception) will not stop it.
        if (configurationList.size() == 0)
            configuration = null;
        else if (configurationList.size() == 1)
            configuration = configurationList.get(0);
        else
            throw new Error("Many results found for configuration.");
        return configuration;
    }

    private ArrayList<Configuration> queryConfigurationList(String query, String[] values) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        ArrayList<Configuration> configurationList = new ArrayList<Configuration>();

        Cursor cursor = db.rawQuery(query, values);

        if (cursor.moveToFirst()) {
            do {
                Configuration configuration = new Configuration();
                configuration.configuration_ID = cursor.getLong(cursor.getColumnIndex(Configuration.KEY_ID));
                configuration.last_session_ID = DBHelper.getLongNullable(cursor,Configuration.KEY_lastSessionId);
                // The flag is stored as an integer, with true written as 1, so only 1 reads back
                // as true.
                configuration.show_tutorial = cursor.getInt(cursor.getColumnIndex(Configuration.KEY_ShowTutorial)) == 1;
                configurationList.add(configuration);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return configurationList;
    }


    /**
     * With no WHERE clause this reads the whole table, so it returns null when the table is empty
     * and throws once a second row exists.
     */
    public Configuration getConfiguration() {
        String selectQuery = getSelectQuery();
        return queryConfiguration(selectQuery, null);
    }

    public Configuration getConfigurationById(long Id) {
        String selectQuery = getSelectQuery() + " WHERE " +
                Configuration.KEY_ID + "=?";
        return queryConfiguration(selectQuery, new String[]{String.valueOf(Id)});
    }

}
