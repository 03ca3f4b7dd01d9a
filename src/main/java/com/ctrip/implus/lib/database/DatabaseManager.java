/*
 * Keeps one process-wide database connection for greenDAO. setupDatabase must run first to create
 * the open helper; after that, openWriteableDB opens the writable database on first use and caches
 * one DaoSession, which openReadableDB also returns. shutdownDatabase clears the cached sessions
 * and closes the helper, and setupDatabase calls it so that a second setup replaces the first.
 * Every method that reads or changes this state is synchronized on the instance.
 */
package com.ctrip.implus.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ctrip.implus.lib.database.dao.DaoMaster;
import com.ctrip.implus.lib.database.dao.DaoSession;

public class DatabaseManager {
    private static DatabaseManager databaseManager;
    public synchronized static DatabaseManager getInstance(){
        if (databaseManager==null){
            databaseManager = new DatabaseManager();
        }
        return databaseManager;
    }
    private DatabaseManager(){

    }

    private DaoSession readableSession;
    private DaoSession writeableSession;
    private DaoMaster.CustomerOpenHelper openHelper;

    /**
     * 创建连接
     */
    public synchronized void setupDatabase(Context context,String name){
        // A null context fails fast, before any existing connection is shut down.
        if(context == null) throw new RuntimeException("data base setup failed; context is null");
        shutdownDatabase();// 如果已经绑定过了，先处理掉
        openHelper = new DaoMaster.CustomerOpenHelper(context,name,null);
    }

    /**
     * 销毁连接
     */
    public synchronized void shutdownDatabase(){
        if (readableSession!=null){
            readableSession.clear();
            readableSession = null;
        }
        if(writeableSession != null) {
            writeableSession.clear();
            writeableSession = null;
        }
        if(openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
    }

    private void isReady(){
        if(openHelper==null){
            throw new RuntimeException("data base not ready; openHelper is null");
        }
    }

    /**
     * 获取可读会话
     */
    public synchronized DaoSession openReadableDB() {
        // There is no separate read-only session; readers share the writable one.
        return openWriteableDB();
    }

    /**
     * 获取可写会话
     */
    public synchronized DaoSession openWriteableDB() {
        isReady();
        if (writeableSession==null){
            SQLiteDatabase db = openHelper.getWritableDatabase();
            DaoMaster  daoMaster = new DaoMaster(db);
            writeableSession = daoMaster.newSession();
        }
        return writeableSession;
    }

}
