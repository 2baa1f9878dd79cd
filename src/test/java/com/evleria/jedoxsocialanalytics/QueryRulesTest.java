/*
 * Calls the query planning and result handling directly, outside the UI, to pin down their rules.
 * These are how a load's tweets are split over the days whose paths are not marked last, which
 * marker image a result gets, and how tweet counts respond to the API's flags. Private
 * QueryHandler methods are reached by reflection, and each test first runs startApp so Global
 * holds settings, views and a logged-in API.
 */
package com.evleria.jedoxsocialanalytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.List;

public class QueryRulesTest extends AppTestBase {
    @SuppressWarnings("unchecked")
    private static List<QueryInput> prepare(QueryHandler handler) throws Exception {
        Method prepare = QueryHandler.class.getDeclaredMethod("prepareQueries");
        prepare.setAccessible(true);
        return (List<QueryInput>) prepare.invoke(handler);
    }

    @Test
    public void theHundredTweetsAreSplitOverTheDaysNotYetFullyLoaded() throws Exception {
        startApp();
        QueryHandler handler = new QueryHandler();
        // With all paths invalidated and index 1 marked last, three inputs remain. The second of
        // them has currentDayNumber 2, so the skipped day keeps its number and the later days are
        // not renumbered.
        Global.settings.invalidateLastPaths();
        Global.settings.paths[1] = "last";
        List<QueryInput> inputs = prepare(handler);
        assertEquals(3, inputs.size());
        assertEquals(2, inputs.get(1).currentDayNumber);
        assertEquals(4, inputs.get(2).numQueries);

        // With cancelled set, executeQueries fills in the inputs and leaves no query in
        // runningQueries.
        handler.cancelled = true;
        Method execute = QueryHandler.class.getDeclaredMethod("executeQueries", List.class);
        execute.setAccessible(true);
        execute.invoke(handler, inputs);
        // The test name's hundred tweets over three days: 100 / 3 is 33 remainder 1, so the first
        // day gets 34 and the last 33. Only the last input is flagged lastQuery.
        assertEquals(34, inputs.get(0).tweetsPerDay);
        assertEquals(33, inputs.get(2).tweetsPerDay);
        assertFalse(inputs.get(1).lastQuery);
        assertTrue(inputs.get(2).lastQuery);
        assertTrue(handler.runningQueries.isEmpty());

        java.util.Arrays.fill(Global.settings.paths, "last");
        Global.loadMoreTweetsButton.setVisibility(View.VISIBLE);
        // Once every path is marked last there is nothing to plan, and preparing also hides the
        // load-more button.
        assertTrue(prepare(handler).isEmpty());
        assertEquals(View.GONE, Global.loadMoreTweetsButton.getVisibility());
    }

    @Test
    public void markerImagesFollowTheDayAndTheSentiment() {
        startApp();
        QueryResponse response = new QueryResponse();
        // A hand-built result: query 3 of 7, flagged last, with three markers and 5 tweets found
        // in all.
        response.queryNumber = 3;
        response.numQueries = 7;
        response.lastQuery = true;
        response.loadingLayout = Global.loadingLayout;
        response.loadMoreTweetsButton = Global.loadMoreTweetsButton;
        response.addMarkerData(new MarkerData(new LatLng(1, 1), "1", true, true));
        response.addMarkerData(new MarkerData(new LatLng(2, 2), "2", false, true));
        response.addMarkerData(new MarkerData(new LatLng(3, 3), "3", false, false));
        Global.numTweetsFound = 5;
        new Query().onPostExecute(response);

        // The two flags pick the variant: true/true gives _pos, false/true gives _neg and
        // false/false the plain image. Query 3 of 7 picks image 6.
        assertEquals(List.of(R.drawable.marker6_pos, R.drawable.marker6_neg, R.drawable.marker6), icons());
        assertEquals("3", Global.tweetsShown.getText().toString());
        // Three shown out of 5 found keeps the load-more button visible.
        assertEquals(View.VISIBLE, Global.loadMoreTweetsButton.getVisibility());

        response.numQueries = 15;
        // Posting again as query 3 of 15 switches the image to 0. The shown count adds up, 3 plus
        // 3 is 6.
        new Query().onPostExecute(response);
        assertEquals(R.drawable.marker0_pos, (int) icons().get(3));
        assertEquals("6", Global.tweetsShown.getText().toString());
    }

    @Test
    public void tweetCountsAddTrendingOnlyWhenTheDictionaryHasNone() {
        startApp();
        String today = Global.settings.getSelectedEndDate();
        String[] dates = {"2000-01-01", today};
        // The first date gives 0 in every row. For the second date rain returns three rows: 2,
        // then 1 and 1.
        Long[][] rain = Global.evleriaApi.getNumberOfTweets("rain", dates, "All", "all", true, true, false, true);
        assertArrayEquals(new Long[] {0L, 2L}, rain[0]);
        assertArrayEquals(new Long[] {0L, 1L}, rain[1]);
        assertArrayEquals(new Long[] {0L, 1L}, rain[2]);

        assertArrayEquals(new Long[] {0L, 1L}, Global.evleriaApi.getNumberOfTweets("eclipse", dates, "All", "All", true, true, false, false)[0]);
        // Only the second flag differs from the call above, and clearing it drops eclipse's count
        // from 1 to 0.
        assertArrayEquals(new Long[] {0L, 0L}, Global.evleriaApi.getNumberOfTweets("eclipse", dates, "All", "All", true, false, false, false)[0]);
        assertArrayEquals(new Long[] {0L, 1L}, Global.evleriaApi.getNumberOfTweets("All", dates, "Asia", "ja", false, false, true, false)[0]);
    }
}
