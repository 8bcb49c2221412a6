/*
 * Records and reads route-search history in the QUERY_HISTORY table through one shared instance.
 * Writes go through the greenDAO QueryHistoryDao. Each add method looks for a stored row with the
 * same key fields and the same QTYPE, bumps its count and update time if one exists, then inserts
 * or replaces. Reads either load whole entities through the DAO or run raw grouped SQLite queries
 * on LJFApplication's database handle and copy cursor columns into fresh QueryHistory objects.
 * QTYPE separates the kinds of history, so most readers and clear(int) filter on it.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsaro.activity.LJFApplication;
import com.norsaro.dao.QueryHistoryDao.Properties;
import com.norsaro.model.QueryHistory;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述 历史查询辅助类
 */
public class QueryHistoryHelper {

    /**
     * Set once in the constructor. It stays null if the application had no DaoSession when the
     * instance was first created, and every DAO-based method here depends on it.
     */
    private QueryHistoryDao queryHistoryDao;

    /**
     * The nested holder class is initialised on the first call, so the instance and its DaoSession
     * lookup are created lazily and only once per process.
     */
    public static QueryHistoryHelper getInstance() {
        return LazyHolder.instance;
    }

    private static class LazyHolder {
        private static final QueryHistoryHelper instance = new QueryHistoryHelper();
    }

    private QueryHistoryHelper() {
        DaoSession dao = LJFApplication.getInstance().getDaoSession();
        if (dao != null) {
            this.queryHistoryDao = dao.getQueryHistoryDao();
        }
    }

    /**
     * 获得所有历史纪录
     *
     * @return list
     */
    public List<QueryHistory> getList() {
        // Returns every history row of every type, with no ordering applied.
        return queryHistoryDao.loadAll();
    }

    public void add(QueryHistory mQueryHistory) {
        // Matches on end city id, start city id and query type together; the first matching row,
        // if any, is treated as the same search.
        QueryBuilder<QueryHistory> builder = queryHistoryDao.queryBuilder();
        builder.where(builder.and(Properties.Endcityid.eq(mQueryHistory.getEndcityid()),
                Properties.Startcityid.eq(mQueryHistory.getStartcityid()),
                Properties.Qtype.eq(mQueryHistory.getQtype())));
        if (builder.list() != null && builder.list().size() > 0) {
            // Example: a stored row with count 3 becomes count 4 and takes the new update time;
            // the passed object's other fields are dropped.
            QueryHistory existing = builder.list().get(0);
            existing.setCount(existing.getCount() + 1);
            existing.setUpdatetime(mQueryHistory.getUpdatetime());
            // Replacing the argument with the stored entity keeps its primary key, so
            // insertOrReplace overwrites that row instead of adding a second one.
            mQueryHistory = existing;
        }
        try {
            // With no match the new object is inserted as given. Any exception is swallowed, so
            // callers get no signal that nothing was saved.
            queryHistoryDao.insertOrReplace(mQueryHistory);
        } catch (Exception e) {
        }
    }

    public void addByBus(QueryHistory mQueryHistory) {
        QueryBuilder<QueryHistory> builder = queryHistoryDao.queryBuilder();
        // Bus history is keyed by start city name and query type only, so repeated searches from
        // one city share a single counted row.
        builder.where(builder.and(Properties.Startcity.eq(mQueryHistory.getStartcity()),
                Properties.Qtype.eq(mQueryHistory.getQtype())));
        if (builder.list().size() > 0) {
            QueryHistory existing = builder.list().get(0);
            existing.setCount(existing.getCount() + 1);
            existing.setUpdatetime(mQueryHistory.getUpdatetime());
            mQueryHistory = existing;
        }
        try {
            queryHistoryDao.insertOrReplace(mQueryHistory);
        } catch (Exception e) {
        }
    }

    public void addByCityLine(QueryHistory mQueryHistory) {
        QueryBuilder<QueryHistory> builder = queryHistoryDao.queryBuilder();
        // City-line history is keyed by start and end city names plus query type; counting and
        // saving then follow the same steps as add.
        builder.where(builder.and(Properties.Startcity.eq(mQueryHistory.getStartcity()),
                Properties.Endcity.eq(mQueryHistory.getEndcity()),
                Properties.Qtype.eq(mQueryHistory.getQtype())));
        if (builder.list() != null && builder.list().size() > 0) {
            QueryHistory existing = builder.list().get(0);
            existing.setCount(existing.getCount() + 1);
            existing.setUpdatetime(mQueryHistory.getUpdatetime());
            mQueryHistory = existing;
        }
        try {
            queryHistoryDao.insertOrReplace(mQueryHistory);
        } catch (Exception e) {
        }
    }

