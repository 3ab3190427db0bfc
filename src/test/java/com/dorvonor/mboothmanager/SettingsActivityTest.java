/*
 * Robolectric tests of SettingsActivity and SelectEmployeeActivity against the server that
 * BoothServerTest starts. On a first open, Settings is expected to download employees and
 * villages, then finish and start itself again; downloaded() waits for this and builds the second
 * instance from the recorded intent. The tests then pick items in the list dialogs, save with the
 * setdata button and check the default preferences and button labels.
 */
package com.dorvonor.mboothmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends BoothServerTest {

    private static SharedPreferences prefs() {
        // These are the same default preferences MainActivityTest writes E01 into; they hold the
        // download flag and the saved choices.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String text(Activity activity, int id) {
        // Each selection button shows the current choice as its label.
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    /** Opens Settings for the first time, waits for its download and returns the Settings it reopens. */
    private ActivityController<SettingsActivity> downloaded() throws InterruptedException {
        SettingsActivity first = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // waitFor polls 200 times at 50 ms, so Settings has about 10 seconds to finish; if it does
        // not, no intent is recorded and the next line throws.
        waitFor(first::isFinishing);
        Intent reopened = shadowOf(first).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), reopened.getComponent().getClassName());
        // Building from the recorded intent passes its extras and action on to the second
        // instance.
        return Robolectric.buildActivity(SettingsActivity.class, reopened).setup();
    }

    private static AlertDialog openDialog(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pick(AlertDialog dialog, int item) {
        shadowOf(dialog).clickOnItem(item);
        // Idling applies any updates the item click posted to the main thread before the test
        // reads button labels.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstOpenDownloadsEmployeesAndVillagesAndListsThem() throws Exception {
        SettingsActivity settings = downloaded().get();
        // The flag is stored as the string "YES".
        assertEquals("YES", prefs().getString("IS_EMPLOYEE_DATA_DOWNLOADED", null));
        // Right after the download, the buttons show the first employee and the first village.
        assertEquals("Sunil Patil", text(settings, R.id.selectemployee));
        assertEquals("शिवणे", text(settings, R.id.selectvillage));
        // The dialog lists employees in the order the server sends them.
        assertArrayEquals(new CharSequence[] {"Sunil Patil", "Anita Jadhav", "Rahul Deshmukh", "Anil Kale"},
                shadowOf(openDialog(settings, R.id.selectemployee)).getItems());
    }

    @Test
    public void failedDownloadSaysSoAndLeavesTheFlagUnset() throws Exception {
        // Stopping the server before Settings is built makes its first download fail.
        server.stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong!!", ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("IS_EMPLOYEE_DATA_DOWNLOADED", null));
        // Unlike a successful download, failure leaves this Settings open instead of restarting
        // it.
        assertFalse(settings.isFinishing());

        // with no employee to save, saving asks for one and stays
        settings.findViewById(R.id.setdata).performClick();
        assertEquals("कृपया कर्मचारी निवडा", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void pickingAVillageTakesTheFirstOfItsBooths() throws Exception {
        SettingsActivity settings = downloaded().get();
        // Item 2 is कोथरूड, and its first booth, 201, is filled in; picking item 0 next checks
        // that the booth follows each village pick.
        pick(openDialog(settings, R.id.selectvillage), 2);
        assertEquals("कोथरूड", text(settings, R.id.selectvillage));
        assertEquals("201", text(settings, R.id.selectbooth));
        pick(openDialog(settings, R.id.selectvillage), 0);
        assertEquals("शिवणे", text(settings, R.id.selectvillage));
        assertEquals("101", text(settings, R.id.selectbooth));
    }

    @Test
    public void pickedEmployeeAndVillageAreSavedAndShownAgain() throws Exception {
        SettingsActivity settings = downloaded().get();
        pick(openDialog(settings, R.id.selectvillage), 2);
        pick(openDialog(settings, R.id.selectemployee), 1);
        assertEquals("Anita Jadhav", text(settings, R.id.selectemployee));
        // The booth dialog offers only the booths of the chosen village, here just 201.
        assertArrayEquals(new CharSequence[] {"201"}, shadowOf(openDialog(settings, R.id.selectbooth)).getItems());
        settings.findViewById(R.id.setdata).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("E02", prefs().getString("SELECTED_EMP_CODE", null));
        // BLO is not picked in the UI; it is stored alongside code E02 for Anita Jadhav.
        assertEquals("BLO", prefs().getString("SELECTED_EMP_TYPE", null));
        assertEquals("201", prefs().getString("SELECTED_BOOTH", null));

        // A fresh Settings, built without the reopen intent, shows the saved employee and village
        // again.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Anita Jadhav", text(reopened, R.id.selectemployee));
        assertEquals("कोथरूड", text(reopened, R.id.selectvillage));
    }

    @Test
    public void searchButtonOpensTheEmployeeSearch() throws Exception {
        SettingsActivity settings = downloaded().get();
        // The employee dialog's positive button opens the search activity.
        openDialog(settings, R.id.selectemployee).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SelectEmployeeActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchedEmployeeGoesBackToSettings() throws Exception {
        ActivityController<SettingsActivity> settings = downloaded();
        // The Settings controller returned by downloaded() stays alive so it can be resumed later.
        SelectEmployeeActivity search = Robolectric.buildActivity(SelectEmployeeActivity.class).setup().get();
        search.findViewById(R.id.selectemployee).performClick();
        // Pressing select before choosing shows this toast and keeps the search open.
        assertEquals("कृपया कर्मचारी निवडा", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());

        AutoCompleteTextView letters = search.findViewById(R.id.autoCompleteTextView);
        letters.setText("An");
        // "An" matches two employees, Anita Jadhav and Anil Kale; the adapter filters off the main
        // thread, so the test waits for the count.
        waitFor(() -> letters.getAdapter().getCount() == 2);
        letters.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        letters.setListSelection(1);
        // Position 1 is Anil Kale, whose code is E04.
        letters.performCompletion();
        search.findViewById(R.id.selectemployee).performClick();
        assertTrue(search.isFinishing());
        // The choice is stored under TEMP_ keys, not yet under the saved employee keys.
        assertEquals("E04", prefs().getString("TEMP_SELECTED_EMP_CODE", null));

        // Pausing and resuming Settings runs its onResume, where it is expected to take up the
        // temporary choice and clear TEMP_SELECTED_EMP_NAME.
        settings.pause().resume();
        assertEquals("Anil Kale", text(settings.get(), R.id.selectemployee));
        assertNull(prefs().getString("TEMP_SELECTED_EMP_NAME", null));
    }
}
