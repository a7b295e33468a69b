package com.syvinix.civitas.dao;

import android.database.sqlite.SQLiteDatabase;

public class SurveyDao implements Dao<Object> {
    public SurveyDao(SQLiteDatabase db) {
        // Compiling makes SQLite check that encuestas and these columns exist; the statement is then closed.
        db.compileStatement("INSERT OR REPLACE INTO encuestas(_id, fecha, pregunta, vencida, enviada) values (?, ?, ?, ?, ?);").close();
    }
}
