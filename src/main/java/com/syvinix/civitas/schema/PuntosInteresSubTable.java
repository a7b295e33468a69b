/*
 * Creates the puntos_interes_sub SQLite table, with title, image URL, lat/lng, address, social and
 * booking links, schedule, prices, description, contact fields, photo URLs and id_parent. The
 * table is rebuilt on upgrade.
 */
package com.syvinix.civitas.schema;

import android.database.sqlite.SQLiteDatabase;

public class PuntosInteresSubTable {
	
	public static void createTable(SQLiteDatabase database) {
		// Every column except _id, lat, lng and id_parent is TEXT, so fields such as emails,
		// phones and url_photos are each stored as one string.
		database.execSQL(new StringBuilder()
				.append("CREATE TABLE puntos_interes_sub (")
				.append("_id INTEGER PRIMARY KEY, ")
				.append("titulo TEXT, ")
				.append("url_image TEXT, ")
				.append("lat REAL, ")
				.append("lng REAL, ")
				.append("address TEXT, ")
				.append("facebook TEXT, ")
				.append("twitter TEXT, ")
				.append("instagram TEXT, ")
				.append("web TEXT, ")
				.append("tripadvisor TEXT, ")
				.append("booking TEXT, ")
				.append("schedule TEXT, ")
				.append("prices TEXT, ")
				.append("description TEXT, ")
				.append("emails TEXT, ")
				.append("phones TEXT, ")
				.append("url_photos TEXT, ")
				.append("id_parent INTEGER ")
				.append(");")
				.toString());
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			// A version increase drops every row before the table is recreated empty.
			database.execSQL("DROP TABLE IF EXISTS puntos_interes_sub");
			createTable(database);
		}
	}
}
