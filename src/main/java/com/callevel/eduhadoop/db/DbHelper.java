/*
 * SQLiteOpenHelper subclass that creates the search_his and auth tables when the database is first
 * made, and creates auth when upgrading to version 2. It can also run a bundled SQL script,
 * statement by statement, inside one transaction.
 */
package com.callevel.eduhadoop.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blankj.utilcode.util.LogUtils;
import com.callevel.eduhadoop.constant.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Kept only to reach a class loader for the script resource in insertBySqlFile.
     */
    private Context mContext;

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);
        this.mContext = context;
    }

    public DbHelper(Context context) {
        super(context, Constant.DATABASE_NAME, null,
                Constant.DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBScript.CREATE_TABLE_SEARCH_HIS);
        db.execSQL(DBScript.CREATE_TABLE_AUTH);
    }

    /**
     * Only the target version is checked; the auth statement uses "if not exists", so running it
     * where the table already exists does nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == 2) {
            db.execSQL(DBScript.CREATE_TABLE_AUTH);
        }
    }

    /**
     * Reads the script line by line, appending each line with no separator until a line ends with
     * a semicolon, then runs the gathered text with every semicolon removed. Text after the last
     * semicolon is never run.
     */
    public void insertBySqlFile(SQLiteDatabase db) {
        BufferedReader reader = null;
        String sql = "";
        db.beginTransaction();
        try {
            InputStream inputStream = mContext.getClass().getClassLoader()
                    .getResourceAsStream("assets/spectra_init.sql");
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                sql += line;
                if (line.trim().endsWith(";")) {
                    db.execSQL(sql.replace(";", ""));
                    LogUtils.e("YSF", "插入了：" + sql);
                    sql = "";
                }
            }
            // Reached only when the whole file was read; on IOException the transaction stays
            // unmarked, and endTransaction in finally rolls every statement back.
            db.setTransactionSuccessful();
        } catch (IOException e) {
            LogUtils.e("YSF", "db-error" + e.toString());
        } finally {
            db.endTransaction();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.e("db-error", e.toString());
                }
            }
        }
    }

}
