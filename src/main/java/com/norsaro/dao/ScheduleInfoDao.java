/*
 * Stores ScheduleInfo objects in the SCHEDULE_INFO table through greenDAO's AbstractDao, with no
 * key column. createTable and dropTable manage the table. bindValues writes the 33 fields into a
 * prepared statement by position, and the two readEntity methods rebuild an object from a cursor
 * row. readKey, getKey and updateKeyAfterInsert all return null and isEntityUpdateable returns
 * false, so no single row can be located again after insert. The Properties ordinals, the CREATE
 * TABLE order, the bind positions (ordinal + 1) and the cursor offsets follow one sequence, so
 * adding or moving a column means editing all four.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsaro.model.ScheduleInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SCHEDULE_INFO".
 *
 * Holds the result of the last schedule query for local filtering and sorting. ScheduleInfo has
 * no key, so the key type is Void: rows are only inserted, read and deleted as a whole. The
 * columns follow the parameters of ScheduleInfo's full constructor; isExpire is worked out on
 * screen and not stored.
*/
public class ScheduleInfoDao extends AbstractDao<ScheduleInfo, Void> {

    /**
     * CREATE TABLE and DROP TABLE repeat this name as a literal, so renaming the table means
     * changing all three places.
     */
    public static final String TABLENAME = "SCHEDULE_INFO";

