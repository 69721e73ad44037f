/*
 * Shows song results as cards, each with a thumbnail, a title and a heart that follows the item's
 * favorite flag. Binding loads the thumbnail in the background through a shared DrawableManager. A
 * row click stores the item in myapp.sel_youtube and opens YouTubePlayActivity for it. Tapping the
 * heart flips the item's flag, swaps the icon, adds or removes the favorite through Util and then
 * calls the registered SongAdapterListener. Click handlers learn their item from view tags written
 * on each bind.
 */
package com.mivolor.karaoke.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolor.karaoke.DrawableManager;
import com.mivolor.karaoke.Myapp;
import com.mivolor.karaoke.R;
import com.mivolor.karaoke.Util;
import com.mivolor.karaoke.YouTubePlayActivity;
import com.mivolor.karaoke.YoutubeData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.MyViewHolder> {

    private final Context context;
    private final Myapp myapp;
    private final Util util;
    private ArrayList<YoutubeData> items;
    /**
     * Item of the most recent bind, shared across binds and read only inside onBindViewHolder.
     */
    private YoutubeData fInfo;
    /**
     * Static, so all SongAdapter instances share one thumbnail loader.
     */
    private static final DrawableManager DM = new DrawableManager();
    /**
     * Set this before the first heart tap; the handler calls it without a null check, after the
     * favorite change is already stored.
     */
    private SongAdapterListener mListener;

    /**
     * Highest position animated so far; setAnimation only animates rows beyond it.
     */
    private int lastPosition = -1;

    /**
     * Inner class whose constructor reads the adapter's util, which the adapter's constructor sets
     * first.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        CardView container;
        LinearLayout row_ll;
        ImageView img;
        TextView title, date;
        ImageView favorite;

        public MyViewHolder(View itemView) {
            super(itemView);

            container = (CardView) itemView.findViewById(R.id.container);
            row_ll = (LinearLayout) itemView.findViewById(R.id.row_ll);
            img = (ImageView) itemView.findViewById(R.id.img);
            title = (TextView) itemView.findViewById(R.id.title);
            title.setTextSize(util.getFontSize(32));
            date = (TextView) itemView.findViewById(R.id.date);
            date.setVisibility(View.GONE);
            favorite = (ImageView) itemView.findViewById(R.id.favorite_iv);
        }

        void clearAnimation() {
            container.clearAnimation();
        }
    }

    /**
     * Called after every favorite toggle, once Util has added or removed the item.
     */
    public interface SongAdapterListener {
        void update_Favorite();
    }

    public void setOnSongAdapterListener(SongAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the given reference, not a copy, and redraws every row.
     */
    public void setSongData(ArrayList<YoutubeData> data) {
        items = data;
        notifyDataSetChanged();
    }

    public SongAdapter(Context context, ArrayList<YoutubeData> items) {
        this.context = context;
        this.items = items;

        myapp = (Myapp) context.getApplicationContext();
        util = new Util(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_listview_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final  int position) {

        // items must be non-null, because getItemCount has no null guard.
        fInfo = items.get(position);

        String url = fInfo.getUrl();
        // Splits at the last '/': "dir/a b.jpg" gives base "dir/" and name "a b.jpg", which
        // encodes to "dir/a%20b.jpg".
        String base_url = url.substring(0, url.lastIndexOf("/") + 1);
        String file_name = url.substring(url.lastIndexOf("/") + 1, url.length());

        try {
            // The name is encoded as UTF-8, and URLEncoder's '+' for a space becomes "%20", as in
            // FavoriteAdapter, which uses EUC-KR. If encoding fails, the raw name is kept.
            file_name = URLEncoder.encode(file_name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String img_url = base_url + file_name;
        if (img_url.length() > 0) {
            DM.fetchDrawableOnThread(img_url, holder.img);
        }

        // Click Listener
        holder.row_ll.setTag(position);
        // Rows with an empty video id get no click handler, and the null below clears one from a
        // recycled view.
        if (items.get(position).getVideoId().length() > 0) {
            holder.row_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // To Play Karaoke clicking the music row

                    try {
                        final int pos = (int) view.getTag();

                        // Ignores a tag past the end of the list, for example after setSongData
                        // swaps in a shorter list before the row rebinds.
                        if (pos < items.size()) {
                            // Stored as the app-wide selection before the activity starts; the
                            // activity also gets id, title and "from" = "Karaoke" as extras.
                            myapp.sel_youtube = items.get(pos);
                            Intent intent = new Intent(context, YouTubePlayActivity.class);
                            intent.putExtra("id", myapp.sel_youtube.getVideoId());
                            intent.putExtra("title", myapp.sel_youtube.getTitle());
                            intent.putExtra("from", "Karaoke");
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            holder.row_ll.setOnClickListener(null);
        }

        // Title
        holder.title.setText(fInfo.getTitle());
        // The icon follows the item's flag on every bind, so a recycled view never shows another
        // song's heart.
        if (fInfo.getFavorite()) {
            holder.favorite.setImageResource(R.drawable.ic_favorite_black_24dp);
        } else {
            holder.favorite.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }

        // Favorite Listener
        holder.favorite.setTag(position);
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final int pos = (int) view.getTag();
                try {
                    util.Debug_print(items.get(pos).getVideoId() + " " + items.get(pos).getTitle());

                    // The model flag, the icon and Util's storage change together. The icon is set
                    // on the captured holder, which is the view that was tapped.
                    if (items.get(pos).getFavorite()) {
                        holder.favorite.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                        items.get(pos).setFavorite(false);
                        util.remove_Favorite(items.get(pos));
                    } else {
                        holder.favorite.setImageResource(R.drawable.ic_favorite_black_24dp);
                        items.get(pos).setFavorite(true);
                        util.Add_Favorite(items.get(pos));
                    }
                    // Runs after both branches, so the listener hears about adds and removals
                    // alike.
                    mListener.update_Favorite();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setAnimation(holder.container, position);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Animates a row only past every position animated before, so scrolling back up shows rows
        // still.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition)
                    ? R.anim.up_from_bottom : R.anim.down_from_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MyViewHolder holder) {
        // Stops a running entrance animation when the view leaves the window, so the reused holder
        // starts clean.
        holder.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
