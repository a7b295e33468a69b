/*
 * Creates the notificaiones table with title, body, time, image URL and an image BLOB, and drops
 * and recreates it on upgrade.
 */
package com.syvinix.civitas.schema;

import android.database.sqlite.SQLiteDatabase;

public class NotificacionesTable {

	public static void createTable(SQLiteDatabase database) {
		database.execSQL(new StringBuilder()
				.append("CREATE TABLE notificaiones (")
				.append("_id INTEGER PRIMARY KEY, ")
				.append("titulo TEXT, ")
				.append("cuerpo TEXT, ")
				.append("time INTEGER, ")
				.append("urlImage STRING, ")
				.append("image BLOB ")
				.append(");")
				.toString());
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			// The drop uses the same table name as createTable, so the two must change together.
			database.execSQL("DROP TABLE IF EXISTS notificaiones");
			createTable(database);
		}
	}
}
