/*
 * Maps Msg objects to and from the MSG table through greenDAO's AbstractDao. createTable and
 * dropTable manage the table. bindValues writes the eight fields into a prepared statement by
 * column position, and the readEntity methods read them back from a cursor, turning SQL NULL into
 * Java null. A null ID is left for SQLite to fill on insert, then stored in the entity by
 * updateKeyAfterInsert so that getKey can find the row later. Properties, the CREATE TABLE text,
 * the bind positions and the cursor offsets share one column order.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsaro.model.Msg;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MSG".
 *
 * USER_ID '' marks a message for every user; HASREAD is 0 until the message is read. MsgHelper
 * updates both columns with raw SQL by these names.
*/
public class MsgDao extends AbstractDao<Msg, Long> {

    public static final String TABLENAME = "MSG";

    /**
     * Properties of entity Msg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is both the column's place in CREATE TABLE and its cursor offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Category = new Property(4, String.class, "category", false, "CATEGORY");
        /**
         * CREATETIME is TEXT, so ordering by this property compares strings character by character
         * rather than as times.
         */
        public final static Property Createtime = new Property(5, String.class, "createtime", false, "CREATETIME");
        /**
         * HASREAD is written and read as a Long; a row inserted with hasread null holds NULL, not
         * 0.
         */
        public final static Property Hasread = new Property(6, Long.class, "hasread", false, "HASREAD");
        public final static Property UserId = new Property(7, String.class, "userId", false, "USER_ID");
    };


    public MsgDao(DaoConfig config) {
        super(config);
    }
    
    public MsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID has a constraint, so any other field left null on insert is stored as NULL. No
        // index is created, so filters on USER_ID or HASREAD scan the whole table.
        db.execSQL("CREATE TABLE " + constraint + "'MSG' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'CONTENT' TEXT," + // 2: content
                "'URL' TEXT," + // 3: url
                "'CATEGORY' TEXT," + // 4: category
                "'CREATETIME' TEXT," + // 5: createtime
                "'HASREAD' INTEGER," + // 6: hasread
                "'USER_ID' TEXT);"); // 7: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MSG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Msg entity) {
        // Clearing first keeps skipped null fields NULL; otherwise a statement bound for an
        // earlier insert would keep that entity's values at those positions.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // The position is ordinal + 1. An unbound ID lets AUTOINCREMENT assign the next id,
            // and SQLite never reuses an id after a delete.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(5, category);
        }
 
        String createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindString(6, createtime);
        }
 
        Long hasread = entity.getHasread();
        if (hasread != null) {
            stmt.bindLong(7, hasread);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            // An empty userId is bound as '' rather than skipped; only null leaves USER_ID as
            // NULL, and SQL filters treat the two differently.
            stmt.bindString(8, userId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Msg readEntity(Cursor cursor, int offset) {
        // Ordinal n is read from column offset + n, so with offset 0, ID is column 0 and USER_ID
        // is column 7. A nonzero offset reads an entity whose columns start later in a wider row.
        Msg entity = new Msg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // category
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createtime
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // hasread
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Msg entity, int offset) {
        // Overwrites every field of the given entity, nulls included, using the same mapping as
        // the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCategory(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreatetime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHasread(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUserId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Msg entity, long rowId) {
        // Stores the rowid SQLite gave the new row as the entity's ID, which getKey then returns.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Msg entity) {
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
