/*
 * Ties seven greenDAO DAO classes to one database at schema version 1. The static helpers create
 * or drop all their tables in a fixed order. The constructor registers each DAO class so that its
 * DaoConfig lands in daoConfigMap, and newSession hands that map to a DaoSession, which builds the
 * DAO instances. The nested open helpers are what Android calls when the database file is opened:
 * they create every table on first open and, in CustomerOpenHelper, add only missing tables when
 * the stored version is older than SCHEMA_VERSION.
 */
package com.ctrip.implus.lib.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;


/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the open helpers; raising it makes Android run onUpgrade on
     * databases stored with a lower version.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AgentDao.createTable(db, ifNotExists);
        CommonFastReplyDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        ConversationDao.createTable(db, ifNotExists);
        GroupMemberDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        SyncFlagDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AgentDao.dropTable(db, ifExists);
        CommonFastReplyDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        ConversationDao.dropTable(db, ifExists);
        GroupMemberDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        SyncFlagDao.dropTable(db, ifExists);
    }

    /**
     * Wraps a raw Android database in greenDAO's StandardDatabase so the rest of the code works
     * through the one Database interface.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Each DAO class must be registered here, because DaoSession fetches and clones its config
     * from daoConfigMap and would get null for a class left out.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AgentDao.class);
        registerDaoClass(CommonFastReplyDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(ConversationDao.class);
        registerDaoClass(GroupMemberDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(SyncFlagDao.class);
    }

    /**
     * The Session scope caches loaded entities by key, so two loads of the same row in one session
     * return the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller pick the cache policy; IdentityScopeType.None turns caching off, so each
     * load builds a new object.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Plain CREATE TABLE without IF NOT EXISTS is used because onCreate runs only for a
            // new, empty database file.
            createAllTables(db, false);
        }
    }

    /**
     * The helper the IM database is opened with: an upgrade keeps the stored rows and only creates
     * the tables that do not exist yet.
     */
    public static class CustomerOpenHelper extends OpenHelper {
        public CustomerOpenHelper(Context context, String name) {
            super(context, name);
        }

        public CustomerOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
            createAllTables(db, true);
        }
    }

}
