/*
 * Adapts a mixed list for a RecyclerView, choosing each row's kind from the runtime type of its
 * element: an AdView becomes a banner row, a RelativeLayout a native-ad row, and anything else is
 * treated as a YoutubeData song row. getItemViewType does the classifying, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder sends each holder to the matching bind
 * method. Song rows start YouTubePlayActivity after storing the chosen video on the shared Myapp
 * object, and flip favorites through Util. Find-singer taps and favorite changes go to the
 * SongAdapterListener. One lastPosition counter, shared by all rows, limits the entry animation to
 * rows that have not yet been shown.
 */
package com.mivolor.karaoke.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.mivolor.karaoke.AdManager;
import com.mivolor.karaoke.Myapp;
import com.mivolor.karaoke.R;
import com.mivolor.karaoke.Util;
import com.mivolor.karaoke.YoutubeData;
import com.mivolor.karaoke.YouTubePlayActivity;

import java.util.List;

public class KaraokeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final int CONTENT_VIEW = 0;
    private static final int BANNER_AD_VIEW = 1;
    /**
     * View-type codes returned by getItemViewType and switched on by onCreateViewHolder and
     * onBindViewHolder; any other code is inflated as a song row.
     */
    private static final int NATIVE_AD_VIEW_TYPE = 3;

    /**
     * Highest position that has already played the entry animation; starting at -1 lets position 0
     * animate on its first bind.
     */
    private int lastPosition = -1;

    private final Context context;
    private final Myapp myapp;
    private final Util util;

    /**
     * The adapter keeps this list reference rather than a copy, so changes the caller makes to it
     * show up on the next bind.
     */
    private List<Object> items;

    public KaraokeAdapter(Context context, List<Object> items){
        this.context = context;
        this.items = items;
        this.myapp = (Myapp)context.getApplicationContext();
        this.util = new Util(context);
    }

    /**
     * The listener gets search_OriginalSong with the tapped row's data, and update_Favorite after
     * every favorite toggle, once the flag is stored.
     */
    public static interface SongAdapterListener {
        void search_OriginalSong(YoutubeData data);
        void update_Favorite();
    }

    private SongAdapterListener mListener;
    public void setOnSongAdapterListener(SongAdapterListener mListener){
        this.mListener = mListener;
    }

    /**
     * Swaps in a new list and rebinds every row; lastPosition is not reset, so rows of the new
     * list only animate beyond the old highest position.
     */
    public void setSongData(List<Object> resultData) {
        this.items = resultData;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case BANNER_AD_VIEW: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_ad_layout, parent, false);
                return new AdViewHolder(view);
            }
            case NATIVE_AD_VIEW_TYPE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_nativead_layout, parent, false);
                return new NativeAdViewHolder(view);
            }
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_listview_row, parent, false);
                return new ContentViewHolder(view);
            }
        }
    }
    @Override
    public int getItemViewType(int position) {
        // For example, an AdView element yields 1 and a RelativeLayout yields 3; a YoutubeData
        // element matches neither check and yields 0.
        Object recyclerViewItem = items.get(position);
        if (recyclerViewItem instanceof AdView) {
            return BANNER_AD_VIEW;
        }
        if(recyclerViewItem instanceof RelativeLayout) {
            return NATIVE_AD_VIEW_TYPE;
        }
        return CONTENT_VIEW;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Nothing is bound while the list is empty.
        if (items.size() > 0) {
            switch (getItemViewType(position)) {
                case BANNER_AD_VIEW:{
                    // If binding throws, the trace is printed and the holder keeps whatever it
                    // last showed.
                    try {
                        add_AdView(holder, position);
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case NATIVE_AD_VIEW_TYPE:
                    // The native-ad path is not wrapped in a try, so an exception here reaches the
                    // RecyclerView.
                    NativeAd_View(holder, position);
                    break;
                default:{
                    try {
                        content_View(holder, position);
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    private void content_View(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder contentholder = (ContentViewHolder) holder;

        // Every element classed as content is cast straight to YoutubeData.
        YoutubeData youtubeData = (YoutubeData)items.get(position);
        try {
            // If the thumbnail load fails to start, the error is caught so the text fields below
            // are still bound.
            Glide.with(context).load(youtubeData.url).centerCrop().into(contentholder.img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        contentholder.duration.setText(youtubeData.duration);
        // An empty duration string hides the label completely, so it takes up no space.
        if(youtubeData.duration.length()>0) contentholder.duration.setVisibility(View.VISIBLE);
        else contentholder.duration.setVisibility(View.GONE);

        // The position goes on the tag so that the click handler reads the row's index from the
        // view rather than from the lambda.
        contentholder.row_ll.setTag(position);
        // Only rows with a videoId get a click handler, since the player is started with that id;
        // a recycled row loses the one it had.
        if (((YoutubeData) items.get(position)).videoId.length() > 0) {
            contentholder.row_ll.setOnClickListener(v -> {
                try {
                    int tag = (int) v.getTag();
                    // Guards against a list that has shrunk since the row was bound.
                    if (tag < items.size()) {
                        // The whole selected item is stored on the application object, and its id
                        // and title are also passed as extras.
                        myapp.sel_youtube = (YoutubeData) items.get(tag);
                        Intent intent = new Intent(context, YouTubePlayActivity.class);
                        intent.putExtra("id", myapp.sel_youtube.videoId);
                        intent.putExtra("title", myapp.sel_youtube.title);
                        intent.putExtra("from", "Karaoke");
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            contentholder.row_ll.setOnClickListener(null);
        }
        contentholder.title.setText(youtubeData.title);
        contentholder.lookup.setText(youtubeData.lockup);

        if (youtubeData.favorite) {
            contentholder.favorite.setImageResource(R.drawable.ic_favorite_black_24dp);
        } else {
            contentholder.favorite.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }
        // Unlike the tagged handlers, this one captures the position at bind time.
        contentholder.findsinger.setOnClickListener(v-> mListener.search_OriginalSong((YoutubeData) items.get(position)));

        contentholder.favorite.setTag(position);
        // The toggle changes the item's own flag and swaps the icon at once, then stores or
        // removes it through Util before telling the listener. For example, a favorited row shows
        // the border icon, gets favorite=false, and goes through remove_Favorite.
        contentholder.favorite.setOnClickListener(v -> {
            try {
                int tag = (int) v.getTag();
                util.Debug_print("addFavorite: " + ((YoutubeData) items.get(tag)).videoId + " " + ((YoutubeData) items.get(tag)).title);
                if (((YoutubeData) items.get(tag)).favorite) {
                    contentholder.favorite.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    ((YoutubeData) items.get(tag)).favorite = false;
                    util.remove_Favorite((YoutubeData) items.get(tag));
                } else {
                    contentholder.favorite.setImageResource(R.drawable.ic_favorite_black_24dp);
                    ((YoutubeData) items.get(tag)).favorite = true;
                    util.Add_Favorite((YoutubeData) items.get(tag));
                }
                mListener.update_Favorite();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        setAnimation(contentholder.container, position);
    }
    /**
     * The same AdView object stays in the list and moves into whichever holder binds it. A view
     * can have only one parent, so the holder's old children are cleared and the ad is detached
     * from its previous container before it is added.
     */
    private void add_AdView(Object holder, int position) {
        AdViewHolder adHolder = (AdViewHolder) holder;
        AdView adview = (AdView) items.get(position);

        ViewGroup adCardView = (ViewGroup) adHolder.itemView;
        if(adCardView.getChildCount() > 0) {
            adCardView.removeAllViews();
        }
        if(adview.getParent() != null) {
            ((ViewGroup) adview.getParent()).removeView(adview);
        }
        // Add the banner ad to the ad view.
        adview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        adCardView.addView(adview);
    }
    /**
     * Attaches a listener and requests a banner; each failure calls this method again, which
     * requests a new ad at once, with no delay and no limit on attempts.
     */
    private void loadBannerAd(AdView item) {
        item.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int loadAdError) {
                loadBannerAd(item);
            }
        });
        item.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Each bind builds a new AdLoader with the unit id from AdManager and starts a new request;
     * the RelativeLayout element itself is never read. On success the template is shown with
     * default styling. On failure it is made INVISIBLE, so the row keeps its space.
     */
    private void NativeAd_View(@NonNull Object holder, int position) {
        final NativeAdViewHolder nativeHolder = (NativeAdViewHolder) holder;
        AdLoader.Builder builder = new AdLoader.Builder(context, AdManager.getInstance().getNativeAd());
        builder.forUnifiedNativeAd(unifiedNativeAd -> {
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

            nativeHolder.adView.setVisibility(View.VISIBLE);
            nativeHolder.adView.setStyles(styles);
            nativeHolder.adView.setNativeAd(unifiedNativeAd);
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                nativeHolder.adView.setVisibility(View.INVISIBLE);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAd(new AdRequest.Builder().build());
    }
    private void setAnimation(View viewToAnimate, int position) {
        // Rows animate only the first time the list reaches them in downward order, so scrolling
        // back up does not replay the effect.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Stops any running entry animation so that a reused holder does not carry it on; ad
        // holders fail the cast, and that exception is swallowed.
        try{
            ((ContentViewHolder) holder).clearAnimation();
        } catch(Exception e){ }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the song row's child views, which are looked up once when the holder is created.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {
        final CardView container;
        final LinearLayout row_ll;
        final ImageView img;
        final TextView duration;
        final TextView title;
        final TextView lookup;
        final TextView findsinger;
        final ImageView favorite;
        ContentViewHolder(final View view){
            super(view);
            container = view.findViewById(R.id.container);
            row_ll = view.findViewById(R.id.row_ll);
            img = view.findViewById(R.id.img);
            duration = view.findViewById(R.id.duration);
            title = view.findViewById(R.id.title);
            lookup = view.findViewById(R.id.lookup);
            findsinger = view.findViewById(R.id.findsinger);
            favorite = view.findViewById(R.id.favorite_iv);
        }
        void clearAnimation(){
            container.clearAnimation();
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(final View view){
            super(view);
        }
    }
    /**
     * Holds the native template view that NativeAd_View fills or hides.
     */
    class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public TemplateView adView;
        NativeAdViewHolder(final View view){
            super(view);
            adView = view.findViewById(R.id.my_template);
        }
    }
}
