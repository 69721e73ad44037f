/*
 * Drives the karaoke search tab end to end. A query typed into the field makes the tab's WebView
 * load a results URL. The test then acts as the page: it fires onPageFinished and hands HTML to
 * the JavaScript bridge registered as "Android". The rows parsed from that HTML are checked in the
 * RecyclerView, then clicked to open the player, toggle favorites or start a find-singer search.
 * History is read back from the search-word database and from the tag panel. Each test first calls
 * openKaraokeTab, which sets main and page for every helper below.
 */
package com.mivolor.karaoke;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mivolor.karaoke.activities.Karaoke_Main;
import com.mivolor.karaoke.activities.RelatedActivity;
import com.mivolor.karaoke.dialog.NativeAdDialog;
import com.mivolor.karaoke.database.SearchWordsDatabaseHelper;
import com.mivolor.karaoke.fragments.Favorite_Fragment;
import com.mivolor.karaoke.fragments.Karaoke_Fragment;
import com.mivolor.karaoke.tagview.TagView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class KaraokeSearchTest extends AppHost {
    private Karaoke_Main main;
    private View page;

    /**
     * Starts the main activity, selects the second tab and runs pending work so the karaoke
     * fragment's view exists; search, list and tags all read page, so this must run first.
     */
    private void openKaraokeTab() {
        main = startMain();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        page = fragment(main, Karaoke_Fragment.class).getView();
    }

    /**
     * Builds one result block in the markup the fragment parses: href and duration go into the
     * image link, the title into the headline, and every item carries the same "1K views" stats.
     */
    static String item(String href, String title, String duration) {
        return "<div class=\"compact-media-item\"><a class=\"compact-media-item-image\" href=\"" + href + "\">" + duration
                + "</a><div class=\"compact-media-item-metadata\"><h4 class=\"compact-media-item-headline\">" + title
                + "</h4><div class=\"compact-media-item-stats\">1K views</div></div></div>";
    }

    /** The page finishes loading, and its HTML comes back through the "Android" bridge. */
    static void pageLoaded(WebView web, String html) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        // Passing the last loaded URL mimics the results page finishing; the client is expected to
        // answer by loading a javascript: URL that calls window.Android.getHtml.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:window.Android.getHtml("));
        bridge(web, html);
    }

    static void bridge(WebView web, String html) throws Exception {
        // Fetches the object registered as "Android" and calls its getHtml(String) by reflection,
        // the same entry the page's script uses; setAccessible lets the call through even if that
        // class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        Method getHtml = bridge.getClass().getMethod("getHtml", String.class);
        getHtml.setAccessible(true);
        getHtml.invoke(bridge, html);
        // Runs the posted UI work so the adapter shows the parsed rows before the caller asserts.
        idle();
    }

    private void search(String text) {
        ((EditText) page.findViewById(R.id.findsong_et)).setText(text);
        page.findViewById(R.id.search_bt).performClick();
    }

    private List<String> history() {
        // Opens the helper on the app's search-word database, reads every stored query and closes
        // it, so each call sees what the fragment has written so far.
        SearchWordsDatabaseHelper db = new SearchWordsDatabaseHelper(myapp, myapp.searchWord_db).open();
        List<String> list = db.getAllSearchedList();
        db.close();
        return list;
    }

    private RecyclerView list() {
        return page.findViewById(R.id.recycler_view);
    }

    @Test
    public void searchLoadsTheResultsPageAndListsItsRows() throws Exception {
        openKaraokeTab();
        search("아리랑 민요");
        WebView web = page.findViewById(R.id.web_view);
        // The query is wrapped in quotes and joined with ",karaoke,노래방" before URL encoding, so
        // the quotes, commas and Korean text all arrive percent-encoded in search_query.
        assertEquals("https://m.youtube.com/results?search_query=" + URLEncoder.encode("\"아리랑 민요\",karaoke,노래방", "UTF-8")
                + "&sp=EgIQAQ%253D%253D", shadowOf(web).getLastLoadedUrl());
        assertEquals(asList("아리랑 민요"), history());
        // Besides the history table, the last query is also kept under "Searched" in the
        // Search_Song preferences.
        assertEquals("아리랑 민요", main.getSharedPreferences("Search_Song", Context.MODE_PRIVATE).getString("Searched", null));

        String html = item("/watch?v=abc&list=PL1", "아리랑 노래방", "3:45")
                + item("/watch?v=tj1", "아리랑 TJ노래방", "4:00")
                + item("/channel/xyz", "A channel", "")
                + item("/watch?v=def", "Arirang karaoke", "2:10");
        // Of four blocks only two become rows: the one titled with TJ노래방 and the /channel link are
        // expected to be left out, while a watch link with an extra list parameter is kept.
        pageLoaded(web, html);
        assertEquals(asList("아리랑 노래방", "Arirang karaoke"), rows(list(), R.id.title));
        View row = row(list(), 0);
        assertEquals("3:45", text(row, R.id.duration));
        // The stats text comes out with a trailing space.
        assertEquals("1K views ", text(row, R.id.lookup));
        // The parsed entry splits its href: v=abc gives the video id, list=PL1 the related id, and
        // the id alone builds the default thumbnail URL.
        YoutubeData first = (YoutubeData) ReflectionHelpers.<List<?>>getField(fragment(main, Karaoke_Fragment.class), "youtube_data").get(0);
        assertEquals("abc", first.videoId);
        assertEquals("PL1", first.relatedVideo);
        assertEquals("https://i.ytimg.com/vi/abc/default.jpg", first.url);

        // the last row is in view: the page is asked for more, and the same count means no more
        shadowOf(web).getWebViewClient().onPageFinished(web, "done");
        // Two seconds of scheduled work run here before the test checks that another javascript:
        // request went out.
        idle(2000);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        // Feeding back the same HTML yields the same row count, which the fragment reports with
        // the nomore_data toast.
        bridge(web, html);
        assertEquals(main.getString(R.string.nomore_data), ShadowToast.getTextOfLatestToast());

        row(list(), 0).findViewById(R.id.row_ll).performClick();
        android.content.Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(YouTubePlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("abc", player.getStringExtra("id"));
        assertEquals("아리랑 노래방", player.getStringExtra("title"));
        // Opening a row also stores its entry as the app's selected video, not only in the intent
        // extras.
        assertEquals("abc", myapp.sel_youtube.videoId);
    }

    @Test
    public void offlineToastsAndLoadsNothing() {
        // With no active network, opening the tab toasts and leaves the WebView with no load at
        // all.
        shadowOf((ConnectivityManager) myapp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openKaraokeTab();
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Collects the labels of visible tags only; each tag is a group whose first child is the label
     * and whose second child is its delete control.
     */
    private List<String> tags() {
        List<String> tags = new ArrayList<>();
        TagView tagView = page.findViewById(R.id.tag_group);
        for (int i = 0; i < tagView.getChildCount(); i++)
            if (tagView.getChildAt(i).getVisibility() == View.VISIBLE)
                tags.add(((TextView) ((ViewGroup) tagView.getChildAt(i)).getChildAt(0)).getText().toString());
        return tags;
    }

    private void focusSearchField() {
        page.findViewById(R.id.findsong_et).requestFocus();
        idle();
    }

    @Test
    public void historyKeepsEachSearchOnceNewestFirstAndItsTagsSearchAndDelete() throws Exception {
        openKaraokeTab();
        // An empty query is not saved, and "b" searched again through the keyboard action is
        // stored once and kept in front, giving b then a.
        search("");
        search("a");
        search("b");
        EditText field = page.findViewById(R.id.findsong_et);
        field.setText("b");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(asList("b", "a"), history());

        View panel = page.findViewById(R.id.searchHistory);
        // Focusing the field opens the history panel with one tag per stored query, in the
        // database's order.
        focusSearchField();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(asList("b", "a"), tags());

        TagView tagView = page.findViewById(R.id.tag_group);
        // Clicking the second tag copies its word into the field, hides the panel and runs the
        // search, as the encoded "a" in the new URL shows.
        tagView.getChildAt(1).performClick();
        assertEquals("a", field.getText().toString());
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl()
                .contains(URLEncoder.encode("\"a\",karaoke", "UTF-8")));

        focusSearchField();
        ((ViewGroup) tagView.getChildAt(0)).getChildAt(1).performClick();
        // The first tag's delete control asks with the quoted word before the delete_confirm text;
        // answering yes removes it from both the database and the panel.
        assertEquals("\"b\"" + main.getString(R.string.delete_confirm), shadowOf(dialog()).getMessage().toString());
        answer(YES);
        assertEquals(asList("a"), history());
        assertEquals(asList("a"), tags());

        page.findViewById(R.id.close_History).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // Back while the panel shows only hides it
        focusSearchField();
        main.onBackPressed();
        idle();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() instanceof NativeAdDialog);
    }

    @Test
    public void heartTogglesTheFavoriteAndRefreshesTheFavoriteTab() throws Exception {
        openKaraokeTab();
        search("x");
        pageLoaded(page.findViewById(R.id.web_view), item("/watch?v=abc", "Song", "3:00"));
        ImageView heart = row(list(), 0).findViewById(R.id.favorite_iv);
        // The heart's state is read from the drawable resource it was created from; the border
        // icon means not a favorite.
        assertEquals(R.drawable.ic_favorite_border_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());

        heart.performClick();
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // One click stores the id and the Favorite tab's list shows the title at once, without
        // reopening that tab.
        assertEquals(asList("abc"), favoriteIds());
        RecyclerView favorites = fragment(main, Favorite_Fragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals(asList("Song"), rows(favorites, R.id.title));

        heart.performClick();
        assertEquals(R.drawable.ic_favorite_border_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(asList(), favoriteIds());
        assertEquals(asList(), rows(favorites, R.id.title));
    }

    @Test
    public void findSingerOffersTheCleanedTitleAndSearchesIt() throws Exception {
        openKaraokeTab();
        search("x");
        // Each pair is a raw title and the text the find-singer dialog should offer: the title is
        // lower-cased, bracketed tags and karaoke markers go, and the spaces they leave stay. For
        // example, "Song [KTV] - Singer" gives song and singer three spaces apart. "(Live)" keeps
        // its word and loses only the parentheses.
        String[][] titles = {
                {"Arirang (Karaoke Version)", "arirang"},
                {"【卡拉OK】月亮代表我的心 伴奏", "月亮代表我的心"},
                {"Song [KTV] - Singer", "song   singer"},
                {"[KY 금영노래방] 아리랑 노래방", "아리랑"},
                {"(Live) Song", "live song"},
        };
        StringBuilder html = new StringBuilder();
        // Each title gets its own id, id0 to id4, so row i holds titles[i].
        for (int i = 0; i < titles.length; i++) html.append(item("/watch?v=id" + i, titles[i][0], "1:00"));
        pageLoaded(page.findViewById(R.id.web_view), html.toString());

        for (int i = 0; i < titles.length; i++) {
            row(list(), i).findViewById(R.id.findsinger).performClick();
            assertEquals(titles[i][0], titles[i][1], dialogField(dialog()).getText().toString());
            // Answering no closes the dialog without starting anything, ready for the next row.
            answer(NO);
        }

        row(list(), 0).findViewById(R.id.findsinger).performClick();
        // Confirming an emptied field starts no activity.
        answer(YES, "");
        assertNull(shadowOf(main).getNextStartedActivity());
        row(list(), 0).findViewById(R.id.findsinger).performClick();
        // Confirming the offered text opens RelatedActivity with it as the moreRelated extra.
        answer(YES);
        android.content.Intent related = shadowOf(main).getNextStartedActivity();
        assertEquals(RelatedActivity.class.getName(), related.getComponent().getClassName());
        assertEquals("arirang", related.getStringExtra("moreRelated"));
    }
}
