/*
 * Keeps province, city and district rows in a local SQLite file that SQLiteOpenHelper creates on
 * first open, filling three tables from a comma-separated asset. Queries read one table,
 * optionally filtered by parent code, and return Area objects sorted by code, so cities are
 * fetched by province code and districts by city code.
 */
package com.selratia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 省市区数据库(area.db)，首次打开时由 assets/areas 建立。
 * areas 每行: 类型(province/city/district),编码,名称,上级编码
 */
public class DBhelper extends SQLiteOpenHelper {

    private final Context context;

    public DBhelper(Context context) {
        // Version 1 with an empty onUpgrade means the data is loaded only once; a changed asset
        // does not refresh an existing database.
        super(context.getApplicationContext(), "area.db", null, 1);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{"province", "city", "district"}) {
            // The three tables share one schema with code as primary key, so an asset line
            // repeating a code fails its insert and is skipped.
            db.execSQL("CREATE TABLE " + table + " (code TEXT PRIMARY KEY, name TEXT, parent TEXT)");
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("areas"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Example: "city,4401,X,44" stores code 4401, name X and parent 44; lines with
                // fewer than three fields are skipped, and a missing parent becomes an empty
                // string.
                String[] fields = line.split(",");
                if (fields.length < 3) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("code", fields[1]);
                values.put("name", fields[2]);
                values.put("parent", fields.length > 3 ? fields[3] : "");
                // The first field names the table directly, so a type other than province, city or
                // district finds no table and its insert fails.
                db.insert(fields[0], null, values);
            }
            reader.close();
        } catch (IOException e) {
            // A read error keeps the rows inserted so far; onCreate still completes and the tables
            // exist.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private ArrayList<Area> query(String table, String parentCode) {
        ArrayList<Area> areas = new ArrayList<Area>();
        // A null parent returns the whole table; otherwise only rows whose parent equals the code,
        // both ordered by code.
        Cursor cursor = parentCode == null
                ? getReadableDatabase().query(table, null, null, null, null, null, "code")
                : getReadableDatabase().query(table, null, "parent = ?", new String[]{parentCode}, null, null, "code");
        while (cursor.moveToNext()) {
            areas.add(new Area(cursor.getString(cursor.getColumnIndex("code")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("parent"))));
        }
        // The cursor is closed after reading, while the database stays open through this helper.
        cursor.close();
        return areas;
    }

    public ArrayList<Area> getProvinces() {
        return query("province", null);
    }

    public ArrayList<Area> getCities(String provinceCode) {
        return query("city", provinceCode);
    }

    public ArrayList<Area> getDistricts(String cityCode) {
        return query("district", cityCode);
    }

    public ArrayList<Area> getCityList() {
        return query("city", null);
    }

    public ArrayList<Area> getDistrictList() {
        return query("district", null);
    }
}
