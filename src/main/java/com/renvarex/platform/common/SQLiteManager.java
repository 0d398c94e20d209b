/*
 * Keeps one row per account name with a last-used time, and getUserList returns the rows newest
 * first. updateOrInsert replaces any row with the same name and refreshes its time, and deleteUser
 * removes a row by name. The schema is version 1, and onUpgrade does nothing.
 */
package com.renvarex.platform.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvarex.platform.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts used on this device, newest first; their passwords are not kept.
 */
public class SQLiteManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "swi_users.db";
	private static final String TABLE = "users";

	public SQLiteManager(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// name is the primary key, so CONFLICT_REPLACE keeps at most one row per name.
		db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, password TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<User> getUserList() {
		List<User> users = new ArrayList<User>();
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "name", "password" },
				null, null, null, null, "time DESC");
		try {
			while (cursor.moveToNext()) {
				// updateOrInsert stores no password, so column 1 reads back null and each User
				// here carries only a name.
				users.add(new User(cursor.getString(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return users;
	}

	public void updateOrInsert(User user) {
		ContentValues values = new ContentValues();
		values.put("name", user.getUserName());
		values.putNull("password");
		// getUserList sorts on this time, so the account saved last comes first.
		values.put("time", System.currentTimeMillis());
		// A clash on name deletes the old row and inserts this one, so saving an existing account
		// moves it to the top.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteUser(String name) {
		getWritableDatabase().delete(TABLE, "name = ?", new String[] { name });
	}
}
