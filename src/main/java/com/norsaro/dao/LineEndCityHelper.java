/*
 * Lazily creates one shared helper over the line end-city DAO. It wraps bulk upsert, wiping the
 * table, and lookups of LineEndCity rows keyed by start city name. Entity lists come from the
 * greenDAO query builder with no explicit order. The Shoupin list is read from the application's
 * raw database by column name.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsaro.activity.LJFApplication;
import com.norsaro.model.LineEndCity;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 到达点
 */
public class LineEndCityHelper {
	/**
	 * Stays null if the application had no session when the helper was first built, and every
	 * method below uses it.
	 */
	private LineEndCityDao lineEndCityDao;

	private static class LazyHolder {
		private static final LineEndCityHelper instance = new LineEndCityHelper();
	}

	public static LineEndCityHelper getInstance() {
		return LazyHolder.instance;
	}

	private LineEndCityHelper() {
		DaoSession daoSession = LJFApplication.getInstance().getDaoSession();
		if (daoSession != null) {
			lineEndCityDao = daoSession.getLineEndCityDao();
		}
	}

	public void addAll(List<LineEndCity> models) {
		if (models != null && models.size() > 0) {
			try {
				// Upserts by primary key in one transaction; an exception stops here and is not
				// passed to the caller.
				lineEndCityDao.insertOrReplaceInTx(models);
			} catch (Exception ex) {
			}
		}
	}

	public void clear() {
		lineEndCityDao.deleteAll();
	}

	public List<LineEndCity> getListByStartCity(String startCityName) {
		QueryBuilder<LineEndCity> qb = lineEndCityDao.queryBuilder();
		// Exact match on the name; no order is set, so rows come back in whatever order the query
		// yields.
		qb.where(LineEndCityDao.Properties.StartCityName.eq(startCityName));
		return qb.list();
	}

	public ArrayList<String> getShouPinListByStartCity(String startCityName) {
		SQLiteDatabase db = LJFApplication.getInstance().getDb();
		ArrayList<String> list = new ArrayList<String>();
		// startCityName is passed as a bound argument, and grouping and ordering by Shoupin give
		// each distinct value once, ascending. String.valueOf turns a null name into the text
		// "null", which then has to match literally.
		Cursor cursor = db.query(LineEndCityDao.TABLENAME, new String[] { LineEndCityDao.Properties.Shoupin.columnName },
				LineEndCityDao.Properties.StartCityName.columnName + "=?", new String[] { String.valueOf(startCityName) },
				LineEndCityDao.Properties.Shoupin.columnName, null, LineEndCityDao.Properties.Shoupin.columnName);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(cursor.getColumnIndex(LineEndCityDao.Properties.Shoupin.columnName)));
		}
		cursor.close();

		return list;
	}

	public List<LineEndCity> getListByStr(String val, String startCityName) {
		QueryBuilder<LineEndCity> qb = lineEndCityDao.queryBuilder();

		// Prefix match within one start city on EndCitySimplePinYin, EndCityName or
		// EndCityFullPinYin. Only the two pinyin patterns are lowercased, so val "Sh" gives "sh%"
		// for them and "Sh%" for the name.
		qb.where(qb.and(
				LineEndCityDao.Properties.StartCityName.eq(startCityName),
				qb.or(LineEndCityDao.Properties.EndCitySimplePinYin.like(val.toLowerCase() + "%"),
						LineEndCityDao.Properties.EndCityName.like(val + "%"),
						LineEndCityDao.Properties.EndCityFullPinYin.like(val.toLowerCase() + "%"))));

		return qb.list();
	}

}
