/*
 * Stores point-of-interest categories in the puntos_interes table, each with a title, an icon
 * text, a color and a count of points. Rows are written with a precompiled INSERT OR REPLACE keyed
 * on _id. They are read back through fromCursor, either one by id or all sorted by title.
 * findTitleById reads only the titulo column, and deleteAll lists the rows and deletes them one by
 * one.
 */
package com.syvinix.civitas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syvinix.civitas.model.PoiCategory;

import java.util.ArrayList;
import java.util.List;

public class PoiDao implements Dao<PoiCategory> {
    private SQLiteDatabase db;
    private SQLiteStatement insertStatement;

    public PoiDao(SQLiteDatabase db) {
        this.db = db;
        this.insertStatement = db.compileStatement("INSERT OR REPLACE INTO puntos_interes(_id, titulo, font_awesome, color, puntos) values (?, ?, ?, ?, ?);");
    }
    public PoiCategory findById(long id) {
        final String selection = "_id = ?";
        final String[] selectionArgs = new String[]{String.valueOf(id)};

        Cursor cursor = db.query("puntos_interes", null, selection, selectionArgs, null, null, null);
        // Stays null when no category has this id.
        PoiCategory category = null;
        if (cursor.moveToFirst())
            category = fromCursor(cursor);
        cursor.close();
        return category;
    }

    public PoiCategory fromCursor(Cursor cursor) {
        PoiCategory output = new PoiCategory();
        output.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        output.setName(cursor.getString(cursor.getColumnIndex("titulo")));
        output.setIcon(cursor.getString(cursor.getColumnIndex("font_awesome")));
        output.setColor(cursor.getString(cursor.getColumnIndex("color")));
        output.setPoiCount(cursor.getInt(cursor.getColumnIndex("puntos")));
        return output;
    }
    /**
     * Get a category's title given its id.
     *
     * @param id The category's id.
     */
    public String findTitleById(int id) {
        // Only titulo is fetched, so fromCursor cannot be used on this cursor.
        Cursor cursor = db.query("puntos_interes", new String[]{"titulo"},
                "_id = " + id, null, null, null, null);
        // Starts as an empty string and is returned that way when no row matches, unlike findById,
        // which returns null.
        String result = "";
        if (cursor.moveToFirst()) result = cursor.getString(cursor.getColumnIndex("titulo"));
        cursor.close();
        return result;
    }


    public void deleteAll() {
        List<PoiCategory> all = findAll();
        for (PoiCategory toDelete : all) {
            delete(toDelete);
        }
    }

    public void delete(PoiCategory toDelete) {
        db.delete("puntos_interes", "_id = ?", new String[]{String.valueOf(toDelete.getId())});
    }

    public List<PoiCategory> findAll() {
        List<PoiCategory> list = new ArrayList<>();
        Cursor cursor = db.query("puntos_interes", null, null, null, null, null,
                "titulo ASC");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                list.add(fromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    public void insert(PoiCategory category) {
        // Resets all five parameters before binding.
        this.insertStatement.clearBindings();
        this.insertStatement.bindLong(1, category.getId());
        // bindString throws on null, so the name, icon and color must be non-null.
        this.insertStatement.bindString(2, category.getName());
        this.insertStatement.bindString(3, category.getIcon());
        this.insertStatement.bindString(4, category.getColor());
        this.insertStatement.bindLong(5, category.getPoiCount());
        this.insertStatement.executeInsert();
    }
}
