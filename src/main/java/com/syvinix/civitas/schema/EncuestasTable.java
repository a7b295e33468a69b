/*
 * Defines the encuestas SQLite table with an integer _id key, fecha, vencida and enviada as
 * integers, and pregunta as text, and rebuilds it on upgrade.
 */
package com.syvinix.civitas.schema;

import android.database.sqlite.SQLiteDatabase;

public class EncuestasTable {

	public static void createTable(SQLiteDatabase database) {
		database.execSQL(new StringBuilder()
				.append("CREATE TABLE encuestas (")
				.append("_id INTEGER PRIMARY KEY, ")
				.append("fecha INTEGER, ")
				.append("pregunta TEXT, ")
				.append("vencida INTEGER, ")
				.append("enviada INTEGER ")
				.append(");")
				.toString());
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Upgrading to a higher version loses every stored row, since the table is dropped and
		// recreated empty.
		if (newVersion > oldVersion) {
			database.execSQL("DROP TABLE IF EXISTS encuestas");
			createTable(database);
		}
	}
}
