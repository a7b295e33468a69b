package com.syvinix.civitas.dao;

import android.database.sqlite.SQLiteDatabase;

public class AnswerDao implements Dao<Object> {
    public AnswerDao(SQLiteDatabase db) {
        // Compiling makes SQLite check that respuestas and these columns exist; the statement is then closed.
        db.compileStatement("INSERT OR REPLACE INTO respuestas(_id, id_encuesta, porcentaje, escgida, texto, orden) values (?, ?, ?, ?, ?, ?);").close();
    }
}