    /**
     * 查询出现频率最高的四个出发城市
     *
     * @return List<QueryHistory>
     */
    public List<QueryHistory> getListByStartCity() {
        SQLiteDatabase mSQLiteDatabase = LJFApplication.getInstance().getDb();
        // Selects QTYPE 0 rows grouped by start city and sorted by COUNT descending. The limit
        // "0,4" means offset 0 and at most four rows, one per distinct start city.
        Cursor cursor = mSQLiteDatabase.query("QUERY_HISTORY",
                null, " QTYPE=0", null, Properties.Startcity.columnName, null,
                Properties.Count.columnName + " desc ", "0,4");
        List<QueryHistory> mlist = new ArrayList<QueryHistory>();
        QueryHistory mQueryHistory;
        while (cursor.moveToNext()) {
            mQueryHistory = new QueryHistory();
            // Copies count, both city names and ids, and predate; update time and query type are
            // not copied onto these objects.
            mQueryHistory.setCount(cursor.getInt(cursor
                    .getColumnIndex(Properties.Count.columnName)));
            mQueryHistory.setEndcity(cursor.getString(cursor
                    .getColumnIndex(Properties.Endcity.columnName)));
            mQueryHistory.setEndcityid(cursor.getLong(cursor
                    .getColumnIndex(Properties.Endcityid.columnName)));
            mQueryHistory.setPredate(cursor.getInt(cursor
                    .getColumnIndex(Properties.Predate.columnName)));
            mQueryHistory.setStartcity(cursor.getString(cursor
                    .getColumnIndex(Properties.Startcity.columnName)));
            mQueryHistory.setStartcityid(cursor.getLong(cursor
                    .getColumnIndex(Properties.Startcityid.columnName)));
            mlist.add(mQueryHistory);
        }
        cursor.close();

        return mlist;
    }

    /**
     * @param startcityId 出发城市ID
     * @return List<QueryHistory>
     */
    public List<QueryHistory> getListByEndCity(long startcityId) {
        SQLiteDatabase mSQLiteDatabase = LJFApplication.getInstance().getDb();
        // Same grouping as getListByStartCity but per end city, restricted to QTYPE 0 rows whose
        // start city id equals the argument. This gives up to four destinations most often
        // searched from that city.
        Cursor cursor = mSQLiteDatabase.query("QUERY_HISTORY",
                null, "STARTCITYID=" + startcityId + " and QTYPE=0", null,
                Properties.Endcity.columnName, null,
                Properties.Count.columnName + " desc ", "0,4");
        List<QueryHistory> mlist = new ArrayList<QueryHistory>();
        QueryHistory mQueryHistory;
        while (cursor.moveToNext()) {
            mQueryHistory = new QueryHistory();
            mQueryHistory.setCount(cursor.getInt(cursor
                    .getColumnIndex(Properties.Count.columnName)));
            mQueryHistory.setEndcity(cursor.getString(cursor
                    .getColumnIndex(Properties.Endcity.columnName)));
            mQueryHistory.setEndcityid(cursor.getLong(cursor
                    .getColumnIndex(Properties.Endcityid.columnName)));
            mQueryHistory.setPredate(cursor.getInt(cursor
                    .getColumnIndex(Properties.Predate.columnName)));
            mQueryHistory.setStartcity(cursor.getString(cursor
                    .getColumnIndex(Properties.Startcity.columnName)));
            mQueryHistory.setStartcityid(cursor.getLong(cursor
                    .getColumnIndex(Properties.Startcityid.columnName)));
            mlist.add(mQueryHistory);
        }
        cursor.close();
        return mlist;
    }

