/*
 * Stores cloud-video downloads in their own SQLite file, one row per cid with its begin and end
 * time, kept unique by the table's UNIQUE constraint. Only cid, the two times, the prefix and the
 * fragment list are written. The other VideoDownloadItem fields come back from query at their Java
 * defaults, null and false. Reads are newest first by rowid, and every public method is
 * synchronized on the single instance that getInstance builds lazily.
 */
package com.telberix.agreement.liteOrm.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telberix.agreement.liteOrm.entity.VideoDownloadItem;
import com.telberix.agreement.utils.ContextUtils;
import com.ys.module.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud-video downloads in a SQLite table, one row per device and span; the newest first.
 */
public class VideoDownloadItemServiceImp {
    private static final String TAG = "VideoDownloadItemServiceImp";

    private static final String DB_NAME = "video_download_item.db";
    private static final String TABLE = "video_download_item";
    private static final String COL_CID = "cid";
    private static final String COL_BEGIN = "video_begin_time";
    private static final String COL_END = "video_end_time";
    private static final String COL_PREFIX = "video_http_prefix";
    private static final String COL_FRAGMENTS = "video_fragments";

    private static volatile VideoDownloadItemServiceImp sInstance;

    private final TableDbHelper mHelper;

    public static VideoDownloadItemServiceImp getInstance() {
        if (sInstance == null) {
            synchronized (VideoDownloadItemServiceImp.class) {
                if (sInstance == null) {
                    sInstance = new VideoDownloadItemServiceImp(ContextUtils.getContext());
                }
            }
        }
        return sInstance;
    }

    private VideoDownloadItemServiceImp(Context context) {
        // The UNIQUE (cid, begin, end) constraint, not a primary key, is what save's REPLACE
        // conflicts on. It lets one device have many rows with different spans.
        mHelper = new TableDbHelper(context, DB_NAME, "CREATE TABLE " + TABLE + " ("
                + COL_CID + " TEXT NOT NULL, " + COL_BEGIN + " INTEGER NOT NULL, "
                + COL_END + " INTEGER NOT NULL, " + COL_PREFIX + " TEXT, " + COL_FRAGMENTS + " TEXT, "
                + "UNIQUE (" + COL_CID + ", " + COL_BEGIN + ", " + COL_END + "))");
    }

    public synchronized List<VideoDownloadItem> findAll() {
        return query(null, null);
    }

    /**
     * The items whose column equals one of values; only "cid" is accepted, any other column gives
     * an empty list.
     */
    public synchronized List<VideoDownloadItem> findForEntity(String column, String[] values) {
        // Only cid can be asked for, because column goes into the SQL text through whereIn; the
        // values themselves are bound.
        if (!COL_CID.equals(column)) {
            LogUtils.e(TAG + " no column " + column);
            return new ArrayList<>();
        }
        if (values == null || values.length == 0) {
            return new ArrayList<>();
        }
        return query(TableDbHelper.whereIn(column, values.length), values);
    }

    /** Adds the item, or replaces the one of the same device and span. */
    public synchronized void save(VideoDownloadItem item) {
        if (item == null || item.cid == null) return;
        ContentValues values = new ContentValues();
        values.put(COL_CID, item.cid);
        values.put(COL_BEGIN, item.videoBeginTime);
        values.put(COL_END, item.videoEndTime);
        values.put(COL_PREFIX, item.videoHttpPrefix);
        values.put(COL_FRAGMENTS, item.videoFragments);
        // A row with the same device and span is deleted and the new one inserted, so it gets a
        // new rowid and moves to the front of findAll.
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteItem(VideoDownloadItem item) {
        if (item == null || item.cid == null) return;
        // Matches on all three key columns. The times are bound as text, which SQLite turns into
        // numbers when it compares them with the INTEGER columns.
        mHelper.getWritableDatabase().delete(TABLE, COL_CID + "=? AND " + COL_BEGIN + "=? AND " + COL_END + "=?",
                new String[]{item.cid, String.valueOf(item.videoBeginTime), String.valueOf(item.videoEndTime)});
    }

    /**
     * Runs one delete per item with no transaction, so items deleted before a failure stay
     * deleted. deleteItem skips null items, and the nested synchronized call reenters the same
     * lock.
     */
    public synchronized void deleteItems(List<VideoDownloadItem> items) {
        if (items == null) return;
        for (VideoDownloadItem item : items) {
            deleteItem(item);
        }
    }

    private List<VideoDownloadItem> query(String where, String[] args) {
        List<VideoDownloadItem> list = new ArrayList<>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Ordered by rowid DESC, so the most recently saved item comes first.
        Cursor cursor = db.query(TABLE, new String[]{COL_CID, COL_BEGIN, COL_END, COL_PREFIX, COL_FRAGMENTS},
                where, args, null, null, "rowid DESC");
        try {
            while (cursor.moveToNext()) {
                VideoDownloadItem item = new VideoDownloadItem();
                item.cid = cursor.getString(0);
                item.videoBeginTime = cursor.getLong(1);
                item.videoEndTime = cursor.getLong(2);
                item.videoHttpPrefix = cursor.getString(3);
                item.videoFragments = cursor.getString(4);
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
