/*
 * Tests the app's content provider through the application's ContentResolver: rows are inserted
 * into the employee and village tables, then query counts and the row counts returned by update
 * and delete are checked. Selections use "?" placeholders with separate arguments.
 */
package com.dorvonor.mboothmanager;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private void insert(Uri uri, String... columnsAndValues) {
        // Even indexes are column names and odd indexes their values, so an odd number of strings
        // throws ArrayIndexOutOfBoundsException.
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        resolver.insert(uri, values);
    }

    private int count(Uri uri, String selection, String... args) {
        // try-with-resources closes the cursor even when getCount or an assertion fails.
        try (Cursor c = resolver.query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void queriesAndInsertsBothTablesAndUpdatesAndDeletesVillages() {
        insert(Constants.CONTENT_URI_EMPLOYEE, Constants.EMPLOYEE_CODE, "E01", Constants.EMPLOYEE_NAME, "Sunil");
        insert(Constants.CONTENT_URI_VILLAGE, Constants.VILLAGE_NAME, "शिवणे", Constants.BOOTH_NO, "101");
        insert(Constants.CONTENT_URI_VILLAGE, Constants.VILLAGE_NAME, "शिवणे", Constants.BOOTH_NO, "102");
        // A count of 1 shows the employee insert stored exactly one row matching the name.
        assertEquals(1, count(Constants.CONTENT_URI_EMPLOYEE, Constants.EMPLOYEE_NAME + "=?", "Sunil"));

        ContentValues renamed = new ContentValues();
        renamed.put(Constants.VILLAGE_NAME, "कोथरूड");
        // Both villages share the name शिवणे, so booth number is the selection that picks out one
        // row; update returns 1 changed row.
        assertEquals(1, resolver.update(Constants.CONTENT_URI_VILLAGE, renamed, Constants.BOOTH_NO + "=?", new String[] {"102"}));
        assertEquals(1, count(Constants.CONTENT_URI_VILLAGE, Constants.VILLAGE_NAME + "=?", "कोथरूड"));

        assertEquals(1, resolver.delete(Constants.CONTENT_URI_VILLAGE, Constants.BOOTH_NO + "=?", new String[] {"101"}));
        // After booth 101 is deleted only booth 102 remains, and a null selection counts every
        // row; this assumes the village table starts the test empty.
        assertEquals(1, count(Constants.CONTENT_URI_VILLAGE, null));
    }
}
