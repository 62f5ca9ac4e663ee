// Stand-in for the SectionedRecyclerViewAdapter library, whose served versions need AndroidX:
// lays the sections' items one after another.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays every section's content items back to back and binds each with its position inside its
 * section; unlike the library, this stub has no headers, footers or hidden sections.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<StatelessSection> sections = new ArrayList<>();

    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            count += section.getContentItemsTotal();
        }
        return count;
    }

    // The view type is the index of the section that holds the position
    @Override
    public int getItemViewType(int position) {
        int index = 0;
        while (position >= sections.get(index).getContentItemsTotal()) {
            position -= sections.get(index++).getContentItemsTotal();
        }
        return index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(section.parameters.itemResourceId, parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int index = getItemViewType(position);
        for (int i = 0; i < index; i++) {
            position -= sections.get(i).getContentItemsTotal();
        }
        sections.get(index).onBindItemViewHolder(holder, position);
    }
}
