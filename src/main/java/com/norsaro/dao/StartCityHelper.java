/*
 * Keeps the list of departure cities in the START_CITY table and answers lookups by name, pinyin,
 * initial or id, through one shared instance. Most methods build greenDAO queries on StartCityDao
 * and sort matches by Orderby then Pinyin, so the first element is the preferred match.
 * getShouPinList instead runs a raw grouped query on LJFApplication's database.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsaro.activity.LJFApplication;
import com.norsaro.dao.StartCityDao.Properties;
import com.norsaro.model.StartCity;
import com.norsaro.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述 出发城市管理
 */
public class StartCityHelper {

    /**
     * Set once from the DaoSession; clear is the only method that checks it for null.
     */
    private StartCityDao startCityDao;

    public static StartCityHelper getInstance() {
        return LazyHolder.instance;
    }

    private static class LazyHolder {
        private static final StartCityHelper instance = new StartCityHelper();
    }

    private StartCityHelper() {
        DaoSession dao = LJFApplication.getInstance().getDaoSession();
        if (dao != null) {
            this.startCityDao = dao.getStartCityDao();
        }
    }

    /**
     * Returns null rather than an empty list when loading fails.
     */
    public List<StartCity> getList() {
        List<StartCity> data = null;
        try {
            data = startCityDao.loadAll();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * 批量插入或替换
     *
     * @param data List
     */
    public void addAll(List<StartCity> data) {
        // Null or empty input does nothing. Rows whose key already exists are replaced and the
        // rest are inserted, all in one transaction.
        if (data != null && data.size() > 0) {
            try {
                startCityDao.insertOrReplaceInTx(data);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取字符串相关城市
     *
     * @param str key
     * @return List
     */
    public List<StartCity> getListByStr(String str) {
        QueryBuilder<StartCity> builder = startCityDao.queryBuilder();
        // Matches a prefix of the name as typed, or the lower-cased text against the full pinyin
        // or the short pinyin column. For example, "Sh" matches names starting with "Sh" and
        // pinyin starting with "sh". A null str throws.
        builder.where(builder.or(Properties.Name.like(str + "%"),
                Properties.Pinyin.like(str.toLowerCase() + "%"),
                Properties.Simplepy
                        .like(str.toLowerCase() + "%")));
        builder.orderAsc(Properties.Orderby, Properties.Pinyin);
        return builder.list();
    }

    /**
     * 获取首拼列表
     *
     * @return List<String>
     */
    public ArrayList<String> getShouPinList() {
        ArrayList<String> mList = null;
        try {
            SQLiteDatabase mSQLiteDatabase = LJFApplication.getInstance().getDb();
            // Grouping and ordering by Shoupin gives each initial once, in sorted order. Null or
            // empty initials are skipped, and any failure yields null instead of a list.
            Cursor cursor = mSQLiteDatabase.query("START_CITY",
                    new String[]{Properties.Shoupin.columnName}, null, null,
                    Properties.Shoupin.columnName, null,
                    Properties.Shoupin.columnName);
            mList = new ArrayList<String>();
            while (cursor.moveToNext()) {
                String city = cursor.getString(cursor.getColumnIndex(Properties.Shoupin.columnName));
                if (!StringUtils.isNullOrEmpty(city)) {
                    mList.add(city);
                }
            }
            cursor.close();
        } catch (Exception e) {
            mList = null;
        }
        return mList;
    }

    public void clear() {
        if (startCityDao != null) {
            startCityDao.deleteAll();
        }
    }

    /**
     * @param city key
     * @return StartCity
     */
    public StartCity getModelByCity(String city) {
        if (!StringUtils.isNullOrEmpty(city)) {
            QueryBuilder<StartCity> builder = startCityDao.queryBuilder();
            // Matches a prefix of the name and returns the city with the lowest Orderby, then
            // Pinyin. Null or empty text returns null without querying.
            builder.where(Properties.Name.like(city + "%"));
            builder.orderAsc(Properties.Orderby, Properties.Pinyin);
            if (builder.list().size() > 0) {
                return builder.list().get(0);
            }
        }
        return null;
    }

    /**
     * @param cityid ID
     * @return StartCity
     */
    public StartCity getModelByCityId(long cityid) {
        try {
            QueryBuilder<StartCity> builder = startCityDao.queryBuilder();
            // Matches the id exactly; an exception returns null, the same as no match.
            builder.where(Properties.StartCityId.eq(cityid));
            builder.orderAsc(Properties.Orderby, Properties.Pinyin);
            if (builder.list().size() > 0) {
                return builder.list().get(0);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * @param name 城市名称
     * @return StartCity
     */
    public StartCity getModelByCityName(String name) {
        QueryBuilder<StartCity> builder = startCityDao.queryBuilder();
        // Matches the name exactly and takes the first by Orderby then Pinyin; exceptions are not
        // caught here.
        builder.where(Properties.Name.eq(name));
        builder.orderAsc(Properties.Orderby, Properties.Pinyin);
        List<StartCity> mList = builder.list();
        if (mList != null && mList.size() > 0) {
            return builder.list().get(0);
        }
        return null;
    }

}
