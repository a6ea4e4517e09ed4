package com.telberix.agreement.liteOrm.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telberix.agreement.liteOrm.entity.AccountRecord;
import com.telberix.agreement.utils.ContextUtils;
import com.ys.module.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved accounts in a SQLite table, one row per account; the last saved comes first.
 */
public class AccountRecordServiceImp {
    private static final String TAG = "AccountRecordServiceImp";

    private static final String DB_NAME = "account_record.db";
    private static final String TABLE = "account_record";
    private static final String COL_ACCOUNT = "account";
    private static final String COL_PASSWORD = "password";

    private static volatile AccountRecordServiceImp sInstance;

    private final TableDbHelper mHelper;

    public static AccountRecordServiceImp getInstance() {
        if (sInstance == null) {
            synchronized (AccountRecordServiceImp.class) {
                if (sInstance == null) {
                    sInstance = new AccountRecordServiceImp(ContextUtils.getContext());
                }
            }
        }
        return sInstance;
    }

    private AccountRecordServiceImp(Context context) {
        mHelper = new TableDbHelper(context, DB_NAME, "CREATE TABLE " + TABLE + " ("
                + COL_ACCOUNT + " TEXT PRIMARY KEY NOT NULL, " + COL_PASSWORD + " TEXT)");
    }

    /** Every saved account, the last saved first. */
    public synchronized List<AccountRecord> findAll() {
        return query(null, null);
    }

    /**
     * The records whose column equals one of values, e.g. findForEntity("account", {"a@b.c"}).
     * Only the table's columns are accepted; an unknown column gives an empty list.
     */
    public synchronized List<AccountRecord> findForEntity(String column, String[] values) {
        if (!COL_ACCOUNT.equals(column) && !COL_PASSWORD.equals(column)) {
            LogUtils.e(TAG + " no column " + column);
            return new ArrayList<>();
        }
        if (values == null || values.length == 0) {
            return new ArrayList<>();
        }
        return query(TableDbHelper.whereIn(column, values.length), values);
    }

    /** Adds the record, or replaces the one of the same account. */
    public synchronized void save(AccountRecord record) {
        if (record == null || record.account == null) return;
        ContentValues values = new ContentValues();
        values.put(COL_ACCOUNT, record.account);
        values.put(COL_PASSWORD, record.password);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // A replaced row gets a new rowid, so it moves to the front of findAll.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<AccountRecord> query(String where, String[] args) {
        List<AccountRecord> list = new ArrayList<>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{COL_ACCOUNT, COL_PASSWORD}, where, args,
                null, null, "rowid DESC");
        try {
            while (cursor.moveToNext()) {
                AccountRecord record = new AccountRecord();
                record.account = cursor.getString(0);
                record.password = cursor.getString(1);
                list.add(record);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
