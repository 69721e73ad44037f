/*
 * Lists recorded audio files in a RecyclerView; each row shows a title, a record date and an mm:ss
 * duration, plus edit, share and delete icons. A row click plays the recording in a
 * MediaPlay_Dialog. Edit opens a rename dialog that renames the file inside myapp.record_folder
 * and asks the listener to reload the list. Share passes the file path to Util, and delete removes
 * the file and its row after confirmation. The hosting screen registers a RecordAdapterListener
 * that rename and delete call, and click handlers learn their item from view tags written on each
 * bind.
 */
package com.mivolor.karaoke.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivolor.karaoke.MediaPlay_Dialog;
import com.mivolor.karaoke.Myapp;
import com.mivolor.karaoke.R;
import com.mivolor.karaoke.Record_Data;
import com.mivolor.karaoke.Util;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.MyViewHolder> {

    /**
     * Highest position animated so far; setAnimation only animates rows beyond it.
     */
    private int lastPosition = -1;
    private final Context context;
    private final Myapp myapp;
    private final Util util;
    private ArrayList<Record_Data> items;
    /**
     * Item of the most recent bind, shared across binds and read only inside onBindViewHolder.
     */
    private Record_Data fInfo;
    private RecordAdapterListener mListener;
    /**
     * Position of the row last clicked for playback.
     */
    private int selected_song_pos = -1;
    /**
     * Formats a duration as minutes and seconds, so 125000 ms becomes "02:05".
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat fmt_time = new SimpleDateFormat("mm:ss");
    {
        // Durations are not times of day, so the device's zone must not shift them.
        fmt_time.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Inner class whose constructor reads the adapter's util for text sizes: 32 for the title, 28
     * for date and duration.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        CardView container;
        LinearLayout select_ll;
        TextView title, date, duration;
        ImageView edit_iv, share_iv, delete_iv;

        public MyViewHolder(View itemView) {
            super(itemView);

            container = (CardView) itemView.findViewById(R.id.container);
            select_ll = (LinearLayout) itemView.findViewById(R.id.select_ll);

            title = (TextView) itemView.findViewById(R.id.title);
            title.setTextSize(util.getFontSize(32));
            date = (TextView) itemView.findViewById(R.id.date);
            date.setTextSize(util.getFontSize(28));
            duration = (TextView) itemView.findViewById(R.id.duration);
            duration.setTextSize(util.getFontSize(28));

            edit_iv = (ImageView) itemView.findViewById(R.id.edit_iv);
            share_iv = (ImageView) itemView.findViewById(R.id.share_iv);
            delete_iv = (ImageView) itemView.findViewById(R.id.delete_iv);
        }

        void clearAnimation() {
            container.clearAnimation();
        }
    }

    /**
     * Callbacks to the hosting screen. updateRecordFiles runs after a successful rename, and
     * ShowHowtoUse runs when a confirmed delete leaves the list empty.
     */
    public interface RecordAdapterListener {
        void updateRecordFiles();
        void ShowHowtoUse();
    }

    /**
     * Call this before any rename or delete is confirmed, because both handlers call mListener
     * without checking it for null.
     */
    public void setOnRecordAdapterListener(RecordAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the given reference and redraws. A null list is allowed, since getItemCount counts it
     * as zero rows.
     */
    public void setRecordData(ArrayList<Record_Data> data) {
        items = data;
        notifyDataSetChanged();
    }

    public RecordAdapter(Context context, ArrayList<Record_Data> items) {
        this.context = context;
        this.items = items;

        myapp = (Myapp) context.getApplicationContext();
        util = new Util(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_listview_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final  int position) {

        fInfo = items.get(position);

        // Click Listener
        holder.select_ll.setTag(position);
        if (fInfo != null) {
            // Rows with an empty title get no click handler, and the null below clears one from a
            // recycled view.
            if (fInfo.getTitle().length() > 0) {
                holder.select_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Play the recording when the row is clicked

                        try {
                            // The tag, not the bind-time position, picks the item, so a row
                            // rebound after a delete plays the right file.
                            selected_song_pos = (int) view.getTag();
                            util.Debug_print("onClick: " + items.get(selected_song_pos).getTitle());
                            Play_RecordingFile(items.get(selected_song_pos));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                holder.select_ll.setOnClickListener(null);
            }
        }

        holder.title.setText(fInfo.getTitle());
        holder.date.setText(fInfo.getRecordDate());
        // The duration is passed to Date as milliseconds and formatted in UTC, so 125000 shows as
        // "02:05".
        holder.duration.setText(fmt_time.format(new Date(fInfo.getDuration())));

        // Edit Listener
        holder.edit_iv.setTag(position);
        holder.edit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int pos = (int) v.getTag();
                // Passes the title with its extension, which is the file's name inside the record
                // folder for the rename.
                edit_Rec_Filename(items.get(pos).getTitle());
            }
        });

        // Share Listener
        holder.share_iv.setTag(position);
        holder.share_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    final int pos = (int) v.getTag();
                    // The file name is used as the path of the shared File; an empty name shares
                    // nothing.
                    if (items.get(pos).getFileName().length() > 0) {
                        util.Share_RecordingFile(context, new File(items.get(pos).getFileName()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Delete Listener
        holder.delete_iv.setTag(position);
        holder.delete_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int pos = (int) v.getTag();
                show_delete_Dialog(pos);
            }
        });

        setAnimation(holder.container, position);
    }

    private void Play_RecordingFile(Record_Data v) {
        try {

            util.Debug_print("Play_RecordingFile: " + v.getTitle());

            // show() runs before getWindow().setLayout so the dialog's window is available to
            // widen to full width. A null window throws, the catch logs it, and playback never
            // starts.
            MediaPlay_Dialog mediaPlay = new MediaPlay_Dialog(context);
            mediaPlay.setCanceledOnTouchOutside(false);
            mediaPlay.show();

            Objects.requireNonNull(mediaPlay.getWindow()).setLayout(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Playback starts only after the dialog is visible and sized.
            mediaPlay.play_rec_file(v);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void edit_Rec_Filename(String file_name) {
        try {

            // Keeps the full name, extension included, to find the source file when the rename is
            // confirmed.
            final String title_name = file_name;
            // Strips the extension for editing, so "song1.m4a" becomes "song1". With no '.',
            // lastIndexOf gives -1, substring throws, and the catch ends the method before any
            // dialog shows.
            file_name = file_name.substring(0, file_name.lastIndexOf('.'));

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(R.string.edit_file_title);
            alertDialog.setMessage(context.getString(R.string.edit_recording_file));

            final EditText input = new EditText(context);
            input.setSingleLine();
            input.setText(file_name);
            input.setSelection(file_name.length());

            FrameLayout container = new FrameLayout(context);
            // Wraps the field in a FrameLayout so these layout params, with the dialog_margin left
            // margin, apply to it.
            FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
            input.setLayoutParams(params);
            container.addView(input);

            alertDialog.setView(container);
            alertDialog.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        String value = input.getText().toString();
                        // Empty input does nothing, and the dialog closes without a message.
                        if (value.length() > 0) {
                            File sel = new File(myapp.record_folder, title_name);
                            // The new name always gets ".m4a" whatever the old extension was;
                            // input "duet" gives "duet.m4a".
                            File dest = new File(myapp.record_folder, value + ".m4a");
                            util.Debug_print("edit file: " + sel.toString() + " " + dest.toString());

                            // The list is reloaded only if the rename succeeded. Otherwise, or when
                            // another recording has that name, a toast reports the failure.
                            if (!dest.exists() && sel.renameTo(dest)) {
                                // The list isn't updated here; the listener reloads the record
                                // files so rows reflect the new name on disk.
                                mListener.updateRecordFiles();
                            } else {
                                Toast.makeText(context, context.getString(R.string.fail_edit_name), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            alertDialog.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog.create().show();

            // Show Keyboard
            InputMethodManager imm = ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE));
            // Brings the soft keyboard up so the name field can be typed into at once; it closes
            // with the dialog.
            Objects.requireNonNull(imm).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void show_delete_Dialog(int index) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(context.getText(R.string.delete).toString());
            builder.setMessage(context.getText(R.string.delete_message).toString());

            // Captured in a final local so the button handler can use the index after this method
            // returns.
            final int select_del_pos = index;
            builder.setPositiveButton(context.getText(R.string.yes).toString(),
                    new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        try {
                            // Skips the delete when the index is past the end of the current list.
                            if (select_del_pos < items.size()) {
                                File f = new File(items.get(select_del_pos).getFileName());
                                // The row is removed only when the file is really deleted, so the
                                // list and the folder stay in step.
                                if (f.delete()) {
                                    items.remove(select_del_pos);
                                    notifyDataSetChanged();
                                }
                            }

                            // Checked after every confirmed delete, so removing the last recording
                            // calls ShowHowtoUse.
                            if (items.size() == 0) {
                                mListener.ShowHowtoUse();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }});

            builder.setNegativeButton(context.getText(R.string.no).toString(),
                    new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }});

            final AlertDialog alert = builder.create();
            // Only yes or no close the dialog; back and outside taps are ignored.
            alert.setCancelable(false);
            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates a row only past every position animated before, so scrolling back up shows rows
     * still.
     */
    private void setAnimation(View viewToAnimate, int position) {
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
        // A null list, as set through the constructor or setRecordData, shows as an empty list.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }
}
