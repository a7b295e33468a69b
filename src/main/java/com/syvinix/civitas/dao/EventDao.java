/*
 * Stores calendar events in the eventos table and reads them back by id, by day or by month. Each
 * event is written with separate anyo, mes and dia columns beside its time values. Those three
 * columns drive the filters in findByDate, findByMonthYear and deleteByMonthYear. One precompiled
 * INSERT OR REPLACE statement handles every insert, and fromCursor turns each result row into a
 * CalendarEvent.
 */
package com.syvinix.civitas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syvinix.civitas.calendario.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

public class EventDao implements Dao<CalendarEvent> {
    private SQLiteDatabase db;
    private SQLiteStatement insertStatement;

    public EventDao(SQLiteDatabase db) {
        this.db = db;
        // The parameter order here must match the bind indexes in insert: 7 is anyo, 8 is mes and
        // 9 is dia.
        this.insertStatement = db.compileStatement("INSERT OR REPLACE INTO eventos(_id, titulo, cuerpo, lugar, time, timeFinal, anyo, mes, dia, urlImage, color, lat, lon) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
    }

    public CalendarEvent findById(long id) {
        final String selection = "_id = ?";
        final String[] selectionArgs = new String[]{String.valueOf(id)};

        Cursor cursor = db.query("eventos", null, selection, selectionArgs, null, null, null);
        // Stays null when no event has this id.
        CalendarEvent result = null;
        if (cursor.moveToFirst())
            result = fromCursor(cursor);
        cursor.close();
        return result;
    }

    public CalendarEvent fromCursor(Cursor cursor) {
        CalendarEvent output = new CalendarEvent();
        // anyo, mes and dia are not read back here; in this class they only serve as filter
        // columns.
        output.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        output.setTitle(cursor.getString(cursor.getColumnIndex("titulo")));
        output.setBody(cursor.getString(cursor.getColumnIndex("cuerpo")));
        output.setPlace(cursor.getString(cursor.getColumnIndex("lugar")));
        output.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        output.setTimeFinal(cursor.getLong(cursor.getColumnIndex("timeFinal")));
        output.setImageUrl(cursor.getString(cursor.getColumnIndex("urlImage")));
        output.setColor(cursor.getString(cursor.getColumnIndex("color")));
        output.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
        output.setLongitude(cursor.getDouble(cursor.getColumnIndex("lon")));
        return output;
    }

    public List<CalendarEvent> findByDate(int day, int month, int year) {
        List<CalendarEvent> results = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        selection.append("dia = ? AND mes = ? AND anyo = ?");
        // Values are compared with what insert stored from getDay, getMonth and getYear, so
        // callers must use the same month numbering. For example, findByDate(5, 3, y) binds "5",
        // "3" and y as string arguments and matches only rows written with exactly those values.
        final String[] selectionArgs = new String[] { String.valueOf(day), String.valueOf(month), String.valueOf(year) };

        // Sorted by ascending time value, so a day's events come back in time order.
        Cursor cursor = db.query("eventos", null, selection.toString(), selectionArgs, null, null, "time");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                results.add(fromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return results;
    }

    public void deleteByMonthYear(int month, int year) {
        StringBuilder filter = new StringBuilder();
        filter.append("mes = ? AND anyo = ?");
        // Removes every event of that month and year in one statement.
        db.delete("eventos", filter.toString(), new String[] { String.valueOf(month), String.valueOf(year) });
    }

    public void insert(CalendarEvent event) {
        // Resets all thirteen parameters to NULL before this event's values are bound.
        this.insertStatement.clearBindings();
        this.insertStatement.bindLong(1, event.getId());
        // bindString throws on null, so the title, body, place, image URL and color must all be
        // non-null.
        this.insertStatement.bindString(2, event.getTitle());
        this.insertStatement.bindString(3, event.getBody());
        this.insertStatement.bindString(4, event.getPlace());
        this.insertStatement.bindLong(5, event.getTime());
        this.insertStatement.bindLong(6, event.getTimeFinal());
        this.insertStatement.bindLong(7, event.getYear());
        this.insertStatement.bindLong(8, event.getMonth());
        this.insertStatement.bindLong(9, event.getDay());
        this.insertStatement.bindString(10, event.getImageUrl());
        this.insertStatement.bindString(11, event.getColor());
        this.insertStatement.bindDouble(12, event.getLatitude());
        this.insertStatement.bindDouble(13, event.getLongitude());
        this.insertStatement.executeInsert();
    }

    public List<CalendarEvent> findByMonthYear(int month, int year) {
        List<CalendarEvent> results = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        selection.append("mes = ? AND anyo = ?");
        final String[] selectionArgs = new String[] { String.valueOf(month), String.valueOf(year) };

        // Has no ORDER BY, so the rows come in whatever order SQLite returns them, unlike
        // findByDate, which sorts by time.
        Cursor cursor = db.query("eventos", null, selection.toString(), selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                results.add(fromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return results;
    }
}
