/*
 * Backs a list-style view with a plain list of tag strings, each shown as a search_tag_item row.
 * setTags swaps in the caller's list and refreshes the view.
 */
package com.nornedex.infomation.activity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornedex.infomation.R;

import java.util.ArrayList;

public class SearchTagAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> tags = new ArrayList<>();

    public SearchTagAdapter(Context context) {
        this.context = context;
        tags = new ArrayList<>();
    }

    public void setTags(ArrayList<String> tags) {
        // Keeps the caller's list object itself, so changes the caller makes to it show up on the
        // next refresh.
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return getTagAt(position);
    }

    public String getTagAt(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and filled with the tag at that position.
        View item = LayoutInflater.from(context).inflate(R.layout.search_tag_item, null);
        TextView text = (TextView) item.findViewById(R.id.tag_text);
        text.setText(tags.get(position));
        return item;
    }
}
