package com.telberix.agreement.liteOrm.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite file of one table of the *ServiceImp classes (version 1, made by createSql), and the
 * IN clause their findForEntity queries use.
 */
class TableDbHelper extends SQLiteOpenHelper {
    private final String createSql;

    TableDbHelper(Context context, String dbName, String createSql) {
        super(context.getApplicationContext(), dbName, null, 1);
        this.createSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** column IN with one placeholder per value, e.g. whereIn("cid", 2) gives "cid IN (?,?)". */
    static String whereIn(String column, int count) {
        StringBuilder where = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < count; i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        return where.append(")").toString();
    }
}
