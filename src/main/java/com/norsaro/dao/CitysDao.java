/*
 * Maps the Citys entity to the CITYS SQLite table for greenDAO's AbstractDao, with a Long id as
 * the key. The Properties ordinals tie three places together: the column order in createTable, the
 * bind index in bindValues (ordinal plus one) and the cursor offset in both readEntity methods.
 * createTable builds the table and its (PROVINCE, START_CITY_NAME) index, and dropTable removes
 * the table. On insert, bindValues writes an entity into a prepared statement, then
 * updateKeyAfterInsert copies the new SQLite row id back into the entity. On load, readKey and
 * readEntity turn cursor rows back into Citys objects, keeping NULL columns as null.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsaro.model.Citys;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CITYS.
*/
public class CitysDao extends AbstractDao<Citys, Long> {

    /**
     * CitysHelper's raw queries use this name, but createTable and dropTable spell 'CITYS' as a
     * literal, so a rename has to change both places.
     */
    public static final String TABLENAME = "CITYS";

    /**
     * Properties of entity Citys.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal must match the column's position in createTable. For example, ScheduleType
         * is ordinal 9, so bindValues binds it at index 10 and readEntity reads it at offset + 9.
         * The true flag marks Id as the only primary-key property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Province = new Property(1, String.class, "province", false, "PROVINCE");
        public final static Property StartCityName = new Property(2, String.class, "startCityName", false, "START_CITY_NAME");
        public final static Property ProvinceFullPinYin = new Property(3, String.class, "provinceFullPinYin", false, "PROVINCE_FULL_PIN_YIN");
        public final static Property ProvinceShouPin = new Property(4, String.class, "provinceShouPin", false, "PROVINCE_SHOU_PIN");
        public final static Property ProvinceSimplePinYin = new Property(5, String.class, "provinceSimplePinYin", false, "PROVINCE_SIMPLE_PIN_YIN");
        public final static Property StartCityFullPinYin = new Property(6, String.class, "startCityFullPinYin", false, "START_CITY_FULL_PIN_YIN");
        public final static Property StartCitySimplePinYin = new Property(7, String.class, "startCitySimplePinYin", false, "START_CITY_SIMPLE_PIN_YIN");
        public final static Property StartCityShouPin = new Property(8, String.class, "startCityShouPin", false, "START_CITY_SHOU_PIN");
        public final static Property ScheduleType = new Property(9, Integer.class, "scheduleType", false, "SCHEDULE_TYPE");
    };


    public CitysDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this constructor, passing its own cloned config and itself as the owning
     * session.
     */
    public CitysDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index statements, so with ifNotExists a
        // repeated call on an existing database does not fail on either one.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CITYS' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                "'PROVINCE' TEXT," + // 1: province
                "'START_CITY_NAME' TEXT," + // 2: startCityName
                "'PROVINCE_FULL_PIN_YIN' TEXT," + // 3: provinceFullPinYin
                "'PROVINCE_SHOU_PIN' TEXT," + // 4: provinceShouPin
                "'PROVINCE_SIMPLE_PIN_YIN' TEXT," + // 5: provinceSimplePinYin
                "'START_CITY_FULL_PIN_YIN' TEXT," + // 6: startCityFullPinYin
                "'START_CITY_SIMPLE_PIN_YIN' TEXT," + // 7: startCitySimplePinYin
                "'START_CITY_SHOU_PIN' TEXT," + // 8: startCityShouPin
                "'SCHEDULE_TYPE' INTEGER);"); // 9: scheduleType
        // The index is created after the table because it refers to the table's columns. It covers
        // lookups filtered by province and then by start city name.
        db.execSQL("CREATE INDEX " + constraint + "IDX_CITYS_PROVINCE_START_CITY_NAME ON CITYS" +
                " (PROVINCE,START_CITY_NAME);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CITYS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Citys entity) {
        // A reused statement keeps its earlier bindings, so clearing first makes every field
        // skipped below as null bind as SQL NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and the INTEGER PRIMARY KEY AUTOINCREMENT column then
        // gets a new row id from SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(2, province);
        }
 
        String startCityName = entity.getStartCityName();
        if (startCityName != null) {
            stmt.bindString(3, startCityName);
        }
 
        String provinceFullPinYin = entity.getProvinceFullPinYin();
        if (provinceFullPinYin != null) {
            stmt.bindString(4, provinceFullPinYin);
        }
 
        String provinceShouPin = entity.getProvinceShouPin();
        if (provinceShouPin != null) {
            stmt.bindString(5, provinceShouPin);
        }
 
        String provinceSimplePinYin = entity.getProvinceSimplePinYin();
        if (provinceSimplePinYin != null) {
            stmt.bindString(6, provinceSimplePinYin);
        }
 
        String startCityFullPinYin = entity.getStartCityFullPinYin();
        if (startCityFullPinYin != null) {
            stmt.bindString(7, startCityFullPinYin);
        }
 
        String startCitySimplePinYin = entity.getStartCitySimplePinYin();
        if (startCitySimplePinYin != null) {
            stmt.bindString(8, startCitySimplePinYin);
        }
 
        String startCityShouPin = entity.getStartCityShouPin();
        if (startCityShouPin != null) {
            stmt.bindString(9, startCityShouPin);
        }
 
        Integer scheduleType = entity.getScheduleType();
        if (scheduleType != null) {
            // The Integer is unboxed and widened to long, because SQLiteStatement only offers
            // bindLong for integer values.
            stmt.bindLong(10, scheduleType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is always the first column of the row, at offset + 0. A NULL key is returned as
        // null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Citys readEntity(Cursor cursor, int offset) {
        // offset lets this read rows where the CITYS columns do not start at index 0. Each column
        // is checked with isNull so a NULL stays null in the boxed field instead of becoming a
        // primitive value.
        Citys entity = new Citys( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // province
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // startCityName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // provinceFullPinYin
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // provinceShouPin
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // provinceSimplePinYin
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // startCityFullPinYin
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // startCitySimplePinYin
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // startCityShouPin
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // scheduleType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Citys entity, int offset) {
        // Same mapping as the method above, but it overwrites every field of an existing entity
        // instead of creating a new one, including setting fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProvince(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartCityName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProvinceFullPinYin(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProvinceShouPin(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProvinceSimplePinYin(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStartCityFullPinYin(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStartCitySimplePinYin(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStartCityShouPin(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setScheduleType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Citys entity, long rowId) {
        // rowId is the id SQLite assigned on insert; storing it makes the entity carry its key for
        // later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Citys entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update operations on Citys entities.
        return true;
    }
    
}
