/*
 * Tests the bar screen: its wait-time and cover-price lists ordered by report time with
 * placeholder rows, posting either kind only within range of the bar, the one-hour limit per kind
 * shown on the post buttons, the location permission request and settings prompt, and the 100 m
 * range check. Positions are fed in through the LocationManager shadow and dialogs are driven
 * through ShadowDialog. Bravo, at list position 1, is the bar under test, starting from the base
 * class's reports.
 */
package com.pelbelor.IlliNightOut2;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends AppTest {

    // Bravo stands at latitude 40.01, Charlie about 1.1 km north of it
    private static final double AT_BRAVO = 40.0101, AT_CHARLIE = 40.02;

    /**
     * Set by openBravoWithLocation and read by bravoRow, so bravoRow works only after that call.
     */
    private MainActivity main;

    private ChatActivity openBravoWithLocation() {
        // Granting both location permissions before the screen starts means that, unlike in
        // asksForLocationAndOpensLocationSettings, no permission answer is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = start(MainActivity.class, null);
        // Position 1 is Bravo, since the list shows Alpha, Bravo, Charlie.
        return openBar(main, 1);
    }

    private List<String> bravoRow() {
        // Laid out as in listsBarsInNameOrderWithNewestReportsLive, so index 1 holds the wait
        // number, e.g. "30", and index 4 the cover price, e.g. "$10".
        return texts(row(main, 1));
    }

    private static void moveTo(ChatActivity chat, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-88.0);
        // Longitude -88 matches every bar, so only the latitude sets the distance.
        shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    // Taps the post button and picks a choice from the list that it shows
    private static int post(android.widget.Button button, int choice) {
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Counted before the click, so callers can check how many choices each kind offers.
        int choices = dialog.getListView().getAdapter().getCount();
        // The choice serves as both position and id; no view is passed.
        dialog.getListView().performItemClick(null, choice, choice);
        idle();
        return choices;
    }

    // Lets the screen's timer refresh the post buttons
    private static void waitForTimer() throws InterruptedException {
        // The timer runs on its own thread in real time, so only a real sleep lets it tick; the
        // idle then runs any work it handed to the main thread.
        Thread.sleep(700);
        idle();
    }

    @Test
    public void barScreenListsReportsWithTimesOrPlaceholders() {
        // Pushed last, reported first: the screen orders by time
        report("Bravo", "Wait Time", "0 minutes", T1 - 60 * 1000);
        MainActivity main = start(MainActivity.class, null);
        ChatActivity bravo = openBar(main, 1);
        assertEquals("Bravo", bravo.getIntent().getStringExtra("BAR_NAME"));
        assertEquals("Bravo", bravo.getSupportActionBar().getTitle());
        // Each row reads value, "at", then the time of day, oldest first.
        assertEquals(Arrays.asList("0 minutes at 9:04 PM", "5 minutes at 9:05 PM", "30+ minutes at 10:10 PM"), texts(bravo.minutesRecyclerView));
        assertEquals(Arrays.asList("10 dollar cover at 9:40 PM"), texts(bravo.coverPriceRecyclerView));

        ChatActivity alpha = openBar(main, 0);
        // With no reports, each list shows one placeholder row, which has no time.
        assertEquals(Arrays.asList("No Wait Times Reported"), texts(alpha.minutesRecyclerView));
        assertEquals(Arrays.asList("No Cover Prices Reported"), texts(alpha.coverPriceRecyclerView));
    }

    @Test
    public void postsWaitTimeOnlyAtTheBar() {
        ChatActivity chat = openBravoWithLocation();
        // Latitude 40.02 is about 1.1 km from Bravo, so posting is refused with a message naming
        // the bar.
        moveTo(chat, AT_CHARLIE);
        chat.postTimeButton.performClick();
        assertEquals("You can only post a wait time when at Bravo", latestDialogMessage());

        moveTo(chat, AT_BRAVO);
        // Wait times offer 7 choices and choice 2 is "10 minutes"; the list grows from Bravo's two
        // wait times to three, and the live main list shows the new value on Bravo's row.
        assertEquals(7, post(chat.postTimeButton, 2));
        List<String> waits = texts(chat.minutesRecyclerView);
        assertEquals(3, waits.size());
        assertTrue(waits.get(2).startsWith("10 minutes at "));
        assertEquals("10", bravoRow().get(1));
    }

    @Test
    public void postsCoverPriceOnlyAtTheBar() {
        ChatActivity chat = openBravoWithLocation();
        moveTo(chat, AT_CHARLIE);
        chat.postCoverButton.performClick();
        assertEquals("You can only post a cover price when at Bravo", latestDialogMessage());

        moveTo(chat, AT_BRAVO);
        // Cover prices offer 4 choices and choice 1 is "5 dollar cover"; Bravo's row then shows
        // "$5" in place of "$10".
        assertEquals(4, post(chat.postCoverButton, 1));
        List<String> covers = texts(chat.coverPriceRecyclerView);
        assertEquals(2, covers.size());
        assertTrue(covers.get(1).startsWith("5 dollar cover at "));
        assertEquals("$5", bravoRow().get(4));
    }

    @Test
    public void postButtonWaitsAnHourPerKind() throws InterruptedException {
        ChatActivity chat = openBravoWithLocation();
        moveTo(chat, AT_BRAVO);
        // With no post yet, the timer leaves the wait-time button enabled.
        waitForTimer();
        assertTrue(chat.postTimeButton.isEnabled());

        post(chat.postTimeButton, 0);
        waitForTimer();
        // After a wait-time post, that button is disabled, grey and counting down from 60 minutes,
        // while the cover-price button stays enabled: each kind has its own limit.
        assertFalse(chat.postTimeButton.isEnabled());
        assertEquals("Post Wait Time in \n60 minutes", chat.postTimeButton.getText().toString());
        assertEquals(R.drawable.grey_round_button, shadowOf(chat.postTimeButton.getBackground()).getCreatedFromResId());
        assertTrue(chat.postCoverButton.isEnabled());

        long anHourAgo = System.currentTimeMillis() - 61 * 60 * 1000;
        // Backdates Bravo's saved post time by 61 minutes; commit writes at once, so the timer's
        // next tick re-enables the button and restores its label.
        chat.getSharedPreferences("Bars Saved Time", Context.MODE_PRIVATE).edit().putString("Bravo", Long.toString(anHourAgo)).commit();
        waitForTimer();
        assertTrue(chat.postTimeButton.isEnabled());
        assertEquals("Post Wait Time", chat.postTimeButton.getText().toString());

        // The screen's timer stops with the screen
        List<Thread> timers = new ArrayList<>();
        // Found before closing, so the test can then wait for each to end.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Timer")) {
                timers.add(thread);
            }
        }
        closeActivities();
        for (Thread timer : timers) {
            // A timer still alive after a second has outlived its screen.
            timer.join(1000);
            assertFalse(timer.isAlive());
        }
    }

    @Test
    public void asksForLocationAndOpensLocationSettings() {
        // No permission was granted here, so opening the screen must request fine location.
        ChatActivity chat = openBar(start(MainActivity.class, null), 1);
        assertTrue(Arrays.asList(shadowOf(chat).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Acts as the user granting the request; the screen must then register exactly one GPS
        // listener.
        chat.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        LocationManager locationManager = (LocationManager) chat.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // With location switched off, a tap must show exactly one new dialog, whose OK button
        // opens the location settings screen.
        shadowOf(locationManager).setLocationEnabled(false);
        int shown = ShadowDialog.getShownDialogs().size();
        chat.postTimeButton.performClick();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("You must enable location services to post data", latestDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(chat).getNextStartedActivity().getAction());
    }

    @Test
    public void inBarRangeMeansWithin100Metres() {
        ChatActivity chat = openBravoWithLocation();
        // Without any position the user is never in range.
        chat.currentLocation = null;
        assertFalse(chat.userIsInBarRange());
        // 0.0008 degrees of latitude from Bravo's 40.01 is about 89 m, inside 100 m; 40.0110 is
        // about 111 m away, outside.
        moveTo(chat, 40.0108);
        assertTrue(chat.userIsInBarRange());
        moveTo(chat, 40.0110);
        assertFalse(chat.userIsInBarRange());
    }
}
