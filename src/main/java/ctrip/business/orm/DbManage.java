/*
 * Caches one helper per DBType, created on the first getInstance with the file name that configDB
 * stored, so configDB must come first. A type with no configured name gets a null name, which
 * SQLiteOpenHelper treats as an in-memory database.
 */
package ctrip.business.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's SQLite databases by type; each type's file name is set by {@link #configDB}.
 */
public class DbManage extends SQLiteOpenHelper {

    public enum DBType {
        DB_Common
    }

    private static Context context;
    private static final Map<DBType, String> dbNames = new HashMap<DBType, String>();
    private static final Map<DBType, DbManage> instances = new HashMap<DBType, DbManage>();

    private DbManage(Context context, String name) {
        // Version 1 with empty create and upgrade hooks, so no tables are created here.
        super(context, name, null, 1);
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static synchronized void configDB(DBType dbType, String dbName) {
        dbNames.put(dbType, dbName);
    }

    public static synchronized DbManage getInstance(Context appContext, DBType dbType) {
        DbManage instance = instances.get(dbType);
        if (instance == null) {
            // The context passed in wins and setContext's context is the fallback. Once a type is
            // cached, later calls return it whatever context they pass, and a later configDB for
            // that type has no effect.
            instance = new DbManage(appContext != null ? appContext : context, dbNames.get(dbType));
            instances.put(dbType, instance);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
