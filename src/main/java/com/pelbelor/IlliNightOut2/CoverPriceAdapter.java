/*
 * Renders CoverPrice entries as RecyclerView rows, each inflated from one item layout with a
 * single TextView. The adapter keeps the list it was given, not a copy, so getItemCount and
 * onBindViewHolder read whatever that list holds when they are called. Each row shows the price
 * followed by a formatted time, except the placeholder entry, which is shown alone.
 */
package com.pelbelor.IlliNightOut2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class CoverPriceAdapter extends RecyclerView.Adapter<CoverPriceAdapter.ViewHolder> {

    ArrayList<CoverPrice> coverPriceList;
    Context context;

    public CoverPriceAdapter(Context context, ArrayList<CoverPrice> coverPriceList) {
        this.context = context;
        this.coverPriceList = coverPriceList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_chat_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Exact match on the placeholder text from checkForNoData; that entry has an empty time,
        // so Utils.epochToHuman is not called for it, and changing either string alone breaks the
        // match.
        if (coverPriceList.get(position).getCoverPrice().equals("No Cover Prices Reported")) {
            holder.data.setText(coverPriceList.get(position).getCoverPrice());
        } else {
            holder.data.setText(coverPriceList.get(position).getCoverPrice() + " at " + Utils.epochToHuman(coverPriceList.get(position).getTime()));
        }
    }

    @Override
    public int getItemCount() {
        return coverPriceList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView data;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            data = itemView.findViewById(R.id.dataTextView);
        }
    }
}
