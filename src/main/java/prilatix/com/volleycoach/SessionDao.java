/*
 * Reads and writes Session rows in SQLite through a DBHelper, mapping each Session field to the
 * column names declared on Session. Every method opens the database, runs its statement or query
 * and closes it again, so no connection is held between calls. Dates are stored as epoch
 * milliseconds and orientation as its value field; reads turn them back with new Date and
 * PlaygroundOrientation.fromInteger. The static deleteSession removes a session's statistics
 * through StatisticDao before removing the session itself.
 */
package prilatix.com.volleycoach;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

public class SessionDao {

	// DBHelper instance (creates the db)
	private DBHelper dbHelper;

	/**
	 * Only builds the helper; nothing is opened until a method runs.
	 */
	public SessionDao(Context context) {
		dbHelper = new DBHelper(context);
	}

	// Adds new session
	public long insert(Session session) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		// date and playgroundOrientation are dereferenced here, so both must be set before insert;
		// a null description or slot id is stored as NULL.
		values.put(Session.KEY_date, session.date.getTime());
		values.put(Session.KEY_teamId, session.team_Id);
		values.put(Session.KEY_description, session.description);
		values.put(Session.KEY_playgroundOrientation, session.playgroundOrientation.value);
		values.put(Session.KEY_playgroundPlayer1Id, session.playgroundPlayer1Id);
		values.put(Session.KEY_playgroundPlayer2Id, session.playgroundPlayer2Id);
		values.put(Session.KEY_playgroundPlayer3Id, session.playgroundPlayer3Id);
		values.put(Session.KEY_playgroundPlayer4Id, session.playgroundPlayer4Id);
		values.put(Session.KEY_playgroundPlayer5Id, session.playgroundPlayer5Id);
		values.put(Session.KEY_playgroundPlayer6Id, session.playgroundPlayer6Id);

		// insert row
		long session_Id = db.insert(Session.TABLE, null, values);
		db.close(); // Closing database connection

		// KEY_ID is never put, so the id comes from the database; SQLiteDatabase.insert returns -1
		// on error, and that value is written back into the session as well.
		session.session_ID = session_Id;

