/*
 * Holds one process-wide SQLite open helper for chat data and hands out greenDAO sessions built on
 * it. initDbStore must run first. It closes any earlier helper and records the context and user
 * id. It then opens a per-user database file through upgradeDatabase, makes sure the message index
 * exists, and starts a HandlerThread whose handler is given to callers for reads. openReadableDb
 * and openWritableDb each wrap the shared helper in a new session and throw if no helper is open.
 */
package ctrip.android.imlib.sdk.db.store;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.db.dao.DaoMaster;
import ctrip.android.imlib.sdk.db.dao.DaoSession;
import ctrip.android.imlib.sdk.db.dao.MessageDao;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.login.IMLoginInfo;
import ctrip.android.imlib.sdk.manager.IMLoginManager;

import org.greenrobot.greendao.query.QueryBuilder;

public class CTChatDbStore
{
    private IMLogger logger = IMLogger.getLogger(CTChatDbStore.class);
    private static CTChatDbStore dbStore = null;
    private CTChatSQLiteOpenHelper openHelper;

    private Context context = null;
    private String loginUserId = ""; // userid 由于会提前进行初始化操作,所以,可以作为是否需要升级的标志

    // for read
    private HandlerThread readDbThread;
    private Handler readDbHandler;

    private CTChatDbStore()
    {
    }

    /**
     * Lazily creates the singleton with double-checked locking; the second null test inside the
     * lock stops two racing threads from each building an instance.
     */
    public static CTChatDbStore instance()
    {
        if (dbStore == null)
        {
            synchronized (CTChatDbStore.class)
            {
                if (dbStore == null)
                {
                    dbStore = new CTChatDbStore();
                }
            }
        }

        return dbStore;
    }

    /**
     * Acts only when a helper is open. Resetting context and loginUserId makes the next
     * initDbStore fail its early-return test and reopen. It shares a monitor with the open*Db
     * methods, so a session is never built while the helper is being closed.
     */
    public synchronized void close()
    {
        if (this.openHelper != null)
        {
            this.openHelper.close();
            this.openHelper = null;

            this.context = null;

            this.loginUserId = "";
        }
    }

    public void initDbStore(Context context, String loginUserId)
    {
        logger.i("DB init & loginUserId:" + loginUserId);

        if (context == null || loginUserId.isEmpty())
        {
            throw new RuntimeException("#CTChatDbStore# initDbStore exception : login userid is null !");
        }

        // The context is compared by reference and the user id by value. Only when both match is
        // the existing binding kept.
        if (this.context == context && loginUserId.equals(this.loginUserId))
        {
            // 不相同的用户,需要重新进行数据库的升级,如果上下文没有发生变化,也不需要重新绑定
            return;
        }

        // 先关闭之前的数据库引用
        close();

        this.context = context;
        this.loginUserId = loginUserId;

        // 升级数据库
        upgradeDatabase();

        // 开启并初始化读线程
        if (this.readDbThread != null)
        {
            // The old read looper is stopped before a new thread replaces it, so repeated inits do
            // not pile up idle threads.
            this.readDbThread.quit();
        }
        this.readDbThread = new HandlerThread("CTChatDbStoreThread");
        this.readDbThread.start();
        this.readDbHandler = new Handler(this.readDbThread.getLooper());
    }

    public void upgradeDatabase()
    {
        logger.i("upgradeDatabase in...");

        String uid = null;
        IMLoginInfo currentLoginInfo = IMLoginManager.instance().currentLoginInfo();
        if (currentLoginInfo != null)
        {
            uid = currentLoginInfo.getUidForDB();
        }

        // The name comes from the login manager's current uid, not from the loginUserId argument;
        // for example, uid "42" gives CTChat2_42.db.
        String nameDB = "CTChat2_" + uid + ".db";

        this.openHelper = new CTChatSQLiteOpenHelper(IMSDK.getContext(), nameDB, null);

        try
        {
            // Forces the file to open now so the index can be created. A failure is only printed
            // when logging is enabled, and openHelper stays assigned either way.
            SQLiteDatabase db = this.openHelper.getWritableDatabase();
            createDatabaseIndex(db);
        }
        catch (Exception ex)
        {
            if (IMSDK.getSDKOptions().enableLog)
            {
                ex.printStackTrace();
            }
        }

        logger.i("upgradeDatabase out... & openHelper = " + this.openHelper );
    }

    public CTChatSQLiteOpenHelper getOpenHelper()
    {
        return this.openHelper;
    }

    public Handler getReadDbHandler()
    {
        return this.readDbHandler;
    }

    public String getLoginUserId()
    {
        return this.loginUserId;
    }

    // 打开一个可读的数据库
    public synchronized DaoSession openReadableDb()
    {
        isInitOk();

        // Each call builds a new DaoMaster and session over the helper's database, so callers
        // should not expect a shared session cache. The QueryBuilder log flags are static and
        // global, and nothing here turns them off again.
        SQLiteDatabase db = this.openHelper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        if (IMSDK.getSDKOptions().enableLog)
        {
            QueryBuilder.LOG_SQL = true;
            QueryBuilder.LOG_VALUES = true;
        }

        return daoSession;
    }

    // 打开一个可写的数据库
    public synchronized DaoSession openWritableDb()
    {
        isInitOk();

        SQLiteDatabase db = this.openHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        if (IMSDK.getSDKOptions().enableLog)
        {
            QueryBuilder.LOG_SQL = true;
            QueryBuilder.LOG_VALUES = true;
        }

        return daoSession;
    }

    /**
     * Guards both open*Db methods by throwing a RuntimeException when initDbStore has not opened a
     * helper or close has cleared it.
     */
    private void isInitOk()
    {
        // 1 如果 数据库没有被初始化,则抛出异常退出进程
        if (this.openHelper == null)
        {
            logger.e("CTChatDbStore#isInit not success or start,cause by openHelper is null");
            throw new RuntimeException("CTChatDbStore#isInit not success or start,cause by openHelper is null");
        }

    }

    // 创建数据库索引
    private void createDatabaseIndex(SQLiteDatabase db)
    {
        // A unique index on conversation id, message id and timestamp makes an insert that repeats
        // all three values fail. IF NOT EXISTS lets this run on every open without error.
        String msgIndexSql = "CREATE UNIQUE INDEX IF NOT EXISTS message_index on MESSAGE ("
                + MessageDao.Properties.ConversationID.columnName + "," + MessageDao.Properties.MessageID.columnName + ","
                + MessageDao.Properties.Timestamp.columnName + ")";

        logger.d("message index sql = " + msgIndexSql);
        try
        {
            db.execSQL(msgIndexSql);
        } catch (SQLException e)
        {
            e.printStackTrace();
            logger.d("create message index exception & msg = " + msgIndexSql);
        }
    }
}
