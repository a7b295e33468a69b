/*
 * Keeps incidents in the incidencias table: text and position, category and status numbers, and up
 * to four images. Each image has its own blob column and its own URL column. insert writes one
 * incident through a precompiled INSERT OR REPLACE statement keyed on _id, and fromCursor maps a
 * row back, one image slot at a time. findAll lists incidents with the largest time value first,
 * and delete removes one row by id.
 */
package com.syvinix.civitas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syvinix.civitas.model.Incident;

import java.util.ArrayList;
import java.util.List;

public class IncidentDao implements Dao<Incident> {
    private SQLiteDatabase db;
    private SQLiteStatement insertStatement;

    public IncidentDao(SQLiteDatabase db) {

        this.db = db;
        // Eighteen parameters: image1 to image4 sit at 10 to 13 and url1 to url4 at 14 to 17, and
        // the loop in insert depends on that layout.
        this.insertStatement = db.compileStatement("INSERT OR REPLACE INTO incidencias(_id, descripcion, position_lat, position_lon, key, idCat, estado, viewed, time, image1, image2, image3, image4, url1, url2, url3, url4, resolucion) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
    }

    public Incident findById(long id) {
        final String selection = "_id = ?";
        final String[] selectionArgs = new String[]{String.valueOf(id)};

        Cursor cursor = db.query("incidencias", null, selection, selectionArgs, null, null, null);
        // Stays null when no incident has this id.
        Incident incident = null;
        if (cursor.moveToFirst())
            incident = fromCursor(cursor);
        cursor.close();
        return incident;
    }

    /**
     * Convert from a database cursor object to an incident object.
     *
     * @param cursor Cursor object to convert from.
     */
    public Incident fromCursor(Cursor cursor) {
        Incident output = new Incident();
        output.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        output.setDescription(cursor.getString(cursor.getColumnIndex("descripcion")));
        output.setLatitude(cursor.getDouble(cursor.getColumnIndex("position_lat")));
        output.setLongitude(cursor.getDouble(cursor.getColumnIndex("position_lon")));
        output.setApiKey(cursor.getString(cursor.getColumnIndex("key")));
        output.setCategoryId(cursor.getInt(cursor.getColumnIndex("idCat")));
        output.setStatus(cursor.getInt(cursor.getColumnIndex("estado")));
        output.setViewed(cursor.getInt(cursor.getColumnIndex("viewed")));
        output.setTime(cursor.getInt(cursor.getColumnIndex("time")));
        // Slots are numbered 1 to 4, the same numbering that insert uses with getImageBytes and
        // getImageUrl. A slot that insert left unbound is NULL in the row.
        output.putImageBytes(1, cursor.getBlob(cursor.getColumnIndex("image1")));
        output.putImageBytes(2, cursor.getBlob(cursor.getColumnIndex("image2")));
        output.putImageBytes(3, cursor.getBlob(cursor.getColumnIndex("image3")));
        output.putImageBytes(4, cursor.getBlob(cursor.getColumnIndex("image4")));
        output.putImageUrl(1, cursor.getString(cursor.getColumnIndex("url1")));
        output.putImageUrl(2, cursor.getString(cursor.getColumnIndex("url2")));
        output.putImageUrl(3, cursor.getString(cursor.getColumnIndex("url3")));
        output.putImageUrl(4, cursor.getString(cursor.getColumnIndex("url4")));
        output.setResolution(cursor.getString(cursor.getColumnIndex("resolucion")));
        return output;
    }

    public List<Incident> findAll() {
        List<Incident> list = new ArrayList<>();
        // Sorted by time descending, so the largest time value comes first.
        Cursor cursor = db.query("incidencias", null, null, null, null, null, "time DESC");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                list.add(fromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    public void delete(Incident toDelete) {
        db.delete("incidencias", "_id = ?", new String[]{String.valueOf(toDelete.getId())});
    }

    public void insert(Incident incident) {
        // This reset matters because image and URL slots are bound only when non-null; without it,
        // an empty slot would keep the previous incident's value.
        this.insertStatement.clearBindings();
        this.insertStatement.bindLong(1, incident.getId());
        // bindString rejects null; description, API key and resolution must be set.
        this.insertStatement.bindString(2, incident.getDescription());
        this.insertStatement.bindDouble(3, incident.getLatitude());
        this.insertStatement.bindDouble(4, incident.getLongitude());
        this.insertStatement.bindString(5, incident.getApiKey());
        this.insertStatement.bindLong(6, incident.getCategoryId());
        this.insertStatement.bindLong(7, incident.getStatus());
        this.insertStatement.bindLong(8, incident.getViewed());
        this.insertStatement.bindLong(9, incident.getTime());
        // For slot i, the blob goes to parameter 9 + i and the URL to 13 + i; for i = 2 that is 11
        // (image2) and 15 (url2).
        for (int i = 1; i <= 4; ++i) {
            final byte[] imageBytes = incident.getImageBytes(i);
            if (imageBytes != null)
                this.insertStatement.bindBlob(9 + i, imageBytes);
            final String imageUrl = incident.getImageUrl(i);
            if (imageUrl != null)
                this.insertStatement.bindString(13 + i, imageUrl);
        }
        this.insertStatement.bindString(18, incident.getResolution());
        // With INSERT OR REPLACE, an existing incident with the same _id is replaced as a whole,
        // including its image columns.
        this.insertStatement.executeInsert();
    }
}