		return session_Id;
	}

	// Delete session
	public void delete(long session_ID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes only the row with this id; an unknown id deletes nothing. Linked statistics are
		// left in place here, and deleteSession removes them.
		db.delete(Session.TABLE, Session.KEY_ID + "= ?", new String[] { String.valueOf(session_ID) });
		db.close(); // Closing database connection
	}

	// Update given session
	public void update(Session session) {
		// Matches on session.session_ID, so an id with no row updates nothing.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Writes the same columns as insert, so the two lists must change together when a column
		// is added.
		values.put(Session.KEY_date, session.date.getTime());
		values.put(Session.KEY_teamId, session.team_Id);
		values.put(Session.KEY_description, session.description);
		values.put(Session.KEY_playgroundOrientation, session.playgroundOrientation.value);
		values.put(Session.KEY_playgroundPlayer1Id, session.playgroundPlayer1Id);
		values.put(Session.KEY_playgroundPlayer2Id, session.playgroundPlayer2Id);
		values.put(Session.KEY_playgroundPlayer3Id, session.playgroundPlayer3Id);
		values.put(Session.KEY_playgroundPlayer4Id, session.playgroundPlayer4Id);
		values.put(Session.KEY_playgroundPlayer5Id, session.playgroundPlayer5Id);
		values.put(Session.KEY_playgroundPlayer6Id, session.playgroundPlayer6Id);

		// update row
		db.update(Session.TABLE, values, Session.KEY_ID + "= ?", new String[] { String.valueOf(session.session_ID) });
		db.close(); // Closing database connection
	}

	// Get count of session in database
	public int getSessionCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String countQuery = "SELECT COUNT(*) FROM " + Session.TABLE;
		Cursor cursor = db.rawQuery(countQuery, null);
		// COUNT(*) always yields exactly one row, so moveToFirst succeeds even on an empty table,
		// where the count is 0.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close(); // Closing database connection

		return count;
	}

	/**
	 * Returns the team's sessions newest first; because dates are stored as milliseconds, numeric
	 * order on that column is chronological. A team with no sessions gets an empty list, not null.
	 */
	public ArrayList<Session> getSessionsFromTeam(long teamId)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// Columns are later found by name with getColumnIndex, so their order in this SELECT does
		// not matter.
		String selectQuery = "SELECT  " + Session.KEY_ID + "," +
				Session.KEY_teamId + "," +
				Session.KEY_date + "," +
				Session.KEY_description + "," +
				Session.KEY_playgroundOrientation + "," +
				Session.KEY_playgroundPlayer1Id + "," +
				Session.KEY_playgroundPlayer2Id + "," +
				Session.KEY_playgroundPlayer3Id + "," +
				Session.KEY_playgroundPlayer4Id + "," +
				Session.KEY_playgroundPlayer5Id + "," +
				Session.KEY_playgroundPlayer6Id +
				" FROM " + Session.TABLE + " WHERE " + Session.KEY_teamId + " = ?"
				+ " ORDER BY " + Session.KEY_date + " DESC";

		ArrayList<Session> sessionList = new ArrayList<Session>();

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(teamId) });

		// Get data
		if (cursor.moveToFirst()) {
			do {
				Session session = new Session();
				session.session_ID = cursor.getLong(cursor.getColumnIndex(Session.KEY_ID));
				session.team_Id = cursor.getLong(cursor.getColumnIndex(Session.KEY_teamId));
				session.date = new Date(cursor.getLong(cursor.getColumnIndex(Session.KEY_date)));
				session.description = cursor.getString(cursor.getColumnIndex(Session.KEY_description));
				session.playgroundOrientation = PlaygroundOrientation.fromInteger(cursor.getInt(cursor.getColumnIndex(Session.KEY_playgroundOrientation)));
				// Slot columns may hold NULL, since insert and update store null ids, so they are
				// read through DBHelper.getLongNullable instead of getLong.
				session.playgroundPlayer1Id = DBHelper.getLongNullable(cursor, Session.KEY_playgroundPlayer1Id);
				session.playgroundPlayer2Id = DBHelper.getLongNullable(cursor, Session.KEY_playgroundPlayer2Id);
				session.playgroundPlayer3Id = DBHelper.getLongNullable(cursor, Session.KEY_playgroundPlayer3Id);
				session.playgroundPlayer4Id = DBHelper.getLongNullable(cursor, Session.KEY_playgroundPlayer4Id);
				session.playgroundPlayer5Id = DBHelper.getLongNullable(cursor, Session.KEY_playgroundPlayer5Id);
				session.playgroundPlayer6Id = DBHelper.getLongNullable(cursor, Session.KEY_playgroundPlayer6Id);

				// Adding session to list
				sessionList.add(session);
			} while (cursor.moveToNext());

		}

		cursor.close();
		db.close(); // Closing database connection

		return sessionList;
	}
	
	/**
	 * Returns null when no row has this id.
	 */
	public Session getSessionById(long Id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String selectQuery = "SELECT  " + Session.KEY_ID + "," +
										  Session.KEY_teamId + "," +
										  Session.KEY_date + "," +
										  Session.KEY_description + "," +
										  Session.KEY_playgroundOrientation + "," +
										  Session.KEY_playgroundPlayer1Id + "," +
										  Session.KEY_playgroundPlayer2Id + "," +
										  Session.KEY_playgroundPlayer3Id + "," +
										  Session.KEY_playgroundPlayer4Id + "," +
										  Session.KEY_playgroundPlayer5Id + "," +
										  Session.KEY_playgroundPlayer6Id +
								" FROM " + Session.TABLE
				+ " WHERE " + Session.KEY_ID + "= ?";

		Session session = null;

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(Id) });

		// Get data
		if (cursor.moveToFirst()) {
			// The loop mirrors getSessionsFromTeam; if more than one row matched, the last one
			// read would be returned.
			do {
				session = new Session();
				session.session_ID = cursor.getLong(cursor.getColumnIndex(Session.KEY_ID));
				session.team_Id = cursor.getLong(cursor.getColumnIndex(Session.KEY_teamId));
				session.date = new Date(cursor.getLong(cursor.getColumnIndex(Session.KEY_date)));
				session.description = cursor.getString(cursor.getColumnIndex(Session.KEY_description));
				session.playgroundOrientation = PlaygroundOrientation.fromInteger(cursor.getInt(cursor.getColumnIndex(Session.KEY_playgroundOrientation)));
				session.playgroundPlayer1Id = DBHelper.getLongNullable(cursor, Session.KEY_playgroundPlayer1Id);
				session.playgroundPlayer2Id = DBHelper.getLongNullable(cursor, Session.KEY_playgroundPlayer2Id);
				session.playgroundPlayer3Id = DBHelper.getLongNullable(cursor, Session.KEY_playgroundPlayer3Id);
				session.playgroundPlayer4Id = DBHelper.getLongNullable(cursor, Session.KEY_playgroundPlayer4Id);
				session.playgroundPlayer5Id = DBHelper.getLongNullable(cursor, Session.KEY_playgroundPlayer5Id);
				session.playgroundPlayer6Id = DBHelper.getLongNullable(cursor, Session.KEY_playgroundPlayer6Id);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close(); // Closing database connection

		return session;
	}

	/**
	 * Statistics for the session are removed first, then the session row; each DAO opens and
	 * closes its own connection, so these are two separate database operations.
	 */
	public static void deleteSession(Context context, long sessionId){
		//	Delete the session but also all linked statistics
		StatisticDao statisticDao = new StatisticDao(context);
		statisticDao.deleteAllFromSessionId(sessionId);

		SessionDao sessionDao = new SessionDao(context);
		sessionDao.delete(sessionId);
	}

}
