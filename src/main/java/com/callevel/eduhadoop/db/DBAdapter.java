/*
 * Stores per-user search history and per-user menu permission strings in a local SQLite database
 * reached through DbHelper. Each data method opens the database itself, runs one query, insert,
 * update or delete on the search_his or auth table, and closes it again, so callers never call
 * open or close around these methods. Every query and write is filtered by the uid string read
 * from SPUtils. Because close sets db to null, the db field is only usable between those two calls
 * inside one method.
 */
package com.callevel.eduhadoop.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.callevel.eduhadoop.EduApplication;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.MenuControlBean;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class DBAdapter {
    protected Context mContext;
    protected DbHelper dbHelper;
    /**
     * Set by open and reset to null by close; it is also null before the first open.
     */
    public SQLiteDatabase db;

    public DBAdapter(Context ctx) {
        this.mContext = ctx;
        // Building the helper does not touch the database file; the file is opened or created
        // later, in open.
        dbHelper = new DbHelper(mContext, Constant.DATABASE_NAME, null, Constant.DATABASE_VERSION);
    }

    public DBAdapter(Context ctx, String dbName) {
        this.mContext = ctx;
        dbHelper = new DbHelper(mContext, dbName, null, Constant.DATABASE_VERSION);
    }

    public DBAdapter() {
        // Takes the application context from the EduApplication singleton, so that instance must
        // already exist when this constructor runs.
        this.mContext = EduApplication.getInstance().getApplicationContext();
        dbHelper = new DbHelper(mContext, Constant.DATABASE_NAME, null, Constant.DATABASE_VERSION);
    }

    /**
     * If a writable connection throws SQLiteException, a readable one is tried instead; an
     * exception from that second attempt reaches the caller.
     */
    public void open() throws SQLException {
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = dbHelper.getReadableDatabase();
        }
    }

    /**
     * Requires a preceding open: with db already null, db.close throws NullPointerException.
     */
    public void close() {
        db.close();
        db = null;
    }

    /**
     * Inserts a history row only when no row with the same type, uid and key exists, so a repeated
     * search is stored once; a duplicate is only logged.
     */
    public void addHis(int type, String key) {
        open();
        boolean isexist = false;
        String sel_sql = "type = ? and uid=? and key=?";
        Cursor mCursor = db.query("search_his", null, sel_sql, new String[]{type + "",
                SPUtils.getInstance().getString("uid"), key}, null, null, null);
        while (mCursor.moveToNext()) {
            isexist = true;
        }
        mCursor.close();
        if (isexist) {
            LogUtils.e("重复不通过");
        } else {
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("key", key);
            values.put("uid", SPUtils.getInstance().getString("uid"));
            // insert returns the new row id, or -1 on failure, and only the log sees that value.
            long rst = db.insert("search_his", null, values);

            LogUtils.e("YSF", "通过" + rst);
        }
        close();
    }

    /**
     * Returns the key of every history row of this type for the current uid, in whatever order
     * SQLite yields them since no ORDER BY is given; the list is empty when there are none.
     */
    public ArrayList<String> getHisList(int type) {
        open();
        ArrayList<String> list = new ArrayList<>();
        String sel_sql = "type = ? and uid=?";
        Cursor mCursor = db.query("search_his", null, sel_sql, new String[]{type + "", SPUtils.getInstance().getString("uid")}, null, null, null);
        while (mCursor.moveToNext()) {
            String key = mCursor.getString(mCursor.getColumnIndex("key"));
            list.add(key);
        }
        mCursor.close();
        close();
        LogUtils.e("YSF", "我是list" + list.size());

        return list;
    }

    /**
     * Removes all history of one type for the current uid; rows of other types and other users are
     * kept.
     */
    public void delHis(int type) {
        open();
        String sel_sql = "type=? and uid=?";
        db.delete("search_his", sel_sql, new String[]{type + "", SPUtils.getInstance().getString("uid")});
        close();

    }

    /**
     * If several auth rows share the uid, each one overwrites the bean, so the last row read wins;
     * with no row all three fields stay null.
     */
    public MenuControlBean getAuthDataByUid() {
        open();
        String sel_sql = "uid=?";
        Cursor mCursor = db.query("auth", null, sel_sql, new String[]{SPUtils.getInstance().getString("uid")}, null, null, null);
        MenuControlBean bean = new MenuControlBean();
        while (mCursor.moveToNext()) {
            String data = mCursor.getString(mCursor.getColumnIndex("data"));
            String homeids = mCursor.getString(mCursor.getColumnIndex("homeids"));
            String moreids = mCursor.getString(mCursor.getColumnIndex("moreids"));
            bean.setAllids(data);
            bean.setHomeids(homeids);
            bean.setMoreids(moreids);
        }
        mCursor.close();
        close();
        LogUtils.e("getAuthDataByUid", bean.getAllids() + "&&" + bean.getHomeids() + "&&" + bean.getMoreids());

        return bean;
    }

    public void delAuthDataByUid() {
        open();
        String sel_sql = "uid=?";
        db.delete("auth", sel_sql, new String[]{SPUtils.getInstance()
                .getString("uid")});
        close();
    }

    /**
     * Empty data returns before the database is opened. type 0 inserts a new row; any other type
     * updates the current uid's existing rows, which changes nothing when no such row exists.
     */
    public void addAuthData(String data, String homeids, String moreids, int type) {
        if (Utils.isEmpty(data)) {
            return;
        }
        LogUtils.e("YSF" + "addAuthData", "data:" + data + "\r\n" + "homeids" + homeids + "\r\n" + "moreids" + moreids + "type" + type);
        open();
        ContentValues values = new ContentValues();
        values.put("data", data);
        values.put("uid", SPUtils.getInstance().getString("uid"));
        values.put("homeids", homeids);
        values.put("moreids", moreids);


        if (type == 0) {
            db.insert("auth", null, values);
        } else {
            String sel_sql = "uid=?";
            db.update("auth", values, sel_sql,
                    new String[]{SPUtils.getInstance().getString("uid")});
        }

        close();
    }

    /**
     * Changes only homeids and moreids of the current uid's auth rows, leaving the data column as
     * it was.
     */
    public void changeMenuData(String homeids, String moreids) {
        open();
        ContentValues values = new ContentValues();
        values.put("homeids", homeids);
        values.put("moreids", moreids);
        String sel_sql = "uid=?";
        db.update("auth", values, sel_sql,
                new String[]{SPUtils.getInstance().getString("uid")});
        close();
    }

}
