/*
 * Creates the local SQLite database with a village table and an employee table, each keyed by an
 * integer primary key with text columns named from Constants. Because of "if not exists", creation
 * does not fail if a table is already there.
 */
package com.dorvonor.mboothmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDatabaseHelper extends SQLiteOpenHelper {

    public MyDatabaseHelper(Context context) {
        // Version 1; onUpgrade runs only when this number rises, and it does nothing.
        super(context,"mboothmanager.db",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create Table if not exists "+ Constants.VILLAGE_TABLE+"("+Constants.VILLAGE_ID+" INTEGER PRIMARY KEY,"
                +Constants.BOOTH_NO+" TEXT ,"+Constants.VILLAGE_CODE+" TEXT ,"+Constants.VILLAGE_NAME+" TEXT);");
        db.execSQL("create Table if not exists "+Constants.EMPLOYEE_TABLE+"("+Constants.EMPLOYEE_ID+" INTEGER PRIMARY KEY,"
                +Constants.EMPLOYEE_CODE+" TEXT ,"+Constants.EMPLOYEE_TYPE+" TEXT ,"+Constants.EMPLOYEE_NAME+" TEXT);");
        Log.e("Database","created successfully");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
