/*
 * Keeps a list of past search queries, shows each as a tag row, and stores the list as a JSON
 * string in AppPreferences. loadHistory must run to pick up the stored list. addHistory and
 * clearHistory change the list in memory, refresh the adapter, tell the HistoryChangeListener and
 * write the new state back.
 */
package com.nornedex.infomation.activity.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornedex.infomation.R;
import com.nornedex.infomation.api.AppPreferences;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> history;
    private HistoryChangeListener listener;
    private AppPreferences historyStore;

    public SearchHistoryAdapter(Context context) {
        this.context = context;
        historyStore = AppPreferences.getInstance(context);
        history = new ArrayList<>();
    }

    /**
     * Parses the stored JSON into a list of strings with Gson. A blank stored string leaves the
     * current list untouched, and a null parse result is swapped for an empty list, so history is
     * not null after this.
     */
    public void loadHistory() {
        String json = historyStore.getSearchHistory();
        if (!TextUtils.isEmpty(json)) {
            history = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        if (history == null) {
            history = new ArrayList<>();
        }
        notifyDataSetChanged();
        if (listener != null) {
            // The listener receives the adapter's own list object, not a separate copy.
            listener.onHistoryChanged(history);
        }
    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public Object getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = LayoutInflater.from(context).inflate(R.layout.search_tag_item, null);
        TextView text = (TextView) item.findViewById(R.id.tag_text);
        text.setText(history.get(position));
        return item;
    }

    /**
     * Removing any equal query first keeps entries unique and moves a repeated query to the front.
     * The list is capped at 10: with 10 entries and a new query there are 11, and the oldest, now
     * at index 10, is dropped.
     */
    public void addHistory(String query) {
        history.remove(query);
        history.add(0, query);
        if (history.size() > 10) {
            history.remove(10);
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onHistoryChanged(history);
        }
        historyStore.setSearchHistory(new Gson().toJson(history));
    }

    public void clearHistory() {
        history.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onHistoryChanged(history);
        }
        // Writes an empty string, which loadHistory skips, so on a new adapter a later load leaves
        // the list empty.
        historyStore.setSearchHistory("");
    }

    public void setListener(HistoryChangeListener listener) {
        this.listener = listener;
    }

    public interface HistoryChangeListener {
        void onHistoryChanged(ArrayList<String> history);
    }
}
