/*
 * Holds one instance of each of the six DAOs over a shared database. The constructor copies each
 * DAO configuration from the master's map, sets up its identity scope, builds the DAO bound to
 * this session and registers it under its entity class. The getters then hand the DAOs out.
 */
package com.brisanor.android.lcmn.models.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Private copies, so this session's identity scopes are not shared with other sessions made
     * from the same DaoMaster.
     */
    private final DaoConfig titleDaoConfig;
    private final DaoConfig subscriptionDaoConfig;
    private final DaoConfig subscriptionIntervalDaoConfig;
    private final DaoConfig publicationDaoConfig;
    private final DaoConfig applicationConfigurationDaoConfig;
    private final DaoConfig deviceDaoConfig;

    private final TitleDao titleDao;
    private final SubscriptionDao subscriptionDao;
    private final SubscriptionIntervalDao subscriptionIntervalDao;
    private final PublicationDao publicationDao;
    private final ApplicationConfigurationDao applicationConfigurationDao;
    private final DeviceDao deviceDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone leaves the master's configuration untouched, and initIdentityScope with the
        // Session type makes loads of the same key return the same object for this session's
        // lifetime. A DAO class missing from the map makes get return null and clone throw a
        // NullPointerException.
        titleDaoConfig = daoConfigMap.get(TitleDao.class).clone();
        titleDaoConfig.initIdentityScope(type);
        subscriptionDaoConfig = daoConfigMap.get(SubscriptionDao.class).clone();
        subscriptionDaoConfig.initIdentityScope(type);
        subscriptionIntervalDaoConfig = daoConfigMap.get(SubscriptionIntervalDao.class).clone();
        subscriptionIntervalDaoConfig.initIdentityScope(type);
        publicationDaoConfig = daoConfigMap.get(PublicationDao.class).clone();
        publicationDaoConfig.initIdentityScope(type);
        applicationConfigurationDaoConfig = daoConfigMap.get(ApplicationConfigurationDao.class).clone();
        applicationConfigurationDaoConfig.initIdentityScope(type);
        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        // Each DAO is built with this session, so it can reach the session.
        titleDao = new TitleDao(titleDaoConfig, this);
        subscriptionDao = new SubscriptionDao(subscriptionDaoConfig, this);
        subscriptionIntervalDao = new SubscriptionIntervalDao(subscriptionIntervalDaoConfig, this);
        publicationDao = new PublicationDao(publicationDaoConfig, this);
        applicationConfigurationDao = new ApplicationConfigurationDao(applicationConfigurationDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);

        // Registering each DAO by entity class lets the session's generic methods, such as insert
        // or update with an entity, find the right DAO; a new entity needs a config, a DAO and a
        // registration here.
        registerDao(Title.class, titleDao);
        registerDao(Subscription.class, subscriptionDao);
        registerDao(SubscriptionInterval.class, subscriptionIntervalDao);
        registerDao(Publication.class, publicationDao);
        registerDao(ApplicationConfiguration.class, applicationConfigurationDao);
        registerDao(Device.class, deviceDao);
    }

    public TitleDao getTitleDao() {
        return titleDao;
    }

    public SubscriptionDao getSubscriptionDao() {
        return subscriptionDao;
    }

    public SubscriptionIntervalDao getSubscriptionIntervalDao() {
        return subscriptionIntervalDao;
    }

    public PublicationDao getPublicationDao() {
        return publicationDao;
    }

    public ApplicationConfigurationDao getApplicationConfigurationDao() {
        return applicationConfigurationDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }
}
