/*
 * Holds the text view and layout of one deal row, looked up once per holder so a recycled row
 * needs no further lookups.
 */
package com.pelbelor.IlliNightOut2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

class MyItemViewHolder extends RecyclerView.ViewHolder {

    TextView dealItem;
    RelativeLayout item;

    public MyItemViewHolder(View itemView) {
        super(itemView);
        dealItem = itemView.findViewById(R.id.dealItemTextView);
        item = itemView.findViewById(R.id.deal_item_layout);
    }
}
