/*
 * Keeps the OSS region of each device in its own SQLite file, with cid as the primary key, so a
 * device has at most one row. getInstance builds the single instance lazily. save writes a row
 * with replace-on-conflict, and findAll and findForEntity read rows through the shared query
 * helper. Every public method is synchronized on the instance, so reads and writes from different
 * threads run one at a time.
 */
package com.telberix.agreement.liteOrm.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telberix.agreement.liteOrm.entity.CountryForOss;
import com.telberix.agreement.utils.ContextUtils;
import com.ys.module.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Device regions in a SQLite table, one row per cid.
 */
public class CountryForOssServiceImp {
    private static final String TAG = "CountryForOssServiceImp";

    private static final String DB_NAME = "country_for_oss.db";
    private static final String TABLE = "country_for_oss";
    private static final String COL_CID = "cid";
    private static final String COL_REGION = "region";

    /**
     * volatile so that the double-checked getInstance never hands out a half-built instance.
     */
    private static volatile CountryForOssServiceImp sInstance;

    private final TableDbHelper mHelper;

    public static CountryForOssServiceImp getInstance() {
        if (sInstance == null) {
            synchronized (CountryForOssServiceImp.class) {
                if (sInstance == null) {
                    sInstance = new CountryForOssServiceImp(ContextUtils.getContext());
                }
            }
        }
        return sInstance;
    }

    private CountryForOssServiceImp(Context context) {
        mHelper = new TableDbHelper(context, DB_NAME, "CREATE TABLE " + TABLE + " ("
                + COL_CID + " TEXT PRIMARY KEY NOT NULL, " + COL_REGION + " INTEGER NOT NULL)");
    }

    public synchronized List<CountryForOss> findAll() {
        return query(null, null);
    }

    /**
     * The rows whose column equals one of values, e.g. findForEntity("cid", {"200000001"}). Only
     * the table's columns are accepted; an unknown column gives an empty list.
     */
    public synchronized List<CountryForOss> findForEntity(String column, String[] values) {
        // whereIn pastes column into the SQL text while values are bound as arguments, so only the
        // two known names get through.
        if (!COL_CID.equals(column) && !COL_REGION.equals(column)) {
            LogUtils.e(TAG + " no column " + column);
            return new ArrayList<>();
        }
        if (values == null || values.length == 0) {
            return new ArrayList<>();
        }
        return query(TableDbHelper.whereIn(column, values.length), values);
    }

    /** Adds the row, or replaces the one of the same cid. */
    public synchronized void save(CountryForOss country) {
        // A null cid is dropped here because the cid column is NOT NULL.
        if (country == null || country.cid == null) return;
        ContentValues values = new ContentValues();
        values.put(COL_CID, country.cid);
        values.put(COL_REGION, country.region);
        // REPLACE deletes any row with the same cid before inserting, so saving a device again
        // overwrites its region.
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<CountryForOss> query(String where, String[] args) {
        List<CountryForOss> list = new ArrayList<>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // No ORDER BY is given, so the rows come back in whatever order SQLite picks.
        Cursor cursor = db.query(TABLE, new String[]{COL_CID, COL_REGION}, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(new CountryForOss(cursor.getString(0), cursor.getInt(1)));
            }
        } finally {
            // Closed in finally so that a failing read does not leave the cursor open.
            cursor.close();
        }
        return list;
    }
}
