/*
 * Shows the user's saved favorite videos in a swipe-to-refresh list and lets them search for the
 * original song behind a karaoke title. Favorites are read from a database on a background thread
 * by loadFavoriteTask. Then, on the main thread, items is replaced and handed to the adapter. Both
 * the refresh gesture and update() start that task. When the adapter asks for an original-song
 * search, the title is cleaned of tags, punctuation and filter words, shown in an editable dialog,
 * and on confirmation passed to RelatedActivity.
 */
package com.mivolor.karaoke.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mivolor.karaoke.AdManager;
import com.mivolor.karaoke.CallbackItemTouch;
import com.mivolor.karaoke.Myapp;
import com.mivolor.karaoke.R;
import com.mivolor.karaoke.Util;
import com.mivolor.karaoke.YoutubeData;
import com.mivolor.karaoke.activities.RelatedActivity;
import com.mivolor.karaoke.adapter.FavoriteAdapter;
import com.mivolor.karaoke.adapter.ItemTouchHelperCallback;
import com.mivolor.karaoke.database.FavoriteDatabaseHelper;

import java.util.ArrayList;

public class Favorite_Fragment extends Fragment {


    /**
     * Set in onAttach and used for strings, dialogs, the database and intents, so every method
     * that reads it assumes the fragment is already attached.
     */
    private Context m_context;

    private Util util;

    private Myapp myapp;

    private AdManager admanage;

    private FavoriteAdapter favor_Adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;



    /**
     * Written by the background task and read in onPostExecute on the main thread; each load
     * replaces the reference rather than adding to the old list.
     */
    private ArrayList<YoutubeData> favorite_data = new ArrayList<>();


    /**
     * Rows shown by the adapter, which the lifecycle methods also scan for AdView entries.
     * update_FavoriteData swaps in a new list on each load and passes it to the adapter.
     */
    private ArrayList<Object> items = new ArrayList<>();



    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay even
     * though it is empty.
     */
    public Favorite_Fragment(){

    }



    public static Fragment newInstance() {
        return new Favorite_Fragment();
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        m_context = context;
        // Casting requires the application class to be Myapp; any other application class throws
        // ClassCastException here.
        myapp = (Myapp) m_context.getApplicationContext();

        util = new Util(m_context);
        admanage = AdManager.getInstance();


        util.Debug_print(" ");
        util.Debug_print("*********************************************");
        util.Debug_print("Favorite_Fragment");
        util.Debug_print("*********************************************");
        util.Debug_print(" ");

    }



    @Override
    public void onResume() {
        super.onResume();

        // The null and empty checks skip the loop when nothing has loaded; only AdView entries are
        // resumed, and favorite rows are ignored.
        if(items != null && items.size()>0){
            for (Object item : items) {
                if(item instanceof AdView){
                    ((AdView) item).resume();
                }
            }
        }

    }



    @Override
    public void onPause() {

        // Ads are paused before super.onPause so they stop while the fragment is still in a valid
        // state.
        if(items != null && items.size()>0){
            for (Object item : items) {
                if(item instanceof AdView){
                    ((AdView) item).pause();
                }
            }
        }

        super.onPause();
    }



