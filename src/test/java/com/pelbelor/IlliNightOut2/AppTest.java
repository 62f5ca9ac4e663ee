/*
 * Before each test this base class sets the default time zone to UTC, wipes the shared database
 * and writes an update version, the bar names, locations, one daily deal and four reports. Tests
 * start activities through start, which records each controller so that closeActivities can pause,
 * stop and destroy them afterwards. The other helpers reach into a started list screen's rows, tap
 * a row to open its bar screen, drain the main looper so that queued database deliveries and UI
 * work run, and read back dialog messages and visible texts.
 */
package com.pelbelor.IlliNightOut2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fills the database stand-in with three bars before each test (Alpha without reports, Bravo and
 * Charlie with some) and closes the activities that a test started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    // 9:05 PM, 9:40 PM, 10:10 PM and 10:25 PM UTC
    static final long T1 = 1797541500000L, T2 = 1797543600000L, T3 = 1797545400000L, T4 = 1797546300000L;

    /**
     * Every controller that start created, in start order; it is emptied after each test so that
     * no test closes another test's activities.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void fillDatabase() {
        // SimpleDateFormat uses the default zone, so this makes epochToHuman turn T1 into "9:05
        // PM" on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // The database is one instance per process, so this clears what earlier tests wrote; a
        // null value removes the node.
        root.setValue(null);
        // Read back as the whole number 1, as is Alpha's latitude 40
        root.child("Update").child("Android").setValue(1.0);
        root.child("Bar Names").child("Names").setValue("Alpha/Bravo/Charlie");
        String[] names = {"Alpha", "Bravo", "Charlie"};
        for (int i = 0; i < names.length; i++) {
            // Gives latitudes 40.00, 40.01 and 40.02 for i = 0, 1 and 2, all on longitude -88, so
            // distances between bars and test positions depend on latitude alone.
            root.child("Bar Locations").child(names[i]).child("Latitude").setValue(40.0 + i / 100.0);
            root.child("Bar Locations").child(names[i]).child("Longitude").setValue(-88.0);
        }
        // The slash splits one day's text into separate deals, which the deals popup shows as
        // separate bullets.
        root.child("Daily Deals").child("Alpha").child("Monday").setValue("$2 wells/$3 pints");
        // Bravo gets two wait times and a cover price, Charlie a cover price and Alpha nothing;
        // push keys follow write order, not the report's time.
        report("Bravo", "Wait Time", "5 minutes", T1);
        report("Bravo", "Cover Price", "10 dollar cover", T2);
        report("Bravo", "Wait Time", "30+ minutes", T3);
        report("Charlie", "Cover Price", "5 dollar cover", T4);
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            // The lifecycle steps back down from the resumed state that setup leaves, so each
            // screen's teardown code runs.
            controller.pause().stop().destroy();
        }
        // A test may call this itself before the @After call; clearing makes the second call do
        // nothing.
        controllers.clear();
    }

    /**
     * For example, report("Bravo", "Wait Time", "5 minutes", T1) pushes {"Wait Time": "5 minutes",
     * "Time": "1797541500000"} under Bars/Bravo; listeners hear of it only after the next idle.
     */
    static void report(String bar, String kind, String value, long time) {
        Map<String, String> report = new HashMap<>();
        report.put(kind, value);
        report.put("Time", Long.toString(time));
        FirebaseDatabase.getInstance().getReference().child("Bars").child(bar).push().setValue(report);
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume; the idle that follows delivers
        // the database reads queued during create.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    static View row(MainActivity main, int position) {
        // Only rows the RecyclerView has laid out have a view holder; for any other position this
        // throws a NullPointerException.
        return main.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    // Taps the bar's row on the list and opens the screen that the tap starts
    ChatActivity openBar(MainActivity main, int position) {
        row(main, position).performClick();
        // Robolectric records the started intent without launching it, so the bar screen is built
        // here from that intent and its extras, such as BAR_NAME.
        return start(ChatActivity.class, shadowOf(main).getNextStartedActivity());
    }

    static void idle() {
        // Runs every task queued on the main looper, including the snapshots that the database
        // hands out through a main-thread Handler.
        shadowOf(getMainLooper()).idle();
    }

    static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Works only for dialogs that have a message view, such as those built with setMessage.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // The texts of the visible text views under a view, in layout order
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth first, so a group's texts come out in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
