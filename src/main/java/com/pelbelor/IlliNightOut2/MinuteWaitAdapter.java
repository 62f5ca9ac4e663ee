/*
 * Shows a list of WaitTime reports, one line of text per report. A report equal to "No Wait Times
 * Reported" is shown as it is. Any other report shows its wait time, then " at ", then its time
 * formatted by Utils.epochToHuman.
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

public class MinuteWaitAdapter extends RecyclerView.Adapter<MinuteWaitAdapter.ViewHolder>{


    Context context;
    ArrayList<WaitTime> minuteWaitList;

    public MinuteWaitAdapter(Context context, ArrayList<WaitTime> minuteWaitList) {
        this.context = context;
        this.minuteWaitList = minuteWaitList;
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
        // Compared by exact text, so the placeholder entry must match this string exactly to skip
        // time formatting.
        if (minuteWaitList.get(position).getWaitTime().equals("No Wait Times Reported")) {
            holder.data.setText(minuteWaitList.get(position).getWaitTime());
        }
        else {
            holder.data.setText(minuteWaitList.get(position).getWaitTime() + " at " + Utils.epochToHuman(minuteWaitList.get(position).getTime()));
        }
    }

    @Override
    public int getItemCount() {
        return minuteWaitList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView data;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            data = itemView.findViewById(R.id.dataTextView);
        }
    }
}
