/*
 * Starts RelatedActivity with a moreRelated extra and checks its WebView search and the rows
 * parsed from HTML handed to its "Android" bridge. It also checks the ad slot among those rows,
 * the favorite hearts, the player launch and a new search typed into its own field. The load and
 * bridge helpers of KaraokeSearchTest are reused.
 */
package com.mivolor.karaoke;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolor.karaoke.activities.RelatedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RelatedActivityTest extends AppHost {
    @Test
    public void searchesWithoutFilterWordsListsRowsWithAdSlotsAndOpensThePlayer() throws Exception {
        Intent intent = new Intent(myapp, RelatedActivity.class).putExtra("moreRelated", "arirang karaoke");
        RelatedActivity related = Robolectric.buildActivity(RelatedActivity.class, intent).setup().get();
        WebView web = related.findViewById(R.id.web_view);
        // "arirang karaoke" loads a search for "arirang" alone: the word karaoke is dropped and
        // nothing is added, unlike the karaoke tab's query.
        assertEquals("https://m.youtube.com/results?search_query=arirang&sp=EgIQAQ%253D%253D", shadowOf(web).getLastLoadedUrl());

        StringBuilder html = new StringBuilder();
        for (int i = 0; i < 6; i++) html.append(KaraokeSearchTest.item("/watch?v=id" + i, "Song " + i, "1:00"));
        KaraokeSearchTest.pageLoaded(web, html.toString());
        RecyclerView list = related.findViewById(R.id.recycler_view);
        // Six songs give seven items: an ad template takes position 5, so the sixth song, Song 5,
        // moves to row 6.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list, 5).findViewById(R.id.my_template).getVisibility());
        assertEquals("Song 5", text(row(list, 6), R.id.title));
        // the same count again: no more songs, and the last row asks for none
        KaraokeSearchTest.bridge(web, html.toString());
        assertEquals(related.getString(R.string.nomore_data), ShadowToast.getTextOfLatestToast());
        // Binding both end rows after the no-more answer must leave the progress bar hidden.
        row(list, 0);
        row(list, 6);
        assertEquals(View.GONE, related.findViewById(R.id.progressBar4).getVisibility());

        View heart = row(list, 0).findViewById(R.id.favorite_button);
        heart.performClick();
        // The heart sets the app-wide add_favorite flag besides storing the id; a second click
        // removes the id again.
        assertTrue(myapp.add_favorite);
        assertEquals(asList("id0"), favoriteIds());
        heart.performClick();
        assertEquals(asList(), favoriteIds());
        // Row 1 is left a favorite so the new search below can show its heart is not carried into
        // redrawn rows.
        row(list, 1).findViewById(R.id.favorite_button).performClick();

        row(list, 0).findViewById(R.id.row_ll).performClick();
        Intent player = shadowOf(related).getNextStartedActivity();
        assertEquals(YouTubePlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("id0", player.getStringExtra("id"));
        // The player is also told the launch came from "Karaoke".
        assertEquals("Karaoke", player.getStringExtra("from"));

        EditText field = related.findViewById(R.id.titleEdit);
        field.setText("new song");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The typed text is form-encoded into the query, the space becoming a plus.
        assertEquals("https://m.youtube.com/results?search_query=new+song&sp=EgIQAQ%253D%253D", shadowOf(web).getLastLoadedUrl());
        // Every id changes from idN to newN, so none of the new rows is a stored favorite.
        KaraokeSearchTest.pageLoaded(web, html.toString().replace("Song", "New").replace("=id", "=new"));
        // no redrawn row keeps the heart of the favorite drawn there before
        for (ImageView shown : all(list, ImageView.class))
            if (shown.getId() == R.id.favorite_button)
                assertEquals(R.drawable.ic_favorite_border_black_24dp, shadowOf(shown.getDrawable()).getCreatedFromResId());
        String before = shadowOf(web).getLastLoadedUrl();
        related.findViewById(R.id.searcImageVIew).performClick();
        // The search icon with unchanged text loads nothing new, and the rows stay as they were.
        assertEquals(before, shadowOf(web).getLastLoadedUrl());
        assertEquals("New 0", text(row(list, 0), R.id.title));
    }
}
