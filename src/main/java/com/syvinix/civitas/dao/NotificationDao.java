/*
 * Stores notifications in the notificaiones table, using PointOfInterest objects as their
 * in-memory form. insert writes one row through a precompiled INSERT OR REPLACE statement keyed on
 * _id, and fromCursor rebuilds an object from a row. findAll returns all rows with the largest
 * time value first. deleteAll lists every row and then deletes each one by id.
 */
package com.syvinix.civitas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syvinix.civitas.model.PointOfInterest;

import java.util.ArrayList;
import java.util.List;

public class NotificationDao implements Dao<PointOfInterest> {
    private SQLiteDatabase db;
    private SQLiteStatement insertStatement;

    public NotificationDao(SQLiteDatabase db) {
        this.db = db;
        // The table is spelled notificaiones here and in the query and delete below, and all of
        // these must match the schema.
        this.insertStatement = db.compileStatement("INSERT OR REPLACE INTO notificaiones(_id, titulo, cuerpo, time, urlImage, image) values (?, ?, ?, ?, ?, ?);");
    }

    /**
     * Convert from a database cursor object to a notification object.
     *
     * @param cursor Cursor object to convert from.
     */
    public PointOfInterest fromCursor(Cursor cursor) {
        PointOfInterest output = new PointOfInterest();
        // Each column maps to the field that insert writes back to it: titulo with title, cuerpo
        // with imageUrl, time with timestamp, urlImage with description. Keep both methods in step.
        output.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        output.setTitle(cursor.getString(cursor.getColumnIndex("titulo")));
        output.setImageUrl(cursor.getString(cursor.getColumnIndex("cuerpo")));
        output.setTimestamp(cursor.getInt(cursor.getColumnIndex("time")));
        output.setDescription(cursor.getString(cursor.getColumnIndex("urlImage")));
        output.setThumbnail(cursor.getBlob(cursor.getColumnIndex("image")));
        return output;
    }


    public void deleteAll() {
        // Issues one DELETE per row, so a table of n rows costs n statements.
        List<PointOfInterest> allNotifications = findAll();
        for (PointOfInterest toDelete : allNotifications) {
            delete(toDelete);
        }
    }

    public void delete(PointOfInterest toDelete) {
        db.delete("notificaiones", "_id = ?", new String[]{String.valueOf(toDelete.getId())});
    }

    public List<PointOfInterest> findAll() {
        List<PointOfInterest> list = new ArrayList<>();
        // time DESC puts the largest timestamp first.
        Cursor cursor = db.query("notificaiones", null, null, null, null, null, "time DESC");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                list.add(fromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    public void insert(PointOfInterest notification) {
        // Resets every parameter to NULL before binding.
        this.insertStatement.clearBindings();
        this.insertStatement.bindLong(1, notification.getId());
        // bindString throws on null, so title, imageUrl and description must be set before insert.
        this.insertStatement.bindString(2, notification.getTitle());
        this.insertStatement.bindString(3, notification.getImageUrl());
        this.insertStatement.bindLong(4, notification.getTimestamp());
        this.insertStatement.bindString(5, notification.getDescription());
        this.insertStatement.executeInsert();

    }
}
