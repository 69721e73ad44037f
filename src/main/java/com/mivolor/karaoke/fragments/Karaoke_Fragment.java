/*
 * Runs song searches against the YouTube mobile results page in a WebView and shows the videos
 * found in a RecyclerView, with a history of past search words. A search (from the button, the
 * keyboard search key, a history tag or creation) resets the paging state and loads a results URL.
 * When that page finishes, injected JavaScript hands its HTML to WebBridge.getHtml, which parses
 * entries with Jsoup and passes them to a listener that replaces youtube_data on the main thread.
 * Reaching the last row scrolls the page down and pulls the HTML again, until a pull yields no new
 * entries. Search words go to a database shown as deletable tags, and the last word to the
 * "Search_Song" preferences.
 */
package com.mivolor.karaoke.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.mivolor.karaoke.Myapp;
import com.mivolor.karaoke.R;
import com.mivolor.karaoke.Util;
import com.mivolor.karaoke.YoutubeData;
import com.mivolor.karaoke.activities.Karaoke_Main;
import com.mivolor.karaoke.activities.RelatedActivity;
import com.mivolor.karaoke.adapter.KaraokeAdapter;
import com.mivolor.karaoke.database.SearchWordsDatabaseHelper;
import com.mivolor.karaoke.tagview.Tag;
import com.mivolor.karaoke.tagview.TagView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Karaoke_Fragment extends Fragment {

    /**
     * Set in onAttach, so every method below that uses it must run after attachment.
     */
    private Context m_context;
    /**
     * Host activity, taken in onCreateView and used for hiding the keyboard and building the
     * adapter.
     */
    private Activity ac;

    private Myapp myapp;
    private Util util;

    private ProgressBar progressBar;
    private LinearLayout searchHistory;
    /**
     * Height cap for the history panel, created once in onCreateView and attached only while the
     * panel is shown or after a tag is deleted.
     */
    private OnViewGlobalLayoutListener historyHeightCap;
    private TagView tagGroup;
    /**
     * The last search word handed to WebCrawling from the history tag path.
     */
    private String find_song;

    /**
     * On each layout pass, sets the watched view's layout height to 800 pixels when it is taller,
     * else to wrap content. For example, a 1200 px history panel gets 800, a 500 px one wraps.
     */
    private static class OnViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private static final int maxHeight = 800;
        private View view;
        OnViewGlobalLayoutListener(View view) {
            this.view = view;
        }
        @Override
        public void onGlobalLayout() {
            if (view.getHeight() > maxHeight) {
                view.getLayoutParams().height = maxHeight;
            } else {
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    public static Fragment newInstance() {
        return new Karaoke_Fragment();
    }

    /**
     * Returns true only when the history panel was visible. Moving focus to the list takes it off
     * the search box, whose focus listener then hides the panel and keyboard.
     */
    public boolean onBackPressed() {
        boolean result = false;
        try {
            if (searchHistory!=null && searchHistory.getVisibility() == View.VISIBLE) {
                recyclerView.requestFocus();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        m_context = context;
        myapp = (Myapp) m_context.getApplicationContext();
        util = new Util(m_context);

        util.Debug_print(" ");
        util.Debug_print("*********************************************");
        util.Debug_print("Karaoke_Fragment");
        util.Debug_print("*********************************************");
        util.Debug_print(" ");
        util.Debug_print("myapp.use_recyclerview_ad: "+myapp.use_recyclerview_ad);
        util.Debug_print(" ");
    }

    @Override
    public void onResume() {
        // Rows in youtube_data are plain Objects, so any AdView among them is resumed here, paused
        // in onPause and destroyed in onDestroy, each before or after the superclass call as the
        // lifecycle step requires.
        super.onResume();
        try {
            for (Object o : youtube_data) {
                if(o instanceof AdView) {
                    ((AdView)o).resume();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            for (Object o : youtube_data) {
                if(o instanceof AdView) {
                    ((AdView)o).pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            for (Object o : youtube_data) {
                if(o instanceof AdView) {
                    ((AdView)o).destroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private KaraokeAdapter karaokeAdapter;
    private EditText findsong_et;
    private RecyclerView recyclerView;

    //karaoke-공용 리스트 항목
    private List<Object> youtube_data = new ArrayList<>();

    /**
     * The page is fetched and scrolled here; its HTML, not its display, feeds the list.
     */
    private WebView webView;
    /**
     * Bridge object exposed to the page; it keeps the entry count used to detect that paging has
     * ended.
     */
    private WebBridge webservice;
    /**
     * Set by each new search so the first result set of that search scrolls the list back to the
     * top.
     */
    private boolean firstLoaded;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires the WebView, its JavaScript bridge, the list with its paging scroll listener, the
        // history panel and the search box, then starts a first search when online.
        View v = inflater.inflate(R.layout.karaoke_layout, container, false);

        ac = getActivity();

        webView = v.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the injected javascript: URLs to call the bridge; no cache
        // makes each search fetch the page again.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // With enabled false this clears any custom user agent and reloads before any search URL
        // is loaded.
        setDesktopMode(webView, false);

        webservice = new WebBridge();
        // The name "Android" must match window.Android in the injected javascript: URLs.
        webView.addJavascriptInterface(webservice, "Android");
        webservice.setListener(new WebBridge.WebBridgeListener() {
            @WorkerThread
            @Override
            public void setYoutubeData(ArrayList<YoutubeData> data) {
                try {
                    List<Object> rows = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        rows.add(data.get(i));
                    }

                    // Views, the adapter and youtube_data may only be touched on the main thread,
                    // while this callback runs on the bridge thread.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        youtube_data = rows;
                        progressBar.setVisibility(View.GONE);
                        karaokeAdapter.setSongData(youtube_data);
                        // The Handler here is created inside a main-thread runnable, so the 200 ms
                        // scroll to the top also runs on the main thread, after the adapter has
                        // the new rows.
                        if (firstLoaded) {
                            new Handler().postDelayed(() -> recyclerView.scrollToPosition(0), 200);
                            firstLoaded = false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @WorkerThread
            @Override
            public void noMoreData() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    nomoreyoutubeData = true;
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(m_context, m_context.getString(R.string.nomore_data), Toast.LENGTH_SHORT).show();
                });
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                try {
                    if (!urlFinished.equals(url))
                        view.loadUrl("javascript:window.Android.getHtml(document.getElementsByTagName('html')[0].innerHTML);");

                    urlFinished = url;
                    super.onPageFinished(view, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView tempRecyclerview, int dx, int dy) {
                super.onScrolled(tempRecyclerview, dx, dy);
                try {
                    // 스크롤의 끝인지 체크(스크롤바가 리스트 가장 하단에 위치하는지 여부)
                    LinearLayoutManager layoutManager = (LinearLayoutManager) tempRecyclerview.getLayoutManager();
                    if (layoutManager != null) {
                        // Until the page reports no more data, reaching the last item asks the
                        // mobile page to scroll down and load more. The HTML is pulled 2000 ms
                        // later to give the page time to append results.
                        int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        // For example, with 20 rows, fully showing position 19 triggers loading;
                        // the list is then replaced by the whole page's entries, not appended to.
                        if (!nomoreyoutubeData && lastCompletelyVisibleItemPosition == (youtube_data.size() - 1)) {
                            progressBar.setVisibility(View.VISIBLE);
                            // Scrolls the web page to its bottom so the mobile page loads its next
                            // results.
                            webView.pageDown(true);

                            new Handler().postDelayed(() -> {
                                webView.loadUrl("javascript:window.Android.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
                            }, 2000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 어댑터에 리스너 달기
        karaokeAdapter = new KaraokeAdapter(ac, youtube_data);
        // Adapter callbacks: a favorite change is forwarded to the host, which must be
        // Karaoke_Main for the cast to work, and a row's title is cleaned into a search text for
        // the original-song dialog.
        karaokeAdapter.setOnSongAdapterListener(new KaraokeAdapter.SongAdapterListener() {
            @Override
            public void update_Favorite() {
                ((Karaoke_Main) m_context).changed_Favorite();
            }
            @Override
            public void search_OriginalSong(YoutubeData search_str) {
                // The title is lowercased first, so each marker below is matched in lowercase.
                String search_text = search_str.title.toLowerCase().trim();
                try {
                    // 제목에서 노래방/반주 관련 문구를 제거하여 검색 텍스트를 정리한다.
                    if (search_text.contains("【卡拉ok】")) search_text = search_text.replace("【卡拉ok】", "");
                    if (search_text.contains("伴奏")) search_text = search_text.replace("伴奏", "");
                    if (search_text.contains("伴奏")) search_text = search_text.replace("伴奏", "");
                    if (search_text.contains("karaoke")) search_text = search_text.replace("karaoke", "");
                    if (search_text.contains("卡拉ok 版")) search_text = search_text.replace("卡拉ok 版", "");
                    if (search_text.contains("[ktv]")) search_text = search_text.replace("[ktv]", "");
                    // replaceAll takes regex patterns, but "ktv" and "-" hold no special
                    // characters, so they are removed literally.
                    if (search_text.contains("ktv")) search_text = search_text.replaceAll("ktv", "");
                    if (search_text.contains("-")) search_text = search_text.replaceAll("-", "");
                    if (search_text.contains("[伴唱]")) search_text = search_text.replace("[伴唱]", "");
                    if (search_text.contains("[ky entertainment]")) search_text = search_text.replace("[ky entertainment]", "");
                    if (search_text.contains("[ky 금영노래방]")) search_text = search_text.replace("[ky 금영노래방]", "");
                    if (search_text.contains("ky 금영노래방")) search_text = search_text.replace("ky 금영노래방", "");

                    // A bracket at index 0 is kept. Otherwise the text is cut at the bracket and
                    // trimmed, so "title (live)" becomes "title".
                    int openBracket = search_text.lastIndexOf("(");
                    if (openBracket > 0 && openBracket < search_text.length()) {
                        search_text = search_text.substring(0, openBracket).trim();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Removes each of these punctuation marks wherever it stands.
                    search_text = search_text.replaceAll("[!\"#$%&(){}@`*:+;\\-.<>,^~|'\\[\\]]", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each comma-separated entry of the search_filter string is lowercased and removed
                // as a regex pattern, with a trim after each. An entry holding regex
                // metacharacters would match as a pattern, not literally.
                String[] search_filter = m_context.getString(R.string.search_filter).toLowerCase().split(",");
                for (int i = 0; i < search_filter.length; i++) {
                    search_text = search_text.replaceAll(search_filter[i], "").trim();
                }

                showSearchDialog(search_text);
            }
        });
        // The list is built empty here and filled by the bridge listener.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ac.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(karaokeAdapter);

        progressBar = v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        searchHistory = v.findViewById(R.id.searchHistory);
        // INVISIBLE keeps the panel's space in the layout while hiding it.
        searchHistory.setVisibility(View.INVISIBLE);
        // Not attached yet; showSearchHistory and deleteSearchStr attach it.
        historyHeightCap = new OnViewGlobalLayoutListener(searchHistory);

        v.findViewById(R.id.close_History).setOnClickListener(view -> {
            util.hideKeyboard(ac);
            searchHistory.setVisibility(View.INVISIBLE);
            recyclerView.requestFocus();
        });

        tagGroup = v.findViewById(R.id.tag_group);

        TextView search_tv = v.findViewById(R.id.search_tv);
        // The size comes from util.getFontSize and is applied in scaled pixels.
        search_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, util.getFontSize(32f));
        search_tv.setTextColor(Color.WHITE);

        ImageView search_bt = v.findViewById(R.id.search_bt);
        search_bt.setOnClickListener(view -> {
            util.hideKeyboard(ac);

            // Read only for logging; searchSong reads the field again itself.
            String search_str = findsong_et.getText().toString().trim();
            util.Debug_print("search_bt: " + search_str);

            searchSong("search_bt.setOnClickListener");
        });

        findsong_et = v.findViewById(R.id.findsong_et);
        findsong_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, util.getFontSize(32f));
        findsong_et.setTextColor(Color.WHITE);

        // Gaining focus loads and shows the history; losing it hides both the keyboard and the
        // panel.
        findsong_et.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                showSearchHistory();
            } else {
                util.hideKeyboard(ac);
                searchHistory.setVisibility(View.INVISIBLE);
            }
        });
        findsong_et.setOnEditorActionListener((view, actionId, event) -> {
            // Only the keyboard's search action is handled and consumed; any other action returns
            // false so default handling proceeds.
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    util.hideKeyboard(ac);
                    util.Debug_print("IME_ACTION_SEARCH: " + findsong_et.getText().toString());

                    searchSong("findsong_et.setOnEditorActionListener");
                    return true;
            }
            return false;
        });

        SharedPreferences searched_song_SP = m_context.getSharedPreferences("Search_Song", Context.MODE_PRIVATE);
        // Read only for logging; the saved word is not put back into the field.
        String searched_song = searched_song_SP.getString("Searched", null);

        util.Debug_print("searched_song: " + searched_song);

        if (!util.isOnline()) {
            ((Activity) m_context).runOnUiThread(() -> Toast.makeText(m_context, m_context.getString(R.string.no_internet), Toast.LENGTH_LONG).show());
        } else {
            // Searches with whatever the field holds now. When it is empty, nothing is saved to
            // history and WebCrawling searches with the filter alone.
            searchSong("onCreateView");
        }

        return v;
    }

    /**
     * URL whose load last triggered an HTML pull; "" means the next finished page is pulled
     * whatever its URL.
     */
    private String urlFinished = "";
    /**
     * True once a pull brought no new entries; blocks further page-down loading until a new search
     * resets it.
     */
    private boolean nomoreyoutubeData;
    private boolean nomore_data;

    /**
     * When enabled, swaps the first parenthesized part of the user agent for "(X11; Linux x86_64)"
     * and turns on wide viewport and overview mode. For example, "Mozilla/5.0 (Linux; Android 10)
     * AppleWebKit" becomes "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit". When disabled, null
     * restores the WebView's default user agent. Either way the page is reloaded.
     */
    private void setDesktopMode(WebView webView, boolean enabled) {
        String newUserAgent = webView.getSettings().getUserAgentString();
        if (enabled) {
            try {
                String ua = webView.getSettings().getUserAgentString();
                String androidOSString = webView.getSettings().getUserAgentString().substring(ua.indexOf("("), ua.indexOf(")") + 1);
                newUserAgent = webView.getSettings().getUserAgentString().replace(androidOSString, "(X11; Linux x86_64)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            newUserAgent = null;
        }
        webView.getSettings().setUserAgentString(newUserAgent);
        webView.getSettings().setUseWideViewPort(enabled);
        webView.getSettings().setLoadWithOverviewMode(enabled);
        webView.reload();
    }

    private static class WebBridge {
        public interface WebBridgeListener {
            void setYoutubeData(ArrayList<YoutubeData> data);
            void noMoreData();
        }
        private WebBridgeListener listener;
        /**
         * Number of entries delivered by the last pull that brought new ones. refreshData resets
         * it to 0 for a new search.
         */
        private int dataSize = 0;
        public void refreshData() {
            dataSize = 0;
        }
        public void setListener(WebBridgeListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void didScrollToBottom() {
        }

        @JavascriptInterface
        public void getHtml(String html) {
            ArrayList<YoutubeData> data = new ArrayList<>();

            Document doc = Jsoup.parse(html);
            Elements mElement = doc.select("div.compact-media-item");

            for (int i = 0; i < mElement.size(); i++) {
                Element e = mElement.get(i);
                Elements imageLink = e.select("a.compact-media-item-image");
                String youtubeSong = imageLink.attr("href");
                String ytDuration = imageLink.text();

                Elements metadata = e.select("div.compact-media-item-metadata");
                Elements headline = metadata.select("h4.compact-media-item-headline");
                String ytTitle = headline.text();

                Elements stats = metadata.select("div.compact-media-item-stats");
                String ytKeywords = "";
                for (Element value : stats) {
                    ytKeywords += value.text();
                    ytKeywords += ' ';
                }

                String[] value = youtubeSong.split("&");
                String ytVideoId = "";
                String ytRelatedVideo = "";
                String ytBigImage = "";

                for (String s : value) {
                    if (s.contains("watch?v="))
                        ytVideoId = s.split("v=")[1];
                    if (ytVideoId.length() > 0)
                        ytBigImage = "https://i.ytimg.com/vi/" + ytVideoId + "/default.jpg";
                    if (s.contains("list="))
                        ytRelatedVideo = s.split("=")[1];
                }

                // Entries without a video id, or whose title contains "TJ노래방", are dropped.
                if (!ytTitle.contains("TJ노래방") && ytVideoId.length() > 0) {
                    data.add(new YoutubeData(ytVideoId, ytRelatedVideo, ytTitle, ytBigImage, ytKeywords, ytDuration,false));
                }
            }

            // The whole page is reparsed on each pull, so the count grows as the page appends
            // results. For example, 20 entries then 40 are delivered, but a later 40 means nothing
            // new and ends paging. A first pull with 0 entries equals the reset count of 0, so it
            // also reports no more data.
            if (data.size() == dataSize) {
                listener.noMoreData();
            } else {
                listener.setYoutubeData(data);
                dataSize = data.size();
            }
        }
    }

    /**
     * Shows an editable single-line field prefilled with the cleaned title, cursor at its end. Yes
     * opens RelatedActivity; No only closes the dialog.
     */
    private void showSearchDialog(String str) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(m_context);
            alert.setTitle(R.string.search_title);
            alert.setMessage(m_context.getString(R.string.search_original_song));

            // Set an EditText view to get user input
            final EditText input = new EditText(m_context);
            input.setSingleLine();
            input.setText(str);
            input.setSelection(str.length());
            input.requestFocus();

            FrameLayout container = new FrameLayout(m_context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Only a left margin is set, from the dialog_margin dimension.
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
            input.setLayoutParams(params);
            container.addView(input);
            alert.setView(container);

            alert.setPositiveButton(m_context.getString(R.string.yes), (dialog, whichButton) -> {
                try {
                    String value = input.getText().toString();
                    // Empty or blank input does nothing. Other input opens RelatedActivity with the
                    // trimmed text as "moreRelated".
                    if (value.trim().length() > 0) {
                        util.hideKeyboard(ac);
                        Intent intent = new Intent(m_context, RelatedActivity.class);
                        intent.putExtra("moreRelated", value.trim());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            alert.setNegativeButton(m_context.getString(R.string.no), (dialog, whichButton) -> {
            });

            AlertDialog dialog = alert.create();

            Window window = dialog.getWindow();
            // Asks for the soft keyboard to show with the dialog; a missing window throws here and
            // is caught below, so no dialog appears.
            Objects.requireNonNull(window).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every stored search word, closing the database before building the view. No stored
     * words leaves the panel hidden; otherwise each word becomes a deletable tag with radius 20.
     */
    private void showSearchHistory() {
        try {
            SearchWordsDatabaseHelper searchWordsDatabaseHelper = new SearchWordsDatabaseHelper(m_context, myapp.searchWord_db).open();
            ArrayList<String> allSearchedList = searchWordsDatabaseHelper.getAllSearchedList();
            searchWordsDatabaseHelper.close();

            int listSize = allSearchedList.size();
            if (listSize > 0) {
                ArrayList<Tag> tagList = new ArrayList<>();
                for (int i = 0; i < allSearchedList.size(); i++) {
                    final Tag tag = new Tag(allSearchedList.get(i));
                    tag.setRadius(20f);
                    tag.setDeletable(true);
                    tagList.add(tag);
                }
                tagGroup.addTags(tagList);

                // A tag click runs a search for its word, saving it as "Searched" but not
                // re-adding it to history, since it came from there. The same state resets as in
                // searchSong come before WebCrawling, because the page finish triggers the HTML
                // pull.
                tagGroup.setOnTagClickListener((tag, position) -> {
                    findsong_et.setText(tag.getText());
                    findsong_et.setSelection(tag.getText().length());
                    util.hideKeyboard(ac);
                    find_song = tag.getText();

                    SharedPreferences searched_song_editSP = m_context.getSharedPreferences("Search_Song", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = searched_song_editSP.edit();
                    editor.putString("Searched", find_song);
                    editor.apply();

                    searchHistory.setVisibility(View.INVISIBLE);
                    recyclerView.requestFocus();

                    findsong_et.setText(find_song);

                    nomoreyoutubeData = false;
                    urlFinished = "";
                    webservice.refreshData();
                    firstLoaded = true;
                    youtube_data = new ArrayList<>();
                    progressBar.setVisibility(View.VISIBLE);
                    WebCrawling(find_song);
                });

                // After confirmation, the word at the tag's position in the list read above is
                // removed from the view and from the database.
                tagGroup.setOnTagDeleteListener((view, tag, position) -> {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_context);
                    alertDialog.setMessage( "\"" + tag.getText() + "\"" + m_context.getString(R.string.delete_confirm));
                    alertDialog.setPositiveButton(m_context.getString(R.string.yes), (dialog, which) -> {
                        String searchStr = allSearchedList.get(position);
                        view.remove(position);
                        deleteSearchStr(searchStr);
                    });

                    alertDialog.setNegativeButton(m_context.getString(R.string.no), null);
                    alertDialog.show();
                });

                // The panel is shown after a 200 ms delay, and the height cap is applied on later
                // layout passes. The cap is attached once at a time.
                new Handler().postDelayed(() -> {
                    searchHistory.setVisibility(View.VISIBLE);
                    searchHistory.getViewTreeObserver().removeOnGlobalLayoutListener(historyHeightCap);
                    searchHistory.getViewTreeObserver().addOnGlobalLayoutListener(historyHeightCap);
                }, 200);
            } else {
                searchHistory.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the word from the database, then re-attaches the height cap so the panel's height is
     * rechecked after a tag is removed.
     */
    private void deleteSearchStr(String searchStr) {
        try {
            SearchWordsDatabaseHelper searchWordsDatabaseHelper = new SearchWordsDatabaseHelper(m_context, myapp.searchWord_db).open();
            searchWordsDatabaseHelper.deletetColumn(searchStr);
            searchWordsDatabaseHelper.close();

            searchHistory.getViewTreeObserver().removeOnGlobalLayoutListener(historyHeightCap);
            searchHistory.getViewTreeObserver().addOnGlobalLayoutListener(historyHeightCap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * from is used only in the log line. Saves the field text to history and as "Searched", clears
     * paging state, empties the list and loads the results page.
     */
    private void searchSong(String from) {
        try {
            recyclerView.requestFocus();

            SharedPreferences searched_song_SP = m_context.getSharedPreferences("Search_Song", Context.MODE_PRIVATE);
            String searched_song = searched_song_SP.getString("Searched", null);

            util.Debug_print("searched_song: " + searched_song + " > " + from);

            saveSearchStr(findsong_et.getText().toString().trim());

            SharedPreferences searched_song_editSP = m_context.getSharedPreferences("Search_Song", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = searched_song_editSP.edit();
            editor.putString("Searched", findsong_et.getText().toString().trim());
            editor.apply();

            // The text goes to WebCrawling with its spaces, which URL encoding turns into "+", as
            // on the tag-click path.
            find_song = findsong_et.getText().toString().trim();

            nomoreyoutubeData = false;
            urlFinished = "";
            webservice.refreshData();
            firstLoaded = true;
            youtube_data = new ArrayList<>();
            progressBar.setVisibility(View.VISIBLE);
            WebCrawling(find_song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query is the word in double quotes, a comma, then the filter string, all URL-encoded.
     * For example, "abc" becomes "\"abc\"," followed by the filter. The sp parameter is passed
     * unchanged. Loading the URL leads to onPageFinished and from there to the HTML pull.
     */
    private void WebCrawling(String findsong) {
        try {
            String filter = m_context.getString(R.string.search_filter);
            // 검색어가 비어 있으면 필터만으로 검색한다.
            String search_filter = findsong.length() != 0 ? "\"" + findsong + "\"" + "," + filter : filter;
            String url = "https://m.youtube.com/results?search_query="+ util.getURLEncode(search_filter)+"&sp=EgIQAQ%253D%253D";

            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty text is skipped, and a word is inserted only when findSearch returns null, so
     * duplicates are not stored.
     */
    private void saveSearchStr(String s) {
        try {
            if (s.length() > 0) {
                SearchWordsDatabaseHelper searchWordsDatabaseHelper = new SearchWordsDatabaseHelper(m_context, myapp.searchWord_db).open();
                if (searchWordsDatabaseHelper.findSearch(s) == null) {
                    searchWordsDatabaseHelper.insertColumn(s);
                }
                searchWordsDatabaseHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
