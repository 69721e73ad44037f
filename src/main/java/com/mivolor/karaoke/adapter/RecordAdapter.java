/*
 * Lists saved recordings (Record_Data) in a RecyclerView, showing for each its title, date and a
 * mm:ss duration. Tapping a row plays it in a single MediaPlay_Dialog. The row's buttons rename
 * the file inside myapp.record_folder, share it through Util, delete it after a confirmation, or
 * hand sound editing to the RecordAdapterListener. The listener also hears about successful
 * renames, so it can reload the list, and about a list left empty after a delete. Ad view types
 * are declared and inflated like song rows, but onBindViewHolder binds only content rows. Shared
 * state covers the last bound item, the tapped position, the open player dialog and the animation
 * counter.
 */
package com.mivolor.karaoke.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdView;
import com.mivolor.karaoke.Myapp;
import com.mivolor.karaoke.R;
import com.mivolor.karaoke.Record_Data;
import com.mivolor.karaoke.Util;
import com.mivolor.karaoke.dialog.MediaPlay_Dialog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int CONTENT_VIEW = 0;
    private static final int BANNER_AD_VIEW = 1;
    private static final int NATIVE_AD_VIEW_TYPE = 3;

    /**
     * Highest position that has already played the entry animation; -1 lets the first row animate.
     */
    private int lastPosition = -1;

    private final Context context;
    private final Myapp myapp;
    private final Util util;

    private ArrayList<Record_Data> items;
    /**
     * Set on every bind to the item being bound, so after binding it holds the last row bound, not
     * the selected one.
     */
    private Record_Data fInfo;
    /**
     * Index of the most recently tapped row, read from its tag; -1 until the first tap.
     */
    private int selected_song_pos = -1;

    /**
     * Non-null only while a playback dialog is open; its dismiss listener clears it, so taps made
     * while it is open are ignored.
     */
    private MediaPlay_Dialog player_dialog;
    /**
     * Treats the value as milliseconds since the epoch and prints minutes and seconds only. For
     * example, 125000 ms prints "02:05", and so does 3725000 ms, because the hour is not part of
     * the pattern.
     */
    private final DateFormat fmt_time = new SimpleDateFormat("mm:ss");
    {
        // Durations are not times of day, so the device's zone must not shift them.
        fmt_time.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public RecordAdapter(Context context, ArrayList<Record_Data> items){
        this.context = context;
        this.items = items;
        this.myapp = (Myapp)context.getApplicationContext();
        this.util = new Util(context);
    }
    /**
     * uploadSong and soundEdit receive a row position; updateRecordFiles follows a successful
     * rename; ShowHowtoUse follows a confirmed delete that leaves the list empty.
     */
    public static interface RecordAdapterListener {
        void uploadSong(int position);
        void soundEdit(int postion);
        void updateRecordFiles();
        void ShowHowtoUse();
    }

    private RecordAdapterListener mListener;
    public void setOnRecordAdapterListener(RecordAdapterListener mListener){
        this.mListener = mListener;
    }

    /**
     * Swaps in a new list reference and rebinds every row; lastPosition keeps its old value.
     */
    public void setRecordData(ArrayList<Record_Data> resultData) {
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
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_listview_row, parent, false);
                return new ContentViewHolder(view);
            }
        }
    }
    @Override
    public int getItemViewType(int position) {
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
        if (items.size() > 0) {
            // Banner and native holders are created but never filled, so they stay as inflated.
            if (getItemViewType(position) == CONTENT_VIEW) {
                try{
                    content_View(holder, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void content_View(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder contentholder = (ContentViewHolder) holder;
        // A null element gets no click handler but then throws on getTitle, and the caller prints
        // the trace.
        fInfo = items.get(position);

        contentholder.select_ll.setTag(position);
        // A row needs a non-empty title to become playable; a recycled row loses its old listener.
        if(fInfo != null && fInfo.getTitle().length() > 0){
            contentholder.select_ll.setOnClickListener(v -> {
                try {
                    selected_song_pos = (int) v.getTag();
                    util.Debug_print("onClick: " + items.get(selected_song_pos).getTitle());
                    Play_RecordingFile(items.get(selected_song_pos));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            contentholder.select_ll.setOnClickListener(null);
        }
        contentholder.title.setText(fInfo.getTitle());
        contentholder.date.setText(fInfo.getRecordDate());
        // Date(long) reads the duration as milliseconds, which is what fmt_time formats.
        contentholder.duration.setText(fmt_time.format(new Date(fInfo.getDuration())));

        // The upload icon is hidden on every row and gets no click handler here.
        contentholder.uploadSong.setVisibility(View.INVISIBLE);
        // The sound-edit, rename and share handlers capture the bind-time position, while select
        // and delete read the view's tag.
        contentholder.soundEdit.setOnClickListener(v-> {
            if(items.get(position) instanceof Record_Data) mListener.soundEdit(position);
        });
        // The title is used as the file name inside record_folder, extension included, which
        // edit_Rec_Filename relies on to strip it.
        contentholder.edit_iv.setOnClickListener(v -> edit_Rec_Filename(items.get(position).getTitle()));

        contentholder.share_iv.setOnClickListener(v -> {
            try{
                // Shares only items that have a non-empty file name, which is used as a complete
                // path.
                if (items.get(position) instanceof Record_Data && items.get(position).getFileName().length() > 0)
                    util.Share_RecordingFile(context, new File(items.get(position).getFileName()));
            } catch (Exception e){
                e.printStackTrace();
            }
        });

        contentholder.delete_iv.setTag(position);
        contentholder.delete_iv.setOnClickListener(v -> {
            if (items.get(position) instanceof Record_Data) show_delete_Dialog((int) v.getTag());
        });

        setAnimation(contentholder.container, position);
    }

    /**
     * Forwards to the listener; the view argument is not used.
     */
    private void uploadSongAt(int position, View v) {
        mListener.uploadSong(position);
    }
    //녹음파일을 플레이한다.
    private void Play_RecordingFile(Record_Data rec) {
        try {
            util.Debug_print("Play_RecordingFile: " + rec.getTitle());
            // Only one player at a time: show must come before getWindow().setLayout so that the
            // window exists and the full-width size applies, and playback starts last.
            if (player_dialog == null) {
                player_dialog = new MediaPlay_Dialog(context);
                player_dialog.setCanceledOnTouchOutside(false);
                player_dialog.show();
                player_dialog.setOnDismissListener(dialog -> player_dialog = null);
                player_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                player_dialog.play_rec_file(rec);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void edit_Rec_Filename(final String fileName) {
        try {
            // Drops the extension for editing, so "take1.m4a" becomes "take1". A name with no dot
            // makes lastIndexOf return -1, substring throws, the outer catch handles it, and no
            // dialog appears.
            final String fname = fileName.substring(0, fileName.lastIndexOf('.'));
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
            aBuilder.setTitle(R.string.edit_file_title);
            aBuilder.setMessage(context.getString(R.string.edit_recording_file));

            final EditText editText = new EditText(context);
            editText.setSingleLine();
            editText.setText(fname);
            // Puts the cursor at the end of the prefilled name.
            editText.setSelection(fname.length());

            FrameLayout container = new FrameLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Indents the field to line up with the dialog text; the container lets those layout
            // params take effect.
            params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
            editText.setLayoutParams(params);
            container.addView(editText);
            aBuilder.setView(container);
            aBuilder.setPositiveButton(context.getString(R.string.yes), (dialog, which) -> {
                try {
                    String newName = editText.getText().toString();
                    // Empty input closes the dialog with no change. Otherwise the name is trimmed
                    // and always gets ".m4a", whatever the old extension was, so "  my take "
                    // becomes "my take.m4a".
                    if (newName.length() > 0) {
                        File oldFile = new File(myapp.record_folder, fileName);
                        File newFile = new File(myapp.record_folder, newName.trim() + ".m4a");
                        util.Debug_print("edit file: " + oldFile.toString() + " " + newFile.toString());
                        // renameTo reports failure by returning false, not by throwing, hence the
                        // toast, which a name another recording has gets too. On success the
                        // listener reloads the file list.
                        if (!newFile.exists() && oldFile.renameTo(newFile)) {
                            mListener.updateRecordFiles();
                        } else {
                            Toast.makeText(context, context.getString(R.string.fail_edit_name), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });
            aBuilder.setNegativeButton(context.getString(R.string.no), (dialog, which) -> {
            });

            AlertDialog dlg = aBuilder.create();
            dlg.show();

            //텍스트 필드에 포커스를 준다.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Opens the keyboard once the dialog is shown, so the name can be typed straight
            // away; it closes with the dialog.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //녹음 파일을 지우는 옵션
    private void show_delete_Dialog(final int position) {
        try {
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
            // The confirmation dialog's yes button runs the deletion for the position taken from
            // the row's tag.
            aBuilder.setTitle(context.getText(R.string.delete).toString());
            aBuilder.setMessage(context.getText(R.string.delete_message).toString());
            aBuilder.setPositiveButton(context.getText(R.string.yes).toString(), (dialog, which) -> {
                dialog.dismiss();
                try {
                    // The position dates from the last bind, so it is checked against the current
                    // size. The list item is removed only when the file was actually deleted.
                    // notifyDataSetChanged then rebinds every row, so the tags that later items
                    // shifted down by one get refreshed.
                    if (position < items.size()) {
                        File temp_file = new File(items.get(position).getFileName());
                        if (temp_file.delete()) {
                            items.remove(position);
                            notifyDataSetChanged();
                        }
                    }
                    // The empty-list check runs after any yes, even one where the file could not
                    // be deleted.
                    if(items.size() == 0){
                        mListener.ShowHowtoUse();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            aBuilder.setNegativeButton(context.getText(R.string.no).toString(), (dialog, which) -> dialog.dismiss());
            AlertDialog dlg = aBuilder.create();
            // Back and outside taps are disabled, so only yes or no closes the dialog.
            dlg.setCancelable(false);
            dlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Animates only positions beyond the highest already shown, so scrolling back does not
        // replay it.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Clears the entry animation of a detached song row; other holder types fail the cast, and
        // that exception is swallowed.
        try{
            ((ContentViewHolder) holder).clearAnimation();
        } catch(Exception e){ }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {
        CardView container;
        LinearLayout select_ll;
        TextView title;
        TextView date;
        TextView duration;
        ImageView uploadSong;
        ImageView soundEdit;
        ImageView edit_iv;
        ImageView share_iv;
        ImageView delete_iv;

        private ContentViewHolder(final View view) {
            super(view);
            container = view.findViewById(R.id.container);
            select_ll = view.findViewById(R.id.select_ll);
            title = view.findViewById(R.id.title);
            // Text sizes come from Util.getFontSize applied to base values of 32 and 28 dip, and
            // are set once per holder, not on every bind.
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, util.getFontSize(32f));
            date = view.findViewById(R.id.date);
            date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, util.getFontSize(28f));
            duration = view.findViewById(R.id.duration);
            duration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, util.getFontSize(28f));
            uploadSong = view.findViewById(R.id.uploadSong);
            soundEdit = view.findViewById(R.id.soundEdit);
            edit_iv = view.findViewById(R.id.edit_iv);
            share_iv = view.findViewById(R.id.share_iv);
            delete_iv = view.findViewById(R.id.delete_iv);
        }
        void clearAnimation(){
            container.clearAnimation();
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the template view for the native-ad layout; this adapter never binds it.
     */
    class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public TemplateView adView;
        NativeAdViewHolder(final View view){
            super(view);
            adView = view.findViewById(R.id.my_template);
        }
    }

}
