/*
 * Maps EndCity objects to and from rows of the END_CITY table through greenDAO's AbstractDao.
 * createTable and dropTable build and remove the table together with its START_CITY_ID index.
 * bindValues writes an entity's fields into a prepared statement, and the two readEntity methods
 * rebuild one from a cursor row. A null ID is left for SQLite to fill on insert and is copied back
 * by updateKeyAfterInsert, after which getKey returns it for updates and deletes. Properties, the
 * CREATE TABLE text, the bind positions and the cursor offsets share one column order, so all four
 * must change together.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsaro.model.EndCity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "END_CITY".
 *
 * The same end city is listed under many start cities, so the key is a local autoincrement id
 * and not endCityId; keying on endCityId would let one start city's list overwrite another's.
*/
public class EndCityDao extends AbstractDao<EndCity, Long> {

    public static final String TABLENAME = "END_CITY";

    /**
     * Properties of entity EndCity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the column's ordinal, Java type, field name, primary-key flag and
         * column name. Ordinal 0 is the key that readKey and getKey deal with.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property EndCityId = new Property(1, Long.class, "endCityId", false, "END_CITY_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Pinyin = new Property(3, String.class, "pinyin", false, "PINYIN");
        public final static Property Simplepy = new Property(4, String.class, "simplepy", false, "SIMPLEPY");
        public final static Property Shoupin = new Property(5, String.class, "shoupin", false, "SHOUPIN");
        public final static Property Orderby = new Property(6, Integer.class, "orderby", false, "ORDERBY");
        public final static Property StartCityId = new Property(7, Long.class, "startCityId", false, "START_CITY_ID");
    };


    public EndCityDao(DaoConfig config) {
        super(config);
    }
    
    public EndCityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both CREATE TABLE and CREATE INDEX. With ifNotExists true, an
        // existing database keeps its table and index instead of making execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because ID is INTEGER PRIMARY KEY AUTOINCREMENT, a row inserted with ID unbound gets a
        // fresh id that SQLite never reuses. For example, after ids 1 to 3 exist and 3 is deleted,
        // the next insert gets 4.
        db.execSQL("CREATE TABLE " + constraint + "'END_CITY' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'END_CITY_ID' INTEGER," + // 1: endCityId
                "'NAME' TEXT," + // 2: name
                "'PINYIN' TEXT," + // 3: pinyin
                "'SIMPLEPY' TEXT," + // 4: simplepy
                "'SHOUPIN' TEXT," + // 5: shoupin
                "'ORDERBY' INTEGER," + // 6: orderby
                "'START_CITY_ID' INTEGER);"); // 7: startCityId
        // Every lookup filters by START_CITY_ID.
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_END_CITY_START_CITY_ID " +
                "ON END_CITY" +
                " (START_CITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes a table's indexes with it, so IDX_END_CITY_START_CITY_ID goes too. With
        // ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'END_CITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EndCity entity) {
        // Null fields are skipped below, so they stay NULL only because the bindings are cleared
        // first. Without this, a statement bound for an earlier entity would carry its values into
        // this row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are one-based, so ordinal n goes to position n + 1. A null id leaves
            // position 1 NULL, which lets AUTOINCREMENT choose the key.
            stmt.bindLong(1, id);
        }
 
        Long endCityId = entity.getEndCityId();
        if (endCityId != null) {
            stmt.bindLong(2, endCityId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(4, pinyin);
        }
 
        String simplepy = entity.getSimplepy();
        if (simplepy != null) {
            stmt.bindString(5, simplepy);
        }
 
        String shoupin = entity.getShoupin();
        if (shoupin != null) {
            stmt.bindString(6, shoupin);
        }
 
        Integer orderby = entity.getOrderby();
        if (orderby != null) {
            // The Integer is widened to long for bindLong, and readEntity reads it back with
            // getInt.
            stmt.bindLong(7, orderby);
        }
 
        Long startCityId = entity.getStartCityId();
        if (startCityId != null) {
            stmt.bindLong(8, startCityId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EndCity readEntity(Cursor cursor, int offset) {
        // Each argument reads column offset + n, where n is the ordinal in Properties; with offset
        // 0, ID is column 0 and START_CITY_ID is column 7. The isNull guards keep SQL NULL as Java
        // null instead of 0.
        EndCity entity = new EndCity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // endCityId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pinyin
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // simplepy
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // shoupin
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // orderby
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // startCityId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EndCity entity, int offset) {
        // Uses the same mapping as the constructor form but overwrites every field of an existing
        // entity, setting nulls too.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEndCityId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPinyin(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSimplepy(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setShoupin(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrderby(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setStartCityId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EndCity entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so a later update or delete through
        // getKey finds this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EndCity entity) {
        // A null entity and an entity never inserted both yield null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
