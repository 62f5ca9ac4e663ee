/*
 * Shows a list of bars with the latest crowd-reported wait time and cover price, read from
 * Firebase Realtime Database. onCreate sets up the views and calls checkIfUpdate. That method
 * either blocks with an update prompt or starts a chain of single reads: loadBarNames,
 * loadLocations, loadDeals, then loadData. Each step starts the next from its callback, so
 * barNames, locationMap and dealMap are filled in that order and later steps can rely on earlier
 * ones. loadData keeps a live listener that rebuilds barInfoList, sorts it into barNames order and
 * sets a fresh adapter.
 */
package com.pelbelor.IlliNightOut2;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.mmin18.widget.RealtimeBlurView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Names of the database child nodes read by the loading steps, one node per step.
     */
    String updateString = "Update";
    String nameRefString = "Bar Names";
    String locationRefString = "Bar Locations";
    String dealRefString = "Daily Deals";
    String mainRefString = "Bars";
    /**
     * Rows shown in the list; each loadData event rebuilds it in place, and every adapter holds
     * this same list by reference.
     */
    ArrayList<BarInfo> barInfoList = new ArrayList<>();
    MainAdapter mainAdapter;

    /**
     * Maps each bar name to whether the current loadData event found reports for it. Its keys come
     * only from barNames, so it also decides which database bars get a row.
     */
    Map<String,Boolean> barsPresent = new HashMap<>();
    /**
     * Bar names in display order, split from one "/"-separated string; sortArrayList follows this
     * order.
     */
    String[] barNames;
    /**
     * Maps each bar name (the child key under the locations node) to its coordinates; the whole
     * map is passed to ChatActivity on a row tap.
     */
    Map<String,Location> locationMap = new HashMap<>();
    /**
     * Maps each bar name to a day-name-to-deals map; after loadDeals, every name in barNames has
     * an entry.
     */
    Map<String,Map<String,String>> dealMap = new HashMap<>();
    /**
     * All seven days set to "No Deals". One instance is shared by every bar without a deal node,
     * so it must not be changed for a single bar.
     */
    Map<String,String> noDealMap = new HashMap<>();

    AdView adView;
    RealtimeBlurView blurView;

    /**
     * Kept in fields so onDestroy can detach the live listener added by loadData.
     */
    DatabaseReference mainRef;
    ValueEventListener listener;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the question menu and retitles its only looked-up item as About.
        getMenuInflater().inflate(R.menu.question_menu, menu);
        MenuItem item = menu.findItem(R.id.question_button);
        item.setTitle("About");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.question_button) {
            Utils.showDialog("See what people have said about each bar! Tap on a bar to vote on wait time and cover price.  One vote each per hour. \n The data resets every morning at 6 AM", MainActivity.this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and restart the
        // loading chain.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        // findWidgets must run first, because loadAds uses adView and the adapter is given
        // blurView.
        findWidgets();
        loadAds();

        Utils.setStatusBarColor(this,getSupportActionBar(),"IlliNight Out");

        // Must be filled before loadDeals hands noDealMap to bars that have no deal node.
        loadNoDealMap();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list is still empty here; loadData fills it later.
        mainAdapter = new MainAdapter(MainActivity.this,barInfoList,dealMap,blurView);
        recyclerView.setAdapter(mainAdapter);

        RecyclerView.ItemDecoration itemDecoration = new
                DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        // Stays visible until loadData's first result, or until any step's error callback hides
        // it.
        progressBar.setVisibility(View.VISIBLE);

        // Only starts the asynchronous chain; the lines after this one run before any data
        // arrives.
        checkIfUpdate();

        mainAdapter.setOnItemClickListener(new MainAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Intent intent = new Intent(MainActivity.this,ChatActivity.class);
                // The position indexes barInfoList, the sorted list the rows were bound from.
                intent.putExtra("BAR_NAME",barInfoList.get(position).name);
                intent.putExtra("LOCATION_MAP", (Serializable) locationMap);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener only exists once loadData() has run
        if (mainRef != null && listener != null) {
            mainRef.removeEventListener(listener);
        }
    }

    /**
     * Reads the Update node once and compares its Android value with the installed version.
     * Example: installed 2.1 and stored 2.2 give a prompt, and the chain stops there. A stored 2.1
     * or lower goes on to loadBarNames. If the node has no children, nothing further runs and the
     * progress bar stays visible.
     */
    protected void checkIfUpdate() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(updateString);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount() > 0) {
                    Map<String, Object> mainMap = (Map<String, Object>) dataSnapshot.getValue();
                    // Firebase returns whole numbers as Long and others as Double, so the value is
                    // read through Number; a stored 3 becomes 3.0.
                    Double updateVersionNumberDouble = ((Number) mainMap.get("Android")).doubleValue();
                    if (getVersionNumber() < updateVersionNumberDouble) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage("A new version is available!");
                        // Not cancelable: the only way out is the Update button, and loadBarNames
                        // is never called in this branch.
                        builder.setCancelable(false);
                        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String appPackageName = getPackageName();
                                // Tries the store app's market scheme first; if no activity
                                // handles it, opens the store's web page for the same package.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        });
                        builder.create().show();
                    }
                    else {
                        loadBarNames();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Each step's error handler hides the spinner and shows the same toast, and the
                // chain does not go on.
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(MainActivity.this, "Error Receiving Data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Parses versionName as a decimal, so "2.1" gives 2.1; versionName must therefore be a plain
     * number. Returns 0.0 when the package lookup fails, so any stored version above 0 triggers
     * the prompt.
     */
    protected Double getVersionNumber() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0.0;
        }
        return Double.valueOf(packageInfo.versionName);
    }

    /**
     * Reads one "/"-separated Names string; "Bar A/Bar B" gives two names in that order. Each name
     * goes into barsPresent as false before locations load.
     */
    protected void loadBarNames() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(nameRefString);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount() > 0) {
                    Map<String,Object> barMap = (Map<String, Object>) dataSnapshot.getValue();
                    String barNamesString = (String) barMap.get("Names");
                    barNames = barNamesString.split("/");
                    for (String s : barNames) {
                        barsPresent.put(s,false);
                    }

                    loadLocations();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(MainActivity.this, "Error Receiving Data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads one child per bar, keyed by bar name, and stores that bar's coordinates in
     * locationMap.
     */
    protected void loadLocations() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(locationRefString);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount() > 0) {
                    for (DataSnapshot locationDataSnapshot: dataSnapshot.getChildren()) {
                        Map<String,Object> locationMapp = (Map<String, Object>) locationDataSnapshot.getValue();
                        Location tempLocation = new Location("");

                        // A missing coordinate becomes 0 instead of stopping the read.
                        if (locationMapp.get("Latitude") != null) {
                            tempLocation.setLatitude(((Number) locationMapp.get("Latitude")).doubleValue());
                        }
                        else {
                            tempLocation.setLatitude(0);
                        }

                        if (locationMapp.get("Longitude") != null) {
                            tempLocation.setLongitude(((Number) locationMapp.get("Longitude")).doubleValue());
                        }
                        else {
                            tempLocation.setLongitude(0);
                        }

                        locationMap.put(locationDataSnapshot.getKey(),tempLocation);
                    }
                }
                // Unlike the two earlier steps, this runs even when the node is empty, so the list
                // still loads without any locations.
                loadDeals();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(MainActivity.this, "Error Receiving Data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * For each bar node, builds a map holding all seven day names, with "No Deals" for any missing
     * day. Each day's value is a "/"-separated deal list that MainAdapter splits.
     */
    protected void loadDeals() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(dealRefString);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount() > 0) {
                    for (DataSnapshot dealSnapshot: dataSnapshot.getChildren()) {
                        Map<String,Object> dealMapp = (Map<String, Object>) dealSnapshot.getValue();

                        Map tempMap = new HashMap<>();
                        if (dealMapp.get("Monday") != null) {
                            tempMap.put("Monday",dealMapp.get("Monday"));
                        }
                        else {
                            tempMap.put("Monday","No Deals");
                        }
                        if (dealMapp.get("Tuesday") != null) {
                            tempMap.put("Tuesday",dealMapp.get("Tuesday"));
                        }
                        else {
                            tempMap.put("Tuesday","No Deals");
                        }
                        if (dealMapp.get("Wednesday") != null) {
                            tempMap.put("Wednesday",dealMapp.get("Wednesday"));
                        }
                        else {
                            tempMap.put("Wednesday","No Deals");
                        }
                        if (dealMapp.get("Thursday") != null) {
                            tempMap.put("Thursday",dealMapp.get("Thursday"));
                        }
                        else {
                            tempMap.put("Thursday","No Deals");
                        }
                        if (dealMapp.get("Friday") != null) {
                            tempMap.put("Friday",dealMapp.get("Friday"));
                        }
                        else {
                            tempMap.put("Friday","No Deals");
                        }
                        if (dealMapp.get("Saturday") != null) {
                            tempMap.put("Saturday",dealMapp.get("Saturday"));
                        }
                        else {
                            tempMap.put("Saturday","No Deals");
                        }
                        if (dealMapp.get("Sunday") != null) {
                            tempMap.put("Sunday",dealMapp.get("Sunday"));
                        }
                        else {
                            tempMap.put("Sunday","No Deals");
                        }

                        dealMap.put(dealSnapshot.getKey(),tempMap);
                    }
                }
                // barNames is set by now, because this step runs only after loadBarNames. Bars
                // without a deal node get the shared noDealMap, so MainAdapter finds a map for
                // every listed bar.
                for (String name : barNames) {
                    if (dealMap.get(name) == null) {
                        dealMap.put(name,noDealMap);
                    }
                }

                loadData();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(MainActivity.this, "Error Receiving Data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A persistent listener. It fires now and on every later change, rebuilding the whole list
     * each time. onDestroy removes it, so it is not added once the activity is destroyed.
     */
    protected void loadData() {
        if (isDestroyed()) {
            return;
        }
        mainRef = FirebaseDatabase.getInstance().getReference().child(mainRefString);
        listener = mainRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // An emptied node, as after the morning reset, leaves only placeholder rows
                    barInfoList.clear();
                    // Marks every bar absent first, so a bar whose reports vanished since the last
                    // event falls back to a placeholder row.
                    for (String name : barNames) {
                        barsPresent.put(name,false);
                    }
                    if (dataSnapshot.getChildrenCount() > 0) {
                        Map<String,Object> finalMap;
                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            // A bar missing from the name list has no place in its order, no deals
                            // and no location, so it gets no row
                            if (!barsPresent.containsKey(data.getKey())) {
                                continue;
                            }
                            barsPresent.put(data.getKey(),true);

                            ArrayList<String> minuteList = new ArrayList<>();
                            ArrayList<String> coverPriceList = new ArrayList<>();
                            String minuteListTime = "";
                            String coverPriceTime = "";
                            // Each child is one report. Any report without a wait time counts as a
                            // cover report. For each kind, the Time of its last report in snapshot
                            // order is kept.
                            for (DataSnapshot snapshot : data.getChildren()) {
                                finalMap = (Map<String,Object>) snapshot.getValue();
                                String minutes = (String) finalMap.get("Wait Time");
                                String coverPrice = (String) finalMap.get("Cover Price");

                                if (minutes != null) {
                                    minuteList.add(minutes);
                                    minuteListTime = (String) finalMap.get("Time");
                                }
                                else {
                                    coverPriceList.add(coverPrice);
                                    coverPriceTime = (String) finalMap.get("Time");
                                }
                            }

                            // Keeps only the last ten of each kind; the value shown is the last
                            // entry, so trimming does not change it.
                            removeMoreThan10(minuteList,coverPriceList);

                            String waitTime;
                            String coverPrice;

                            // With no reports, "N/A" tells MainAdapter to show "No Reports" for
                            // this field.
                            if (minuteList.size() > 0) {
                                waitTime = minuteList.get(minuteList.size() - 1);
                            }
                            else {
                                waitTime = "N/A";
                            }
                            if (coverPriceList.size() > 0) {
                                coverPrice = coverPriceList.get(coverPriceList.size() - 1);
                            }
                            else {
                                coverPrice = "N/A";
                            }

                            barInfoList.add(new BarInfo(deleteExtraWords(waitTime),deleteExtraWords(coverPrice),"",data.getKey(),minuteListTime,coverPriceTime));

                            minuteList.clear();
                            coverPriceList.clear();
                        }

                    }
                    // Bars with no reports get rows that are "N/A" throughout. HashMap iteration
                    // order is arbitrary, which is why the list is sorted afterwards.
                    for (String name : barsPresent.keySet()) {
                        if (!barsPresent.get(name)) {
                            barInfoList.add(new BarInfo("N/A","N/A","",name,"",""));
                        }
                    }
                    if (barInfoList.size() > 0) {
                        // At this point the list holds one row per distinct name in barNames,
                        // which is what sortArrayList needs.
                        sortArrayList();
                    }

                    // Each event sets a new adapter instead of notifying the old one. Row taps
                    // still work, because MainAdapter keeps the click listener in a static field
                    // that onCreate set once.
                    recyclerView.setAdapter(new MainAdapter(MainActivity.this,barInfoList,dealMap,blurView));
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // Only hides the spinner; unlike the chain's one-time reads, no toast is
                    // shown.
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
    }

    // Puts the bars into the order given by barNames
    protected void sortArrayList() {
        // For each position i, swaps in elements from the end, moving one index lower each time,
        // until barNames[i] sits at i. Example: list [C, A, B] with names [A, B, C]. At i=0,
        // swapping 0 and 2 gives [B, A, C], then swapping 0 and 1 gives [A, B, C]. Each barNames
        // entry up to the list's size must appear exactly once in the list.
        for (int i = 0; i < barInfoList.size(); i++) {
            int index = barInfoList.size() - 1;
            while (!barInfoList.get(i).name.equals(barNames[i])) {
                Collections.swap(barInfoList,i,index);
                index--;
            }
        }
    }

    /**
     * Strips units from report text. "5 dollar cover" becomes "5" and "30+ minutes" becomes "30".
     * Otherwise " minutes" is removed, so "20 minutes" becomes "20". Text without any of these,
     * such as "N/A", comes back unchanged.
     */
    protected String deleteExtraWords(String string) {
        if (string.contains("dollar")) {
            return string.replace(" dollar cover", "");
        }
        else if ("30+ minutes".equals(string)) {
            return "30";
        }
        else {
            return string.replace(" minutes","");
        }
    }

    // Keeps only the 10 most recent reports in each list
    protected void removeMoreThan10(ArrayList<String> minuteList, ArrayList<String> coverPriceList) {
        // Removes from the front, and takes the size before the loop because each removal shrinks
        // the list; 13 entries loop three times, leaving the last 10.
        if (minuteList.size() > 10) {
            int listSize = minuteList.size();
            for (int i = 0; i < listSize - 10; i++) {
                minuteList.remove(0);
            }
        }
        if (coverPriceList.size() > 10) {
            int listSize = coverPriceList.size();
            for (int i = 0; i < listSize - 10; i++) {
                coverPriceList.remove(0);
            }
        }
    }

    /**
     * Must run before loadDeals hands this map out; onCreate calls it before starting the chain.
     */
    protected void loadNoDealMap() {
        noDealMap.put("Monday","No Deals");
        noDealMap.put("Tuesday","No Deals");
        noDealMap.put("Wednesday","No Deals");
        noDealMap.put("Thursday","No Deals");
        noDealMap.put("Friday","No Deals");
        noDealMap.put("Saturday","No Deals");
        noDealMap.put("Sunday","No Deals");
    }

    protected void findWidgets() {
        progressBar = findViewById(R.id.mainProgressBar);
        recyclerView = findViewById(R.id.mainRecyclerView);
        adView = findViewById(R.id.adView);
        blurView = findViewById(R.id.blurView);
    }

    /**
     * Initializes the Mobile Ads SDK with the app's ID, then requests one ad for the banner view
     * found by findWidgets.
     */
    protected void loadAds() {
        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");

        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }
}