    @Override
    public void onDestroy() {

        // Every AdView in the list is destroyed before the fragment goes away, releasing its
        // resources.
        if(items != null && items.size()>0){
            for (Object item : items) {
                if(item instanceof AdView){
                    ((AdView) item).destroy();
                }
            }
        }
        super.onDestroy();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The fragment manager adds the returned view itself, so attachToRoot is false.
        View rootView = inflater.inflate(R.layout.favorite_layout, container, false);



        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A new task is built on each refresh because an AsyncTask instance can run only
                // once.
                mSwipeRefreshLayout.setRefreshing(true);
                (new loadFavoriteTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });



        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);


        // The adapter starts with the current items list; later loads hand it a replacement
        // through setFavoriteData.
        favor_Adapter = new FavoriteAdapter(getActivity(), items);
        favor_Adapter.setOnFavoriteAdapterListener(new FavoriteAdapter.FavoriteAdapterListener() {
            @Override
            public void search_OriginalSong(YoutubeData data) {


                // Lowercasing first lets the lowercase tags below match titles of any case; for
                // example, "Song KARAOKE" becomes "song karaoke", which then loses "karaoke".
                String search_text = data.title.toLowerCase().trim();


                // Strip karaoke tags from the title to get a search term for the original song
                try{

                    if (search_text.contains("【卡拉ok】")) {
                        search_text = search_text.replace("【卡拉ok】","");

                    }

                    if (search_text.contains("伴奏")) {
                        search_text = search_text.replace("伴奏","");

                    }

                    if (search_text.contains("伴奏")) {
                        search_text = search_text.replace("伴奏","");

                    }

                    if (search_text.contains("karaoke")) {
                        search_text = search_text.replace("karaoke","");

                    }

                    if (search_text.contains("卡拉ok 版")) {
                        search_text = search_text.replace("卡拉ok 版","");

                    }


                    if (search_text.contains("[ktv]")) {
                        search_text = search_text.replace("[ktv]","");

                    }

                    // This runs after the "[ktv]" step so that the bracketed form goes as a whole;
                    // any other "ktv" is removed, and leftover brackets fall to the punctuation
                    // pass below.
                    if (search_text.contains("ktv")) {
                        search_text = search_text.replaceAll("ktv","");

                    }




                    // Only the hyphen is removed, so "a - b" becomes "a  b"; the extra inner space
                    // is kept.
                    if (search_text.contains("-")) {
                        search_text = search_text.replaceAll("-","");

                    }


                    if (search_text.contains("[伴唱]")) {
                        search_text = search_text.replace("[伴唱]","");

                    }


                    if (search_text.contains("[ky entertainment]")) {
                        search_text = search_text.replace("[ky entertainment]","");

                    }


                    if (search_text.contains("[ky 금영노래방]")) {
                        search_text = search_text.replace("[ky 금영노래방]","");

                    }
                    // This runs after the bracketed form, so the unbracketed tag is caught without
                    // leaving stray brackets.
                    if (search_text.contains("ky 금영노래방")) {
                        search_text = search_text.replace("ky 금영노래방","");

                    }

                    // Drops everything from the last "(" on and trims the rest. For "song (live)"
                    // the index is 5 and the result is "song". A "(" at position 0 is left alone,
                    // because the check needs index > 0.
                    int index = search_text.lastIndexOf("(");
                    if(index>0 && index<search_text.length()){
                        search_text = search_text.substring(0,index).trim();

                    }



                }catch (Exception e){
                    e.printStackTrace();
                }



                // This pass runs after the "(" cut, so a title that starts with "(" keeps its
                // words: "(live) song" becomes "live song".
                try {
                    // Removes each of these punctuation marks wherever it stands.
                    search_text = search_text.replaceAll("[!\"#$%&(){}@`*:+;\\-.<>,^~|'\\[\\]]", "");
                }catch (Exception e){
                    e.printStackTrace();
                }



                // The filter entries come from a comma-separated string resource and are
                // lowercased to match the title. replaceAll treats each entry as a regular
                // expression, and the trim after each removal drops only the outer spaces.
                String [] filter = m_context.getString(R.string.search_filter).toLowerCase().split(",");
                for (String s : filter) {
                    search_text = search_text.replaceAll(s, "");
                    search_text = search_text.trim();
                }


                // The cleaned text can be empty; the dialog still opens, with an empty field the
                // user can fill in.
                showSearchDialog(search_text);
            }
        });



        recyclerView.setLayoutManager(new LinearLayoutManager(m_context.getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(favor_Adapter);


        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(new CallbackItemTouch() {
            @Override
            public void itemTouchOnMove(int oldPosition, int newPosition) {

            }

        });
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);






        update();

        return rootView;
    }


    /**
     * Builds a dialog holding one editable line, prefilled with the suggested search, and opens
     * RelatedActivity with the confirmed text.
     */
    private void showSearchDialog(String search_text){

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);

            builder.setTitle(R.string.search_title);
            builder.setMessage(m_context.getString(R.string.search_original_song));

            final EditText edtext = new EditText(m_context);
            edtext.setSingleLine();
            edtext.setText(search_text);
            // Places the cursor after the prefilled text so the user can append to it directly.
            edtext.setSelection(search_text.length());
            edtext.requestFocus();

            FrameLayout container = new FrameLayout(m_context);
            FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Only the left margin is set from the dimension resource; the field still spans the
            // full width.
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
            edtext.setLayoutParams(params);
            container.addView(edtext);
            builder.setView(container);


            builder.setPositiveButton(m_context.getString(R.string.yes),
                    (dialog, which) -> {
                        try {
                            String search_word = edtext.getText().toString();
                            // Empty or whitespace-only input does nothing.
                            if(search_word.trim().length() >0){
                                Intent intent = new Intent(m_context, RelatedActivity.class);
                                // The trimmed word travels under the "moreRelated" extra key.
                                intent.putExtra("moreRelated", search_word.trim());
                                startActivity(intent);

                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    });

            // The handler is empty, so this button only dismisses the dialog.
            builder.setNegativeButton(m_context.getString(R.string.no),
                    (dialog, which) -> {

                    });


            AlertDialog dialog = builder.create();
            // The window exists only after create(), and the soft-input mode must be set before
            // show() for the keyboard to open with the dialog.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }




    /**
     * Reads every favorite off the main thread, then rebuilds the list on the main thread. As an
     * inner class it writes the fragment's favorite_data field directly.
     */
    private class loadFavoriteTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try{
                // If opening or reading fails, the exception is logged and favorite_data keeps its
                // previous contents, which onPostExecute then shows again.
                FavoriteDatabaseHelper db = new FavoriteDatabaseHelper(m_context, myapp.FAVORITE_DB).open();
                favorite_data = db.getAllFavoritList();
                db.close();
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, where the refresh indicator and adapter may
            // be touched.
            update_FavoriteData();
        }
    }



    /**
     * Calls onUpgrade on the favorites database, then writes the current favorite_data back
     * through Util in its present order.
     */
    private void change_Favorite_Order(){
        try{
            FavoriteDatabaseHelper db = new FavoriteDatabaseHelper(m_context, myapp.FAVORITE_DB).open();
            db.onUpgrade();

            util.Add_Favorites_ALL(favorite_data);

        }catch (Exception e){
            e.printStackTrace();
        }
    }




    /**
     * The null check lets this run before onCreateView has set the refresh layout; the load starts
     * either way.
     */
    public void update() {
        try{

            if(mSwipeRefreshLayout != null){
                mSwipeRefreshLayout.setRefreshing(true);
            }

            (new loadFavoriteTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }catch (Exception e){
            e.printStackTrace();
        }
    }




    private void update_FavoriteData() {

        try{
            // If the refresh layout is null here, the exception is caught and the list is not
            // replaced for this load.
            mSwipeRefreshLayout.setRefreshing(false);

            // A fresh list is used each time, so the lifecycle loops and the adapter see only the
            // latest rows.
            items = new ArrayList<>();
            items.addAll(favorite_data);
            favor_Adapter.setFavoriteData(items);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Attaches a listener whose failure handler does nothing, then requests a banner with a
     * default AdRequest.
     */
    private void loadBannerAd(AdView adView){

        adView.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded(){
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int error) {

            }

        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }




}
