/*
 * Checks the Util helpers against the shared test app: font size from the stored screen metrics
 * and the locale, UTF-8 form encoding, and the favorites table keyed by video id.
 */
package com.mivolor.karaoke;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.mivolor.karaoke.database.FavoriteDatabaseHelper;

import org.junit.Test;

import java.util.Locale;

public class UtilTest extends AppHost {
    @Test
    public void fontSizeScalesByTheLongerScreenSideAndTheDensity() {
        Util util = new Util(myapp);
        // the launch stored 720 x 1280 px at density 2
        assertEquals(9, util.getFontSize(20));
        Locale locale = Locale.getDefault();
        try {
            // Under a Japanese default locale the same screen gives 8 instead of 9; the finally
            // block restores the locale so later tests see the usual default.
            Locale.setDefault(Locale.JAPANESE);
            assertEquals(8, util.getFontSize(20));
        } finally {
            Locale.setDefault(locale);
        }
        myapp.width = myapp.height = 0;
        myapp.density = 0;
        // With every metric at zero the size comes out 0 rather than throwing.
        assertEquals(0, util.getFontSize(20));
    }

    @Test
    public void urlEncodeIsUtf8FormEncoding() {
        // The space becomes +, & becomes %26, and each Korean syllable becomes three
        // percent-encoded UTF-8 bytes.
        assertEquals("%EB%85%B8%EB%9E%98+%26+song", new Util(myapp).getURLEncode("노래 & song"));
    }

    @Test
    public void favoritesInsertOrUpdateByVideoIdAndDeleteByIt() {
        Util util = new Util(myapp);
        util.Add_Favorite(new YoutubeData("a", "", "Old", "", "", "", false));
        util.Add_Favorite(new YoutubeData("b", "", "Other", "", "", "", false));
        // Re-adding id "a" updates its title instead of adding a row, so the count stays 2 and
        // that row reads at index 1.
        util.Add_Favorite(new YoutubeData("a", "", "New", "", "", "", false));
        FavoriteDatabaseHelper db = new FavoriteDatabaseHelper(myapp, myapp.FAVORITE_DB).open();
        assertEquals(2, db.getAllFavoritList().size());
        assertEquals("New", db.getAllFavoritList().get(1).title);
        db.close();

        // Only the video id has to match; the other fields are empty.
        util.remove_Favorite(new YoutubeData("a", "", "", "", "", "", true));
        assertEquals(asList("b"), favoriteIds());
    }
}
