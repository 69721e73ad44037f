/*
 * Feeds Promotion entries to the auto image slider, one promotion_row_item page each, and reports
 * the package name of a tapped page to a registered listener. renewItems replaces the list
 * outright, while deleteItem and addItem change that same list in place; each then calls
 * notifyDataSetChanged so the slider redraws. The constructor leaves the list null, so renewItems
 * must run before the slider asks for a count. setOnSliderAdapterListener must run before any page
 * is tapped, because the click handler calls the listener directly.
 */
package com.mivolor.karaoke.promotion;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolor.karaoke.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    private Context context;
    private ArrayList<Promotion> mSliderItems;
    private SliderAdapterListener mListener;


    public void setOnSliderAdapterListener(SliderAdapterListener listener){
        mListener = listener;
    }

    public SliderAdapter(Context context) {
        this.context = context;
    }

    public void renewItems(ArrayList<Promotion> sliderItems) {
        // The caller's list is kept, not copied, so deleteItem and addItem also change the
        // caller's list.
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(Promotion sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflated with a null parent, so the root's layout params from XML are not applied.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotion_row_item, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {

        Promotion pro = mSliderItems.get(position);
        viewHolder.logo.setImageResource(pro.resID);
        // With a bgID, the background is set and the text turns white. With -1, the text is black
        // on the layout's own background, which has none.
        if(pro.bgID != -1) {
            viewHolder.bgLL.setBackgroundResource(pro.bgID);
            viewHolder.title.setTextColor(Color.WHITE);
            viewHolder.desc.setTextColor(Color.WHITE);
        }
        else {
            // Holders are reused, so this reset matters. Without it, a page with no bgID would
            // keep the background and white text of the promotion last bound to that holder.
            viewHolder.bgLL.setBackground(null);
            viewHolder.title.setTextColor(Color.BLACK);
            viewHolder.desc.setTextColor(Color.BLACK);
        }
        viewHolder.title.setText(pro.title);
        viewHolder.desc.setText(pro.desc);

        viewHolder.itemView.setOnClickListener((view) -> {
            // The item is looked up again by the bound position when the tap happens, and
            // mListener must be set by then.
            mListener.selected(mSliderItems.get(position).packageName);
        });
    }

    @Override
    public int getCount() {
        //slider view count could be dynamic size
        return mSliderItems.size();
    }

    static class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        LinearLayout bgLL;
        ImageView logo;
        TextView title;
        TextView desc;
        View itemView;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            bgLL = itemView.findViewById(R.id.bgLL);
            logo = itemView.findViewById(R.id.logoIV);
            title = itemView.findViewById(R.id.apptitleTV);
            // A radius-5 light-grey shadow with no offset is set once per holder, since it is the
            // same for every item.
            title.setShadowLayer(5, 0, 0, Color.LTGRAY);
            desc = itemView.findViewById(R.id.appdescTV);
            desc.setShadowLayer(5, 0, 0, Color.LTGRAY);
            this.itemView = itemView;
        }
    }

    public interface SliderAdapterListener{
        void selected(String packageName);
    }
}
