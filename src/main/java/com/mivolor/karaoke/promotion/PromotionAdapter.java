/*
 * Shows Promotion entries as RecyclerView rows, one promotion_row_item each, filling the icon,
 * title and description by position. The adapter keeps the list passed to its constructor rather
 * than copying it, so the caller's later edits appear only after the caller notifies the adapter.
 * Rows here have no click handling and no background choice.
 */
package com.mivolor.karaoke.promotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolor.karaoke.R;

import java.util.ArrayList;

public class PromotionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<Promotion> items;
    private final Context context;
    private final LayoutInflater inflater;

    public PromotionAdapter(Context context, ArrayList<Promotion> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Inflated against the parent without attaching, so the row keeps its XML layout params
        // and RecyclerView adds it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotion_row_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Promotion item = items.get(position);
        ItemViewHolder ivh = (ItemViewHolder) holder;
        ivh.logo.setImageResource(item.resID);
        ivh.title.setText(item.title);
        ivh.desc.setText(item.desc);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView desc;
        ImageView logo;

        public ItemViewHolder(View v) {
            super(v);
            logo = v.findViewById(R.id.logoIV);
            title = v.findViewById(R.id.apptitleTV);
            desc = v.findViewById(R.id.appdescTV);
        }
    }
}
