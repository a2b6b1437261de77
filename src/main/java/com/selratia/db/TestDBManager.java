package com.selratia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 开发用: 把区域数据存入另一个库(test_area.db)，每类一张表
 */
public class TestDBManager extends SQLiteOpenHelper {

    public TestDBManager(Context context) {
        super(context.getApplicationContext(), "test_area.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * withParent 为 true 时同时存上级编码; 表中原有数据先清空
     */
    public void saveAreas(String table, ArrayList<Area> areas, boolean withParent) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (code TEXT PRIMARY KEY, name TEXT"
                + (withParent ? ", parent TEXT)" : ")"));
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            for (Area area : areas) {
                ContentValues values = new ContentValues();
                values.put("code", area.getCode());
                values.put("name", area.getName());
                if (withParent) {
                    values.put("parent", area.getParentCode());
                }
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
