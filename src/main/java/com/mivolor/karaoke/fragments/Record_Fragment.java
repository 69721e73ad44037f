/*
 * Lists the app's recorded m4a files, newest day first, and sends a tapped row to the upload
 * screen or the sound editor. A scan runs on AsyncTask's thread pool: Update_DataBase builds a
 * fresh list off the main thread, then onPostExecute either hands it to the RecyclerView adapter
 * or inflates a how-to layout when it is empty. A scan starts when the view is created, when the
 * fragment becomes visible, from update(), from the adapter's callback, and from a pull-to-refresh
 * while rows are shown. The pulltoRefresh flag carries a pull from the refresh listener to
 * onPostExecute, which stops the spinner.
 */
package com.mivolor.karaoke.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivolor.karaoke.Myapp;
import com.mivolor.karaoke.R;
import com.mivolor.karaoke.Record_Data;
import com.mivolor.karaoke.Util;
import com.mivolor.karaoke.activities.UploadSongActivity;
import com.mivolor.karaoke.adapter.RecordAdapter;
import com.mivolor.karaoke.ringdroid.RingdroidEditActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class Record_Fragment extends Fragment{
    private Context m_context;
    private Util util;
    private Myapp myapp;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout howto_rl;
    private RecyclerView recyclerView;
    private RecordAdapter record_Adapter;
    private ArrayList<Record_Data> records_data;
    /**
     * Turns each file's modified time into the date string given to Record_Data. The fixed-width
     * year-month-day form sorts the same as text and as a date.
     */
    private final SimpleDateFormat fmt_date = new SimpleDateFormat("yyyy-MM-dd");
    private final DateFormat fmt_time = new SimpleDateFormat("mm:ss");

    /**
     * Set by the refresh listener. Each path that starts no scan clears it at once; otherwise
     * onPostExecute clears it when that scan ends.
     */
    private boolean pulltoRefresh;
    public final static int PER_AD = 4;

    public static Fragment newInstance() {
        return new Record_Fragment();
    }

    /**
     * Public entry point for forcing a rescan. It returns at once, and the screen changes only
     * when the background task finishes.
     */
    public void update() {
        upDate_RecordFiles();
    }

    /**
     * Runs on the main thread from onPostExecute with a non-empty list. It makes the list visible
     * again, in case Show_HowtoUse hid it, and hands the adapter the current list.
     */
    private void update_RecordData() {
        try {
            recyclerView.setVisibility(View.VISIBLE);
            record_Adapter.setRecordData(records_data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears howto_rl first so that repeated empty scans don't stack copies of the how-to layout,
     * then hides the list. If the fragment is detached, getActivity() returns null, and the
     * exception is caught and printed.
     */
    private void Show_HowtoUse() {
        try {
            howto_rl.removeAllViews();
            recyclerView.setVisibility(View.GONE);

            howto_rl.setVisibility(View.VISIBLE);

            LayoutInflater linflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = linflater.inflate(R.layout.how_to_use, null);

            howto_rl.addView(view);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Rescans each time the fragment is reported visible to the user; a hidden report does
        // nothing.
        if(isVisibleToUser)
        {
            upDate_RecordFiles();
        }
    }

    private void upDate_RecordFiles() {
        try {
            // THREAD_POOL_EXECUTOR lets several tasks be in flight at once. Because
            // Update_DataBase is synchronized, their scans still run one after another.
            new RecordFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Scans run one at a time. Each builds its own list and hands the whole of it to records_data,
     * so the list shown and read on the main thread is never one still being filled.
     */
    private synchronized void Update_DataBase()
    {
        try {
            // The new list starts empty. A missing folder or a null listFiles result leaves it
            // empty, and onPostExecute then shows the how-to view.
            ArrayList<Record_Data> found = new ArrayList<Record_Data>();
            File dir = new File(myapp.record_folder);
            if (!dir.exists()) {
                records_data = found;
                return;
            }
            File[] root_files;
            if ((root_files = dir.listFiles()) != null) {
                for (File f : root_files) {
                    // Keeps visible regular files whose full path contains m4a anywhere; folders
                    // and hidden files are skipped.
                    if (!f.isHidden() && f.isFile() && f.toString().contains("m4a")) {
                        Date fileDate = new Date(f.lastModified());

                        // If a file's duration can't be read or parsed, that file is dropped and
                        // the scan goes on with the next one. The retriever is released either way.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(f.toString());
                            // extractMetadata gives the duration in milliseconds as text. A null
                            // or non-numeric value makes parseLong throw, which drops the file.
                            long duration = Long
                                .parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            found.add(new Record_Data(f.toString(), f.getName(), duration,fmt_date.format(fileDate)));

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
                        }

                    }
                }

                // Puts the later date string first, so the newest day leads. Collections.sort is
                // stable, so files from the same day keep the order listFiles returned.
                Collections.sort(found, (o1, o2) -> o2.getRecordDate().compareTo(o1.getRecordDate()));

            }
            records_data = found;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the scan off the main thread, then applies its result on the main thread. onPostExecute
     * reads records_data only after the scan has replaced it.
     */
    private class RecordFilesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Update_DataBase();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // records_data is null until some scan assigns it. An exception in a scan leaves
                // the previous list in place, and that list is shown again.
                if(records_data != null) {
                    // A pull only starts a scan when the list is non-empty, because the refresh
                    // listener handles the other cases itself. The spinner is therefore stopped
                    // here, whether the scan found files or found them all gone.
                    if(pulltoRefresh) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        pulltoRefresh = false;
                    }

                    if (records_data.size() == 0) {
                        Show_HowtoUse();
                    } else {
                        // Hides the how-to view that an earlier empty scan may have left showing.
                        howto_rl.setVisibility(View.GONE);

                        if(recyclerView != null)
                         update_RecordData();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keeps the context and casts the Application to Myapp. Update_DataBase reads
        // myapp.record_folder, so a scan needs onAttach to have run first.
        this.m_context = context;

        myapp = (Myapp) m_context.getApplicationContext();
        util = new Util(m_context);

        util.Debug_print(" ");
        util.Debug_print("*********************************************");
        util.Debug_print("Record_Fragment");
        util.Debug_print("*********************************************");
        util.Debug_print(" ");

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.record_layout, container, false);
        howto_rl = rootView.findViewById(R.id.howto_rl);


        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_layout);
        // Every branch that starts no scan, and the catch as well, stops the spinner and clears
        // the flag itself. The flag therefore stays set only while a scan this pull started is
        // pending.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            try {
                pulltoRefresh = true;
                if(records_data != null) {
                    if (records_data.size() == 0) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        pulltoRefresh = false;
                    }
                    else
                    {
                       upDate_RecordFiles();
                    }
                }
                else
                {
                    mSwipeRefreshLayout.setRefreshing(false);
                    pulltoRefresh = false;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();

                mSwipeRefreshLayout.setRefreshing(false);
                pulltoRefresh = false;
            }

        });

        recyclerView = rootView.findViewById(R.id.recycler_view);

        // records_data may still be null here on first creation; a finished scan later reaches the
        // adapter through setRecordData.
        record_Adapter = new RecordAdapter(m_context,records_data);
        record_Adapter.setOnRecordAdapterListener(new RecordAdapter.RecordAdapterListener() {
            @Override
            public void updateRecordFiles() {
                upDate_RecordFiles();
            }

            @Override
            public void ShowHowtoUse() {
                Show_HowtoUse();
            }

            @Override
            public void uploadSong(int pos) {
                Intent intent = new Intent(m_context, UploadSongActivity.class);
                // pos indexes records_data. The Record_Data object itself goes in as the extra,
                // which putExtra only accepts for a Serializable or Parcelable type.
                intent.putExtra("rec_data", records_data.get(pos));
                startActivity(intent);
            }

            @Override
            public void soundEdit(int pos) {
                // The chosen file name goes both into the Rec_File preferences under
                // saved_rec_file and into the intent under the same key. apply() updates the
                // in-memory preferences at once and writes to disk in the background.
                SharedPreferences spf = m_context.getSharedPreferences("Rec_File", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = spf.edit();
                editor.putString("saved_rec_file", records_data.get(pos).getFileName());
                editor.apply();

                Intent intent = new Intent(m_context, RingdroidEditActivity.class);
                intent.putExtra("saved_rec_file", records_data.get(pos).getFileName());
                startActivity(intent);
            }

        });

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(m_context.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(record_Adapter);

        // Starts the first scan only after the recycler view and adapter exist, since
        // onPostExecute uses both.
        upDate_RecordFiles();

        return rootView;
    }
}
