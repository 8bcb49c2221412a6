/*
 * Stores the current list of bus schedules in the SCHEDULE_INFO table and reads it back filtered
 * and sorted for display, through one shared instance. addAll replaces the whole table through the
 * greenDAO ScheduleInfoDao. getList, getStationList and Update work on LJFApplication's raw SQLite
 * database. getList turns UI filter state into a where clause, bound arguments and an order
 * clause; that state is lists of maps, each carrying a boolean "selected" flag. It then copies
 * each cursor row into a new ScheduleInfo.
 */
package com.norsaro.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsaro.activity.LJFApplication;
import com.norsaro.dao.ScheduleInfoDao.Properties;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述 班次辅助类
 */
public class ScheduleInfoHelper {

    /**
     * Set once from the application's DaoSession; it stays null if none existed at the first
     * getInstance call.
     */
    private ScheduleInfoDao scheduleInfoDao;

    public static ScheduleInfoHelper getInstance() {
        return LazyHolder.instance;
    }

    private static class LazyHolder {
        private static final ScheduleInfoHelper instance = new ScheduleInfoHelper();
    }

    private ScheduleInfoHelper() {
        DaoSession dao = LJFApplication.getInstance().getDaoSession();
        if (dao != null) {
            this.scheduleInfoDao = dao.getScheduleInfoDao();
        }
    }

