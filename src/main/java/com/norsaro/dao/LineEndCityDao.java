/*
 * Maps LineEndCity objects to rows of the LINE_END_CITY table for greenDAO's AbstractDao, which
 * calls these hooks when it inserts, updates, loads or deletes. The Properties ordinals fix the
 * column order. createTable declares columns in that order, bindValues binds at ordinal plus one,
 * and both readEntity methods read cursor position offset plus ordinal, so all four must change
 * together. The primary key is the nullable Long id; a null id is left unbound so SQLite assigns
 * one, and updateKeyAfterInsert then copies that value back into the entity.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsaro.model.LineEndCity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LINE_END_CITY".
*/
public class LineEndCityDao extends AbstractDao<LineEndCity, Long> {

    /**
     * Table name shared by createTable, dropTable and callers that query the table with raw SQL.
     */
    public static final String TABLENAME = "LINE_END_CITY";

    /**
     * Properties of entity LineEndCity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is the column's position in the table and in the cursor.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property StartCityName = new Property(1, String.class, "startCityName", false, "START_CITY_NAME");
        public final static Property EndCityName = new Property(2, String.class, "endCityName", false, "END_CITY_NAME");
        public final static Property EndCityFullPinYin = new Property(3, String.class, "endCityFullPinYin", false, "END_CITY_FULL_PIN_YIN");
        public final static Property Shoupin = new Property(4, String.class, "Shoupin", false, "SHOUPIN");
        public final static Property EndCitySimplePinYin = new Property(5, String.class, "endCitySimplePinYin", false, "END_CITY_SIMPLE_PIN_YIN");
        public final static Property ScheduleType = new Property(6, Integer.class, "scheduleType", false, "SCHEDULE_TYPE");
    };


    public LineEndCityDao(DaoConfig config) {
        super(config);
    }
    
    public LineEndCityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index statements skip objects that already
        // exist, so a repeated call does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing ids after deletes. The composite index leads
        // with START_CITY_NAME, so it also serves lookups by start city name alone.
        db.execSQL("CREATE TABLE " + constraint + "'LINE_END_CITY' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                "'START_CITY_NAME' TEXT," + // 1: startCityName
                "'END_CITY_NAME' TEXT," + // 2: endCityName
                "'END_CITY_FULL_PIN_YIN' TEXT," + // 3: endCityFullPinYin
                "'SHOUPIN' TEXT," + // 4: Shoupin
                "'END_CITY_SIMPLE_PIN_YIN' TEXT," + // 5: endCitySimplePinYin
                "'SCHEDULE_TYPE' INTEGER);"); // 6: scheduleType
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_LINE_END_CITY_START_CITY_NAME_END_CITY_NAME " +
                "ON LINE_END_CITY" +
                " (START_CITY_NAME,END_CITY_NAME);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists lets a drop of a missing table pass instead of raising an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LINE_END_CITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LineEndCity entity) {
        // The compiled statement is reused across entities, so clearing first makes every null
        // field below bind as SQL NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are one-based, one more than the Property ordinal: id, with ordinal 0,
            // binds at 1.
            stmt.bindLong(1, id);
        }
 
        String startCityName = entity.getStartCityName();
        if (startCityName != null) {
            stmt.bindString(2, startCityName);
        }
 
        String endCityName = entity.getEndCityName();
        if (endCityName != null) {
            stmt.bindString(3, endCityName);
        }
 
        String endCityFullPinYin = entity.getEndCityFullPinYin();
        if (endCityFullPinYin != null) {
            stmt.bindString(4, endCityFullPinYin);
        }
 
        String Shoupin = entity.getShoupin();
        if (Shoupin != null) {
            stmt.bindString(5, Shoupin);
        }
 
        String endCitySimplePinYin = entity.getEndCitySimplePinYin();
        if (endCitySimplePinYin != null) {
            stmt.bindString(6, endCitySimplePinYin);
        }
 
        Integer scheduleType = entity.getScheduleType();
        if (scheduleType != null) {
            // The Integer is widened to long, since SQLite binds integers as 64-bit values.
            stmt.bindLong(7, scheduleType);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which lets the same code read
        // rows whose first column is not at position 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LineEndCity readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one row. Each column is null-checked first so a NULL becomes
        // null in the entity rather than whatever getLong or getInt yields for NULL.
        LineEndCity entity = new LineEndCity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // startCityName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // endCityName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // endCityFullPinYin
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Shoupin
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // endCitySimplePinYin
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // scheduleType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LineEndCity entity, int offset) {
        // Refills an existing entity in place, id included, with the same offsets and null rules
        // as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartCityName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEndCityName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEndCityFullPinYin(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShoupin(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEndCitySimplePinYin(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setScheduleType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LineEndCity entity, long rowId) {
        // Called after an insert with the row id SQLite returned; writing it into the entity lets
        // later update or delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LineEndCity entity) {
        // A null entity yields a null key instead of throwing, and so does an entity not yet
        // inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Declares entities of this type mutable to the base class.
        return true;
    }
    
}
