/*
 * Feeds a RecyclerView with a favorites list that mixes YoutubeData rows, banner AdView objects
 * and RelativeLayout placeholders for native ads, and picks each row layout by the item's runtime
 * type. Content rows load a thumbnail with Glide, open YouTubePlayActivity on tap and pass the
 * song to the listener's search_OriginalSong. They also offer deletion through a confirmation
 * dialog, which removes the entry from FavoriteDatabaseHelper and then from the list. Banner rows
 * reattach the AdView held in the list, while native rows load a fresh ad into a TemplateView on
 * each bind. Rows bound further down than before slide in with an animation tracked by
 * lastPosition.
 */
package com.mivolor.karaoke.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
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
import com.mivolor.karaoke.database.FavoriteDatabaseHelper;

import java.util.ArrayList;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callback for the find-singer button; it must be set through setOnFavoriteAdapterListener
     * before that button is tapped.
     */
    public interface FavoriteAdapterListener {
        void search_OriginalSong(YoutubeData fdata);
    }

    private FavoriteAdapterListener mListener;

    public void setOnFavoriteAdapterListener(FavoriteAdapterListener listener) {
        mListener = listener;
    }

    private static final int CONTENT_VIEW = 0;
    private static final int BANNER_AD_VIEW = 1;
    /**
     * The values only need to be distinct; getItemViewType maps each item class to one of them,
     * and onCreateViewHolder maps each value to a layout.
     */
    private static final int NATIVE_AD_VIEW_TYPE = 3;
    /**
     * Highest position animated so far; it only grows, so rows scrolled back into view are not
     * animated again.
     */
    private int lastPosition = -1;
    /**
     * Overwritten on every content bind, so it holds the last bound item, not an item tied to a
     * particular row.
     */
    private YoutubeData fInfo;
    private final Context context;
    private final Myapp myapp;
    private final Util util;
    /**
     * Elements are YoutubeData, AdView or RelativeLayout, and the list is the caller's own;
     * setFavoriteData can swap it.
     */
    private ArrayList<Object> items;

    public FavoriteAdapter(Context c, ArrayList<Object> mdata) {
        context = c;
        items = mdata;
        myapp = (Myapp) context.getApplicationContext();
        util = new Util(context);
    }
    /**
     * Replaces the whole list and rebinds every row; lastPosition is not reset.
     */
    public void setFavoriteData(ArrayList<Object> mdata) {
        items = mdata;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unknown view types fall through to the banner layout together with BANNER_AD_VIEW.
        switch (viewType) {
            case CONTENT_VIEW:
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_listview_row, parent, false);
                return new ContentViewHolder(layoutView);
            case NATIVE_AD_VIEW_TYPE:
                View nativeLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_nativead_layout, parent, false);
                return new NativeAdViewHolder(nativeLayoutView);
            case BANNER_AD_VIEW:
            default:
                View adLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_ad_layout, parent, false);
                return new AdViewHolder(adLayoutView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // AdView is tested before RelativeLayout; any other object, YoutubeData included, is
        // treated as content.
        Object recyclerViewItem = items.get(position);
        if (recyclerViewItem instanceof AdView) {
            return BANNER_AD_VIEW;
        } else if (recyclerViewItem instanceof RelativeLayout){
            return NATIVE_AD_VIEW_TYPE;
        }else return CONTENT_VIEW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Nothing is bound while the list is empty; exceptions from content and banner binding are
        // printed rather than thrown.
        if(items.size() > 0) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case CONTENT_VIEW:
                    try {
                        content_View(holder, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case BANNER_AD_VIEW:
                    try {
                        add_AdView(holder, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case NATIVE_AD_VIEW_TYPE:
                    NativeAd_View(holder, position);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Binds one YoutubeData row. The row and heart views carry the position as a tag, so their
     * click handlers read it at click time and check that the item is still YoutubeData before
     * using it.
     */
    private void content_View(RecyclerView.ViewHolder holder, int position){
        ContentViewHolder contentHolder = (ContentViewHolder) holder;
        fInfo = (YoutubeData)items.get(position);
        Glide.with(context).load(fInfo.url).centerCrop().into(contentHolder.img);

        contentHolder.row_ll.setTag(position);
        // Rows with an empty videoId get no play listener, and lose one left from a recycled row.
        if(fInfo.videoId.length() > 0){
            contentHolder.row_ll.setOnClickListener(v -> {
                int pos = (int)v.getTag();
                if(items.get(pos) instanceof YoutubeData){
                    Intent intent = new Intent(context, YouTubePlayActivity.class);
                    intent.putExtra("id", ((YoutubeData)items.get(pos)).videoId);
                    intent.putExtra("title", ((YoutubeData)items.get(pos)).title);
                    intent.putExtra("from", "Favorite");
                    context.startActivity(intent);
                }
            });
        } else {
            contentHolder.row_ll.setOnClickListener(null);
        }
        contentHolder.title.setText(fInfo.title);
        contentHolder.lookup.setText(fInfo.lockup);
        // Unlike the tagged handlers, this one captures the bind-time position and needs mListener
        // to be set.
        contentHolder.findsinger.setOnClickListener(v -> {
            mListener.search_OriginalSong((YoutubeData)items.get(position));
        });

        contentHolder.favorite.setImageResource(R.drawable.ic_favorite_black_24dp);
        contentHolder.favorite.setTag(position);
        contentHolder.favorite.setOnClickListener(v -> {
            int pos = (int)v.getTag();
            try {
                if(items.get(pos) instanceof YoutubeData) {
                    util.Debug_print("pos: " + pos + " " + ((YoutubeData)items.get(pos)).title);
                    show_delete_Dialog(pos);
                }
            }catch (Exception e){e.printStackTrace();}
        });
        setAnimation(contentHolder.container, position);
    }
    /**
     * Moves the AdView stored at this position into the holder's card. A view can have only one
     * parent, and addView throws if the child already has one, which is why the old parent is
     * detached first.
     */
    private void add_AdView(Object holder, int pos) {
        AdViewHolder adHolder = (AdViewHolder) holder;
        AdView adView = (AdView) items.get(pos);
        // The AdViewHolder recycled by the RecyclerView may be a different
        // instance than the one used previously for this position. Clear the
        // AdViewHolder of any subviews in case it has a different
        // AdView associated with it, and make sure the AdView for this position doesn't
        // already have a parent of a different recycled AdViewHolder.
        ViewGroup adCardView = (ViewGroup) adHolder.itemView;
        if (adCardView.getChildCount() > 0) {
            adCardView.removeAllViews();
        }
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Add the banner ad to the ad view.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        adView.setLayoutParams(params);

        adCardView.addView(adView);
    }
    /**
     * Each bind builds a new AdLoader and requests a new native ad, so a native row scrolled back
     * into view loads another ad.
     */
    private void NativeAd_View(Object holder, int pos){
        NativeAdViewHolder nativeHolder = (NativeAdViewHolder) holder;
        AdLoader.Builder nbuilder = new AdLoader.Builder(context, AdManager.getInstance().getNativeAd());
        // On success the template is made visible again, which undoes an earlier failure on a
        // recycled holder, and the ad is rendered with default styles.
        nbuilder.forUnifiedNativeAd(ad -> {
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
            TemplateView template = nativeHolder.adView;
            template.setVisibility(View.VISIBLE);
            template.setStyles(styles);
            template.setNativeAd(ad);
        });
        AdLoader adLoader = nbuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Hide the template when no ad could be loaded.
                nativeHolder.adView.setVisibility(View.INVISIBLE);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .build()).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
    /**
     * The dialog cannot be cancelled with back or by tapping outside; only Yes or No closes it.
     */
    private void show_delete_Dialog(int pos){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getText(R.string.delete).toString());
            builder.setMessage(context.getText(R.string.delete_message).toString());
            builder.setPositiveButton(context.getText(R.string.yes).toString(), (dialog, which) -> {
                dialog.dismiss();
                try {
                    int result = delete_Favorite((YoutubeData)items.get(pos));
                    // The entry leaves the list only when the database call did not return -1;
                    // notifyDataSetChanged then rebinds all rows so the position tags match the
                    // shifted list.
                    if(result != -1){
                        items.remove(pos);
                        notifyDataSetChanged();
                    }
                }catch (Exception e){e.printStackTrace();}
            });
            builder.setNegativeButton(context.getText(R.string.no).toString(),(dialog, which) -> dialog.dismiss());
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Opens the favorites database, deletes by videoId, closes it and returns the helper's result;
     * any exception gives -1, which the dialog treats as failure.
     */
    private int delete_Favorite(YoutubeData mdata){
        try {
            FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(context, myapp.FAVORITE_DB).open();
            int result = helper.deleteFavorite(mdata.videoId);
            helper.close();
            return result;
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Only content rows have an animation to clear; for ad holders the cast throws and the
        // exception is ignored.
        try {
            ContentViewHolder c_holder = (ContentViewHolder) holder;
            c_holder.clearAnimation();
        } catch (Exception ignored){}
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Views of one content row; the duration label is hidden, and the title and lookup text sizes
     * come from Util.getFontSize.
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

        public ContentViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            row_ll = view.findViewById(R.id.row_ll);
            img = view.findViewById(R.id.img);
            duration = view.findViewById(R.id.duration);
            duration.setVisibility(View.GONE);
            title = view.findViewById(R.id.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,util.getFontSize(32));
            lookup = view.findViewById(R.id.lookup);
            lookup.setTextSize(TypedValue.COMPLEX_UNIT_DIP,util.getFontSize(28));
            findsinger = view.findViewById(R.id.findsinger);
            favorite = view.findViewById(R.id.favorite_iv);
        }
        void clearAnimation() {
            container.clearAnimation();
        }
    }
    class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View view) {
            super(view);
        }
    }
    /**
     * Holds the TemplateView that NativeAd_View fills or hides.
     */
    class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public TemplateView adView;
        NativeAdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.my_template);
        }
    }
}
