/*
 * Singleton that answers station lookups on the CITYS table for a given SCHEDULE_TYPE. List
 * queries run raw SQL against the application's SQLiteDatabase, using CitysDao's column names.
 * Most of them group by the selected column, which removes duplicates and sorts the results.
 * Insert, delete and single-entity lookups go through the CitysDao taken from the application's
 * DaoSession. For getList and getShouPinList, the type value also decides whether province columns
 * or start-city columns are read.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsaro.activity.LJFApplication;
import com.norsaro.model.CityInfo;
import com.norsaro.model.Citys;
import com.norsaro.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点信息
 */
public class CitysHelper {

	/**
	 * Set once in the constructor. It stays null if the application had no DaoSession when the
	 * singleton was built, because the instance is never created again.
	 */
	private CitysDao mCitysDao;

	// 静态内部类实现单例模式
	private static class LazyHolder {
		/**
		 * The JVM initializes this holder class only on the first getInstance call, and runs that
		 * initialization once, so concurrent first calls receive the same instance.
		 */
		private static final CitysHelper instance = new CitysHelper();
	}

	public static CitysHelper getInstance() {
		return LazyHolder.instance;
	}

	private CitysHelper() {
		DaoSession ds = LJFApplication.getInstance().getDaoSession();
		if (ds != null)
			mCitysDao = ds.getCitysDao();
	}

	/**
	 * 查询所有省份名称
	 * */
	public List<String> getProvinceList(int type) {

		SQLiteDatabase db = LJFApplication.getInstance().getDb();

		// Grouping by PROVINCE and ordering by it gives each province once, sorted. For example,
		// rows A, A, B with type 1 give [A, B]. The integer type is written straight into the SQL.
		Cursor cursor = db.query(CitysDao.TABLENAME, new String[] { CitysDao.Properties.Province.columnName },
				" SCHEDULE_TYPE=" + type, null, CitysDao.Properties.Province.columnName, null,
				CitysDao.Properties.Province.columnName);

		List<String> cityList = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String s = cursor.getString(cursor.getColumnIndex(CitysDao.Properties.Province.columnName));
			// A NULL or empty province forms its own group; it is dropped here, so the result can
			// be shorter than the number of groups.
			if (!StringUtils.isNullOrEmpty(s))
				cityList.add(s);
		}
		cursor.close();

