/*
 * Supplies GalleryTabLayout's tabs to a RecyclerView, inflating rv_gallery_tab_item for each one
 * and putting the title into tv_tab_title. setTabs replaces the adapter's own copy of the list and
 * refreshes all items. Clicks go to a single OnTabClickListener, which GalleryTabLayout uses to
 * scroll to the tapped tab.
 */
package com.nornedex.infomation.activity.views.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornedex.infomation.R;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends RecyclerView.Adapter {

    List<GalleryTabLayout.Tab> tabs = new ArrayList<>();

    OnTabClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createTabHolder creates every holder.
        bindTab((TabViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabHolder(parent, viewType);
    }


    public void setTabs(List<GalleryTabLayout.Tab> tabs) {
        this.tabs.clear();
        this.tabs.addAll(tabs);

        notifyDataSetChanged();
    }

    public TabViewHolder createTabHolder(ViewGroup parent, int viewType) {

        return new TabViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_gallery_tab_item, parent, false));

    }

    public void bindTab(final TabViewHolder holder, int position) {
        GalleryTabLayout.Tab tab = tabs.get(position);

        // Keeping the position on the holder lets the click listener read it when the click
        // happens, so a recycled holder reports the position it was last bound to.
        holder.position = position;
        holder.titleView.setText(tab.getTitle());

        // Each bind sets a new listener, replacing the previous one on that item view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTabClick(v, holder.position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }


    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public interface OnTabClickListener {
        public void onTabClick(View v, int position);
    }

    protected static class TabViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        int position;

        public TabViewHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(R.id.tv_tab_title);
        }
    }
}
