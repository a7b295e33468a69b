/*
 * Stores individual points of interest in the puntos_interes_sub table, each linked to a parent
 * category through id_parent. insert flattens the e-mail, phone and photo lists into single text
 * columns joined by SEPARATOR, and fromCursor splits them back with split, so the two must stay in
 * step. Reads go by id or by parent, sorted by title. deleteByParent first lists a parent's rows
 * and then deletes each one by id.
 */
package com.syvinix.civitas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvinix.civitas.model.PuntoInteres;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubPoiDao implements Dao<PuntoInteres>{
    // The e-mails, phones and photo addresses are stored as one text, joined by this.
    private static final String SEPARATOR = "\n";

    private SQLiteDatabase db;
    private SQLiteStatement insertStatement;

    public SubPoiDao(SQLiteDatabase db) {
        this.db = db;
        // Nineteen parameters: emails, phones and url_photos are 16 to 18, and id_parent is 19.
        this.insertStatement = db.compileStatement("INSERT OR REPLACE INTO puntos_interes_sub(_id, titulo, url_image, lat, lng, address, facebook, twitter, instagram, web, tripadvisor, booking, schedule, prices, description, emails, phones, url_photos, id_parent) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
    }
    public PuntoInteres findById(long id) {
        final String selection = "_id = ?";
        final String[] selectionArgs = new String[]{String.valueOf(id)};

        Cursor cursor = db.query("puntos_interes_sub", null, selection, selectionArgs, null, null,
                null);
        // Stays null when no point has this id.
        PuntoInteres poi = null;
        if (cursor.moveToFirst())
            poi = fromCursor(cursor);
        cursor.close();
        return poi;
    }

    public PuntoInteres fromCursor(Cursor cursor) {
        PuntoInteres output = new PuntoInteres();
        output.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        output.setTitle(cursor.getString(cursor.getColumnIndex("titulo")));
        output.setMainImage(cursor.getString(cursor.getColumnIndex("url_image")));
        output.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
        output.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
        output.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        output.setFacebook(cursor.getString(cursor.getColumnIndex("facebook")));
        output.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
        output.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
        output.setWeb(cursor.getString(cursor.getColumnIndex("web")));
        output.setTripadvisor(cursor.getString(cursor.getColumnIndex("tripadvisor")));
        output.setBooking(cursor.getString(cursor.getColumnIndex("booking")));
        output.setSchedule(cursor.getString(cursor.getColumnIndex("schedule")));
        output.setPrices(cursor.getString(cursor.getColumnIndex("prices")));
        output.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        // An empty or NULL column becomes an empty list rather than null.
        output.setEmails(split(cursor.getString(cursor.getColumnIndex("emails"))));
        output.setPhones(split(cursor.getString(cursor.getColumnIndex("phones"))));
        output.setImages(split(cursor.getString(cursor.getColumnIndex("url_photos"))));
        output.setParentId(cursor.getInt(cursor.getColumnIndex("id_parent")));
        // The label has no column, so every loaded point gets an empty label.
        output.setLabel("");
        return output;
    }

    public void deleteByParent(int parentId) {
        // Deletes one row at a time; a parent with no children deletes nothing.
        final List<PuntoInteres> allByParent = findByParent(parentId);
        for (PuntoInteres p : allByParent) {
            delete(p);
        }
    }

    public void delete(PuntoInteres toDelete) {
        db.delete("puntos_interes_sub", "_id = ?", new String[]{String.valueOf(toDelete.getId())});
    }

    public List<PuntoInteres> findByParent(int parentId) {
        List<PuntoInteres> list = new ArrayList<>();
        // parentId is an int, so the filter is built by concatenation instead of a bound argument;
        // children come back ordered by title.
        Cursor cursor = db.query("puntos_interes_sub", null, "id_parent = " + parentId, null, null,
                null, "titulo ASC");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                list.add(fromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    public void insert(PuntoInteres poi) {
        // Resets all nineteen parameters before binding.
        this.insertStatement.clearBindings();
        this.insertStatement.bindLong(1, poi.getId());
        // bindString throws on null, so every text field, the social and booking links included,
        // must be non-null; an empty string is accepted.
        this.insertStatement.bindString(2, poi.getTitle());
        this.insertStatement.bindString(3, poi.getMainImage());
        this.insertStatement.bindDouble(4, poi.getLatitude());
        this.insertStatement.bindDouble(5, poi.getLongitude());
        this.insertStatement.bindString(6, poi.getAddress());
        this.insertStatement.bindString(7, poi.getFacebook());
        this.insertStatement.bindString(8, poi.getTwitter());
        this.insertStatement.bindString(9, poi.getInstagram());
        this.insertStatement.bindString(10, poi.getWeb());
        this.insertStatement.bindString(11, poi.getTripadvisor());
        this.insertStatement.bindString(12, poi.getBooking());
        this.insertStatement.bindString(13, poi.getSchedule());
        this.insertStatement.bindString(14, poi.getPrices());
        this.insertStatement.bindString(15, poi.getDescription());
        // For example, the emails list ["p", "q"] is stored as "p\nq", and an empty list is stored
        // as an empty string.
        this.insertStatement.bindString(16, TextUtils.join(SEPARATOR, poi.getEmails()));
        this.insertStatement.bindString(17, TextUtils.join(SEPARATOR, poi.getPhones()));
        this.insertStatement.bindString(18, TextUtils.join(SEPARATOR, poi.getImages()));
        this.insertStatement.bindLong(19, poi.getParentId());
        this.insertStatement.executeInsert();
    }

    private static List<String> split(String joined) {
        List<String> list = new ArrayList<>();
        // Null or empty input yields an empty list, so a stored list holding only one empty string
        // loads back with no entries.
        if (joined != null && !joined.isEmpty()) {
            // String.split treats SEPARATOR as a regex, which matches a newline, and drops
            // trailing empty strings: "p\nq" gives [p, q], while "p\n" gives only [p]. An entry
            // that itself contains a newline comes back as two entries.
            list.addAll(Arrays.asList(joined.split(SEPARATOR)));
        }
        return list;
    }
}
