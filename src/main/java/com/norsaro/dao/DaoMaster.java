package com.norsaro.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this value makes an existing database go through onUpgrade, which with DevOpenHelper
     * empties every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The create, drop and register lists name the same eight DAOs; a new DAO has to be added
        // to all three.
        StartCityDao.createTable(db, ifNotExists);
        EndCityDao.createTable(db, ifNotExists);
        QueryHistoryDao.createTable(db, ifNotExists);
        ScheduleInfoDao.createTable(db, ifNotExists);
        MsgDao.createTable(db, ifNotExists);
        CitysDao.createTable(db, ifNotExists);
        MapCityDao.createTable(db, ifNotExists);
        LineEndCityDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        StartCityDao.dropTable(db, ifExists);
        EndCityDao.dropTable(db, ifExists);
        QueryHistoryDao.dropTable(db, ifExists);
        ScheduleInfoDao.dropTable(db, ifExists);
        MsgDao.dropTable(db, ifExists);
        CitysDao.dropTable(db, ifExists);
        MapCityDao.dropTable(db, ifExists);
        LineEndCityDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // The version handed to SQLiteOpenHelper decides whether onCreate or onUpgrade runs on
            // open.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false means no IF NOT EXISTS, since onCreate only runs on a database with no tables
            // yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Every table here holds data the app can fetch or build again (cached cities and
         * schedules, search history, messages), so an upgrade simply starts from empty tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passing true tolerates tables that are already missing; all stored rows are lost
            // before onCreate rebuilds the tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Registers every DAO class; DaoSession looks each one's config up in daoConfigMap.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(StartCityDao.class);
        registerDaoClass(EndCityDao.class);
        registerDaoClass(QueryHistoryDao.class);
        registerDaoClass(ScheduleInfoDao.class);
        registerDaoClass(MsgDao.class);
        registerDaoClass(CitysDao.class);
        registerDaoClass(MapCityDao.class);
        registerDaoClass(LineEndCityDao.class);
    }

    public DaoSession newSession() {
        // Session scope means the same row loaded twice in one session gives back the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
