/*
 * Supplies the database settings. A lazily created shared instance reports the schema version,
 * passes the requested database name through unchanged, and lists the DAO table classes that make
 * up the schema.
 */
package com.alterel.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * App数据库配置类
 */
public final class AppDatabaseConfig implements DatabaseConfig {

    public static final int FIRST_ON_MARKET_DB_VERSION = 100;
    private static final int DB_VERSION = 137;
    private static AppDatabaseConfig instance;

    /**
     * Created on the first call and returned on every later one.
     */
    public static AppDatabaseConfig getInstance() {
        if (instance == null) {
            instance = new AppDatabaseConfig();
        }
        return instance;
    }

    @Override
    public String getDatabaseName(Context context, String strDBName) {
        return strDBName;
    }

    @Override
    public int getDatabaseVersion() {
        return DB_VERSION;
    }

    @Override
    public List<Class<? extends SQLiteManager.SQLiteTable>> getTables() {
        // The list's bound lets only SQLiteManager.SQLiteTable subtypes be added, checked at
        // compile time.
        List<Class<? extends SQLiteManager.SQLiteTable>> ret = new ArrayList<Class<? extends SQLiteManager.SQLiteTable>>();

        ret.add(TaskWhiteListDAO.class);
        ret.add(CacheWhiteListDAO.class);
        ret.add(ResidualFileWhiteListDAO.class);
        ret.add(DetectAppOpenDaoImpl.class);

        ret.add(JunkLockedDaoImp.class);
        ret.add(LabelNameDao.class);
        ret.add(CloudTipsDaoImpl.class);

        ret.add(JunkApkWhiteListDAO.class);
        ret.add(ApkParserBaseDaoImp.class);

        ret.add(AppInfoCacheDaoImp.class);

        ret.add(PowerSaveWhiteListDAO.class);

        ret.add(LowBatteryModeDao.class);

        return ret;
    }

}
