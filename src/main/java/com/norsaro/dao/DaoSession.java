/*
 * Builds and holds one greenDAO DAO for each of the eight entity types, all sharing one
 * SQLiteDatabase. The constructor clones each template config from the map, gives the clone an
 * identity scope of the requested type, creates the DAO on it, and registers the DAO under its
 * entity class. After that, the getters hand out these fixed instances, and clear drops the entity
 * cache of every config without touching the database.
 */
package com.norsaro.dao;

import android.database.sqlite.SQLiteDatabase;

import com.norsaro.model.Citys;
import com.norsaro.model.EndCity;
import com.norsaro.model.LineEndCity;
import com.norsaro.model.MapCity;
import com.norsaro.model.Msg;
import com.norsaro.model.QueryHistory;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.StartCity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are this session's own copies of the configs. Each one holds the identity scope that
     * caches entities for its DAO.
     */
    private final DaoConfig startCityDaoConfig;
    private final DaoConfig endCityDaoConfig;
    private final DaoConfig queryHistoryDaoConfig;
    private final DaoConfig scheduleInfoDaoConfig;
    private final DaoConfig msgDaoConfig;
    private final DaoConfig citysDaoConfig;
    private final DaoConfig mapCityDaoConfig;
    private final DaoConfig lineEndCityDaoConfig;

    private final StartCityDao startCityDao;
    private final EndCityDao endCityDao;
    private final QueryHistoryDao queryHistoryDao;
    private final ScheduleInfoDao scheduleInfoDao;
    private final MsgDao msgDao;
    private final CitysDao citysDao;
    private final MapCityDao mapCityDao;
    private final LineEndCityDao lineEndCityDao;

    /**
     * daoConfigMap must contain all eight DAO classes; a missing entry makes get return null, and
     * the clone call then throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the map's template untouched, so several sessions built from one map each
        // get separate identity scopes. The type decides what kind of entity cache is attached.
        startCityDaoConfig = daoConfigMap.get(StartCityDao.class).clone();
        startCityDaoConfig.initIdentityScope(type);

        endCityDaoConfig = daoConfigMap.get(EndCityDao.class).clone();
        endCityDaoConfig.initIdentityScope(type);

        queryHistoryDaoConfig = daoConfigMap.get(QueryHistoryDao.class).clone();
        queryHistoryDaoConfig.initIdentityScope(type);

        scheduleInfoDaoConfig = daoConfigMap.get(ScheduleInfoDao.class).clone();
        scheduleInfoDaoConfig.initIdentityScope(type);

        msgDaoConfig = daoConfigMap.get(MsgDao.class).clone();
        msgDaoConfig.initIdentityScope(type);

        citysDaoConfig = daoConfigMap.get(CitysDao.class).clone();
        citysDaoConfig.initIdentityScope(type);

        mapCityDaoConfig = daoConfigMap.get(MapCityDao.class).clone();
        mapCityDaoConfig.initIdentityScope(type);

        lineEndCityDaoConfig = daoConfigMap.get(LineEndCityDao.class).clone();
        lineEndCityDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all configs are prepared, because each constructor takes
        // its finished config. Passing this links each DAO back to the session.
        startCityDao = new StartCityDao(startCityDaoConfig, this);
        endCityDao = new EndCityDao(endCityDaoConfig, this);
        queryHistoryDao = new QueryHistoryDao(queryHistoryDaoConfig, this);
        scheduleInfoDao = new ScheduleInfoDao(scheduleInfoDaoConfig, this);
        msgDao = new MsgDao(msgDaoConfig, this);
        citysDao = new CitysDao(citysDaoConfig, this);
        mapCityDao = new MapCityDao(mapCityDaoConfig, this);
        lineEndCityDao = new LineEndCityDao(lineEndCityDaoConfig, this);

        // Registration maps each entity class to its DAO, so session-level calls that take an
        // entity object can find the matching DAO.
        registerDao(StartCity.class, startCityDao);
        registerDao(EndCity.class, endCityDao);
        registerDao(QueryHistory.class, queryHistoryDao);
        registerDao(ScheduleInfo.class, scheduleInfoDao);
        registerDao(Msg.class, msgDao);
        registerDao(Citys.class, citysDao);
        registerDao(MapCity.class, mapCityDao);
        registerDao(LineEndCity.class, lineEndCityDao);
    }
    
    /**
     * Only the cached entity instances are discarded; database rows stay as they are. Later loads
     * read rows again and create fresh objects.
     */
    public void clear() {
        startCityDaoConfig.getIdentityScope().clear();
        endCityDaoConfig.getIdentityScope().clear();
        queryHistoryDaoConfig.getIdentityScope().clear();
        scheduleInfoDaoConfig.getIdentityScope().clear();
        msgDaoConfig.getIdentityScope().clear();
        citysDaoConfig.getIdentityScope().clear();
        mapCityDaoConfig.getIdentityScope().clear();
        lineEndCityDaoConfig.getIdentityScope().clear();
    }

    public StartCityDao getStartCityDao() {
        return startCityDao;
    }

    public EndCityDao getEndCityDao() {
        return endCityDao;
    }

    public QueryHistoryDao getQueryHistoryDao() {
        return queryHistoryDao;
    }

    public ScheduleInfoDao getScheduleInfoDao() {
        return scheduleInfoDao;
    }

    public MsgDao getMsgDao() {
        return msgDao;
    }

    public CitysDao getCitysDao() {
        return citysDao;
    }

    public MapCityDao getMapCityDao() {
        return mapCityDao;
    }

    public LineEndCityDao getLineEndCityDao() {
        return lineEndCityDao;
    }

}