		return cityList;
	}

	/**
	 * 查询该省份的所有城市
	 * */
	public List<CityInfo> getCityList(String province, int type) {

		SQLiteDatabase db = LJFApplication.getInstance().getDb();

		// The province is passed as a bound argument. String.valueOf turns a null province into
		// the text "null", which then matches only rows holding that text.
		Cursor cursor = db.query(CitysDao.TABLENAME, new String[] { CitysDao.Properties.StartCityName.columnName },
				"PROVINCE=? and SCHEDULE_TYPE=" + type, new String[] { String.valueOf(province) },
				CitysDao.Properties.StartCityName.columnName, null, CitysDao.Properties.StartCityName.columnName);

		ArrayList<CityInfo> cityList = new ArrayList<CityInfo>();
		CityInfo model;
		while (cursor.moveToNext()) {
			// A CityInfo is created for every row, but it is added only when the city name is
			// non-empty.
			model = new CityInfo();
			String s = cursor.getString(cursor.getColumnIndex(CitysDao.Properties.StartCityName.columnName));
			if (!StringUtils.isNullOrEmpty(s)) {
				model.setCityName(s);
				cityList.add(model);
			}
		}
		cursor.close();

		return cityList;
	}

	/**
	 * 查询所有城市
	 * */
	public List<String> getCityList(int type) {

		SQLiteDatabase db = LJFApplication.getInstance().getDb();

		// Unlike the other list queries, empty values are not filtered here, so a NULL
		// START_CITY_NAME group can add a null entry to the list.
		Cursor cursor = db.query(CitysDao.TABLENAME, new String[] { CitysDao.Properties.StartCityName.columnName },
				" SCHEDULE_TYPE=" + type, null, CitysDao.Properties.StartCityName.columnName, null,
				CitysDao.Properties.StartCityName.columnName);

		ArrayList<String> cityList = new ArrayList<String>();
		while (cursor.moveToNext()) {
			cityList.add(cursor.getString(cursor.getColumnIndex(CitysDao.Properties.StartCityName.columnName)));
		}
		cursor.close();

		return cityList;
	}

	/**
	 * 获取城市明细
	 */
	public List<Citys> getList(int type) {

		List<Citys> list;
		try {
			SQLiteDatabase db;
			Cursor cursor;
			// Type 2 reads the four start-city name columns; any other type reads the four
			// province name columns. Only those four fields are filled, so id and the other fields
			// stay unset on each Citys.
			if (type == 2) {
				db = LJFApplication.getInstance().getDb();

				cursor = db.query(CitysDao.TABLENAME,
						new String[] { CitysDao.Properties.StartCityName.columnName,
								CitysDao.Properties.StartCityShouPin.columnName,
								CitysDao.Properties.StartCityFullPinYin.columnName,
								CitysDao.Properties.StartCitySimplePinYin.columnName }, "SCHEDULE_TYPE=" + type, null,
						CitysDao.Properties.StartCityName.columnName, null, CitysDao.Properties.StartCityName.columnName);

				list = new ArrayList<Citys>();
				Citys model;
				while (cursor.moveToNext()) {
					model = new Citys();
					model.setStartCityName(cursor.getString(cursor.getColumnIndex(CitysDao.Properties.StartCityName.columnName)));
					model.setStartCityShouPin(cursor.getString(cursor
							.getColumnIndex(CitysDao.Properties.StartCityShouPin.columnName)));

					model.setStartCityFullPinYin(cursor.getString(cursor.getColumnIndex(CitysDao.Properties.StartCityFullPinYin.columnName)));
					model.setStartCitySimplePinYin(cursor.getString(cursor.getColumnIndex(CitysDao.Properties.StartCitySimplePinYin.columnName)));

					list.add(model);
				}
				cursor.close();
			} else {
				db = LJFApplication.getInstance().getDb();

				cursor = db.query(CitysDao.TABLENAME,
						new String[] { CitysDao.Properties.Province.columnName,
								CitysDao.Properties.ProvinceShouPin.columnName,
								CitysDao.Properties.ProvinceFullPinYin.columnName,
								CitysDao.Properties.ProvinceSimplePinYin.columnName }, "SCHEDULE_TYPE=" + type, null,
						CitysDao.Properties.Province.columnName, null, CitysDao.Properties.Province.columnName);

				list = new ArrayList<Citys>();
				Citys model;
				while (cursor.moveToNext()) {
					model = new Citys();
					model.setProvince(cursor.getString(cursor.getColumnIndex(CitysDao.Properties.Province.columnName)));
					model.setProvinceShouPin(cursor.getString(cursor.getColumnIndex(CitysDao.Properties.ProvinceShouPin.columnName)));

					model.setProvinceFullPinYin(cursor.getString(cursor
							.getColumnIndex(CitysDao.Properties.ProvinceFullPinYin.columnName)));
					model.setProvinceSimplePinYin(cursor.getString(cursor
							.getColumnIndex(CitysDao.Properties.ProvinceSimplePinYin.columnName)));

					list.add(model);
				}
				cursor.close();
			}

		} catch (Exception ex) {
			// Any exception during the query gives null instead of a list, so callers have to tell
			// null apart from an empty result.
			list = null;
		}
		return list;
	}

	/**
	 * 添加城市列表
	 */
	public void addAll(List<Citys> list) {
		// A null or empty list does nothing. Otherwise the whole list is written in one
		// transaction, replacing rows that share an id. A failure is caught here and not reported
		// to the caller.
		if (list != null && list.size() > 0) {
			try {
				mCitysDao.insertOrReplaceInTx(list);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * 根据关键词获取城市列表
	 * 
	 * @param:key
	 */
	public List<Citys> getListByStr(String key, int type) {

		// Single quotes and percent signs are removed because key is pasted inside quoted LIKE
		// patterns below. For example, "bei'%" becomes "bei". A null key throws
		// NullPointerException here.
		key = key.replaceAll("\'|%", "");

		SQLiteDatabase db = LJFApplication.getInstance().getDb();

		// The search is a prefix match on START_CITY_NAME, START_CITY_FULL_PIN_YIN or
		// START_CITY_SIMPLE_PIN_YIN. START_CITY_SHOU_PIN is read back but not searched. Grouping
		// by name returns each matching city once.
		Cursor cursor = db.query(CitysDao.TABLENAME,
				new String[] { CitysDao.Properties.StartCityName.columnName,
						CitysDao.Properties.StartCityShouPin.columnName,
						CitysDao.Properties.StartCityFullPinYin.columnName,
						CitysDao.Properties.StartCitySimplePinYin.columnName }, "SCHEDULE_TYPE=" + type
						+ " and ( START_CITY_NAME like '" + key + "%' or START_CITY_FULL_PIN_YIN like '" + key
						+ "%' or START_CITY_SIMPLE_PIN_YIN like '" + key + "%')", null,
				CitysDao.Properties.StartCityName.columnName, null, CitysDao.Properties.StartCityName.columnName);

		ArrayList<Citys> list = new ArrayList<Citys>();
		Citys model;
		while (cursor.moveToNext()) {
			model = new Citys();
			model.setStartCityName(cursor.getString(cursor.getColumnIndex(CitysDao.Properties.StartCityName.columnName)));
			model.setStartCityShouPin(cursor.getString(cursor.getColumnIndex(CitysDao.Properties.StartCityShouPin.columnName)));

			model.setStartCityFullPinYin(cursor.getString(cursor.getColumnIndex(CitysDao.Properties.StartCityFullPinYin.columnName)));
			model.setStartCitySimplePinYin(cursor
					.getString(cursor.getColumnIndex(CitysDao.Properties.StartCitySimplePinYin.columnName)));

			list.add(model);
		}
		cursor.close();

		return list;

	}

	/**
	 * 获取城市首拼列表
	 */
	public ArrayList<String> getShouPinList(int type) {

		SQLiteDatabase db = LJFApplication.getInstance().getDb();
		Cursor cursor;
		// Type 1 lists distinct PROVINCE_SHOU_PIN values; any other type lists distinct
		// START_CITY_SHOU_PIN values. In both branches, NULL and empty values are dropped.
		if (type == 1) {

			cursor = db.query(CitysDao.TABLENAME, new String[] { CitysDao.Properties.ProvinceShouPin.columnName },
					"SCHEDULE_TYPE=" + type, null, CitysDao.Properties.ProvinceShouPin.columnName, null,
					CitysDao.Properties.ProvinceShouPin.columnName);
			ArrayList<String> list = new ArrayList<String>();
			while (cursor.moveToNext()) {
				String s = cursor.getString(cursor.getColumnIndex(CitysDao.Properties.ProvinceShouPin.columnName));
				if (!StringUtils.isNullOrEmpty(s))
					list.add(s);
			}
			cursor.close();

			return list;
		} else {

			cursor = db.query(CitysDao.TABLENAME, new String[] { CitysDao.Properties.StartCityShouPin.columnName },
					"SCHEDULE_TYPE=" + type, null, CitysDao.Properties.StartCityShouPin.columnName, null,
					CitysDao.Properties.StartCityShouPin.columnName);
			ArrayList<String> list = new ArrayList<String>();
			while (cursor.moveToNext()) {
				String s = cursor.getString(cursor.getColumnIndex(CitysDao.Properties.StartCityShouPin.columnName));
				if (!StringUtils.isNullOrEmpty(s))
					list.add(s);
			}
			cursor.close();
			return list;
		}
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		// Deletes every row through the DAO, so it needs mCitysDao to have been set when the
		// singleton was built.
		mCitysDao.deleteAll();
	}

	/**
	 * 根据城市名获取省、市的位置
	 */
	public Citys getModelByCity(String cityname, int type) {
		Citys model = null;
		// A null or empty name returns null without running a query.
		if (!StringUtils.isNullOrEmpty(cityname)) {
			QueryBuilder<Citys> qb = mCitysDao.queryBuilder();
			// Type 1 matches provinces and any other type matches start city names. The appended
			// "%" makes this a prefix match, so "Bei" also matches "Beijing".
			if (type == 1)
				qb.where(CitysDao.Properties.Province.like(cityname + "%"));
			else
				qb.where(CitysDao.Properties.StartCityName.like(cityname + "%"));
			// Each list() call runs the query, so the returned row comes from a second execution:
			// the first row of the unordered result.
			if (qb.list().size() > 0) {
				model = qb.list().get(0);
			}
		}
		return model;
	}

	/**
	 * 根据城市ID获取 省、市的位置
	 */
	public Citys getModelByCityId(long cityid) {

		QueryBuilder<Citys> qb = mCitysDao.queryBuilder();
		// Matching on the primary key returns at most one row.
		qb.where(CitysDao.Properties.Id.eq(cityid));
		if (qb.list().size() > 0) {
			return qb.list().get(0);
		} else {
			return null;
		}
	}

	/**
	 * Same as getModelByCity, but with an exact match instead of a prefix, and without the
	 * empty-name check, so every name goes to the query.
	 */
	public Citys getModelByCityName(String cityname, int type) {
		QueryBuilder<Citys> qb = mCitysDao.queryBuilder();
		if (type == 1)
			qb.where(CitysDao.Properties.Province.eq(cityname));
		else
			qb.where(CitysDao.Properties.StartCityName.eq(cityname));

		List<Citys> list = qb.list();
		if (list != null && list.size() > 0) {
			return qb.list().get(0);
		} else {
			return null;
		}
	}

}
