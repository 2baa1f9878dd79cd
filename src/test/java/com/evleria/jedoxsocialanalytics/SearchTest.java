/*
 * Runs searches through the field, the magnifier and the Enter key, then checks the markers,
 * icons, counts and toasts they produce from the stub servers' tweets.
 */
package com.evleria.jedoxsocialanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SearchTest extends AppTestBase {
    @Test
    public void searchShowsTheWordsTweetsWithTheirSentiment() {
        MainScreenActivity main = startApp();
        search(main, "rain");
        waitForQueries();

        List<Integer> icons = icons();
        assertEquals(5, icons.size());
        // Of rain's five markers, one is marker9_pos and two are marker9_neg or marker6_neg. One
        // is marker0_neg and one is the plain marker3, and the shown count matches all five.
        assertEquals(1, icons.stream().filter(icon -> icon == R.drawable.marker9_pos).count());
        assertEquals(2, icons.stream().filter(icon -> icon == R.drawable.marker9_neg || icon == R.drawable.marker6_neg).count());
        assertEquals(1, icons.stream().filter(icon -> icon == R.drawable.marker0_neg).count());
        assertEquals(1, icons.stream().filter(icon -> icon == R.drawable.marker3).count());
        assertEquals("5", Global.tweetsShown.getText().toString());
    }

    @Test
    public void enterSearchesHashtagWordsAlsoInTheTrendingDictionary() {
        startApp();
        Global.searchField.setText("#eclipse");
        Global.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForQueries();

        // The leading # is stripped before the word is stored, and the search finds 2 markers.
        assertEquals("eclipse", Global.settings.searchWord);
        assertEquals(2, Global.googleMap.getMarkers().size());
    }

    @Test
    public void userNamesEmptyFieldsAndUnknownWordsFindNothing() {
        MainScreenActivity main = startApp();
        search(main, "@anna_b");
        waitFor(() -> true);
        // A word starting with @ is refused with a toast instead of being queried.
        assertEquals("User search not allowed!", ShadowToast.getTextOfLatestToast());

        Global.searchField.setText("  ");
        Object queriesBefore = Global.queryHandler.runningQueries;
        main.findViewById(R.id.mag).performClick();
        // A blank field starts nothing: the handler still holds the very same list object, not a
        // new one.
        assertSame(queriesBefore, Global.queryHandler.runningQueries);

        search(main, "zzz");
        waitForQueries();
        // An unknown word ends with the not-found toast quoting it, and the map is left with no
        // markers.
        assertEquals("No tweets found for search term \"zzz\".", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Global.googleMap.getMarkers().size());
    }
}
