/*
 * Creates the categorias SQLite table with an integer _id key and two text descriptions, and
 * rebuilds it from scratch on upgrade.
 */
package com.syvinix.civitas.schema;

import android.database.sqlite.SQLiteDatabase;

public class CategoriasTable {
	
	public static void createTable(SQLiteDatabase database) {
		database.execSQL(new StringBuilder()
				.append("CREATE TABLE categorias (")
				.append("_id INTEGER PRIMARY KEY, ")
				.append("descripcion_cat TEXT, ")
				.append("descripcion_esp TEXT ")
				.append(");")
				.toString());
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Any version increase drops the table with all its rows and then recreates it empty.
		if (newVersion > oldVersion) {
			database.execSQL("DROP TABLE IF EXISTS categorias");
			createTable(database);
		}
	}
}