    /**
     * @param data 数据
     */
    public void addAll(List<ScheduleInfo> data) {
        // Clears the table first, so a null or empty list leaves it empty, and the new rows go in
        // one transaction. If the insert throws, the rows deleted before it stay deleted.
        try {
            scheduleInfoDao.deleteAll();
            if (data != null && data.size() > 0) {
                scheduleInfoDao.insertInTx(data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 按筛选条件获取班次列表
     *
     * @return List
     */
    public List<ScheduleInfo> getList(List<HashMap<String, Object>> times,
                                      String startStationName, List<HashMap<String, Object>> sorts) {
        // A null order leaves SQLite's default row order.
        String order = null;
        if (sorts != null) {
            // The index in sorts picks the order: 1 and 2 sort by START_TIME, 3 and 4 by
            // FULL_PRICE, and index 0 or any other index sets nothing. When several entries are
            // selected, the last one wins. Each map needs a Boolean under "selected"; a missing
            // one throws on unboxing.
            for (int i = 0; i < sorts.size(); i++) {
                if ((boolean) sorts.get(i).get("selected")) {
                    switch (i) {
                        case 1: // 时间升序
                            order = "START_TIME ASC";
                            break;
                        case 2: // 时间降序
                            order = "START_TIME DESC";
                            break;
                        case 3:// 票价升序
                            order = "FULL_PRICE  ASC";
                            break;
                        case 4:// 票价降序
                            order = "FULL_PRICE DESC";
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Starting with 1=1 lets every later filter be appended as " and ..." without tracking
        // whether it is the first.
        StringBuffer whereSbuffer = new StringBuffer(" 1=1 ");
        List<String> whereArgs = new ArrayList<String>();
        // The station name is bound through whereArgs, so each placeholder and its argument are
        // added together.
        if (!StringUtils.isNullOrEmpty(startStationName)) {
            whereSbuffer.append(" and START_STATION_NAME =?");
            whereArgs.add(startStationName);
        }
        if (times != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < times.size(); i++) {
                // Each selected entry's title is compared with the localized period names. The
                // matching period adds a START_TIME range, joined to earlier ranges with or.
                if ((boolean) times.get(i).get("selected")) {
                    if (times.get(i).get("title").toString().equals(LJFApplication.getInstance().getString(R.string.forenoon))) {
                        // The ranges compare START_TIME as text, so they rely on zero-padded HH:mm
                        // values: '09:30' falls between '06:00' and '12:00', while '9:30' would
                        // not.
                        sb.append(" (START_TIME>='06:00' and START_TIME<'12:00') ");
                    } else if (times.get(i).get("title").toString().equals(LJFApplication.getInstance().getString(R.string.noon))) {
                        if (sb.length() > 0)
                            sb.append(" or ");
                        sb.append(" (START_TIME>='12:00' and START_TIME<'14:00') ");
                    } else if (times.get(i).get("title").toString().equals(LJFApplication.getInstance().getString(R.string.afternoon))) {
                        if (sb.length() > 0)
                            sb.append(" or ");
                        sb.append(" (START_TIME>='14:00' and START_TIME<'18:00') ");
                    } else if (times.get(i).get("title").toString().equals(LJFApplication.getInstance().getString(R.string.night))) {
                        if (sb.length() > 0)
                            sb.append(" or ");
                        // Night wraps past midnight, so it is two ranges: 18:00 up to 24:00 and
                        // 00:00 up to 06:00.
                        sb.append("  ((START_TIME>='18:00' and START_TIME<'24:00') or (START_TIME>='00:00' and START_TIME<'06:00'))");
                    }
                }
            }
            // Example: with noon and afternoon selected, the where clause becomes " 1=1  and (
            // (START_TIME>='12:00' and START_TIME<'14:00')  or  (START_TIME>='14:00' and
            // START_TIME<'18:00') )". With none selected, no time filter is added.
            if (sb.length() > 0)
                whereSbuffer.append(String.format(" and (%s)", sb.toString()));
        }

        SQLiteDatabase db = LJFApplication.getInstance().getDb();
        Cursor cursor = db.query("SCHEDULE_INFO", null,
                whereSbuffer.toString(), whereArgs.toArray(new String[0]), null, null, order);
        List<ScheduleInfo> mList = new ArrayList<ScheduleInfo>();
        ScheduleInfo model;
        while (cursor.moveToNext()) {
            model = new ScheduleInfo();
            // Column indexes are looked up by name for every row; ScheduleType is the only column
            // read as an integer, and all others are read as strings.
            model.setScheduleId(cursor.getString(cursor.getColumnIndex(Properties.ScheduleId.columnName)));
            model.setDistance(cursor.getString(cursor.getColumnIndex(Properties.Distance.columnName)));
            model.setEndCityName(cursor.getString(cursor.getColumnIndex(Properties.EndCityName.columnName)));
            model.setFullPrice(cursor.getString(cursor.getColumnIndex(Properties.FullPrice.columnName)));
            model.setLeaveSeats(cursor.getString(cursor.getColumnIndex(Properties.LeaveSeats.columnName)));
            model.setStartStationName(cursor.getString(cursor.getColumnIndex(Properties.StartStationName.columnName)));
            model.setStartTime(cursor.getString(cursor.getColumnIndex(Properties.StartTime.columnName)));
            model.setStartDate(cursor.getString(cursor.getColumnIndex(Properties.StartDate.columnName)));
            model.setStartCityName(cursor.getString(cursor.getColumnIndex(Properties.StartCityName.columnName)));
            model.setVehicleTypeName(cursor.getString(cursor.getColumnIndex(Properties.VehicleTypeName.columnName)));
            model.setEndStationName(cursor.getString(cursor.getColumnIndex(Properties.EndStationName.columnName)));
            model.setInterfaceId(cursor.getString(cursor.getColumnIndex(Properties.InterfaceId.columnName)));
            model.setScheduleCode(cursor.getString(cursor.getColumnIndex(Properties.ScheduleCode.columnName)));
            model.setScheduleType(cursor.getInt(cursor.getColumnIndex(Properties.ScheduleType.columnName)));
            mList.add(model);
        }
        cursor.close();
        return mList;
    }

    /**
     * 获取出发站列表
     *
     * @return List
     */
    public ArrayList<String> getStationList() {
        SQLiteDatabase mSQLiteDatabase = LJFApplication.getInstance().getDb();
        // Grouping and ordering by start station name yields each distinct station once, in sorted
        // order.
        Cursor cursor = mSQLiteDatabase.query("SCHEDULE_INFO",
                new String[]{Properties.StartStationName.columnName}, null,
                null, Properties.StartStationName.columnName, null,
                Properties.StartStationName.columnName);
        ArrayList<String> mList = new ArrayList<String>();
        // A fixed first entry precedes the station names, so the list is never empty and station
        // names start at index 1.
        mList.add("\u4e0d\u9650");
        while (cursor.moveToNext()) {
            mList.add(cursor.getString(cursor.getColumnIndex(Properties.StartStationName.columnName)));
        }
        cursor.close();
        return mList;
    }

    public void Update(ScheduleInfo scheduleInfo) {
        SQLiteDatabase mSQLiteDatabase = LJFApplication.getInstance().getDb();
        ContentValues content = new ContentValues();
        // Only LEAVE_SEATS is written. Every row whose SCHEDULE_CODE equals the argument's code is
        // updated, and a code with no match changes nothing.
        content.put("LEAVE_SEATS",
                scheduleInfo.getLeaveSeats());
        mSQLiteDatabase.update("SCHEDULE_INFO", content,
                "SCHEDULE_CODE=?", new String[]{scheduleInfo.getScheduleCode()});
    }

    public void clear() {
        // Unlike addAll, this does not catch exceptions, and it needs the DAO to have been set.
        scheduleInfoDao.deleteAll();
    }

}
