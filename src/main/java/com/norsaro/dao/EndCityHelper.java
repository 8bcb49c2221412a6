/*
 * Lazily creates one shared helper over the end-city DAO from the application's session. It wraps
 * that DAO's common operations: bulk upsert, wiping the table, and looking up end cities by
 * start-city id. The entity lists come from the greenDAO query builder and are sorted by Orderby,
 * then Pinyin. The Shoupin list is read from the application's raw database.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsaro.activity.LJFApplication;
import com.norsaro.model.EndCity;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class EndCityHelper {
	private EndCityDao endCityDao;

	/**
	 * Holder idiom: the JVM initializes this class only when getInstance first touches it, so the
	 * helper is built once, lazily and without locking.
	 */
	private static class LazyHolder {
		private static final EndCityHelper instance = new EndCityHelper();
	}

	public static EndCityHelper getInstance() {
		return LazyHolder.instance;
	}

	/**
	 * Runs once; if the application has no session at that moment, the DAO field stays null for
	 * the life of the helper.
	 */
	private EndCityHelper() {
		DaoSession daoSession = LJFApplication.getInstance().getDaoSession();
		if (daoSession != null) {
			endCityDao = daoSession.getEndCityDao();
		}
	}

	public void addAll(List<EndCity> models) {
		if (models != null && models.size() > 0) {
			try {
				// Upserts by primary key in a single transaction; any exception ends here and
				// never reaches the caller.
				endCityDao.insertOrReplaceInTx(models);
			} catch (Exception ex) {
			}
		}
	}

	public void clear() {
		endCityDao.deleteAll();
	}

	public List<EndCity> getListByStartCityId(long startCityId) {
		QueryBuilder<EndCity> qb = endCityDao.queryBuilder();
		qb.where(EndCityDao.Properties.StartCityId.eq(startCityId));
		qb.orderAsc(EndCityDao.Properties.Orderby, EndCityDao.Properties.Pinyin);
		return qb.list();
	}

	public ArrayList<String> getShouPinListByStartCity(long startcityId) {
		SQLiteDatabase db = LJFApplication.getInstance().getDb();
		ArrayList<String> list = new ArrayList<String>();
		// Grouping and ordering by Shoupin give each distinct value once, in ascending order; for
		// example, stored values B, A, B give [A, B].
		Cursor cursor = db.query("END_CITY", new String[] { EndCityDao.Properties.Shoupin.columnName },
				EndCityDao.Properties.StartCityId.columnName + "=" + startcityId, null,
				EndCityDao.Properties.Shoupin.columnName, null, EndCityDao.Properties.Shoupin.columnName);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(cursor.getColumnIndex(EndCityDao.Properties.Shoupin.columnName)));
		}
		cursor.close();

		return list;
	}

	public List<EndCity> getListByStr(String val, long startcityId) {
		QueryBuilder<EndCity> qb = endCityDao.queryBuilder();

		// Matches rows of this start city whose Simplepy, Name or Pinyin begins with val. Only the
		// Simplepy and Pinyin patterns are lowercased, so for val "Bj" they use "bj%" while Name
		// uses "Bj%". val must not be null.
		qb.where(qb.and(
				EndCityDao.Properties.StartCityId.eq(startcityId),
				qb.or(EndCityDao.Properties.Simplepy.like(val.toLowerCase() + "%"),
						EndCityDao.Properties.Name.like(val + "%"),
						EndCityDao.Properties.Pinyin.like(val.toLowerCase() + "%"))));
		qb.orderAsc(EndCityDao.Properties.Orderby, EndCityDao.Properties.Pinyin);
		// This is a static library flag, so SQL logging stays switched on for every query builder
		// built after this call.
		QueryBuilder.LOG_SQL = true;
		return qb.list();
	}
}
