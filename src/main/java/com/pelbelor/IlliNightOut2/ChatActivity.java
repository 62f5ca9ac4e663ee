/*
 * Shows and collects wait-time and cover-price reports for one bar, named by the BAR_NAME intent
 * extra. A single value listener on Bars/<bar name> in the Firebase database refills two shared
 * lists on every change, splitting children by whether they carry a "Wait Time" key, and hands
 * those lists to two RecyclerViews. Posting passes a location permission check, an
 * enabled-provider check and a 100 m distance check against the bar's entry in the LOCATION_MAP
 * extra. It then pushes a new child and stamps SharedPreferences with the post time. A 500 ms
 * timer reads those stamps back to disable each post button for 60 minutes after its last post,
 * and onDestroy stops the listener, location updates and timer that onCreate started.
 */
package com.pelbelor.IlliNightOut2;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends AppCompatActivity {

    RecyclerView minutesRecyclerView;
    RecyclerView coverPriceRecyclerView;
    Button postTimeButton, postCoverButton;
    MinuteWaitAdapter minuteWaitAdapter;
    CoverPriceAdapter coverPriceAdapter;
    DatabaseReference ref;
    String barName;
    ValueEventListener listener;
    Location currentLocation;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Maps a bar name to its position; onCreate replaces it with the LOCATION_MAP extra, and
     * userIsInBarRange measures against the entry for barName.
     */
    Map<String,Location> locationMap = new HashMap<>();
    /**
     * Shared with the adapters: loadData clears and refills these same list objects rather than
     * replacing them, and checkForNoData may add a placeholder to either.
     */
    ArrayList<WaitTime> waitTimesList = new ArrayList<>();
    ArrayList<CoverPrice> coverPriceList = new ArrayList<>();
    Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_chat);
        // Runs before the extras are read; if it has to request permission it returns early, and
        // GPS updates start later in onRequestPermissionsResult or onResume.
        setUpLocation();
        barName = getIntent().getStringExtra("BAR_NAME");
        // Expects a serialized Map from bar name to Location under LOCATION_MAP; the cast is
        // unchecked.
        locationMap = (Map<String, Location>) getIntent().getExtras().getSerializable("LOCATION_MAP");
        Utils.setStatusBarColor(this,getSupportActionBar(),barName);

        // findWidgets must run first, since setAdapters and the click listeners below use the
        // views it assigns.
        findWidgets();
        setAdapters();

        postTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postTimeButtonClicked();
            }
        });

        postCoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postCoverButtonClicked();
            }
        });

        // Every report for this bar is a child under Bars/<barName>; both posting and loadData use
        // this reference, so it must be set before either runs.
        ref = FirebaseDatabase.getInstance().getReference().child("Bars").child(barName);

        // Starts the button refresh; loadData then registers the listener that onDestroy removes.
        startTimer();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registers only while no fix has arrived; here both fine and coarse must be granted,
        // unlike setUpLocation, which goes ahead when either is granted.
        if (currentLocation == null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener stored by loadData so its callback no longer fills lists or
        // touches this activity's views; mTimer.cancel stops further checkButtons runs.
        ref.removeEventListener(listener);
        locationManager.removeUpdates(locationListener);
        mTimer.cancel();
    }

    protected void loadData() {
        // Children are ordered by their Time strings, which are epoch milliseconds written with
        // Long.toString, so strings of equal length sort in numeric order and the last child is
        // the newest.
        listener =
                ref.orderByChild("Time").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Both lists are cleared first because each callback delivers the full set
                        // of children, not only the new one.
                        waitTimesList.clear();
                        coverPriceList.clear();
                        for(DataSnapshot ds: snapshot.getChildren()) {
                            Map chat_data = (Map) ds.getValue();
                            // Any child without a Wait Time value is treated as a cover price.
                            if (chat_data.get("Wait Time") != null) {
                                waitTimesList.add(new WaitTime((String)chat_data.get("Wait Time"),(String)chat_data.get("Time")));
                            } else {
                                coverPriceList.add(new CoverPrice((String)chat_data.get("Cover Price"),(String)chat_data.get("Time")));
                            }
                            // A fresh adapter over the same lists is set for each child; with no
                            // children the adapters from setAdapters stay in place.
                            minutesRecyclerView.setAdapter(new MinuteWaitAdapter(ChatActivity.this,waitTimesList));
                            coverPriceRecyclerView.setAdapter(new CoverPriceAdapter(ChatActivity.this, coverPriceList));
                        }
                        // After this call each list holds at least one entry, so the scroll
                        // targets below are never -1 and point at the last, newest row.
                        checkForNoData();
                        minutesRecyclerView.scrollToPosition(waitTimesList.size() - 1);
                        coverPriceRecyclerView.scrollToPosition(coverPriceList.size() - 1);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(ChatActivity.this,"Error Receiving Data",Toast.LENGTH_SHORT).show();
                    }
        });
    }

    protected void postTimeButtonClicked() {
        // Needs fine location permission and at least one enabled provider; otherwise the user is
        // offered the location settings dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkIfLocationServicesAreEnabled()) {
            // Posting is allowed only within 100 m of the bar; with no fix yet userIsInBarRange
            // returns false.
            if (userIsInBarRange()) {
                final String[] choices = {"0 minutes", "5 minutes", "10 minutes", "15 minutes", "20 minutes", "25 minutes", "30+ minutes"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Wait time for " + barName);
                builder.setItems(choices, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> chat_data = new HashMap<>();
                        // The chosen label itself is stored as the Wait Time value, and the list
                        // shows it as stored.
                        chat_data.put("Wait Time", choices[which]);
                        chat_data.put("Time", Long.toString(System.currentTimeMillis()));
                        // push() adds a child under a newly generated key, so reports never
                        // overwrite one another.
                        ref.push().setValue(chat_data);

                        // Stamps this bar's last wait-time post; checkButtons reads this key to
                        // run the 60-minute cooldown.
                        getSharedPreferences("Bars Saved Time", MODE_PRIVATE).edit().putString(barName, Long.toString(System.currentTimeMillis())).commit();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else {
                Utils.showDialog("You can only post a wait time when at " + barName, this);
            }
        } else {
            showLocationDialog();
        }
    }

    protected void postCoverButtonClicked() {
        // Same checks and write as postTimeButtonClicked, but under the Cover Price key and its
        // own preferences file, so the two cooldowns run independently.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkIfLocationServicesAreEnabled()) {
            if (userIsInBarRange()) {
                final String[] choices = {"0 dollar cover", "5 dollar cover", "10 dollar cover", "20 dollar cover"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Cover price for " + barName);
                builder.setItems(choices, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> chat_data = new HashMap<>();
                        chat_data.put("Cover Price", choices[which]);
                        chat_data.put("Time", Long.toString(System.currentTimeMillis()));
                        ref.push().setValue(chat_data);

                        getSharedPreferences("Bars Saved Cover Prices", MODE_PRIVATE).edit().putString(barName, Long.toString(System.currentTimeMillis())).commit();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else {
                Utils.showDialog("You can only post a cover price when at " + barName, this);
            }
        } else {
            showLocationDialog();
        }
    }

    /**
     * Placeholder rows carry an empty time; CoverPriceAdapter recognises its placeholder by this
     * exact text and skips time formatting for it.
     */
    protected void checkForNoData() {
        if (waitTimesList.size() == 0) {
            waitTimesList.add(new WaitTime("No Wait Times Reported",""));
        }
        if (coverPriceList.size() == 0) {
            coverPriceList.add(new CoverPrice("No Cover Prices Reported",""));
        }
    }

    /**
     * onDestroy cancels the Timer, which ends its thread.
     */
    public void startTimer() {
        final int DELAY = 0;
        final int PERIOD = 500;
        mTimer = new Timer("Timer");
        // The TimerTask runs on the Timer's own thread, so checkButtons is posted to the UI
        // thread, where the button views may be changed.
        TimerTask mTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkButtons();
                    }
                });
            }
        };
        // Runs immediately and then every 500 ms, so the minute countdown refreshes well within
        // each minute.
        mTimer.scheduleAtFixedRate(mTask, DELAY, PERIOD);
    }

    protected void checkButtons() {
        // "Not Saved" is the default when this bar has no stored post time, which leaves the
        // button enabled.
        String savedTimeString = getSharedPreferences("Bars Saved Time",MODE_PRIVATE).getString(barName,"Not Saved");
        if (savedTimeString.equals("Not Saved")) {
            postTimeButton.setEnabled(true);
            postTimeButton.setBackgroundResource(R.drawable.orange_round_button);
            postTimeButton.setText("Post Wait Time");
        } else {
            long savedTime = Long.parseLong(savedTimeString);
            // Whole minutes since the last post, truncated: 59 min 30 s is 3,570,000 ms, which
            // gives 3570 s and then 59, so the button stays disabled and shows "1 minutes"; from
            // 60 minutes on it is enabled again.
            long difference = (System.currentTimeMillis() - savedTime) / 1000 / 60;
            long NUMBER_OF_MINUTES_BETWEEN_REPORTS = 60;
            if (difference < NUMBER_OF_MINUTES_BETWEEN_REPORTS) {
                postTimeButton.setEnabled(false);
                postTimeButton.setBackgroundResource(R.drawable.grey_round_button);
                String timeLeft = Long.toString(NUMBER_OF_MINUTES_BETWEEN_REPORTS - difference) + " minutes";
                Spannable spannable = new SpannableString("Post Wait Time in \n" + timeLeft);
                // Index 18 is the \n after "Post Wait Time in ", so the 0.8 size span covers the
                // line break and the countdown up to the end of the text; the offset must change
                // whenever the prefix changes.
                spannable.setSpan(new RelativeSizeSpan(.8f), 18, 18 + timeLeft.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                postTimeButton.setText(spannable);
            } else {
                postTimeButton.setEnabled(true);
                postTimeButton.setBackgroundResource(R.drawable.orange_round_button);
                postTimeButton.setText("Post Wait Time");
            }
        }

        String savedPriceString = getSharedPreferences("Bars Saved Cover Prices",MODE_PRIVATE).getString(barName,"Not Saved");
        if (savedPriceString.equals("Not Saved")) {
            postCoverButton.setEnabled(true);
            postCoverButton.setBackgroundResource(R.drawable.orange_round_button);
            postCoverButton.setText("Post Cover Price");
        } else {
            long savedPrice = Long.parseLong(savedPriceString);
            long difference = (System.currentTimeMillis() - savedPrice) / 1000 / 60;
            long NUMBER_OF_MINUTES_BETWEEN_REPORTS = 60;
            if (difference < NUMBER_OF_MINUTES_BETWEEN_REPORTS) {
                postCoverButton.setEnabled(false);
                postCoverButton.setBackgroundResource(R.drawable.grey_round_button);
                String timeLeft = Long.toString(NUMBER_OF_MINUTES_BETWEEN_REPORTS - difference) + " minutes";
                Spannable spannable = new SpannableString("Post Cover Price in \n" + timeLeft);
                // Index 20 is the \n after "Post Cover Price in ", matching the offset logic used
                // for the wait-time button.
                spannable.setSpan(new RelativeSizeSpan(.8f), 20, 20 + timeLeft.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                postCoverButton.setText(spannable);
            } else {
                postCoverButton.setEnabled(true);
                postCoverButton.setBackgroundResource(R.drawable.orange_round_button);
                postCoverButton.setText("Post Cover Price");
            }
        }
    }

    /**
     * Layout managers and dividers are set once here; loadData later swaps only the adapters, so
     * dividers are never added twice.
     */
    protected void setAdapters() {
        minutesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        minuteWaitAdapter = new MinuteWaitAdapter(this,waitTimesList);
        minutesRecyclerView.setAdapter(minuteWaitAdapter);
        minutesRecyclerView.addItemDecoration(new DividerItemDecoration(minutesRecyclerView.getContext(), DividerItemDecoration.VERTICAL));

        coverPriceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        coverPriceAdapter = new CoverPriceAdapter(this,coverPriceList);
        coverPriceRecyclerView.setAdapter(coverPriceAdapter);
        coverPriceRecyclerView.addItemDecoration(new DividerItemDecoration(coverPriceRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
    }

    protected void findWidgets() {
        postTimeButton = findViewById(R.id.postTimeButton);
        postCoverButton = findViewById(R.id.postCoverButton);
        minutesRecyclerView = findViewById(R.id.minuteWaitRecyclerView);
        coverPriceRecyclerView = findViewById(R.id.coverPriceRecyclerView);
    }

    protected void setUpLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Only records the latest fix, which userIsInBarRange reads.
                currentLocation = location;
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        // Permission is requested only when both fine and coarse are denied; returning here leaves
        // updates unregistered until onRequestPermissionsResult or onResume registers them.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        } else {
            // The passive provider's last fix, possibly null, gives a starting location before any
            // GPS update arrives.
            currentLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            // A minimum time and distance of zero ask for every GPS update.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
    }

    protected Boolean userIsInBarRange() {
        // No location fix yet, so the user cannot be confirmed at the bar
        if (currentLocation == null) {
            return false;
        }
        // distanceTo returns meters, so the user counts as at the bar within 100 m of its stored
        // Location.
        if (currentLocation.distanceTo(locationMap.get(barName)) < 100f) {
            return true;
        } else return false;
    }

    protected Boolean checkIfLocationServicesAreEnabled() {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // A provider check that throws leaves that provider counted as disabled.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        // The callers show the location dialog on a false return
        if (!gps_enabled && !network_enabled) {
            return false;
        } else {
            return true;
        }
    }

    protected void showLocationDialog() {
        new AlertDialog.Builder(this)
                .setMessage("You must enable location services to post data")
                .setPositiveButton("Open Location Services", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        // Opens the system location settings screen; Close passes a null listener,
                        // which only dismisses the dialog.
                        Intent onGPS = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(onGPS);
                    }
                })
                .setNegativeButton("Close", null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        // Only the first result is checked and the request code is ignored; setUpLocation asks for
        // fine location alone, so that is the single result expected, and it is checked again
        // before requestLocationUpdates.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }
        }
    }
}
