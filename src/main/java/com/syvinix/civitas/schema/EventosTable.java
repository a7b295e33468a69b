/*
 * Creates the eventos SQLite table with a title, body, place, start and end times, year, month and
 * day integers, image URL, color and lat/lon reals. It is recreated on upgrade.
 */
package com.syvinix.civitas.schema;

import android.database.sqlite.SQLiteDatabase;

public class EventosTable {
	
	public static void createTable(SQLiteDatabase database) {
		database.execSQL(new StringBuilder()
				.append("CREATE TABLE eventos (")
				.append("_id INTEGER PRIMARY KEY, ")
				.append("titulo TEXT, ")
				.append("cuerpo TEXT, ")
				.append("lugar TEXT, ")
				.append("time INTEGER, ")
				.append("timeFinal INTEGER, ")
				.append("anyo INTEGER, ")
				.append("mes INTEGER, ")
				.append("dia INTEGER, ")
				.append("urlImage STRING, ")
				.append("color STRING, ")
				.append("lat REAL, ")
				.append("lon REAL ")
				.append(");")
				.toString());
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			// A version increase drops all stored events. Equal or lower versions leave the table
			// untouched.
			database.execSQL("DROP TABLE IF EXISTS eventos");
			createTable(database);
		}
	}
}
