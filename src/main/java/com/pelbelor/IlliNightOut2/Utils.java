package com.pelbelor.IlliNightOut2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by both screens: time formatting, today's day name, dialogs and the orange bars.
 */
public class Utils {

    // Epoch milliseconds, as the reports store them, to the local time of day, e.g. "9:05 PM"
    public static String epochToHuman(String epoch) {
        return new SimpleDateFormat("h:mm a", Locale.US).format(new Date(Long.parseLong(epoch)));
    }

    // English day name, "Monday" to "Sunday", whatever the device's language
    public static String getDayOfWeek() {
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
    }

    public static void showDialog(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void setStatusBarColor(Activity activity, ActionBar actionBar, String title) {
        int orange = ContextCompat.getColor(activity, R.color.orange);
        activity.getWindow().setStatusBarColor(orange);
        actionBar.setBackgroundDrawable(new ColorDrawable(orange));
        actionBar.setTitle(title);
    }
}
