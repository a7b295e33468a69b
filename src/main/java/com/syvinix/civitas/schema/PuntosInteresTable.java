/*
 * Creates the puntos_interes SQLite table with title, font_awesome, color and an integer puntos
 * column, and drops and recreates it on upgrade.
 */
package com.syvinix.civitas.schema;

import android.database.sqlite.SQLiteDatabase;

public class PuntosInteresTable {
	
	public static void createTable(SQLiteDatabase database) {
		database.execSQL(new StringBuilder()
				.append("CREATE TABLE puntos_interes (")
				.append("_id INTEGER PRIMARY KEY, ")
				.append("titulo TEXT, ")
				.append("font_awesome TEXT, ")
				.append("color TEXT, ")
				.append("puntos INTEGER ")
				.append(");")
				.toString());
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			// A version increase drops every row before the table is recreated. Equal or lower
			// versions change nothing.
			database.execSQL("DROP TABLE IF EXISTS puntos_interes");
			createTable(database);
		}
	}
}
