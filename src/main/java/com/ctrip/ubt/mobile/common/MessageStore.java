/*
 * Persists waiting messages in one SQLite table, message, so they outlast a restart: each is
 * inserted with its sub pack, load drops expired rows and returns the oldest by id, and ack passes
 * sent ids to delete. Insert, load and delete are synchronized on the store.
 */
package com.ctrip.ubt.mobile.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages waiting to be sent, in SQLite, so they survive a restart. A message leaves the
 * store when the collector acks it or when it expires.
 */
public class MessageStore extends SQLiteOpenHelper {
    private static final String LOG_TAG = "UBTMobileAgent-MessageStore";
    private static final Wire WIRE = new Wire();

    public MessageStore(Context context) {
        super(context, "ubt_message.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: load reads the cursor by position, 0 for id through 6 for data.
        db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, level TEXT,"
                + " priority INTEGER, time INTEGER, expire INTEGER, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insert(Message message, SubPack subPack) {
        ContentValues values = new ContentValues();
        values.put("type", message.getType());
        values.put("level", message.getLevel());
        values.put("priority", message.getPriority());
        values.put("time", message.getTime());
        values.put("expire", message.getExpireTime());
        // The sub pack is stored as its encoded bytes; load parses them back with Wire.
        values.put("data", subPack.toByteArray());
        getWritableDatabase().insert("message", null, values);
    }

    /**
     * Drops the expired messages, then loads the oldest, up to count.
     */
    public synchronized List<Message> load(int count) {
        SQLiteDatabase db = getWritableDatabase();
        // Rows whose expire time is before now go first; e.g. a message logged at t with the 7-day
        // default is dropped by the first load after t + 604800000 ms.
        db.delete("message", "expire < ?", new String[]{String.valueOf(System.currentTimeMillis())});
        List<Message> messages = new ArrayList<>();
        // Ascending id is insertion order, so unacked rows come back oldest first, at most count
        // of them.
        Cursor cursor = db.query("message", null, null, null, null, null, "id", String.valueOf(count));
        try {
            while (cursor.moveToNext()) {
                SubPack subPack = WIRE.parseFrom(cursor.getBlob(6), SubPack.class);
                Message message = new Message(cursor.getString(1), cursor.getString(2), cursor.getShort(3), cursor.getLong(4), subPack);
                message.setId(cursor.getInt(0));
                message.setExpireTime(cursor.getLong(5));
                messages.add(message);
            }
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        } finally {
            cursor.close();
        }
        return messages;
    }

    public synchronized void delete(List<Integer> ids) {
        // One delete per id; an id with no row deletes nothing.
        for (Integer id : ids) {
            getWritableDatabase().delete("message", "id = ?", new String[]{String.valueOf(id)});
        }
    }
}
