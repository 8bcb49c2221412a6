/*
 * Maps QueryHistory objects to rows of QUERY_HISTORY for greenDAO's AbstractDao, which calls these
 * hooks during insert, update, load and delete. The Properties ordinals drive the column order in
 * createTable, the one-based bind indices in bindValues and the cursor positions in both
 * readEntity methods, so a column change must touch all four. Updatetime is the only Date value:
 * it is stored as epoch milliseconds in an INTEGER column and rebuilt as a Date on read.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsaro.model.QueryHistory;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "QUERY_HISTORY".
*/
public class QueryHistoryDao extends AbstractDao<QueryHistory, Long> {

    /**
     * Table name used by callers; createTable and dropTable spell the same name out in their SQL,
     * so a rename has to change both.
     */
    public static final String TABLENAME = "QUERY_HISTORY";

    /**
     * Properties of entity QueryHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property lists ordinal, Java type, field name, primary-key flag and column name;
         * Updatetime is typed Date, but its column is INTEGER.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Startcityid = new Property(1, Long.class, "startcityid", false, "STARTCITYID");
        public final static Property Endcityid = new Property(2, Long.class, "endcityid", false, "ENDCITYID");
        public final static Property Startcity = new Property(3, String.class, "startcity", false, "STARTCITY");
        public final static Property Endcity = new Property(4, String.class, "endcity", false, "ENDCITY");
        public final static Property Count = new Property(5, Integer.class, "count", false, "COUNT");
        public final static Property Updatetime = new Property(6, java.util.Date.class, "updatetime", false, "UPDATETIME");
        public final static Property Predate = new Property(7, Integer.class, "predate", false, "PREDATE");
        public final static Property Qtype = new Property(8, Integer.class, "qtype", false, "QTYPE");
    };


    public QueryHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public QueryHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists applies to both the table and the index, so repeating the call on an
        // existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The composite index leads with STARTCITYID, so it serves lookups by start city id alone
        // as well as by the start and end pair.
        db.execSQL("CREATE TABLE " + constraint + "'QUERY_HISTORY' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                "'STARTCITYID' INTEGER," + // 1: startcityid
                "'ENDCITYID' INTEGER," + // 2: endcityid
                "'STARTCITY' TEXT," + // 3: startcity
                "'ENDCITY' TEXT," + // 4: endcity
                "'COUNT' INTEGER," + // 5: count
                "'UPDATETIME' INTEGER," + // 6: updatetime
                "'PREDATE' INTEGER," + // 7: predate
                "'QTYPE' INTEGER);"); // 8: qtype
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_QUERY_HISTORY_STARTCITYID_ENDCITYID " +
                "ON QUERY_HISTORY" +
                " (STARTCITYID,ENDCITYID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists lets a drop of a missing table pass without an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QUERY_HISTORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, QueryHistory entity) {
        // The statement is reused, so clearing first makes every null field below bind as SQL NULL
        // rather than keep the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so SQLite assigns a new one on insert; bind indices are the
            // Property ordinal plus one.
            stmt.bindLong(1, id);
        }
 
        Long startcityid = entity.getStartcityid();
        if (startcityid != null) {
            stmt.bindLong(2, startcityid);
        }
 
        Long endcityid = entity.getEndcityid();
        if (endcityid != null) {
            stmt.bindLong(3, endcityid);
        }
 
        String startcity = entity.getStartcity();
        if (startcity != null) {
            stmt.bindString(4, startcity);
        }
 
        String endcity = entity.getEndcity();
        if (endcity != null) {
            stmt.bindString(5, endcity);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            // Integer values are widened to long for binding.
            stmt.bindLong(6, count);
        }
 
        java.util.Date updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            // Stored as milliseconds since the epoch; for example, a Date one second after the
            // epoch is written as 1000.
            stmt.bindLong(7, updatetime.getTime());
        }
 
        Integer predate = entity.getPredate();
        if (predate != null) {
            stmt.bindLong(8, predate);
        }
 
        Integer qtype = entity.getQtype();
        if (qtype != null) {
            stmt.bindLong(9, qtype);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor position of this entity's first column, so the key is read at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QueryHistory readEntity(Cursor cursor, int offset) {
        // Null checks keep NULL columns null in the entity. The value at offset + 6 is turned back
        // into a Date, so a stored 1000 reads as one second after the epoch.
        QueryHistory entity = new QueryHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // startcityid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // endcityid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // startcity
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // endcity
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // count
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // updatetime
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // predate
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // qtype
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QueryHistory entity, int offset) {
        // Overwrites every field of an existing entity, id included, using the same positions and
        // null rules as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartcityid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEndcityid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setStartcity(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEndcity(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUpdatetime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setPredate(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setQtype(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(QueryHistory entity, long rowId) {
        // Copies the row id SQLite returned after insert into the entity, so later update or
        // delete calls can locate the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QueryHistory entity) {
        // Returns null for a null entity instead of throwing; an entity not yet inserted also
        // yields null.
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
