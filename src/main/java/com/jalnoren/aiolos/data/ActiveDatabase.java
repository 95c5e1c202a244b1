/*
 * Stores active-time rows in one SQLite table. init resets ready and opens the database on
 * BackgroundExecutor; once it is open, the callbacks queued by waitForReady run. insert, queryAll,
 * delete and deleteOutdated use db directly, so callers must wait for readiness first. An upload
 * reads every row with queryAll, which remembers the highest id. Afterwards deleteOutdated removes
 * exactly those rows, so rows inserted during the upload stay.
 */
package com.jalnoren.aiolos.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnoren.aiolos.interfaces.DbDeleteCallback;
import com.jalnoren.aiolos.interfaces.DbReadyCallback;
import com.jalnoren.aiolos.pojo.UserActiveBean;
import com.jalnoren.aiolos.util.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQLite store of active-time rows. It opens on the BackgroundExecutor; until then it is not
 * ready and waitForReady queues its callbacks.
 */
public class ActiveDatabase {
    private static final ActiveDatabase instance = new ActiveDatabase();
    private static final String TABLE = "user_active";

    private SQLiteDatabase db;
    private boolean ready;
    /**
     * Callbacks that arrived before the open finished; the list is cleared once they are taken.
     */
    private final List<DbReadyCallback> waiting = new ArrayList<>();
    /** The highest row id the last queryAll returned: the rows an upload has just sent. */
    private long lastQueriedId;

    public static ActiveDatabase getInstance() {
        return instance;
    }

    public synchronized void init(final Context context) {
        // Marked not ready at once, so waitForReady queues until the new database is open, even if
        // an older one was.
        ready = false;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Opened outside the lock, so isNotReady and waitForReady callers are not blocked
                // while the file is created.
                SQLiteDatabase opened = new Helper(context).getWritableDatabase();
                List<DbReadyCallback> callbacks;
                synchronized (ActiveDatabase.this) {
                    // A repeated init closes the previous connection before replacing it.
                    if (db != null) {
                        db.close();
                    }
                    db = opened;
                    ready = true;
                    // The list is copied under the lock and the callbacks run after it is
                    // released, so other threads are not held up while callbacks run.
                    callbacks = new ArrayList<>(waiting);
                    waiting.clear();
                }
                for (DbReadyCallback callback : callbacks) {
                    callback.onReady();
                }
            }
        });
    }

    public synchronized boolean isNotReady() {
        return !ready;
    }

    public void waitForReady(DbReadyCallback callback) {
        synchronized (this) {
            // When not ready, the callback is queued and later runs on the executor thread; when
            // ready, it runs right away on the caller's thread.
            if (!ready) {
                waiting.add(callback);
                return;
            }
        }
        callback.onReady();
    }

    public void insert(UserActiveBean bean) {
        ContentValues values = new ContentValues();
        values.put("session_id", bean.getSessionID());
        values.put("create_date", bean.getCreateDate());
        values.put("seconds", bean.getSeconds());
        values.put("total_seconds", bean.getTotalSeconds());
        values.put("is_update", bean.getIsUpdate());
        // The new row id is written back into the bean; SQLiteDatabase.insert returns -1 when the
        // insert fails.
        bean.setId(db.insert(TABLE, null, values));
    }

    public List<UserActiveBean> queryAll() {
        List<UserActiveBean> list = new ArrayList<>();
        long maxId = 0;
        // Ordered by _id, so the last row read has the highest id.
        try (Cursor c = db.rawQuery("SELECT _id, session_id, create_date, seconds, total_seconds, is_update FROM "
                + TABLE + " ORDER BY _id", null)) {
            while (c.moveToNext()) {
                UserActiveBean bean = new UserActiveBean();
                bean.setId(c.getLong(0));
                bean.setSessionID(c.getString(1));
                bean.setCreateDate(c.getLong(2));
                bean.setSeconds(c.getLong(3));
                bean.setTotalSeconds(c.getLong(4));
                bean.setIsUpdate(c.getInt(5));
                list.add(bean);
                maxId = bean.getId();
            }
        }
        // An empty table leaves 0 here, and deleteOutdated then removes nothing, since
        // AUTOINCREMENT ids start at 1.
        lastQueriedId = maxId;
        return list;
    }

    public void delete(List<UserActiveBean> list) {
        for (UserActiveBean bean : list) {
            // One delete per bean, matched by its id.
            db.delete(TABLE, "_id = ?", new String[]{String.valueOf(bean.getId())});
        }
    }

    /** Deletes the rows the last queryAll read (rows added since stay), then reports how many went. */
    public void deleteOutdated(DbDeleteCallback callback) {
        // Example: queryAll read rows 1 to 5, then row 6 was inserted; this deletes rows 1 to 5,
        // reports 5 and keeps row 6.
        long count = db.delete(TABLE, "_id <= ?", new String[]{String.valueOf(lastQueriedId)});
        callback.onDeleted(count);
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Schema version 1; onUpgrade does nothing, so raising the version here would keep the
            // old table as it is.
            super(context, "aiolos_active.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, "
                    + "create_date INTEGER, seconds INTEGER, total_seconds INTEGER, is_update INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
