/*
 * Rebuilds each given greenDAO table while keeping its rows. The three loops must run in order:
 * copy every existing table aside, then drop and recreate the tables through each DAO's static
 * methods found by reflection, then restore. tempTables is filled in daoClasses order, so entry i
 * belongs to daoClasses[i], and a null entry means that table did not exist.
 */
package ctrip.android.imlib.sdk.db.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import ctrip.android.imlib.sdk.db.util.IMLogger;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Schema upgrade that keeps the data: each table is copied to a temporary table, the tables are
 * recreated from their DAOs, and the columns both versions share are copied back.
 */
public class CTChatMigrationHelper {

    private static final IMLogger logger = IMLogger.getLogger(CTChatMigrationHelper.class);
    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    @SafeVarargs
    public static void migrate(SQLiteDatabase sqliteDatabase, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        Database db = new StandardDatabase(sqliteDatabase);
        List<String> tempTables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // Null is added too, which keeps the indexes aligned with daoClasses.
            tempTables.add(copyToTempTable(db, daoClass));
        }
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // In greenDAO's generated DAOs the boolean is ifExists for dropTable and ifNotExists
            // for createTable.
            invokeTableMethod(daoClass, "dropTable", db, true);
            invokeTableMethod(daoClass, "createTable", db, false);
        }
        for (int i = 0; i < daoClasses.length; i++) {
            restoreFromTempTable(db, daoClasses[i], tempTables.get(i));
        }
    }

    private static String copyToTempTable(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        String tempTable = config.tablename + TEMP_SUFFIX;
        // A table absent from the old schema gets no copy, and the null return makes
        // restoreFromTempTable skip it.
        if (!tableExists(db, config.tablename)) {
            return null;
        }
        // Clears a copy left from an earlier run, because CREATE TABLE AS fails when the name is
        // already taken.
        db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
        db.execSQL("CREATE TABLE \"" + tempTable + "\" AS SELECT * FROM \"" + config.tablename + "\"");
        return tempTable;
    }

    private static void restoreFromTempTable(Database db, Class<? extends AbstractDao<?, ?>> daoClass, String tempTable) {
        if (tempTable == null) {
            return;
        }
        DaoConfig config = new DaoConfig(db, daoClass);
        List<String> oldColumns = columnsOf(db, tempTable);
        List<String> shared = new ArrayList<>();
        // Keeps the new columns that the old copy also has, matched case-sensitively. Example: old
        // ID, NAME, AGE and new ID, NAME, NICK give ID and NAME. AGE is lost and NICK takes the
        // new table's default.
        for (int i = 0; i < config.allColumns.length; i++) {
            String column = config.allColumns[i];
            if (oldColumns.contains(column)) {
                shared.add("\"" + column + "\"");
            }
        }
        if (!shared.isEmpty()) {
            String columns = TextUtils.join(",", shared);
            db.execSQL("INSERT INTO \"" + config.tablename + "\" (" + columns + ") SELECT " + columns + " FROM \"" + tempTable + "\"");
        }
        db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static List<String> columnsOf(Database db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, yet the cursor still carries the column names.
            cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
            for (String name : cursor.getColumnNames()) {
                columns.add(name);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }

    private static void invokeTableMethod(Class<? extends AbstractDao<?, ?>> daoClass, String name, Database db, boolean flag) {
        try {
            // Only a method declared on daoClass itself with exactly (Database, boolean)
            // parameters matches, and the null receiver requires it to be static.
            Method method = daoClass.getDeclaredMethod(name, Database.class, boolean.class);
            method.invoke(null, db, flag);
        } catch (Exception e) {
            // A failure is only logged, with the exception passed last so IMLogger prints its
            // stack trace, and the migration continues.
            logger.e("migration " + name + " failed for " + daoClass.getSimpleName(), e);
        }
    }
}
