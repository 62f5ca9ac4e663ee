/*
 * Binds each bar's BarInfo to a row showing its name, wait time and cover price, and opens a popup
 * of the bar's weekly deals from the row's deal button. The adapter holds the activity's list and
 * deal map by reference, not as copies. A field value of "N/A" means no reports, so the number and
 * its time are hidden. The popup builds one section per weekday from dealMap and blurs the screen
 * behind it until dismissed. Other taps on a row go to one static ClickListener shared by every
 * instance.
 */
package com.pelbelor.IlliNightOut2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mmin18.widget.RealtimeBlurView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {

    public interface ClickListener {
        void onItemClick(int position, View v);
    }

    private LayoutInflater layoutInflater;
    Context context;
    ArrayList<BarInfo> barInfoList;
    Map<String,Map<String,String>> dealMap = new HashMap<>();
    RealtimeBlurView blurView;

    /**
     * Only stores references, so whatever the activity puts into the list and maps is what gets
     * bound.
     */
    public MainAdapter(Context context, ArrayList<BarInfo> barInfoList, Map<String,Map<String,String>> dealMap, RealtimeBlurView blurView) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.barInfoList = barInfoList;
        this.dealMap = dealMap;
        this.blurView = blurView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.activity_main_item, viewGroup, false);
        // Each holder gets its own deal handler. It reads barInfoList and dealMap when the button
        // is tapped, not when the holder is created.
        final ViewHolder myViewHolder = new ViewHolder(view, new ViewHolder.MyClickListener() {
            @Override
            public void onDeal(int position) {
                LayoutInflater dealInflater = LayoutInflater.from(context);
                // Inflated with no parent, since the popup window is its container.
                View dealPopupView = dealInflater.inflate(R.layout.deal_view, null);
                final PopupWindow dealPopupWindow = new PopupWindow(dealPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView dealPopUpTextView = dealPopupView.findViewById(R.id.dealViewTitle);
                dealPopUpTextView.setText(barInfoList.get(position).getName());

                RecyclerView dealPopUpRecyclerview = dealPopupView.findViewById(R.id.dealRecyclerView);

                setSectionAdapter(position, dealPopUpRecyclerview, new SectionedRecyclerViewAdapter());
                dealPopUpRecyclerview.setLayoutManager(new LinearLayoutManager(context));
                dealPopUpRecyclerview.scrollToPosition(getDayIndex());

                // Blurs the screen behind the popup; the dismiss listener below hides the blur
                // however the popup closes.
                blurView.setVisibility(View.VISIBLE);

                dealPopupWindow.setFocusable(true);
                dealPopupWindow.setOutsideTouchable(true);
                dealPopupWindow.setAnimationStyle(R.style.popup_window_animation_phone);
                // A background together with outside-touchable lets a tap outside close the popup.
                dealPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Sized from the screen in pixels: a 1080 by 1920 screen gives a popup of 980 by
                // 1220.
                dealPopupWindow.setWidth(Resources.getSystem().getDisplayMetrics().widthPixels - 100);
                dealPopupWindow.setHeight(Resources.getSystem().getDisplayMetrics().heightPixels - 700);

                dealPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        blurView.setVisibility(View.INVISIBLE);
                    }
                });

                dealPopupWindow.showAtLocation(dealPopupView, Gravity.CENTER, 0, 0);
            }

            private void setSectionAdapter(int position, RecyclerView dealPopUpRecyclerview, SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter) {
                ArrayList<String> daysOfTheWeek = new ArrayList<>();
                daysOfTheWeek.add("Monday");
                daysOfTheWeek.add("Tuesday");
                daysOfTheWeek.add("Wednesday");
                daysOfTheWeek.add("Thursday");
                daysOfTheWeek.add("Friday");
                daysOfTheWeek.add("Saturday");
                daysOfTheWeek.add("Sunday");

                // One section per day: the day name followed by its deals
                for (String day : daysOfTheWeek) {
                    ArrayList<String> deals = new ArrayList<>();

                    deals.add(0,day);
                    // After loadDeals, dealMap has an entry for every name in barNames, and rows
                    // exist only for those names. A value such as "$2 wells/$3 pitchers" becomes a
                    // section with the rows Monday, $2 wells and $3 pitchers.
                    String daysDeal = dealMap.get(barInfoList.get(position).getName()).get(day);
                    List<String> dealList = Arrays.asList(daysDeal.split("/"));
                    for (String s : dealList) {
                        deals.add(s);
                    }
                    sectionedRecyclerViewAdapter.addSection(new MySection(context, deals));
                }
                dealPopUpRecyclerview.setAdapter(sectionedRecyclerViewAdapter);
            }

            // Returns 0 for Monday through 5 for Saturday; any other value, Sunday included, gives
            // 6.
            private int getDayIndex() {
                int index;
                if (Utils.getDayOfWeek().equals("Monday")) {
                    index = 0;
                }
                else if (Utils.getDayOfWeek().equals("Tuesday")) {
                    index = 1;
                }
                else if (Utils.getDayOfWeek().equals("Wednesday")) {
                    index = 2;
                }
                else if (Utils.getDayOfWeek().equals("Thursday")) {
                    index = 3;
                }
                else if (Utils.getDayOfWeek().equals("Friday")) {
                    index = 4;
                }
                else if (Utils.getDayOfWeek().equals("Saturday")) {
                    index = 5;
                }
                else {
                    index = 6;
                }
                return index;
            }

        });
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Both branches below set each view's visibility, because a recycled holder keeps whatever
        // state its previous row left.
        viewHolder.barNameTextView.setText(barInfoList.get(i).getName());

        if (barInfoList.get(i).waitTime.equals("N/A")) {
            viewHolder.minutesTextview.setVisibility(View.INVISIBLE);
            viewHolder.minutesDescription.setText("No Reports");
            viewHolder.minutesTime.setVisibility(View.INVISIBLE);
        }
        else {
            viewHolder.minutesTextview.setVisibility(View.VISIBLE);
            viewHolder.minutesTextview.setText(barInfoList.get(i).waitTime);
            viewHolder.minutesDescription.setText("Minutes");
            viewHolder.minutesTime.setVisibility(View.VISIBLE);
            // Shows the Time that loadData kept from the last wait-time report.
            viewHolder.minutesTime.setText("As of " + Utils.epochToHuman(barInfoList.get(i).getWaitTimeTime()));
        }
        if (barInfoList.get(i).coverPrice.equals("N/A")) {
            viewHolder.coverPriceTextView.setVisibility(View.INVISIBLE);
            viewHolder.coverPriceDescription.setText("No Reports");
            viewHolder.coverPriceTime.setVisibility(View.INVISIBLE);
        }
        else {
            viewHolder.coverPriceTextView.setVisibility(View.VISIBLE);
            // Cover is stored without units, so "5" is shown as "$5".
            viewHolder.coverPriceTextView.setText("$" + barInfoList.get(i).coverPrice);
            viewHolder.coverPriceDescription.setText("Cover");
            viewHolder.coverPriceTime.setVisibility(View.VISIBLE);
            viewHolder.coverPriceTime.setText("As of " + Utils.epochToHuman(barInfoList.get(i).getCoverPriceTime()));
        }
    }

    @Override
    public int getItemCount() {
        return barInfoList.size();
    }

    /**
     * Static, so one listener serves every MainAdapter instance, including the new ones loadData
     * creates on each update.
     */
    private static ClickListener clickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView barNameTextView, minutesTextview, minutesDescription, coverPriceTextView, coverPriceDescription, minutesTime, coverPriceTime;
        ImageButton dealButton;
        MyClickListener listener;

        public interface MyClickListener {
            void onDeal(int position);
        }

        public ViewHolder(@NonNull View itemView, MyClickListener myClickListener) {
            super(itemView);
            barNameTextView = itemView.findViewById(R.id.barNameTextView);
            minutesTextview = itemView.findViewById(R.id.minuteWaitTextView);
            minutesDescription = itemView.findViewById(R.id.minuteWaitDescription);
            minutesTime = itemView.findViewById(R.id.minuteWaitTimeTextView);
            coverPriceTextView = itemView.findViewById(R.id.coverPriceTextView);
            coverPriceDescription = itemView.findViewById(R.id.coverPriceDescription);
            coverPriceTime = itemView.findViewById(R.id.coverPriceTimeTextView);
            dealButton = itemView.findViewById(R.id.dealButton);

            listener = myClickListener;

            dealButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The deal button and the whole row share this handler; the view id decides which
            // listener receives the tap.
            if (view.getId() == R.id.dealButton) {
                listener.onDeal(getLayoutPosition());
            }
            else {
                clickListener.onItemClick(getAdapterPosition(), view);
            }
        }
    }
    /**
     * Writes the static field, so the listener applies to all instances, existing and future.
     */
    public void setOnItemClickListener(ClickListener clickListener) {
        MainAdapter.clickListener = clickListener;
    }
}
