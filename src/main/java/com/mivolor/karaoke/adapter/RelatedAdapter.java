/*
 * Shows a mixed list in a RecyclerView, where RelativeLayout entries become native ad rows and
 * every other entry is cast to YoutubeData and shown as a video row. getItemViewType picks the row
 * kind from the element's class, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder sends each row to content_View or NativeAd_View. Content rows keep their
 * adapter position as a view tag, so the click handlers read the item at click time, open the
 * player activity, or toggle the favorite through Util and then notify the listener. lastPosition
 * is kept across binds, so the entry animation plays only for positions beyond any already shown.
 */
package com.mivolor.karaoke.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.mivolor.karaoke.AdManager;
import com.mivolor.karaoke.Myapp;
import com.mivolor.karaoke.R;
import com.mivolor.karaoke.Util;
import com.mivolor.karaoke.YoutubeData;
import com.mivolor.karaoke.YouTubePlayActivity;

import java.util.ArrayList;

public class RelatedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View type codes. onCreateViewHolder treats any value other than CONTENT_VIEW as an ad row.
     */
    private static final int CONTENT_VIEW = 0;
    private static final int NATIVEAD_VIEW = 2;

    private final Context context;
    /**
     * Each element is either a YoutubeData or a RelativeLayout. The RelativeLayout only marks an
     * ad slot and its contents are never read here.
     */
    private ArrayList<Object> items;
    private final Myapp myapp;
    private final Util util;
    private RelatedAdapterListener mListener;
    /**
     * Overwritten on every content bind. The click handlers do not read it; they fetch the item
     * from items by tag instead.
     */
    private YoutubeData fInfo;
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind,
     * and setData does not reset it.
     */
    private int lastPosition = -1;

    public RelatedAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
        // The application context must be a Myapp, or this cast throws while the adapter is being
        // built.
        myapp = (Myapp)context.getApplicationContext();
        util = new Util(context);
    }

    /**
     * Called after a favorite toggle has been written through Util, so the host can refresh
     * whatever depends on favorites.
     */
    public interface RelatedAdapterListener {
        public void update_Favorite();
    }

    public void setOnRelatedAdapterListener(RelatedAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Swaps the list reference and redraws every row. lastPosition keeps its value, so rows at
     * positions already reached do not animate again.
     */
    public void setData(ArrayList<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only CONTENT_VIEW gets the video row layout; NATIVEAD_VIEW and any other value get the
        // ad template layout.
        if(viewType != CONTENT_VIEW){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_nativead_layout, parent, false);
            return new NativeAdViewHolder(itemView);
        }else {
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_row_item, parent, false);
            return new ContentViewHolder(contentView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind depends only on the element's class. Anything that is not a RelativeLayout
        // is later cast to YoutubeData in content_View.
        if(items.get(position) instanceof RelativeLayout){
            return NATIVEAD_VIEW;
        }else {
            return CONTENT_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (items.size() > 0) {
            switch (getItemViewType(position)) {
                case CONTENT_VIEW: {
                    // Any exception while binding a content row, such as a non-YoutubeData
                    // element, is printed and swallowed, leaving the row only partly bound.
                    try{ content_View(holder, position);
                    } catch (Exception e){ e.printStackTrace();}
                    break;
                }
                case NATIVEAD_VIEW: {
                    NativeAd_View(holder, position);
                    break;
                }
            }
        }
    }

    private void content_View(RecyclerView.ViewHolder holder, final int position) {
        final ContentViewHolder fHolder = ((ContentViewHolder) holder);

        fInfo = (YoutubeData) items.get(position);

        Glide.with(context).load(fInfo.url).centerCrop().into(fHolder.img);

        // The position is stored as a tag instead of being captured, and the tag is rewritten on
        // every bind. A recycled view therefore always resolves to the item it currently shows.
        fHolder.row_ll.setTag(position);
        // An empty videoId gets no click listener from this bind, and loses one left from a
        // recycled row.
        if (fInfo.videoId.length() > 0) {
            fHolder.row_ll.setOnClickListener(v -> {
                int current_position = (Integer) v.getTag();

                // Records the tapped item on the application object before launching, so code
                // outside this adapter can read the current selection.
                myapp.sel_youtube = (YoutubeData) items.get(current_position);

                if (items.get(current_position) instanceof YoutubeData) {
                    // The player gets three extras: id set to the videoId, the title, and from
                    // fixed to "Karaoke".
                    Intent intent = new Intent(context, YouTubePlayActivity.class);
                    intent.putExtra("id", ((YoutubeData) items.get(current_position)).videoId);
                    intent.putExtra("title", ((YoutubeData) items.get(current_position)).title);
                    intent.putExtra("from", "Karaoke");
                    context.startActivity(intent);
                }
            });
        } else {
            fHolder.row_ll.setOnClickListener(null);
        }

        fHolder.title.setText(fInfo.title);
        fHolder.duration.setText(fInfo.duration);
        fHolder.favorite.setImageResource(fInfo.favorite ? R.drawable.ic_favorite_black_24dp : R.drawable.ic_favorite_border_black_24dp);

        // The overflow menu is hidden on every video row this adapter binds.
        fHolder.menu_button.setVisibility(View.INVISIBLE);

        fHolder.favorite.setTag(position);
        // Flips the in-memory flag, the icon and the stored favorite together. For example, a row
        // with favorite true switches to the border icon, sets the flag to false, calls
        // remove_Favorite, and then calls update_Favorite.
        fHolder.favorite.setOnClickListener(v -> {
            int current_position = (Integer) v.getTag();
            try {
                util.Debug_print("addFavorite: " + ((YoutubeData) items.get(current_position)).videoId + " " + ((YoutubeData) items.get(current_position)).title);
                if (((YoutubeData) items.get(current_position)).favorite) {
                    fHolder.favorite.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    ((YoutubeData) items.get(current_position)).favorite = false;
                    util.remove_Favorite(((YoutubeData) items.get(current_position)));
                } else {
                    fHolder.favorite.setImageResource(R.drawable.ic_favorite_black_24dp);
                    ((YoutubeData) items.get(current_position)).favorite = true;
                    util.Add_Favorite(((YoutubeData) items.get(current_position)));
                }
                mListener.update_Favorite();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Runs after the content is set, so the row animates in with its final text and image.
        setAnimation(fHolder.container, position);
    }

    /**
     * Builds a new AdLoader and sends a new request on every bind, so an ad row scrolled back into
     * view loads another ad into the same TemplateView. The ad unit id comes from AdManager.
     */
    private void NativeAd_View(Object holder, final int position){
        final NativeAdViewHolder fHolder = (NativeAdViewHolder)holder;
        AdLoader adLoader = new AdLoader.Builder(
                context, AdManager.getInstance().getNativeAd())
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

                    // Made visible again on success, because an earlier failed load may have
                    // hidden this recycled view.
                    fHolder.adView.setVisibility(View.VISIBLE);
                    fHolder.adView.setStyles(styles);
                    fHolder.adView.setNativeAd(unifiedNativeAd);

                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // INVISIBLE rather than GONE keeps the row's height, so the list does not
                        // shift when a load fails.
                        fHolder.adView.setVisibility(View.INVISIBLE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build())
                .build();

        AdRequest adRequest = new AdRequest.Builder().build();

        adLoader.loadAd(adRequest);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Only positions greater than lastPosition animate. Binding 0, 1 and 2 animates each of
        // them; scrolling back to 1 does not, because 1 is not greater than 2.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Ad holders fail this cast and the exception is ignored, so only content rows have their
        // animation cleared when they leave the window.
        try{
            ContentViewHolder fHolder = ((ContentViewHolder) holder);
            fHolder.clearAnimation();
        }catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        CardView container;
        LinearLayout row_ll;
        ImageView img;
        TextView title;
        TextView duration;
        TextView lookup;
        ImageView menu_button;
        ImageView favorite;

        public ContentViewHolder(View view) {
            super(view);

            container = view.findViewById(R.id.container);
            row_ll = view.findViewById(R.id.row_ll);
            img = view.findViewById(R.id.img);
            duration = view.findViewById(R.id.duration);
            title = view.findViewById(R.id.title);
            // The font size is taken from Util.getFontSize with 32 as its argument and is set once
            // when the holder is created, not on each bind.
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, util.getFontSize(32));
            menu_button = view.findViewById(R.id.menu_button);
            favorite = view.findViewById(R.id.favorite_button);
        }

        void clearAnimation() {
            container.clearAnimation();
        }
    }

    class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public TemplateView adView;

        NativeAdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.my_template);
        }
    }
}
