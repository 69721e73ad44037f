/* Small working replacement for the auto image slider library (com.smarteist.autoimageslider), which no registry here serves: only what the app calls, on an androidx ViewPager. */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Shows one slide at a time; while auto-cycling it moves to the next slide every scroll time,
 * wrapping round after the last. The adapter is asked for slides only once its data has changed
 * for the first time.
 */
public class SliderView extends FrameLayout {
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int scrollTimeInMillis = 2000;
    private boolean autoCycle;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (!autoCycle) return;
            if (pager.getAdapter() != null && pager.getAdapter().getCount() > 0)
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
            handler.postDelayed(this, scrollTimeInMillis);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (pager.getAdapter() == null)
                    pager.setAdapter(adapter);
            }
        });
    }

    public void setScrollTimeInSec(int time) {
        scrollTimeInMillis = time * 1000;
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
    }

    public void startAutoCycle() {
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, scrollTimeInMillis);
    }
}
