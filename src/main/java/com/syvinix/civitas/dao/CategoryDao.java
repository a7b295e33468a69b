/*
 * Reads and writes rows of the categorias table as Category objects, through a database handle
 * passed in by the caller. Reads go through db.query, and fromCursor turns each cursor row into an
 * object. Writes reuse one precompiled INSERT OR REPLACE statement built in the constructor.
 * Deletes match on _id, and deleteAll first lists every row and then deletes each one.
 */
package com.syvinix.civitas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syvinix.civitas.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao implements Dao<Category>{
    // ----------------------------------------------------------------------
    // FIELDS
    // ----------------------------------------------------------------------
    private SQLiteDatabase db;
    /**
     * Compiled once and shared by all insert calls, so concurrent inserts on one instance would
     * overwrite each other's bindings.
     */
    private SQLiteStatement insertStatement;

    // ----------------------------------------------------------------------
    // CONSTRUCTOR
    // ----------------------------------------------------------------------
    public CategoryDao(SQLiteDatabase db) {

        this.db = db;
        // INSERT OR REPLACE means that inserting an existing _id overwrites that row instead of
        // failing.
        this.insertStatement = db.compileStatement("INSERT OR REPLACE INTO categorias(_id, descripcion_cat, descripcion_esp) values (?, ?, ?);");
    }


    // ----------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------
    public void deleteAll() {
        // Issues one DELETE per listed row, so a row added after this listing is not removed.
        List<Category> all = findAll();
        for (Category toDelete : all) {
            delete(toDelete);
        }
    }

    public void delete(Category toDelete) {
        db.delete("categorias", "_id = ?", new String[]{String.valueOf(toDelete.getId())});
    }

    /**
     * Null columns reads every column, which fromCursor needs; rows come back in ascending _id
     * order.
     */
    public List<Category> findAll() { return queryCategories(null); }

    public Category findById(long id) { return findById(id, null); }

    /**
     * Find the category with a given id.
     *
     * @param id The id to search.
     * @param columns The columns to read, or null for all of them.
     */
    public Category findById(long id, String[] columns) {
        final String selection = "_id = ?";
        final String[] selectionArgs = new String[]{String.valueOf(id)};

        // fromCursor looks up _id, descripcion_cat and descripcion_esp by name, so a narrower
        // columns array must still include all three.
        Cursor cursor = db.query("categorias", columns, selection, selectionArgs, null, null, null);
        // Stays null when no row has this id, so callers must check for null.
        Category category = null;
        if (cursor.moveToFirst()) {
            category = fromCursor(cursor);
        }
        cursor.close();
        return category;
    }


    // ----------------------------------------------------------------------
    // PUBLIC CREATION METHODS
    // ----------------------------------------------------------------------
    /**
     * Convert from a database cursor object to a category object.
     *
     * @param cursor Cursor object to convert from.
     */
    public Category fromCursor(Cursor cursor) {
        Category output = new Category();

        output.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        output.setCatalanName(cursor.getString(cursor.getColumnIndex("descripcion_cat")));
        output.setSpanishName(cursor.getString(cursor.getColumnIndex("descripcion_esp")));

        return output;
    }

    public void insert(Category category) {
        // clearBindings resets every parameter to NULL, so nothing from the previous insert
        // carries over.
        insertStatement.clearBindings();
        insertStatement.bindLong(1, category.getId());
        // Android's bindString throws on a null argument, so both names must be set before insert.
        insertStatement.bindString(2, category.getCatalanName());
        insertStatement.bindString(3, category.getSpanishName());
        insertStatement.executeInsert();
    }

    // ----------------------------------------------------------------------
    // PRIVATE HELPERS
    // ----------------------------------------------------------------------
    private List<Category> queryCategories(String[] columns) {
        String sort = "_id";
        List<Category> list = new ArrayList<>();
        Cursor cursor = db.query("categorias", columns, null, null, null, null, sort);
        // moveToFirst is false on an empty table, which leaves the list empty.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                list.add(fromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }
}
