/*
 * Tests the favorites page from start to finish. Favorites are added through Util before
 * Karaoke_Main starts, and the test checks that the rows are newest first, that a refresh picks up
 * a new favorite, that tapping a row starts the player, that deleting asks for confirmation, and
 * that dragging a row reorders the list.
 */
package com.mivolor.karaoke;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivolor.karaoke.activities.Karaoke_Main;
import com.mivolor.karaoke.fragments.Favorite_Fragment;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class FavoriteFragmentTest extends AppHost {
    @Test
    public void favoritesShowNewestFirstRefreshOpenThePlayerDeleteAndDrag() {
        Util util = new Util(myapp);
        // Added before startMain, so the first rows already come from the database.
        util.Add_Favorite(new YoutubeData("a", "", "First", "", "", "", false));
        util.Add_Favorite(new YoutubeData("b", "", "Second", "", "", "", false));
        Karaoke_Main main = startMain();
        View page = fragment(main, Favorite_Fragment.class).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertEquals(asList("Second", "First"), rows(list, R.id.title));

        util.Add_Favorite(new YoutubeData("c", "", "Third", "", "", "", false));
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_layout);
        // No gesture drives a refresh here, so the test calls the listener stored in the
        // SwipeRefreshLayout directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(asList("Third", "Second", "First"), rows(list, R.id.title));
        // After the refresh the spinner must be stopped again.
        assertFalse(swipe.isRefreshing());

        row(list, 0).findViewById(R.id.row_ll).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        // The tapped row's video id and the page it came from are passed to the player as extras.
        assertEquals("c", player.getStringExtra("id"));
        assertEquals("Favorite", player.getStringExtra("from"));

        row(list, 0).findViewById(R.id.favorite_iv).performClick();
        // Answering No keeps all three rows.
        answer(NO);
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.favorite_iv).performClick();
        answer(YES);
        assertEquals(asList("Second", "First"), rows(list, R.id.title));
        // Answering Yes removes the row from the list and from the database.
        assertEquals(asList("b", "a"), favoriteIds());

        // a drag (the host's touch gesture) moves a row up or down, never sideways
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        RecyclerView.ViewHolder top = list.findViewHolderForAdapterPosition(0);
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0),
                drag.getMovementFlags(list, top));
        // Moving row 0 onto row 1 swaps the two titles on screen.
        drag.onMove(list, top, list.findViewHolderForAdapterPosition(1));
        assertEquals(asList("First", "Second"), rows(list, R.id.title));
    }
}
