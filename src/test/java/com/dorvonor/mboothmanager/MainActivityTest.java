/*
 * Robolectric tests of MainActivity against the booth server that BoothServerTest starts afresh
 * before each test. Most tests save an employee code and type in the default preferences, press
 * refresh and poll with waitFor until the voter list has laid-out rows. They then read row text
 * and backgrounds straight from the child views. Voter rows are answered through answerVoter,
 * which idles the main looper so the button's results run before the assertions.
 */
package com.dorvonor.mboothmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BoothServerTest {

    /** Starts MainActivity with employee E01 saved in Settings and refreshes its voter list. */
    private MainActivity refreshed() throws InterruptedException {
        // commit writes synchronously, so both keys are stored before the activity is built on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SELECTED_EMP_CODE", "E01").putString("SELECTED_EMP_TYPE", "BLO").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.refreshbutton).performClick();
        ListView list = activity.findViewById(R.id.candidatelist);
        // This waits on child views, not the adapter count, because rows() and mark() read
        // laid-out children, which appear only after the looper runs a layout pass.
        waitFor(() -> list.getChildCount() > 0);
        return activity;
    }

    /**
     * Reads list_item_booth's text from each laid-out child in screen order; rows not laid out are
     * not included.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.list_item_booth)).getText().toString());
        }
        return names;
    }

    /**
     * A view with no background gives null, which the tests take to mean unmarked; a background
     * that is not a ColorDrawable would throw ClassCastException.
     */
    private static ColorDrawable mark(ListView list, int row) {
        return (ColorDrawable) list.getChildAt(row).findViewById(R.id.list_item_booth).getBackground();
    }

    private static AlertDialog answerVoter(ListView list, int row, int button) {
        // The row index is passed as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        // This is the most recent dialog, which the tests expect to be the one the row click
        // opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs whatever the button's click posted to the main thread, so the caller sees
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void startsWithSettingsAndRefreshButtonsAndVoterList() {
        // setup() takes the activity through create, start, resume and visible, which isShown
        // needs in order to return true.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.settingbutton).isShown());
        assertTrue(activity.findViewById(R.id.refreshbutton).isShown());
        assertTrue(activity.findViewById(R.id.candidatelist).isShown());
    }

    @Test
    public void refreshListsOnlyTheSavedEmployeesVoters() throws Exception {
        ListView list = refreshed().findViewById(R.id.candidatelist);
        // The expected names and their order are those the server returns for E01; the mix of
        // Devanagari and Latin text checks that non-ASCII names come through the download.
        assertEquals(Arrays.asList("रमेश", "सुरेश", "Ganesh"), rows(list));
    }

    @Test
    public void refreshChangesTheListOnlyWhenItsResultReachesTheMainThread() {
        // the download runs at once, as on a fast network, and its result waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SELECTED_EMP_CODE", "E01").putString("SELECTED_EMP_TYPE", "BLO").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.candidatelist);
        activity.findViewById(R.id.refreshbutton).performClick();
        // The adapter is still empty even though the background work has already run, because its
        // result waits in the main looper's queue.
        assertEquals(0, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // One idle delivers the result: 3 rows, the same voters as in the test above.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void yesMarksTheRowAndSendsTheVoteAndRefreshClearsTheMarks() throws Exception {
        MainActivity activity = refreshed();
        ListView list = activity.findViewById(R.id.candidatelist);
        // Row 1 is सुरेश in the order checked above; the positive button answers yes.
        AlertDialog dialog = answerVoter(list, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("सुरेश", shadowOf(dialog).getTitle());
        // waitFor keeps idling the looper until the send's result shows a toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("सेव्ह झाले!!", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getResources().getColor(R.color.colorPrimaryDark), mark(list, 1).getColor());
        // Only the answered row is marked; row 0 still has no background.
        assertNull(mark(list, 0));

        // the server now leaves out the voter who voted, and the recycled rows keep no mark
        activity.findViewById(R.id.refreshbutton).performClick();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("रमेश", "Ganesh"), rows(list));
        // Row 1 now shows Ganesh, and a null background there shows the earlier mark did not stay
        // on that position.
        assertNull(mark(list, 1));
    }

    @Test
    public void noSendsNothingAndAnUnreachableServerDoesNotSave() throws Exception {
        ListView list = refreshed().findViewById(R.id.candidatelist);
        answerVoter(list, 0, DialogInterface.BUTTON_NEGATIVE);
        // Both a saved and a failed send show a toast, so having no toast at all shows that the no
        // button started no send.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(mark(list, 0));

        // With the server stopped, the list already on screen stays, but the next yes cannot reach
        // the server.
        server.stop();
        answerVoter(list, 0, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("सेव्ह नाही झाले.\nपुन्हा प्रयत्न करा!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsButtonOpensSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.settingbutton).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message begins with a newline, so the match must include it.
        assertEquals("\nआपण बाहेर पडु इच्छिता ?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button only closes the dialog; the activity stays open.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the positive button run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
