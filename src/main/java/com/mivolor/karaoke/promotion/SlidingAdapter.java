/*
 * Pages Promotion entries in a ViewPager. Each page inflates promotion_row_item, fills only its
 * title and description, adds itself to the container and is returned as the page key.
 * isViewFromObject matches a view to that key by equality, and destroyItem removes the same view.
 * No page state is saved or restored.
 */
package com.mivolor.karaoke.promotion;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mivolor.karaoke.R;

import java.util.ArrayList;

public class SlidingAdapter extends PagerAdapter {

    private ArrayList<Promotion> items;
    private LayoutInflater inflater;

    public SlidingAdapter(Context ctx, ArrayList<Promotion> items) {
        this.items = items;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        Promotion item = items.get(position);
        // attachToRoot is false, and the page is added to the container by hand below, because
        // instantiateItem itself must put the page into the container.
        View imageLayout = inflater.inflate(R.layout.promotion_row_item, view, false);
        System.out.println("item.title: " + item.title);
        ((TextView) imageLayout.findViewById(R.id.apptitleTV)).setText(item.title);
        ((TextView) imageLayout.findViewById(R.id.appdescTV)).setText(item.desc);
        view.addView(imageLayout);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a view matches when it
        // equals that key.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
