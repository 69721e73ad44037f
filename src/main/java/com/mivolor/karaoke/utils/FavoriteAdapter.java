/*
 * Shows the user's saved favorite songs as cards in a RecyclerView, one per YoutubeData item, each
 * with a thumbnail, a title and a filled heart icon. Binding loads the thumbnail in the background
 * through a shared DrawableManager, and a row click opens YouTubePlayActivity with the video's id
 * and title. Tapping the heart asks for confirmation and then deletes the entry from the favorites
 * database by video id. Only when that delete reports success is the item dropped from the list
 * and the view redrawn. Click handlers learn which item they belong to from view tags set on each
 * bind.
 */
package com.mivolor.karaoke.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.mivolor.karaoke.database.FavoriteDatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.MyViewHolder>  {

	private final Context context;
	private ArrayList<YoutubeData> items;
	private final Myapp myapp;
	private final Util util;

	/**
	 * Holds the item of the most recent bind only, so it is shared across binds and is read only
	 * inside onBindViewHolder.
	 */
	private YoutubeData fInfo;
	/**
	 * Static, so every FavoriteAdapter instance shares one thumbnail loader.
	 */
	private static final DrawableManager DM = new DrawableManager();

	/**
	 * Highest position animated so far. Rows at or below it appear without animation, so the
	 * entrance effect plays once per position while scrolling down.
	 */
	private int lastPosition = -1;

	/**
	 * Inner, non-static class: its constructor reads the adapter's util, so util must already be
	 * set when the first holder is created.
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
			// Favorite rows show no date line.
			date.setVisibility(View.GONE);

			favorite = (ImageView) itemView.findViewById(R.id.favorite_iv);
		}

		void clearAnimation() {
			container.clearAnimation();
		}
	}

	/**
	 * Keeps the given list reference rather than a copy, then redraws every row; lastPosition is
	 * not reset.
	 */
	public void setFavoriteData(ArrayList<YoutubeData> data) {
		items = data;
		notifyDataSetChanged();
	}

	public FavoriteAdapter(Context context, ArrayList<YoutubeData> items) {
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
	public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

		// items must be non-null, because getItemCount here has no null guard.
		fInfo = items.get(position);

		String url = fInfo.getUrl();
		// Splits the thumbnail URL at its last '/'. For "dir/a b.jpg" the base is "dir/" and the
		// name "a b.jpg"; with no '/' the base is empty and the name is the whole string.
		String base_url = url.substring(0, url.lastIndexOf("/") + 1);
		String file_name = url.substring(url.lastIndexOf("/") + 1, url.length());

		try {
			// Only the file name is percent-encoded, here in EUC-KR, and URLEncoder's '+' is
			// turned into "%20", so "a b.jpg" becomes "a%20b.jpg". If encoding fails, the raw name
			// is kept.
			file_name = URLEncoder.encode(file_name, "EUC-KR").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String img_url = base_url + file_name;

		if (img_url.length() > 0) {
			DM.fetchDrawableOnThread(img_url, holder.img);
		}

		// Click Listener
		holder.row_ll.setTag(position);
		// Rows with an empty video id get no click handler, and the null below clears one left by
		// an earlier bind of a recycled view.
		if (items.get(position).getVideoId().length() > 0) {
			holder.row_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// To Play Karaoke clicking the name of song

					final int pos = (int) view.getTag();

					Intent intent = new Intent(context, YouTubePlayActivity.class);
					intent.putExtra("id", items.get(pos).getVideoId());
					intent.putExtra("title", items.get(pos).getTitle());
					intent.putExtra("from", "Favorite");
					context.startActivity(intent);

				}
			});
		} else {
			holder.row_ll.setOnClickListener(null);
		}

		// Title
		holder.title.setText(fInfo.getTitle());
		holder.favorite.setImageResource(R.drawable.ic_favorite_black_24dp);

		// Tags are rewritten on each bind. After a removal, notifyDataSetChanged rebinds every
		// row, so the tags match the shorter list.
		holder.favorite.setTag(position);
		holder.favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final int pos = (int) v.getTag();
				util.Debug_print("pos: " + pos + " " + items.get(pos).getTitle());
				show_delete_Dialog(pos);
			}
		});

		setAnimation(holder.container, position);
	}

	private void show_delete_Dialog(int index) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setTitle(context.getText(R.string.delete).toString());
			builder.setMessage(context.getText(R.string.delete_message).toString());

			final int fa_index = index;
			builder.setPositiveButton(context.getText(R.string.yes).toString(),
					new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						// The item leaves the list only when the database delete did not return
						// -1. delete_Favorite also returns -1 when anything in it throws.
						if ((delete_Favorite(items.get(fa_index))) != -1) {
							items.remove(fa_index);
							notifyDataSetChanged();
						}

					}});

			builder.setNegativeButton(context.getText(R.string.no).toString(),
					new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}});

			final AlertDialog alert = builder.create();
			// Back and outside taps don't dismiss the dialog; only yes or no close it.
			alert.setCancelable(false);
			alert.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int delete_Favorite(YoutubeData data) {
		int ret = -1;
		try {
			// Opens a helper on each call and closes it after the delete. If open or
			// deleteFavorite throws, the catch returns -1.
			FavoriteDatabaseHelper favoriteHelper = new FavoriteDatabaseHelper(context, "myfavoritekaraoke.db").open();
			ret = favoriteHelper.deleteFavorite(data.getVideoId());
			favoriteHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private void setAnimation(View viewToAnimate, int position) {
		// Animates a row only when its position is past every position animated before, so
		// scrolling back up shows rows without the effect.
		if (position > lastPosition) {
			Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition)
                    ? R.anim.up_from_bottom : R.anim.down_from_bottom);
			viewToAnimate.startAnimation(animation);
			lastPosition = position;
		}
	}

	@Override
	public void onViewDetachedFromWindow(@NonNull MyViewHolder holder) {
		// Stops an entrance animation still running on a view that leaves the window, so the
		// reused holder doesn't carry it.
		holder.clearAnimation();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
