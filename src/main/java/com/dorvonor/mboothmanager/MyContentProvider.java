/*
 * Exposes the village and employee tables through content URIs. A UriMatcher maps each URI to a
 * table, and the request runs on one writable database opened in onCreate. A URI matching neither
 * table gets null from query, a row id of 0 from insert, and 0 from delete and update.
 */
package com.dorvonor.mboothmanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MyContentProvider extends ContentProvider {
    private static final int CODE_VILLAGE = 1;
    private static final int CODE_BOOTH = 2;
    private static final int CODE_EMPLOYEE = 3;
    private MyDatabaseHelper helper;
    private SQLiteDatabase database;

    static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only these two paths are registered; any other URI matches as NO_MATCH.
        matcher.addURI(Constants.AUTHORITY,Constants.VILLAGE_TABLE,CODE_VILLAGE);
        matcher.addURI(Constants.AUTHORITY,Constants.EMPLOYEE_TABLE,CODE_EMPLOYEE);
    }

    @Override
    public boolean onCreate() {
        helper = new MyDatabaseHelper(getContext());
        // Opening here runs MyDatabaseHelper.onCreate on first use, and the handle is reused by
        // every later call.
        database = helper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = matcher.match(uri);
        Cursor cursor = null;
        if (code == CODE_VILLAGE){
            cursor = database.query(Constants.VILLAGE_TABLE,projection,selection,selectionArgs,null,null,sortOrder);

        }
        if (code == CODE_EMPLOYEE){
            cursor = database.query(Constants.EMPLOYEE_TABLE,projection,selection,selectionArgs,null,null,sortOrder);
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = matcher.match(uri);
        long rowId=0;
        if (code == CODE_VILLAGE){
            rowId = database.insert(Constants.VILLAGE_TABLE,null,values);
        }
        if (code == CODE_EMPLOYEE){
            rowId = database.insert(Constants.EMPLOYEE_TABLE,null,values);
        }

        // The returned URI is just the row id as text, such as "5", not a content URI with the
        // table path; SQLiteDatabase.insert gives -1 when the row cannot be inserted.
        return Uri.parse(""+rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = matcher.match(uri);
        int result = 0;
        if (code == CODE_VILLAGE) {
            result = database.delete(Constants.VILLAGE_TABLE, selection, selectionArgs);
        }
        if (code == CODE_EMPLOYEE) {
            result = database.delete(Constants.EMPLOYEE_TABLE, selection, selectionArgs);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = matcher.match(uri);
        int result = 0;
         // Only the village table is updated; employee URIs return 0.
         if (code == CODE_VILLAGE) {
             result = database.update(Constants.VILLAGE_TABLE, values,selection,selectionArgs);
        }

        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
