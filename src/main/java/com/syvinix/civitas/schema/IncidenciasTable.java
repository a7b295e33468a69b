/*
 * Creates the incidencias SQLite table. Each row holds a description, a lat/lon position, key,
 * category id, estado, viewed flag, time, four image BLOB columns, four URL columns and resolucion
 * text. The table is rebuilt on upgrade.
 */
package com.syvinix.civitas.schema;

import android.database.sqlite.SQLiteDatabase;

public class IncidenciasTable {

	public static void createTable(SQLiteDatabase database) {
		// The four image columns are BLOB, so image bytes can be stored in the row itself next to
		// the four url columns.
		database.execSQL(new StringBuilder()
				.append("CREATE TABLE incidencias (")
				.append("_id INTEGER PRIMARY KEY, ")
				.append("descripcion TEXT, ")
				.append("position_lat REAL, ")
				.append("position_lon REAL, ")
				.append("key TEXT, ")
				.append("idCat INTEGER, ")
				.append("estado INTEGER, ")
				.append("viewed INTEGER, ")
				.append("time INTEGER, ")
				.append("image1 BLOB, ")
				.append("image2 BLOB, ")
				.append("image3 BLOB, ")
				.append("image4 BLOB, ")
				.append("url1 TEXT, ")
				.append("url2 TEXT, ")
				.append("url3 TEXT, ")
				.append("url4 TEXT, ")
				.append("resolucion TEXT ")
				.append(");")
				.toString());
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			// Any version increase drops every stored incident before recreating the table empty.
			database.execSQL("DROP TABLE IF EXISTS incidencias");
			createTable(database);
		}
	}
}
