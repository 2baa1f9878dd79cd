/*
 * After a search, taps a marker chosen by latitude and pulls the TweetLoader out of the map's info
 * window adapter by reflection. It then checks the HTML card that this loader puts into
 * Global.tweetLayout: author, handle, text, current year and picture sources from two hosts. The
 * second test checks the text for a deleted tweet, and the toast shown when the pages server is
 * stopped.
 */
package com.evleria.jedoxsocialanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.androidmapsextensions.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.StubServers;

public class TweetCardTest extends AppTestBase {
    private MainScreenActivity main;

    /** Taps the marker at this latitude and returns the loader that the info window adapter started. */
    private TweetLoader tap(double latitude) throws Exception {
        // Markers are matched within 0.01 degrees of latitude; get() throws if no marker is that
        // close, which fails the test.
        Marker marker = Global.googleMap.getMarkers().stream()
                .filter(m -> Math.abs(m.getPosition().latitude - latitude) < 0.01).findFirst().get();
        tap(main, Global.googleMap.getProjection().toScreenLocation(marker.getPosition()));
        // The adapter and its loader sit in private fields, so reflection reads them, and these
        // field names must match the map class and the app's adapter.
        Field adapterField = Global.googleMap.getClass().getDeclaredField("infoWindowAdapter");
        adapterField.setAccessible(true);
        Object adapter = adapterField.get(Global.googleMap);
        Field loaderField = adapter.getClass().getDeclaredField("tweetLoader");
        loaderField.setAccessible(true);
        return (TweetLoader) loaderField.get(adapter);
    }

    /** Lets the loader fetch the page, then the web view report that the card is rendered. */
    private String card(TweetLoader loader) {
        waitFor(() -> loader.webView != null);
        WebView webView = loader.webView;
        // Robolectric renders no pages, so the test itself reports 100% progress through the
        // WebChromeClient. The assertions that follow expect this report to place the web view
        // into tweetLayout and make that layout visible.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertSame(webView, Global.tweetLayout.getChildAt(0));
        assertEquals(View.VISIBLE, Global.tweetLayout.getVisibility());
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void tappingAMarkerShowsTheTweetCard() throws Exception {
        main = startApp();
        search(main, "music");
        waitForQueries();

        String card = card(tap(35.69));
        assertTrue(card.contains("Yuki Tanaka"));
        assertTrue(card.contains("@yuki_t"));
        assertTrue(card.contains("Concert tonight was amazing"));
        // The card must carry the current year, so the check compares against Year.now rather than
        // a fixed year.
        assertTrue(card.contains(String.valueOf(java.time.Year.now().getValue())));
        assertTrue(card.contains("src=\"https://pbs.twimg.example/media/concert1.jpg\""));
        assertTrue(card.contains("profile_images/yuki_t.png"));

        card = card(tap(6.52));
        assertTrue(card.contains("src=\"https://scontent.cdninstagram.example/Bx7Yt2.jpg\""));
    }

    @Test
    public void deletedTweetsAndFailedFetchesAreReported() throws Exception {
        main = startApp();
        search(main, "photo");
        waitForQueries();
        assertTrue(card(tap(53.4)).contains("(Tweet deleted)"));

        // Stopping the pages server makes the fetch fail; the finally block restarts it so later
        // tests can still reach it.
        StubServers.stop(StubServers.PAGES_PORT);
        try {
            tap(-36.8);
            waitFor(() -> "Tweet could not be retrieved".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StubServers.start(StubServers.PAGES_PORT);
        }
    }
}
