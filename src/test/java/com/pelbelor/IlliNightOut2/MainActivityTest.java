/*
 * Tests the bar list screen: one row per name in "Bar Names", in name order, showing each bar's
 * newest wait time and cover price and updating live as reports are written or the reports are
 * cleared. Further tests cover the blocking update dialog when the database's version exceeds the
 * installed one, the About dialog, the weekly deals popup with today highlighted and the blur
 * behind it, the error toast when the read of "Bar Names" is refused, and the banner ad. The
 * remaining tests call the screen's helpers directly: stripping units, trimming to the newest ten
 * reports, sorting rows and reading the installed version.
 */
package com.pelbelor.IlliNightOut2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void listsBarsInNameOrderWithNewestReportsLive() {
        MainActivity activity = start(MainActivity.class, null);

        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());
        // Alpha has no reports, so one "No Reports" stands for each kind; Bravo shows its newest
        // wait time, "30+ minutes" from T3 stripped to "30", and its only cover, "$10" from T2.
        assertEquals(Arrays.asList("Alpha", "No Reports", "No Reports"), texts(row(activity, 0)));
        assertEquals(Arrays.asList("Bravo", "30", "Minutes", "As of 10:10 PM", "$10", "Cover", "As of 9:40 PM"), texts(row(activity, 1)));
        assertEquals(Arrays.asList("Charlie", "No Reports", "$5", "Cover", "As of 10:25 PM"), texts(row(activity, 2)));
        // The progress bar is hidden once the data has arrived.
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());

        // A new report reaches the open screen after an idle, with no restart.
        report("Alpha", "Wait Time", "15 minutes", T4);
        idle();
        assertEquals(Arrays.asList("Alpha", "15", "Minutes", "As of 10:25 PM", "No Reports"), texts(row(activity, 0)));

        // Delta is not in "Bar Names"
        report("Delta", "Wait Time", "5 minutes", T4);
        idle();
        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());

        // The morning reset empties "Bars"
        FirebaseDatabase.getInstance().getReference().child("Bars").setValue(null);
        idle();
        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Bravo", "No Reports", "No Reports"), texts(row(activity, 1)));
    }

    @Test
    public void newerVersionBlocksWithUpdateDialog() {
        // 1.1 is not a whole number, so it is stored as a Double and exceeds the installed version
        // 1.0.
        FirebaseDatabase.getInstance().getReference().child("Update").child("Android").setValue(1.1);
        MainActivity activity = start(MainActivity.class, null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new version is available!", latestDialogMessage());
        // The dialog cannot be dismissed, and the list is never filled.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK opens the app's store page by its package name.
        assertEquals("market://details?id=com.pelbelor.IlliNightOut2", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutItemShowsHelp() {
        MainActivity activity = start(MainActivity.class, null);
        // The About item sits in the action bar, so it is found through the decor view, not the
        // content view.
        View about = activity.getWindow().getDecorView().findViewById(R.id.question_button);
        assertEquals("About", texts(about).get(0));

        about.performClick();
        assertTrue(latestDialogMessage().startsWith("See what people have said about each bar!"));
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp-xxhdpi")
    public void dealButtonOpensWeeklyDeals() {
        MainActivity activity = start(MainActivity.class, null);
        row(activity, 0).findViewById(R.id.dealButton).performClick();
        idle();
        // The popup is added to the window manager as its own window, so the last view added is
        // the popup.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View popup = windows.get(windows.size() - 1);

        // Monday's "$2 wells/$3 pints" splits into two bullets; days with no entry show "No
        // Deals".
        List<String> expected = new ArrayList<>(Arrays.asList("Alpha", "Monday", "\u2022 $2 wells", "\u2022 $3 pints"));
        for (String day : Arrays.asList("Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")) {
            expected.addAll(Arrays.asList(day, "\u2022 No Deals"));
        }
        assertEquals(expected, texts(popup));
        RecyclerView deals = popup.findViewById(R.id.dealRecyclerView);
        List<String> highlighted = new ArrayList<>();
        for (int i = 0; i < deals.getChildCount(); i++) {
            // Highlighted rows are told apart by a ColorDrawable background; the first one must be
            // today's English day name.
            if (deals.getChildAt(i).getBackground() instanceof ColorDrawable) {
                highlighted.add(texts(deals.getChildAt(i)).get(0));
            }
        }
        assertEquals(Utils.getDayOfWeek(), highlighted.get(0));
        // The blur shows while the popup is open, and a touch outside closes the popup and hides
        // the blur.
        assertEquals(View.VISIBLE, activity.blurView.getVisibility());

        popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle();
        assertEquals(View.INVISIBLE, activity.blurView.getVisibility());
    }

    @Test
    public void refusedReadShowsError() {
        // The database answers reads of this path, and paths below it, with onCancelled; the
        // property is process-wide, so finally clears it for later tests.
        System.setProperty("firebase.refused", "Bar Names");
        try {
            MainActivity activity = start(MainActivity.class, null);
            assertEquals("Error Receiving Data", ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
        } finally {
            System.clearProperty("firebase.refused");
        }
    }

    @Test
    public void loadsBannerAd() {
        MainActivity activity = start(MainActivity.class, null);
        // loadAd paints the view light grey, so the colour shows that an ad was requested.
        assertEquals(Color.LTGRAY, ((ColorDrawable) activity.adView.getBackground()).getColor());
    }

    @Test
    public void stripsUnitsFromReports() {
        MainActivity activity = start(MainActivity.class, null);
        // Only the leading number is kept, so "30+ minutes" becomes "30"; "N/A" has no units and
        // stays as it is.
        assertEquals("5", activity.deleteExtraWords("5 dollar cover"));
        assertEquals("30", activity.deleteExtraWords("30+ minutes"));
        assertEquals("0", activity.deleteExtraWords("0 minutes"));
        assertEquals("N/A", activity.deleteExtraWords("N/A"));
    }

    @Test
    public void keepsTheNewest10Reports() {
        MainActivity activity = start(MainActivity.class, null);
        ArrayList<String> waits = new ArrayList<>();
        ArrayList<String> covers = new ArrayList<>();
        // Thirteen wait times, and eleven covers once c1 and c2 are removed; each list keeps only
        // its newest ten, dropping w1 to w3 and c3.
        for (int i = 1; i <= 13; i++) {
            waits.add("w" + i);
            covers.add("c" + i);
        }
        covers.subList(0, 2).clear();
        activity.removeMoreThan10(waits, covers);
        assertEquals(Arrays.asList("w4", "w5", "w6", "w7", "w8", "w9", "w10", "w11", "w12", "w13"), waits);
        assertEquals(Arrays.asList("c4", "c5", "c6", "c7", "c8", "c9", "c10", "c11", "c12", "c13"), covers);
    }

    @Test
    public void sortsRowsIntoNameOrder() {
        MainActivity activity = start(MainActivity.class, null);
        // barNames sets the wanted order, and the rows are added shuffled against it.
        activity.barNames = new String[]{"A", "B", "C", "D"};
        activity.barInfoList.clear();
        for (String name : Arrays.asList("C", "A", "D", "B")) {
            activity.barInfoList.add(new BarInfo("N/A", "N/A", "", name, "", ""));
        }
        activity.sortArrayList();
        List<String> names = new ArrayList<>();
        for (BarInfo bar : activity.barInfoList) {
            names.add(bar.name);
        }
        assertEquals(Arrays.asList("A", "B", "C", "D"), names);
    }

    @Test
    public void readsTheInstalledVersionFromTheManifest() {
        // Installed version 1.0 equals the version that fillDatabase writes, so the other tests
        // see no update dialog.
        assertEquals(1.0, start(MainActivity.class, null).getVersionNumber(), 0);
    }
}
