/*
 * Shows search suggestions in a RecyclerView and opens a result page when one is tapped.
 * setSuggestions swaps in the list and refreshes; until it is called the count is 0. Each row's
 * click calls back into the owning TopicSearchActivity with the tapped text.
 */
package com.nornedex.infomation.activity.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.TopicSearchActivity;

import java.util.ArrayList;

public class SearchSuggestAdapter extends RecyclerView.Adapter<SearchSuggestAdapter.SuggestViewHolder> {
    private TopicSearchActivity activity;
    private ArrayList<String> suggestions;


    public SearchSuggestAdapter(TopicSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public SuggestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public SuggestViewHolder inflateHolder(ViewGroup group, int viewType) {
        View suggestItem = LayoutInflater.from(activity).inflate(R.layout.search_suggest_item, group, false);
        return new SuggestViewHolder(suggestItem);
    }

    public void setSuggestions(ArrayList<String> suggestions) {
        this.suggestions = suggestions;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final SuggestViewHolder holder, final int position) {
        bindHolder(holder, position);
    }

    /**
     * Rows 0 and 1 get the recent-search icon and every later row gets the magnifying glass, so a
     * suggestion's place in the list decides its icon.
     */
    public void bindHolder(final SuggestViewHolder holder, final int position) {
        holder.title.setText(suggestions.get(position));
        if (position <= 1) {
            holder.icon.setImageResource(R.drawable.icon_search_result_recent);
        } else {
            holder.icon.setImageResource(R.drawable.icon_search_result_magnifying_glass);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read from the suggestions list at click time, using the position
                // captured at bind, and passed with true and a fixed label string.
                activity.openSearchResult(suggestions.get(position), true, "联想词");
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions == null ? 0 : suggestions.size();
    }

    public class SuggestViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView icon;

        /**
         * The title and icon views are looked up once per holder and reused on every bind.
         */
        SuggestViewHolder(View item) {
            super(item);
            title = (TextView) item.findViewById(R.id.title);
            icon = (ImageView) item.findViewById(R.id.title_icon);
        }
    }
}
