/*
 * Shows one list of strings as a section of a sectioned RecyclerView, with each row inflated from
 * the deal item layout. A row holding a day name is drawn as a large header, and any other row as
 * a smaller bulleted line. Its background is a bordered drawable chosen by position, or solid
 * orange when the section's first entry equals the current day.
 */
package com.pelbelor.IlliNightOut2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;

class MySection extends StatelessSection {
    /**
     * Stored by reference, not copied; entry 0 is read as the section's day name.
     */
    ArrayList<String> itemList;
    Context context;

    public MySection(Context context, ArrayList<String> section) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.deal_item)
                .build());
        this.context = context;
        itemList = section;
    }

    @Override
    public int getContentItemsTotal() {
        return itemList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new MyItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyItemViewHolder myHolder = (MyItemViewHolder) holder;

        // Exact, case-sensitive match: "Monday" shows at 30 sp, while "Half-price wings" becomes
        // "• Half-price wings" at 20 sp.
        if (itemList.get(position).equals("Monday") || itemList.get(position).equals("Tuesday") ||
                itemList.get(position).equals("Wednesday") || itemList.get(position).equals("Thursday")
                || itemList.get(position).equals("Friday") || itemList.get(position).equals("Saturday")
                || itemList.get(position).equals("Sunday")) {
            myHolder.dealItem.setText(itemList.get(position));
            myHolder.dealItem.setTextSize(30);
        } else {
            myHolder.dealItem.setText("\u2022 " + itemList.get(position));
            myHolder.dealItem.setTextSize(20);
        }

        //Else case allows only one dotted border under the last value for each page
        if (position != itemList.size() - 1) {
            myHolder.item.setBackground(context.getApplicationContext().getDrawable(R.drawable.no_bottom_orange_border));
        } else {
            myHolder.item.setBackground(context.getApplicationContext().getDrawable(R.drawable.bottom_orange_border));
        }

        //Edge case where the Sunday page does not have dotted bottom border
        if (position == itemList.size() -1 && "Sunday".equals(itemList.get(0))) {
            // Runs after the border choice, so it overrides the last row's bottom border when
            // entry 0 is "Sunday".
            myHolder.item.setBackground(context.getApplicationContext().getDrawable(R.drawable.no_bottom_orange_border));
        }

        //Highlight the section of the current day
        if(itemList.get(0).equals(Utils.getDayOfWeek())) {
            // This replaces whatever border drawable was set above, so the current day's rows lose
            // their borders.
            myHolder.item.setBackgroundColor(context.getResources().getColor(R.color.orange));
        }
    }
}
