/*
 * Backs a ListView of search-history strings, each row showing the text and a delete icon. Taps
 * are handed to the HistoryAdapterListener as selectedStr or deleteHistory. The list changes only
 * when the caller calls deleteStr with the position.
 */
package com.mivolor.karaoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolor.karaoke.Myapp;
import com.mivolor.karaoke.R;
import com.mivolor.karaoke.Util;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
    public interface HistoryAdapterListener {
        void selectedStr(String str);

        void deleteHistory(int pos, String str);
    }

    private HistoryAdapterListener mListener;

    public void setOnHistoryAdapterListener(HistoryAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Removes by index and refreshes; positions after pos shift down by one.
     */
    public void deleteStr(int pos) {
        histories.remove(pos);
        notifyDataSetChanged();
    }

    private final Context context;
    private final Myapp myapp;
    private final Util util;
    private ArrayList<String> histories;

    public HistoryAdapter(Context c, ArrayList<String> mdata) {
        context = c;
        histories = mdata;
        myapp = (Myapp) context.getApplicationContext();
        util = new Util(context);
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created on each call, but for a recycled view it is replaced by the tagged
        // one; only freshly inflated views store a new holder.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.history_lv_item, null);
            holder.history = convertView.findViewById(R.id.historyTv);
            holder.delete = convertView.findViewById(R.id.deleteHistory);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String str = histories.get(position);
        holder.history.setText(str);
        // Listeners are reset on every bind and capture this call's position. The size check keeps
        // a tap on a stale row from reading past the end, and an exception from an unset listener
        // is caught and printed.
        holder.history.setOnClickListener(view -> {
            try {
                if (position < histories.size()) {
                    mListener.selectedStr(histories.get(position));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        holder.delete.setOnClickListener(view -> {
            try {
                if (position < histories.size()) {
                    mListener.deleteHistory(position, histories.get(position));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView history;
        ImageView delete;
    }
}
