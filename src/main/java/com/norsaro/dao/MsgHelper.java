/*
 * Stores messages through the Msg DAO and keeps the app's unread count current. Each write path
 * ends in getUnRead, which counts unread messages visible to a user and posts that count as a
 * MsgEvent on the default EventBus. A message with an empty UserId is shared and shows up for
 * every user. Both the list and the count therefore take the user's own rows plus the empty-id
 * rows, or only the empty-id rows when no user is given.
 */
package com.norsaro.dao;

import android.database.sqlite.SQLiteDatabase;

import com.norsaro.activity.LJFApplication;
import com.norsaro.event.MsgEvent;
import com.norsaro.model.Msg;
import com.norsaro.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;

public class MsgHelper {
	private MsgDao msgDao;

	private static class LazyHolder {
		private static final MsgHelper instance = new MsgHelper();
	}

	public static MsgHelper getInstance() {
		return LazyHolder.instance;
	}

	private MsgHelper() {
		DaoSession daoSession = LJFApplication.getInstance().getDaoSession();
		if (daoSession != null) {
			msgDao = daoSession.getMsgDao();
		}
	}

	/**
	 * Returns newest first by Createtime.
	 */
	public List<Msg> getList(String userId) {
		QueryBuilder<Msg> qb = msgDao.queryBuilder();

		if (StringUtils.isNullOrEmpty(userId)) {
			qb.where(MsgDao.Properties.UserId.eq(""));
		} else {
			qb.where(qb.or(MsgDao.Properties.UserId.eq(userId), MsgDao.Properties.UserId.eq("")));
		}
		qb.orderDesc(MsgDao.Properties.Createtime);
		return qb.list();
	}

	public void add(Msg model) {
		if (model != null) {
			try {
				msgDao.insertOrReplace(model);
				// The recount runs only after the write succeeded; if insertOrReplace throws, no
				// event is posted.
				getUnRead(model.getUserId());
			} catch (Exception ex) {
			}
		}
	}

	public void update(Msg model) {
		if (model != null) {
			msgDao.update(model);
			getUnRead(model.getUserId());
		}
	}

	public void updateRead(String userId) {
		SQLiteDatabase db = LJFApplication.getInstance().getDb();
		// Marks shared messages, plus this user's when an id is given, as read in one statement;
		// userId is passed as a bound argument.
		if (StringUtils.isNullOrEmpty(userId)) {
			db.execSQL("update MSG set " + MsgDao.Properties.Hasread.columnName + "=1 where "
					+ MsgDao.Properties.UserId.columnName + "='' ");
		} else {
			db.execSQL("update MSG set " + MsgDao.Properties.Hasread.columnName + "=1 where "
					+ MsgDao.Properties.UserId.columnName + "='' or " + MsgDao.Properties.UserId.columnName + "=? ",
					new Object[] { userId });
		}
		getUnRead(userId);
	}

	public void clear() {
		msgDao.deleteAll();
		// After every row is deleted, the count is taken for shared rows only, so the posted value
		// is 0.
		getUnRead("");
	}

	public void delete(Msg model) {
		// model must be non-null, since its UserId picks which count to post.
		msgDao.delete(model);
		getUnRead(model.getUserId());
	}

	/**
	 * Counts rows with Hasread 0 under the same user filter as getList and posts the count instead
	 * of returning it. For example, two unread shared messages and one unread for user u give 3
	 * for u and 2 for an empty id.
	 */
	public void getUnRead(String userId) {
		QueryBuilder<Msg> qb = msgDao.queryBuilder();
		if (StringUtils.isNullOrEmpty(userId)) {
			qb.where(qb.and(MsgDao.Properties.UserId.eq(""), MsgDao.Properties.Hasread.eq(0)));
		} else {
			qb.where(qb.and(qb.or(MsgDao.Properties.UserId.eq(userId), MsgDao.Properties.UserId.eq("")),
					MsgDao.Properties.Hasread.eq(0)));
		}
		// Errors from counting or posting stay here, so a completed write is not reported to its
		// caller as failed.
		try {
			EventBus.getDefault().post(new MsgEvent(qb.count()));
		} catch (Exception ex) {
		}
	}
}