    /**
     * Properties of entity ScheduleInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. No
         * property has the flag set, which matches the table having no primary key.
         */
        public final static Property StartTime = new Property(0, String.class, "startTime", false, "START_TIME");
        public final static Property SaleStates = new Property(1, String.class, "saleStates", false, "SALE_STATES");
        public final static Property FullPrice = new Property(2, String.class, "fullPrice", false, "FULL_PRICE");
        /**
         * START_DATE and the other date and time columns are TEXT, so ordering by them compares
         * strings character by character.
         */
        public final static Property StartDate = new Property(3, String.class, "startDate", false, "START_DATE");
        public final static Property ScheduleStatus = new Property(4, String.class, "scheduleStatus", false, "SCHEDULE_STATUS");
        public final static Property ReachStationName = new Property(5, String.class, "reachStationName", false, "REACH_STATION_NAME");
        public final static Property VehicleUnit = new Property(6, String.class, "vehicleUnit", false, "VEHICLE_UNIT");
        public final static Property ScheduleCode = new Property(7, String.class, "scheduleCode", false, "SCHEDULE_CODE");
        public final static Property StartCityCode = new Property(8, String.class, "startCityCode", false, "START_CITY_CODE");
        public final static Property ScheduleId = new Property(9, String.class, "scheduleId", false, "SCHEDULE_ID");
        /**
         * TOTAL_SEATS, LEAVE_SEATS, DISTANCE, FUEL_SURCHARGE and HALF_PRICE are TEXT columns, so
         * ordering by them compares text and puts 9 after 10.
         */
        public final static Property TotalSeats = new Property(10, String.class, "totalSeats", false, "TOTAL_SEATS");
        public final static Property VehicleTypeName = new Property(11, String.class, "vehicleTypeName", false, "VEHICLE_TYPE_NAME");
        public final static Property FuelSurcharge = new Property(12, String.class, "fuelSurcharge", false, "FUEL_SURCHARGE");
        public final static Property Distance = new Property(13, String.class, "distance", false, "DISTANCE");
        public final static Property EndTime = new Property(14, String.class, "endTime", false, "END_TIME");
        public final static Property EndStationName = new Property(15, String.class, "endStationName", false, "END_STATION_NAME");
        public final static Property InterfaceId = new Property(16, String.class, "interfaceId", false, "INTERFACE_ID");
        public final static Property ViaStation = new Property(17, String.class, "viaStation", false, "VIA_STATION");
        public final static Property EndDate = new Property(18, String.class, "endDate", false, "END_DATE");
        public final static Property FromStationName = new Property(19, String.class, "fromStationName", false, "FROM_STATION_NAME");
        public final static Property RouteName = new Property(20, String.class, "routeName", false, "ROUTE_NAME");
        public final static Property LeaveSeats = new Property(21, String.class, "leaveSeats", false, "LEAVE_SEATS");
        public final static Property EndCityName = new Property(22, String.class, "endCityName", false, "END_CITY_NAME");
        public final static Property StartStationCode = new Property(23, String.class, "startStationCode", false, "START_STATION_CODE");
        public final static Property StartStationName = new Property(24, String.class, "startStationName", false, "START_STATION_NAME");
        public final static Property EndCityCode = new Property(25, String.class, "endCityCode", false, "END_CITY_CODE");
        public final static Property StartCityName = new Property(26, String.class, "startCityName", false, "START_CITY_NAME");
        public final static Property HalfPrice = new Property(27, String.class, "halfPrice", false, "HALF_PRICE");
        public final static Property EndStationCode = new Property(28, String.class, "endStationCode", false, "END_STATION_CODE");
        /**
         * These four properties use primitive int and have NOT NULL columns. They are bound and
         * read without the null checks the String fields get.
         */
        public final static Property IsSupportChildTicket = new Property(29, int.class, "isSupportChildTicket", false, "IS_SUPPORT_CHILD_TICKET");
        public final static Property IsSupportHalfTicket = new Property(30, int.class, "isSupportHalfTicket", false, "IS_SUPPORT_HALF_TICKET");
        public final static Property IsSupportRefundTikcet = new Property(31, int.class, "isSupportRefundTikcet", false, "IS_SUPPORT_REFUND_TIKCET");
        /**
         * scheduleType has the last ordinal, 32, so it binds at position 33 and is read from
         * offset + 32.
         */
        public final static Property ScheduleType = new Property(32, int.class, "scheduleType", false, "SCHEDULE_TYPE");
    };


    public ScheduleInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ScheduleInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix affects only CREATE TABLE. With ifNotExists true, an existing SCHEDULE_INFO
        // keeps its old columns, so a changed column list takes effect only after the table is
        // dropped and created again.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With no PRIMARY KEY column, SQLite keeps a hidden rowid for each row, and that rowid is
        // what updateKeyAfterInsert receives and discards. Nothing is declared unique, so the same
        // schedule inserted twice gives two rows.
        db.execSQL("CREATE TABLE " + constraint + "'SCHEDULE_INFO' (" + //
                "'START_TIME' TEXT," + // 0: startTime
                "'SALE_STATES' TEXT," + // 1: saleStates
                "'FULL_PRICE' REAL," + // 2: fullPrice
                "'START_DATE' TEXT," + // 3: startDate
                "'SCHEDULE_STATUS' TEXT," + // 4: scheduleStatus
                "'REACH_STATION_NAME' TEXT," + // 5: reachStationName
                "'VEHICLE_UNIT' TEXT," + // 6: vehicleUnit
                "'SCHEDULE_CODE' TEXT," + // 7: scheduleCode
                "'START_CITY_CODE' TEXT," + // 8: startCityCode
                "'SCHEDULE_ID' TEXT," + // 9: scheduleId
                "'TOTAL_SEATS' TEXT," + // 10: totalSeats
                "'VEHICLE_TYPE_NAME' TEXT," + // 11: vehicleTypeName
                "'FUEL_SURCHARGE' TEXT," + // 12: fuelSurcharge
                "'DISTANCE' TEXT," + // 13: distance
                "'END_TIME' TEXT," + // 14: endTime
                "'END_STATION_NAME' TEXT," + // 15: endStationName
                "'INTERFACE_ID' TEXT," + // 16: interfaceId
                "'VIA_STATION' TEXT," + // 17: viaStation
                "'END_DATE' TEXT," + // 18: endDate
                "'FROM_STATION_NAME' TEXT," + // 19: fromStationName
                "'ROUTE_NAME' TEXT," + // 20: routeName
                "'LEAVE_SEATS' TEXT," + // 21: leaveSeats
                "'END_CITY_NAME' TEXT," + // 22: endCityName
                "'START_STATION_CODE' TEXT," + // 23: startStationCode
                "'START_STATION_NAME' TEXT," + // 24: startStationName
                "'END_CITY_CODE' TEXT," + // 25: endCityCode
                "'START_CITY_NAME' TEXT," + // 26: startCityName
                "'HALF_PRICE' TEXT," + // 27: halfPrice
                "'END_STATION_CODE' TEXT," + // 28: endStationCode
                "'IS_SUPPORT_CHILD_TICKET' INTEGER NOT NULL," + // 29: isSupportChildTicket
                "'IS_SUPPORT_HALF_TICKET' INTEGER NOT NULL," + // 30: isSupportHalfTicket
                "'IS_SUPPORT_REFUND_TIKCET' INTEGER NOT NULL," + // 31: isSupportRefundTikcet
                "'SCHEDULE_TYPE' INTEGER NOT NULL);"); // 32: scheduleType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws if the table is missing; with true, the statement
        // does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SCHEDULE_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ScheduleInfo entity) {
        // Bindings are cleared first because every String field below is skipped when null.
        // Otherwise a statement bound for an earlier schedule would leave its values at those
        // positions.
        stmt.clearBindings();
 
        // Each String field goes to position ordinal + 1: startTime (ordinal 0) binds at 1 and
        // saleStates at 2. A null leaves the position unbound, which inserts NULL.
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(1, startTime);
        }
 
        String saleStates = entity.getSaleStates();
        if (saleStates != null) {
            stmt.bindString(2, saleStates);
        }

        // FULL_PRICE is REAL, so SQLite stores the price text as a number and "ORDER BY
        // FULL_PRICE" sorts 35 before 100. getFullPrice already drops the "¥" sign.
 
        String fullPrice = entity.getFullPrice();
        // A fullPrice that is numeric text becomes a number in the REAL column, while text that is
        // not numeric stays TEXT. In ORDER BY, SQLite places all numbers before any text.
        if (fullPrice != null) {
            stmt.bindString(3, fullPrice);
        }
 
        // startDate, and endDate at position 19, are bound as given; no date format is checked
        // here.
        String startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindString(4, startDate);
        }
 
        String scheduleStatus = entity.getScheduleStatus();
        if (scheduleStatus != null) {
            stmt.bindString(5, scheduleStatus);
        }
 
        String reachStationName = entity.getReachStationName();
        if (reachStationName != null) {
            stmt.bindString(6, reachStationName);
        }
 
        String vehicleUnit = entity.getVehicleUnit();
        if (vehicleUnit != null) {
            stmt.bindString(7, vehicleUnit);
        }
 
        // scheduleCode binds at 8, startCityCode at 9 and scheduleId at 10; positions stay one
        // past each ordinal through endStationCode at 29.
        String scheduleCode = entity.getScheduleCode();
        if (scheduleCode != null) {
            stmt.bindString(8, scheduleCode);
        }
 
        String startCityCode = entity.getStartCityCode();
        if (startCityCode != null) {
            stmt.bindString(9, startCityCode);
        }
 
        // scheduleId is only a TEXT column here, not a key or unique value, so two rows may share
        // it.
        String scheduleId = entity.getScheduleId();
        if (scheduleId != null) {
            stmt.bindString(10, scheduleId);
        }
 
        String totalSeats = entity.getTotalSeats();
        if (totalSeats != null) {
            stmt.bindString(11, totalSeats);
        }
 
        String vehicleTypeName = entity.getVehicleTypeName();
        if (vehicleTypeName != null) {
            stmt.bindString(12, vehicleTypeName);
        }
 
        String fuelSurcharge = entity.getFuelSurcharge();
        if (fuelSurcharge != null) {
            stmt.bindString(13, fuelSurcharge);
        }
 
        String distance = entity.getDistance();
        if (distance != null) {
            stmt.bindString(14, distance);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(15, endTime);
        }
 
        String endStationName = entity.getEndStationName();
        if (endStationName != null) {
            stmt.bindString(16, endStationName);
        }
 
        String interfaceId = entity.getInterfaceId();
        if (interfaceId != null) {
            stmt.bindString(17, interfaceId);
        }
 
        // viaStation is bound as one string and is stored exactly as given.
        String viaStation = entity.getViaStation();
        if (viaStation != null) {
            stmt.bindString(18, viaStation);
        }
 
        String endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindString(19, endDate);
        }
 
        String fromStationName = entity.getFromStationName();
        if (fromStationName != null) {
            stmt.bindString(20, fromStationName);
        }
 
        String routeName = entity.getRouteName();
        if (routeName != null) {
            stmt.bindString(21, routeName);
        }
 
        String leaveSeats = entity.getLeaveSeats();
        if (leaveSeats != null) {
            stmt.bindString(22, leaveSeats);
        }
 
        String endCityName = entity.getEndCityName();
        if (endCityName != null) {
            stmt.bindString(23, endCityName);
        }
 
        String startStationCode = entity.getStartStationCode();
        if (startStationCode != null) {
            stmt.bindString(24, startStationCode);
        }
 
        String startStationName = entity.getStartStationName();
        if (startStationName != null) {
            stmt.bindString(25, startStationName);
        }
 
        String endCityCode = entity.getEndCityCode();
        if (endCityCode != null) {
            stmt.bindString(26, endCityCode);
        }
 
        String startCityName = entity.getStartCityName();
        if (startCityName != null) {
            stmt.bindString(27, startCityName);
        }
 
        String halfPrice = entity.getHalfPrice();
        if (halfPrice != null) {
            stmt.bindString(28, halfPrice);
        }
 
        // endStationCode, ordinal 28, is the last nullable field and binds at 29.
        String endStationCode = entity.getEndStationCode();
        if (endStationCode != null) {
            stmt.bindString(29, endStationCode);
        }

        // The four int fields are always bound, so these columns never receive NULL from this
        // method and the NOT NULL constraints hold on insert.
        stmt.bindLong(30, entity.getIsSupportChildTicket());

        stmt.bindLong(31, entity.getIsSupportHalfTicket());

        stmt.bindLong(32, entity.getIsSupportRefundTikcet());

        // scheduleType, ordinal 32, binds at the last position, 33.
        stmt.bindLong(33, entity.getScheduleType());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so every row yields null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ScheduleInfo readEntity(Cursor cursor, int offset) {
        // The constructor takes the 29 String values and then the four ints in column order,
        // reading column offset + n for ordinal n. String columns turn SQL NULL into null; the int
        // columns use getInt directly, since NOT NULL keeps NULL out of them.
        ScheduleInfo entity = new ScheduleInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // startTime
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // saleStates
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fullPrice
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // startDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // scheduleStatus
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // reachStationName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // vehicleUnit
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // scheduleCode
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // startCityCode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // scheduleId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // totalSeats
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // vehicleTypeName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // fuelSurcharge
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // distance
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // endTime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // endStationName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // interfaceId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // viaStation
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // endDate
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // fromStationName
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // routeName
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // leaveSeats
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // endCityName
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // startStationCode
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // startStationName
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // endCityCode
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // startCityName
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // halfPrice
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // endStationCode
            cursor.getInt(offset + 29), // isSupportChildTicket
            cursor.getInt(offset + 30), // isSupportHalfTicket
            cursor.getInt(offset + 31), // isSupportRefundTikcet
            cursor.getInt(offset + 32) // scheduleType
        );
        // A new ScheduleInfo is built for each row; without a key, nothing here can match it to an
        // object already loaded.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ScheduleInfo entity, int offset) {
        // Overwrites all 33 fields of the given object in place, using the same offsets as the
        // constructor form, so a NULL column clears a String field.
        entity.setStartTime(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSaleStates(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Because the column is REAL, fullPrice comes back as the text form of the stored number,
        // for example 35.0 for a price written as 35.
        entity.setFullPrice(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setScheduleStatus(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReachStationName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVehicleUnit(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setScheduleCode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStartCityCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setScheduleId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Seat counts come back as the exact text stored, with no conversion to numbers.
        entity.setTotalSeats(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVehicleTypeName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFuelSurcharge(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDistance(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setEndTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setEndStationName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setInterfaceId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setViaStation(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setEndDate(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFromStationName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setRouteName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setLeaveSeats(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setEndCityName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setStartStationCode(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setStartStationName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setEndCityCode(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setStartCityName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setHalfPrice(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setEndStationCode(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // The int fields are read without isNull checks; offsets 29 to 32 hold a value in every
        // row of a table built by createTable, because those columns are NOT NULL.
        entity.setIsSupportChildTicket(cursor.getInt(offset + 29));
        entity.setIsSupportHalfTicket(cursor.getInt(offset + 30));
        entity.setIsSupportRefundTikcet(cursor.getInt(offset + 31));
        entity.setScheduleType(cursor.getInt(offset + 32));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ScheduleInfo entity, long rowId) {
        // ScheduleInfo has no key field to receive the row id.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ScheduleInfo entity) {
        // ScheduleInfo has no key field, so this is always null and no single stored row can be
        // addressed by key through this DAO.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Without a key a row cannot be found again, so rows are never updated through the DAO.
        return false;
    }
    
}