    /**
     * @param startcityName 出发城市名称
     * @return List<QueryHistory>
     */
    public List<QueryHistory> getListByLineEndCity(String startcityName) {
        SQLiteDatabase mSQLiteDatabase = LJFApplication.getInstance().getDb();
        // The start city name is bound as a parameter; rows are QTYPE 2, grouped by end city, top
        // four by count.
        Cursor cursor = mSQLiteDatabase.query("QUERY_HISTORY", null, "STARTCITY=? and QTYPE=2",
                new String[]{String.valueOf(startcityName)},
                Properties.Endcity.columnName, null,
                Properties.Count.columnName + " desc ", "0,4");
        List<QueryHistory> mlist = new ArrayList<QueryHistory>();
        QueryHistory mQueryHistory;
        while (cursor.moveToNext()) {
            mQueryHistory = new QueryHistory();
            // Only count, predate and end city are filled here; ids and start city keep their
            // defaults.
            mQueryHistory.setCount(cursor.getInt(cursor.getColumnIndex(Properties.Count.columnName)));
            mQueryHistory.setPredate(cursor.getInt(cursor.getColumnIndex(Properties.Predate.columnName)));
            mQueryHistory.setEndcity(cursor.getString(cursor.getColumnIndex(Properties.Endcity.columnName)));
            mlist.add(mQueryHistory);
        }
        cursor.close();
        return mlist;
    }

    /**
     * @param linetype 查询类型
     * @return List<QueryHistory>
     */
    public List<QueryHistory> getListByBus(int linetype) {
        SQLiteDatabase mSQLiteDatabase = LJFApplication.getInstance().getDb();
        // The type is concatenated into the where clause, and grouping by start city returns up to
        // four start cities for that type, highest count first.
        Cursor cursor = mSQLiteDatabase.query("QUERY_HISTORY", null, "  QTYPE=" + linetype, null,
                Properties.Startcity.columnName, null,
                Properties.Count.columnName + " desc ", "0,4");
        List<QueryHistory> mlist = new ArrayList<QueryHistory>();
        QueryHistory mQueryHistory;
        while (cursor.moveToNext()) {
            mQueryHistory = new QueryHistory();
            mQueryHistory.setCount(cursor.getInt(cursor.getColumnIndex(Properties.Count.columnName)));
            mQueryHistory.setEndcity(cursor.getString(cursor.getColumnIndex(Properties.Endcity.columnName)));
            mQueryHistory.setEndcityid(cursor.getLong(cursor.getColumnIndex(Properties.Endcityid.columnName)));
            mQueryHistory.setPredate(cursor.getInt(cursor.getColumnIndex(Properties.Predate.columnName)));
            mQueryHistory.setStartcity(cursor.getString(cursor.getColumnIndex(Properties.Startcity.columnName)));
            mQueryHistory.setStartcityid(cursor.getLong(cursor.getColumnIndex(Properties.Startcityid.columnName)));
            mlist.add(mQueryHistory);
        }
        cursor.close();
        return mlist;
    }

    /**
     * 根据日期获取最近的一条数据
     *
     * @return QueryHistory
     */
    public QueryHistory getModelByLatest() {
        try {
            // Returns the newest QTYPE 0 row by update time. It returns null when there is no such
            // row or when the query throws, for example when the DAO was never set.
            QueryBuilder<QueryHistory> builder = queryHistoryDao.queryBuilder();
            builder.orderDesc(Properties.Updatetime);
            builder.where(Properties.Qtype.eq(0));
            builder.limit(1);
            if (builder.list() != null && builder.list().size() > 0) {
                return builder.list().get(0);
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * @param linetype 线路类型
     * @return QueryHistory
     */
    public QueryHistory getModelByLineLatest(int linetype) {
        // Same lookup for any type, but without a try block, so exceptions reach the caller.
        QueryBuilder<QueryHistory> builder = queryHistoryDao.queryBuilder();
        builder.orderDesc(Properties.Updatetime);
        builder.where(Properties.Qtype.eq(linetype));
        builder.limit(1);
        if (builder.list() != null && builder.list().size() > 0) {
            return builder.list().get(0);
        }
        return null;
    }

    public void clear() {
        try {
            // Removes history of every type; failures are ignored.
            queryHistoryDao.deleteAll();
        } catch (Exception e) {
        }
    }

    /**
     * @param typeId 类型ID
     */
    public void clear(int typeId) {
        try {
            SQLiteDatabase db = LJFApplication.getInstance().getDb();
            // Deletes only the rows of the given type through the raw database and leaves other
            // types in place.
            db.delete("QUERY_HISTORY", " QTYPE=" + typeId, null);
        } catch (Exception e) {
        }
    }

}
