package com.syvinix.civitas.injection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvinix.civitas.calendario.CalendarEvent;
import com.syvinix.civitas.dao.CategoryDao;
import com.syvinix.civitas.dao.EventDao;
import com.syvinix.civitas.dao.IncidentDao;
import com.syvinix.civitas.dao.NotificationDao;
import com.syvinix.civitas.dao.PoiDao;
import com.syvinix.civitas.dao.SubPoiDao;
import com.syvinix.civitas.model.Category;
import com.syvinix.civitas.model.Incident;
import com.syvinix.civitas.model.PoiCategory;
import com.syvinix.civitas.model.PointOfInterest;
import com.syvinix.civitas.model.PuntoInteres;
import com.syvinix.civitas.schema.CategoriasTable;
import com.syvinix.civitas.schema.EncuestasTable;
import com.syvinix.civitas.schema.EventosTable;
import com.syvinix.civitas.schema.IncidenciasTable;
import com.syvinix.civitas.schema.NotificacionesTable;
import com.syvinix.civitas.schema.PuntosInteresSubTable;
import com.syvinix.civitas.schema.PuntosInteresTable;
import com.syvinix.civitas.schema.RespuestasTable;

import java.util.List;

/**
 * The app's local store: one SQLite database with the schema tables, read and written through
 * the dao classes. App creates it once and hands it out through getRepository().
 */
public class IncidenciaRepository extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "civitas.db";
    private static final int DATABASE_VERSION = 1;

    private final CategoryDao categoryDao;
    private final EventDao eventDao;
    private final IncidentDao incidentDao;
    private final NotificationDao notificationDao;
    private final PoiDao poiDao;
    private final SubPoiDao subPoiDao;

    public IncidenciaRepository(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        SQLiteDatabase db = getWritableDatabase();
        categoryDao = new CategoryDao(db);
        eventDao = new EventDao(db);
        incidentDao = new IncidentDao(db);
        notificationDao = new NotificationDao(db);
        poiDao = new PoiDao(db);
        subPoiDao = new SubPoiDao(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CategoriasTable.createTable(db);
        EncuestasTable.createTable(db);
        EventosTable.createTable(db);
        IncidenciasTable.createTable(db);
        NotificacionesTable.createTable(db);
        PuntosInteresSubTable.createTable(db);
        PuntosInteresTable.createTable(db);
        RespuestasTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CategoriasTable.onUpgrade(db, oldVersion, newVersion);
        EncuestasTable.onUpgrade(db, oldVersion, newVersion);
        EventosTable.onUpgrade(db, oldVersion, newVersion);
        IncidenciasTable.onUpgrade(db, oldVersion, newVersion);
        NotificacionesTable.onUpgrade(db, oldVersion, newVersion);
        PuntosInteresSubTable.onUpgrade(db, oldVersion, newVersion);
        PuntosInteresTable.onUpgrade(db, oldVersion, newVersion);
        RespuestasTable.onUpgrade(db, oldVersion, newVersion);
    }

    // ---- Incidencias y categorías ---------------------------------------------------------------

    /** The stored incidents, newest first. */
    public List<Incident> getIncidencias() {
        return incidentDao.findAll();
    }

    /** The stored incident with this id, or null. */
    public Incident getIncidencia(long id) {
        return incidentDao.findById(id);
    }

    public void saveIncidencia(Incident incidencia) {
        incidentDao.insert(incidencia);
    }

    /** Rewrites the stored row with the same id. */
    public void updateIncidencia(Incident incidencia) {
        incidentDao.insert(incidencia);
    }

    public void deleteIncidencia(Incident incidencia) {
        incidentDao.delete(incidencia);
    }

    /** Replaces the stored categories with the given ones. */
    public void saveCategories(List<Category> categories) {
        categoryDao.deleteAll();
        for (Category category : categories) {
            categoryDao.insert(category);
        }
    }

    public List<Category> getCategories() {
        return categoryDao.findAll();
    }

    /** The stored category with this id, or null. */
    public Category getCategory(long id) {
        return categoryDao.findById(id);
    }

    // ---- Notificaciones -------------------------------------------------------------------------

    /** The cached notifications, newest first. */
    public List<PointOfInterest> getNotifications() {
        return notificationDao.findAll();
    }

    /** Replaces the cached notifications with these. */
    public void saveNotifications(List<PointOfInterest> notifications) {
        notificationDao.deleteAll();
        for (PointOfInterest notification : notifications) {
            notificationDao.insert(notification);
        }
    }

    // ---- Eventos --------------------------------------------------------------------------------

    /** Events stored for a month, 1-based. */
    public List<CalendarEvent> getEventsByMonth(int month, int year) {
        return eventDao.findByMonthYear(month, year);
    }

    /** Events stored for a day, month 1-based, earliest first. */
    public List<CalendarEvent> getEventsByDay(int day, int month, int year) {
        return eventDao.findByDate(day, month, year);
    }

    /** The stored event with this id, or null. */
    public CalendarEvent getEvent(int id) {
        return eventDao.findById(id);
    }

    public void insertEvents(List<CalendarEvent> events) {
        for (CalendarEvent event : events) {
            eventDao.insert(event);
        }
    }

    /** Removes every stored event of a month, 1-based. */
    public void deleteEventsByMonth(int month, int year) {
        eventDao.deleteByMonthYear(month, year);
    }

    // ---- Puntos de interés ----------------------------------------------------------------------

    /** The stored place categories, by name. */
    public List<PoiCategory> getPoiCategories() {
        return poiDao.findAll();
    }

    public void deletePoiCategories() {
        poiDao.deleteAll();
    }

    public void savePoiCategories(List<PoiCategory> categories) {
        for (PoiCategory category : categories) {
            poiDao.insert(category);
        }
    }

    /** The category with this id, or null when none is stored. */
    public PoiCategory getPoiCategory(int id) {
        return poiDao.findById(id);
    }

    /** The name of the category with this id, empty when none is stored. */
    public String getPoiCategoryName(int categoryId) {
        return poiDao.findTitleById(categoryId);
    }

    /** The stored places of one category, by title. */
    public List<PuntoInteres> getPuntos(int categoryId) {
        return subPoiDao.findByParent(categoryId);
    }

    public void deletePuntos(int categoryId) {
        subPoiDao.deleteByParent(categoryId);
    }

    public void savePuntos(List<PuntoInteres> puntos) {
        for (PuntoInteres punto : puntos) {
            subPoiDao.insert(punto);
        }
    }

    /** The place with this id, or null when none is stored. */
    public PuntoInteres getPuntoInteres(int id) {
        return subPoiDao.findById(id);
    }
}
