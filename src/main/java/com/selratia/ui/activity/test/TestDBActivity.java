/*
 * Copies area lists from one store into another from a test screen. Each of three buttons reads
 * one level of areas (provinces, cities or districts) through DBhelper and passes the list to
 * TestDBManager.saveAreas under a matching name, then shows a short toast.
 */
package com.selratia.ui.activity.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.selratia.R;
import com.selratia.db.Area;
import com.selratia.db.DBhelper;
import com.selratia.db.TestDBManager;

import java.util.ArrayList;

public class TestDBActivity extends AppCompatActivity
{
    /**
     * Source of the area lists. It is created once in onCreate and shared by all three click
     * handlers.
     */
    DBhelper dbHelper ;
    TestDBManager dbManager ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_db);
        dbHelper = new DBhelper(this);
        dbManager = new TestDBManager(this) ;
        findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Provinces are saved with the flag false, while cities and districts pass true.
                // The read and the save both run on the main thread inside the click, so the toast
                // appears only after saveAreas returns.
                ArrayList<Area> area = dbHelper.getProvinces();
                dbManager.saveAreas("province", area, false);

                Toast.makeText(TestDBActivity.this, "成功", 500).show();
            }
        });
        findViewById(R.id.Button02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ArrayList<Area> area = dbHelper.getCityList();
                dbManager.saveAreas("city", area, true);
                Toast.makeText(TestDBActivity.this, "成功", 500).show();
            }
        });
        findViewById(R.id.Button03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Area> area = dbHelper.getDistrictList();
                dbManager.saveAreas("district", area, true);
                Toast.makeText(TestDBActivity.this, "成功", 500).show();
            }
        });

    }
}
