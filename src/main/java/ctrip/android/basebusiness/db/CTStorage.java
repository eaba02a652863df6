package ctrip.android.basebusiness.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * Key/value storage kept in a SQLite database, with keys grouped by domain. A value may expire,
 * and a secret value is stored encrypted with EncodeUtil. A missing domain or key is stored as "".
 */
public class CTStorage {

    private static final String TAG = "CTStorage";
    private static final String TABLE = "storage";

    private static CTStorage instance;

    private final SQLiteOpenHelper dbHelper;

    private CTStorage(Context context) {
        dbHelper = new SQLiteOpenHelper(context, "ctrip_storage.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (domain TEXT NOT NULL, key TEXT NOT NULL, value TEXT,"
                        + " expire_time INTEGER NOT NULL, secret INTEGER NOT NULL, PRIMARY KEY (domain, key))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized CTStorage getInstance() {
        if (instance == null) {
            instance = new CTStorage(FoundationContextHolder.getContext().getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores value under domain and key, replacing what was there. expires is the lifetime in
     * seconds; zero or less keeps the value until it is removed. isSecret stores it encrypted.
     */
    public void set(String domain, String key, String value, long expires, boolean isSecret) {
        try {
            ContentValues values = new ContentValues();
            values.put("domain", orEmpty(domain));
            values.put("key", orEmpty(key));
            values.put("value", isSecret && value != null ? encrypt(value) : value);
            values.put("expire_time", expires > 0 ? System.currentTimeMillis() + expires * 1000 : 0);
            values.put("secret", isSecret ? 1 : 0);
            dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            LogUtil.e(TAG, "set " + domain + "/" + key, e);
        }
    }

    /**
     * Reads the value of domain and key on a background thread and hands it to callback there;
     * defaultValue when there is none or it has expired. A secret value comes back decrypted, as it
     * was stored secret whatever isSecret says.
     */
    public void getAsync(final String key, final String domain, final String defaultValue, boolean isSecret,
                         final ResultCallback callback) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String value = defaultValue;
                try {
                    SQLiteDatabase db = deleteExpired();
                    Cursor cursor = db.query(TABLE, new String[]{"value", "secret"}, "domain = ? AND key = ?",
                            new String[]{orEmpty(domain), orEmpty(key)}, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                            value = readValue(cursor);
                        }
                    } finally {
                        cursor.close();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "get " + domain + "/" + key, e);
                }
                callback.onResult(value);
            }
        });
    }

    public void remove(String domain, String key) {
        try {
            dbHelper.getWritableDatabase().delete(TABLE, "domain = ? AND key = ?",
                    new String[]{orEmpty(domain), orEmpty(key)});
        } catch (Exception e) {
            LogUtil.e(TAG, "remove " + domain + "/" + key, e);
        }
    }

    /**
     * Hands callback, on a background thread, the live values as domain to key to value: those of
     * domain, or of every domain when domain is empty.
     */
    public void getAllKeysAsync(final String domain, final ResultAllKeysCallback callback) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Map<String, String>> result = new HashMap<>();
                try {
                    SQLiteDatabase db = deleteExpired();
                    boolean all = domain == null || domain.length() == 0;
                    Cursor cursor = db.query(TABLE, new String[]{"value", "secret", "domain", "key"},
                            all ? null : "domain = ?", all ? null : new String[]{domain}, null, null, null);
                    try {
                        while (cursor.moveToNext()) {
                            Map<String, String> domainValues = result.get(cursor.getString(2));
                            if (domainValues == null) {
                                domainValues = new HashMap<>();
                                result.put(cursor.getString(2), domainValues);
                            }
                            domainValues.put(cursor.getString(3), readValue(cursor));
                        }
                    } finally {
                        cursor.close();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "getAllKeys " + domain, e);
                }
                callback.onResult(result);
            }
        });
    }

    private SQLiteDatabase deleteExpired() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE, "expire_time > 0 AND expire_time <= ?", new String[]{String.valueOf(System.currentTimeMillis())});
        return db;
    }

    /**
     * The value of the cursor's row, whose first two columns are value and secret.
     */
    private String readValue(Cursor cursor) throws Exception {
        String value = cursor.getString(0);
        return cursor.getInt(1) == 1 && value != null ? decrypt(value) : value;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private String encrypt(String value) throws Exception {
        return Base64.encodeToString(EncodeUtil.Encode(value.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private String decrypt(String value) throws Exception {
        return new String(EncodeUtil.Decode(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
    }

    public interface ResultCallback {
        void onResult(String value);
    }

    public interface ResultAllKeysCallback {
        void onResult(Map<String, Map<String, String>> values);
    }
}
