/*
 * Maps StartCity objects to rows of the START_CITY table for greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, including an index on NAME. bindValues writes an entity into a
 * prepared statement using 1-based positions, while readKey and both readEntity overloads read a
 * cursor row starting at a given column offset. The Properties ordinals, the column order in
 * createTable, the bind positions and the cursor offsets must stay in the same sequence, because
 * each of them addresses columns by position. Primitive fields map to NOT NULL columns and are
 * always written; object fields may be null and are then left unbound.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsaro.model.StartCity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "START_CITY".
 *
 * Rows are keyed by the server's startCityId, so storing the list again replaces the cities
 * instead of adding them twice. Every field of StartCity has a column: a city loaded from here
 * is handed on to the booking screen, which reads its fees and contract status.
*/
public class StartCityDao extends AbstractDao<StartCity, Long> {

    /**
     * Table name as greenDAO sees it; createTable and dropTable spell the same name as a literal,
     * so a rename has to touch all three.
     */
    public static final String TABLENAME = "START_CITY";

    /**
     * Properties of entity StartCity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 11 give each property's position: they match the column order in
         * createTable and the cursor offsets in readEntity (offset + ordinal), and, shifted by
         * one, the bind positions in bindValues. StartCityId is the only property marked as
         * primary key.
         */
        public final static Property StartCityId = new Property(0, Long.class, "startCityId", true, "START_CITY_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Pinyin = new Property(2, String.class, "pinyin", false, "PINYIN");
        public final static Property Simplepy = new Property(3, String.class, "simplepy", false, "SIMPLEPY");
        public final static Property Shoupin = new Property(4, String.class, "shoupin", false, "SHOUPIN");
        public final static Property Orderby = new Property(5, Integer.class, "orderby", false, "ORDERBY");
        public final static Property ProvinceName = new Property(6, String.class, "provinceName", false, "PROVINCE_NAME");
        /**
         * PreDate, ContractStatus and BaoXianFee use primitive int, matching NOT NULL columns; the
         * other properties are object types and may hold null.
         */
        public final static Property PreDate = new Property(7, int.class, "preDate", false, "PRE_DATE");
        public final static Property ServiceFee = new Property(8, String.class, "serviceFee", false, "SERVICE_FEE");
        public final static Property ContractStatus = new Property(9, int.class, "contractStatus", false, "CONTRACT_STATUS");
        public final static Property BaoXianFee = new Property(10, int.class, "baoXianFee", false, "BAO_XIAN_FEE");
        public final static Property InsuranceCompany = new Property(11, String.class, "insuranceCompany", false, "INSURANCE_COMPANY");
    };


    public StartCityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning DaoSession to AbstractDao along with the config.
     */
    public StartCityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix guards both the table and the index, so calling this with
        // ifNotExists true on an existing database creates neither a second time.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // START_CITY_ID is an INTEGER PRIMARY KEY, so in SQLite it is the rowid itself; inserting
        // a row with it NULL lets SQLite choose the next id.
        db.execSQL("CREATE TABLE " + constraint + "'START_CITY' (" + //
                "'START_CITY_ID' INTEGER PRIMARY KEY ," + // 0: startCityId
                "'NAME' TEXT," + // 1: name
                "'PINYIN' TEXT," + // 2: pinyin
                "'SIMPLEPY' TEXT," + // 3: simplepy
                "'SHOUPIN' TEXT," + // 4: shoupin
                "'ORDERBY' INTEGER," + // 5: orderby
                "'PROVINCE_NAME' TEXT," + // 6: provinceName
                "'PRE_DATE' INTEGER NOT NULL," + // 7: preDate
                "'SERVICE_FEE' TEXT," + // 8: serviceFee
                "'CONTRACT_STATUS' INTEGER NOT NULL," + // 9: contractStatus
                "'BAO_XIAN_FEE' INTEGER NOT NULL," + // 10: baoXianFee
                "'INSURANCE_COMPANY' TEXT);"); // 11: insuranceCompany
        // Start cities are looked up by name (prefix LIKE and exact match).
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_START_CITY_NAME " +
                "ON START_CITY" +
                " (NAME);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Only the table is named; SQLite drops IDX_START_CITY_NAME together with its table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'START_CITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StartCity entity) {
        // The statement is reused across entities and null fields are skipped below, so without
        // clearing, a null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long startCityId = entity.getStartCityId();
        if (startCityId != null) {
            // Bind positions are 1-based, one more than the property ordinal: startCityId (ordinal
            // 0) binds at 1, serviceFee (ordinal 8) at 9, insuranceCompany (ordinal 11) at 12.
            stmt.bindLong(1, startCityId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(3, pinyin);
        }
 
        String simplepy = entity.getSimplepy();
        if (simplepy != null) {
            stmt.bindString(4, simplepy);
        }
 
        String shoupin = entity.getShoupin();
        if (shoupin != null) {
            stmt.bindString(5, shoupin);
        }
 
        Integer orderby = entity.getOrderby();
        if (orderby != null) {
            stmt.bindLong(6, orderby);
        }
 
        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(7, provinceName);
        }

        // Primitive getters cannot return null, so these three columns are always bound and their
        // NOT NULL constraints hold.
        stmt.bindLong(8, entity.getPreDate());
 
        String serviceFee = entity.getServiceFee();
        if (serviceFee != null) {
            stmt.bindString(9, serviceFee);
        }

        stmt.bindLong(10, entity.getContractStatus());

        stmt.bindLong(11, entity.getBaoXianFee());
 
        String insuranceCompany = entity.getInsuranceCompany();
        if (insuranceCompany != null) {
            stmt.bindString(12, insuranceCompany);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this table's first column within the cursor, so the same code can
        // read rows whose columns do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StartCity readEntity(Cursor cursor, int offset) {
        // Argument order must follow both the StartCity constructor and the column order. getInt
        // and getLong would turn a NULL into 0, so each object-typed field checks isNull first.
        StartCity entity = new StartCity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // startCityId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pinyin
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // simplepy
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // shoupin
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // orderby
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // provinceName
            cursor.getInt(offset + 7), // preDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // serviceFee
            cursor.getInt(offset + 9), // contractStatus
            cursor.getInt(offset + 10), // baoXianFee
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // insuranceCompany
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StartCity entity, int offset) {
        // Fills an existing instance instead of creating one; the column mapping is the same as in
        // the constructor form above, and the two must change together.
        entity.setStartCityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPinyin(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSimplepy(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShoupin(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOrderby(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setProvinceName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPreDate(cursor.getInt(offset + 7));
        entity.setServiceFee(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContractStatus(cursor.getInt(offset + 9));
        entity.setBaoXianFee(cursor.getInt(offset + 10));
        entity.setInsuranceCompany(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(StartCity entity, long rowId) {
        // Because START_CITY_ID aliases the rowid, the row id returned by the insert is the key
        // itself, and it is written back into the entity.
        entity.setStartCityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StartCity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getStartCityId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update calls on this DAO.
        return true;
    }
    
}
