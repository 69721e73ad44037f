/*
 * Runs a YouTube mobile search in a WebView and turns the result page's HTML into a list with ad
 * slots. onCreate reads the optional "moreRelated" extra, drawUI wires the WebView, the JavaScript
 * bridge and the RecyclerView, and searchSongs resets state and loads the results URL. When a page
 * finishes loading, injected script passes its HTML to WebBridge.getHtml. getHtml parses it with
 * Jsoup into YoutubeData items and calls the listener from the bridge's background thread. The
 * listener inserts a placeholder after every fifth item and swaps the list in on the main thread.
 * Reaching the last row pages the WebView down and re-reads the HTML 2 s later, and an unchanged
 * item count ends loading.
 */
package com.mivolor.karaoke.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolor.karaoke.Myapp;
import com.mivolor.karaoke.R;
import com.mivolor.karaoke.Util;
import com.mivolor.karaoke.YoutubeData;
import com.mivolor.karaoke.adapter.RelatedAdapter;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RelatedActivity extends AppCompatActivity {

    private Util util;
    private Myapp myapp;

    private EditText titleEdit;
    private String searchStr, searchStr_old;
    /**
     * Mixes YoutubeData items with RelativeLayout ad placeholders; it is replaced as a whole
     * rather than changed in place.
     */
    private ArrayList<Object> youtube_data = new ArrayList<>();

    /**
     * firstLoaded makes the next delivery scroll the list to the top. nomoreyoutubeData blocks
     * scroll-triggered reads until a new search resets it.
     */
    private boolean firstLoaded, nomoreyoutubeData;
    /**
     * With 12 results, placeholders follow items 5 and 10, giving 14 rows.
     */
    private final int PER_AD = 5;
    private WebView webView;
    private ProgressBar progressBar4;

    private WebBridge webservice;
    private RecyclerView recyclerView;
    private RelatedAdapter relatedAdapter;

    /**
     * The last URL whose load end triggered an HTML read. A repeated finish for the same URL does
     * not read again, and "" lets the next search's first page through.
     */
    private String urlFinished = "";

    @Override
    protected void onResume() {
        super.onResume();

        if (myapp.add_favorite) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related);

        myapp = (Myapp) getApplicationContext();
        util = new Util(this);

        searchStr = "";
            // Without the extra, searchStr is "" and searchStr_old is null. The first search then
            // runs with an empty query, and a later empty search box still counts as changed.
            Intent intent = getIntent();
            if (intent.hasExtra("moreRelated")) {
                searchStr = intent.getStringExtra("moreRelated");
                searchStr_old = searchStr;
            }

            util.Debug_print(" ");
            util.Debug_print(" ");
            util.Debug_print("*********************************************");
            util.Debug_print("RelatedActivity: " + searchStr);
            util.Debug_print("*********************************************");
            util.Debug_print(" ");
            util.Debug_print(" ");

        drawUI();

        // Must follow drawUI, because searchSongs uses webservice, progressBar4 and webView, which
        // drawUI creates.
        searchSongs();
    }

    private void WebCrawling(String searchStr) {
        try {
            // replaceAll treats each comma-separated search_filter word as a regular expression.
            String strData = searchStr;
            for (String filter : getString(R.string.search_filter).split(","))
                strData = strData.replaceAll(filter, "");
            // Trimming after the removals drops spaces that removed words leave at the ends.
            strData = strData.trim();
            String strURL = "https://m.youtube.com/results?search_query="+util.getURLEncode(strData)+"&sp=EgIQAQ%253D%253D";
            System.out.println("WebCrawling: " + strURL);

            webView.loadUrl(strURL);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void drawUI() {
        progressBar4 = findViewById(R.id.progressBar4);
        progressBar4.setVisibility(View.GONE);

        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the injected getHtml call to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Keeps the default user agent and a normal viewport for the mobile results page.
        setDesktopMode(webView, false);

        webservice = new WebBridge();
        // The name "Android" is what the injected script reaches as window.Android.
        webView.addJavascriptInterface(webservice, "Android");

        webservice.setListener(new WebBridge.WebBridgeListener() {
            @Override
            public void setYoutubeData(ArrayList<YoutubeData> data) {
                try {
                    // Built apart and handed over on the main thread, which reads youtube_data.
                    ArrayList<Object> rows = new ArrayList<>();
                    for(int i=0; i<data.size(); i++) {
                        rows.add(data.get(i));

                        // True for indices 4, 9, 14 and so on, so a placeholder follows every
                        // fifth item.
                        if (i % PER_AD == (PER_AD-1)) {
                            rows.add(new RelativeLayout(RelatedActivity.this));
                        }
                    }

                    new Handler(Looper.getMainLooper()).post(() -> {
                        youtube_data = rows;
                        progressBar4.setVisibility(View.GONE);

                        relatedAdapter.setData(youtube_data);
                        // 화면 상단으로 포커스를 주면서 스크롤 한다.
                        if (firstLoaded) {
                            new Handler().postDelayed(() -> {
                                recyclerView.scrollToPosition(0);
                            }, 200);
                            firstLoaded = false;
                        }
                    });
                } catch (Exception e) { e.printStackTrace(); }
            }

            public void noMoreData() {
                // Runs on the main thread like setYoutubeData, because the bridge calls arrive on
                // another thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    nomoreyoutubeData = true;
                    progressBar4.setVisibility(View.GONE);
                    Toast.makeText(RelatedActivity.this
                            , getString(R.string.nomore_data), Toast.LENGTH_SHORT).show();
                });
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Skips a second read when the same URL reports finishing again.
                    if (!urlFinished.equals(url))
                        view.loadUrl("javascript:window.Android.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
                    urlFinished = url;
                    super.onPageFinished(view, url);
                } catch (Exception e) { e.printStackTrace(); }
            }
        });

        titleEdit = findViewById(R.id.titleEdit);
        titleEdit.setText(searchStr);
        titleEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                util.hideKeyboard(RelatedActivity.this);
                util.Debug_print("IME_ACTION_SEARCH: " + titleEdit.getText().toString());

                makeSearchStr();
                return true;
            }
            return false;
        });

        View searchImageVIew = findViewById(R.id.searcImageVIew);
        searchImageVIew.setOnClickListener(view -> {
            util.hideKeyboard(RelatedActivity.this);
            searchImageVIew.requestFocus();
            makeSearchStr();
        });

        recyclerView = findViewById(R.id.recycler_view);
        /* 스크롤에 따라서 데이터 불러오기 */
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // 맨 마지막 요소의 인덱스

                if (layoutManager != null) {
                    // This index counts ad placeholders too. Until the page reports no more data,
                    // every callback that sees the last row fully visible scrolls the page and
                    // schedules another read 2 s later.
                    int last_index = youtube_data.size() - 1;
                    // 맨 마지막 요소가 완전히 보이는지 확인
                    if (!nomoreyoutubeData && layoutManager.findLastCompletelyVisibleItemPosition() == last_index) {
                        progressBar4.setVisibility(View.VISIBLE);

                        // Scrolls the web page to its bottom, then re-reads the whole HTML.
                        // getHtml returns every item on the page, so each delivery replaces the
                        // list rather than adding to it.
                        webView.pageDown(true);
                        new Handler().postDelayed(() -> {
                            webView.loadUrl("javascript:window.Android.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
                        }, 2000);
                    }
                }
            }
        });

        /* related list throw searching... */
        relatedAdapter = new RelatedAdapter(this, youtube_data);
        // The adapter's callback sets the application-wide add_favorite flag.
        relatedAdapter.setOnRelatedAdapterListener(() -> myapp.add_favorite = true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(relatedAdapter);
    }

    /**
     * When enabled, replaces the first parenthesised platform part of the user agent with "(X11;
     * Linux x86_64)". For example, "Mozilla/5.0 (Linux; Android 10) ..." becomes "Mozilla/5.0
     * (X11; Linux x86_64) ...". Without parentheses, substring(-1, 0) throws, the catch keeps the
     * original string, and it is set again unchanged.
     */
    private void setDesktopMode(WebView webView, boolean enabled) {
        String newUserAgent = webView.getSettings().getUserAgentString();
        if (enabled) {
            try {
                String ua = webView.getSettings().getUserAgentString();
                String androidOSString = webView.getSettings().getUserAgentString()
                        .substring(ua.indexOf("("), ua.indexOf(")") + 1);
                newUserAgent = webView.getSettings().getUserAgentString()
                        .replace(androidOSString, "(X11; Linux x86_64)");
            } catch (Exception e) { e.printStackTrace(); }
        } else {
            // null 이면 기본 User-Agent 로 되돌린다.
            newUserAgent = null;
        }

        webView.getSettings().setUserAgentString(newUserAgent);
        webView.getSettings().setUseWideViewPort(enabled);
        webView.getSettings().setLoadWithOverviewMode(enabled);
        // Reloads so that the new agent and viewport settings take effect on the current page.
        webView.reload();
    }

    private void makeSearchStr() {
        searchStr = titleEdit.getText().toString().trim();
        // Searching again with the same trimmed text does nothing.
        if (!searchStr.equals(searchStr_old)) {
            searchStr_old = searchStr;
            searchSongs();
        }
    }

    private void searchSongs() {
        try {
            nomoreyoutubeData = false;
            urlFinished = "";
            // Resetting dataSize to 0 keeps the new search's first page from matching the previous
            // count and being reported as the end.
            webservice.refreshData();

            // 처음 실행했을 때와 첫페이지 부터 다시 가져와야 할 때, True 로
            firstLoaded = true;
            youtube_data = new ArrayList<>();
            progressBar4.setVisibility(View.VISIBLE);
            WebCrawling(searchStr);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Static, so the only route back to the activity is the listener it is given.
     */
    private static class WebBridge {
        private WebBridgeListener listener;
        /**
         * Item count of the last parse that was delivered.
         */
        private int dataSize = 0;

        public void refreshData() {
            dataSize = 0;
        }

        public interface WebBridgeListener {
            void setYoutubeData(ArrayList<YoutubeData> data);
            void noMoreData();
        }

        public void setListener(WebBridgeListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void getHtml(String target) {
            //init data
            ArrayList<YoutubeData> mYoutubeData = new ArrayList<>();
            Document doc = Jsoup.parse(target);

            // Each matching div is one result card.
            Elements div = doc.select("div.compact-media-item");
            for(int i=0; i<div.size(); i++) {
                // data alignment thing
                Elements imageLink = div.get(i).select("a.compact-media-item-image");

                // link
                String link = imageLink.attr("href");
                String duration = imageLink.text();

                // video title
                Elements metadata = div.get(i).select("div.compact-media-item-metadata");
                String titles = metadata.select("h4.compact-media-item-headline").text();

                String stats = "";
                for(Element el : metadata.select("div.compact-media-item-stats"))
                    stats += el.text() + " ";

                String video_id = "";
                String list_id = "";
                String thumbnail = "";
                // For a link "/watch?v=abc&list=xyz", the part with "watch?v=" yields video_id
                // "abc" and a default thumbnail URL, and the "list=" part yields list_id "xyz".
                String[] stringList = link.split("&");
                for(String s: stringList) {
                    if (s.contains("watch?v=")) {
                        video_id = s.split("v=")[1];
                        if (video_id.length() > 0)
                            thumbnail = "https://i.ytimg.com/vi/" + video_id + "/default.jpg";
                    }
                    if (s.contains("list="))
                        list_id = s.split("=")[1];
                }

                // Results whose title contains the filtered label, or that have no video id, are
                // skipped.
                if (!titles.contains("TJ노래방") && video_id.length() > 0)
                    mYoutubeData.add(new YoutubeData(video_id, list_id, titles, thumbnail, stats, duration, false));
            }

            // If a first read finds 20 items, a read after paging with 40 is delivered and a
            // further read still at 40 ends loading. A first read with 0 items matches the reset
            // count of 0 and ends loading at once.
            if (mYoutubeData.size() == dataSize)
                listener.noMoreData();
            else {
                listener.setYoutubeData(mYoutubeData);
                dataSize = mYoutubeData.size();
            }
        }
    }
}
