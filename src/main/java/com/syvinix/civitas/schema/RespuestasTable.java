/*
 * Creates the respuestas SQLite table with id_encuesta, porcentaje, escgida, texto and orden
 * columns, and rebuilds it on upgrade.
 */
package com.syvinix.civitas.schema;

import android.database.sqlite.SQLiteDatabase;

public class RespuestasTable {
	
	public static void createTable(SQLiteDatabase database) {
		database.execSQL(new StringBuilder()
				.append("CREATE TABLE respuestas (")
				.append("_id INTEGER PRIMARY KEY, ")
				.append("id_encuesta INTEGER, ")
				.append("porcentaje INTEGER, ")
				.append("escgida INTEGER, ")
				.append("texto TEXT, ")
				.append("orden INTEGER ")
				.append(");")
				.toString());
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Only a higher newVersion triggers the drop, and it discards all stored rows before
		// recreating the table.
		if (newVersion > oldVersion) {
			database.execSQL("DROP TABLE IF EXISTS respuestas");
			createTable(database);
		}
	}
}
