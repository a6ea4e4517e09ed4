// Stand-in for com.lzy.okgo.db.DownloadManager (OkGo HTTP library), which no package registry
// this build uses serves. Records each download's Progress by tag: in memory, and in an SQLite
// table once OkGo.init has given a context, so finished downloads are known after a restart. Only
// the members the app calls.
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    private static final String DB_NAME = "okgo_download.db";
    private static final String TABLE = "download";
    private static DownloadManager instance;

    private final Map<String, Progress> records = new ConcurrentHashMap<>();
    private SQLiteOpenHelper helper;
    private Context helperContext;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * The record of the tag, or null. A record left WAITING or LOADING by an earlier run reads as
     * PAUSE, since its download stopped with that run.
     */
    public synchronized Progress get(String tag) {
        Progress progress = records.get(tag);
        if (progress != null) {
            return progress;
        }
        SQLiteDatabase db = database();
        if (db == null) {
            return null;
        }
        Cursor cursor = db.query(TABLE, null, "tag = ?", new String[]{tag}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            progress = new Progress();
            progress.tag = tag;
            progress.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            progress.folder = cursor.getString(cursor.getColumnIndexOrThrow("folder"));
            progress.fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
            progress.filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
            progress.fraction = cursor.getFloat(cursor.getColumnIndexOrThrow("fraction"));
            progress.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("totalSize"));
            progress.currentSize = cursor.getLong(cursor.getColumnIndexOrThrow("currentSize"));
            progress.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        } finally {
            cursor.close();
        }
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            progress.status = Progress.PAUSE;
        }
        records.put(tag, progress);
        return progress;
    }

    /** Writes the record of progress.tag, replacing any earlier one. */
    public synchronized void replace(Progress progress) {
        records.put(progress.tag, progress);
        SQLiteDatabase db = database();
        if (db != null) {
            write(db, progress);
        }
    }

    public synchronized void delete(String tag) {
        records.remove(tag);
        SQLiteDatabase db = database();
        if (db != null) {
            db.delete(TABLE, "tag = ?", new String[]{tag});
        }
    }

    private static void write(SQLiteDatabase db, Progress progress) {
        ContentValues values = new ContentValues();
        values.put("tag", progress.tag);
        values.put("url", progress.url);
        values.put("folder", progress.folder);
        values.put("fileName", progress.fileName);
        values.put("filePath", progress.filePath);
        values.put("fraction", progress.fraction);
        values.put("totalSize", progress.totalSize);
        values.put("currentSize", progress.currentSize);
        values.put("status", progress.status);
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Null until OkGo.init has given a context; records made before then are written when the
     * table is first opened. A new context (a new application) opens the table anew.
     */
    private SQLiteDatabase database() {
        Context context = OkGo.getInstance().getContext();
        if (context == null) {
            return null;
        }
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helperContext = context;
            helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (tag TEXT PRIMARY KEY, url TEXT, folder TEXT,"
                            + " fileName TEXT, filePath TEXT, fraction REAL, totalSize INTEGER,"
                            + " currentSize INTEGER, status INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            SQLiteDatabase db = helper.getWritableDatabase();
            for (Progress progress : records.values()) {
                write(db, progress);
            }
            return db;
        }
        return helper.getWritableDatabase();
    }
}
