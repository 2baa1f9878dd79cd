/*
 * Exercises the main screen's panels (About, Info, Settings, the tweet list and the nag screen) by
 * clicking their labels, pressing back and tapping the map. A panel counts as closed when its
 * layout id no longer resolves to a view. The tests check what each panel shows from the stub
 * servers, which intents it starts, and the order in which back closes things.
 */
package com.evleria.jedoxsocialanalytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;


public class PanelsTest extends AppTestBase {
    private static void back(MainScreenActivity main) {
        // Only the key-down is sent. The waitFor whose condition already holds runs the main
        // looper once, so work posted by the key is done before the caller asserts.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> true);
    }

    @Test
    public void aboutShowsTheDatabaseCountsAndAWeekOfTweets() {
        MainScreenActivity main = startApp();
        click(main, "About");
        waitFor(() -> Global.tweetsInDatabase.getText().length() > 0);
        assertEquals("Entries in Database: 214", Global.entriesDatabase.getText().toString());
        assertEquals("Tweets in Database: 48", Global.tweetsInDatabase.getText().toString());

        LinearLayout about = main.findViewById(R.id.aboutLayout);
        // Keeps the last BarChart child of the About layout. weekChart is an effectively final
        // copy of it so the lambda can read it.
        BarChart chart = null;
        for (int i = 0; i < about.getChildCount(); i++) {
            if (about.getChildAt(i) instanceof BarChart) {
                chart = (BarChart) about.getChildAt(i);
            }
        }
        BarChart weekChart = chart;
        waitFor(() -> weekChart.getData() != null);
        // Index 6 of the seven labels is today in month/day form, so the week ends today with its
        // 10 tweets.
        assertEquals(new SimpleDateFormat("M/d").format(new Date()), chart.getData().getXVals().get(6));
        assertArrayEquals(new float[] {2, 2, 2, 4, 5, 6, 10}, values(chart.getData(), 0), 0);
        click(main, "Visit us at www.acme-analytics.example");
        assertEquals("http://www.acme-analytics.example", shadowOf(main).getNextStartedActivity().getDataString());
        // No assertion follows this click; click itself fails if no control shows this label.
        click(main, "Legal Information:");
    }

    @Test
    public void infoLoadsThePageTheUpdateServerNamed() {
        MainScreenActivity main = startApp();
        click(main, "Info");
        waitFor(() -> main.findViewById(R.id.infoLayout) != null);
        LinearLayout info = main.findViewById(R.id.infoLayout);
        WebView page = (WebView) info.getChildAt(0);
        assertEquals("http://www.acme-analytics.example/info", shadowOf(page).getLastLoadedUrl());

        // A second Info click closes the panel: the web view is pointed at about:blank and
        // removed, leaving the layout empty.
        click(main, "Info");
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
        assertEquals(0, info.getChildCount());
    }

    @Test
    public void backAndMapTapsCloseTheTweetListFirstThenThePanels() {
        MainScreenActivity main = startApp();
        search(main, "pizza");
        waitForQueries();
        click(main, "Settings");
        waitFor(() -> main.findViewById(R.id.geoRegionSpinner) != null);
        // Taps the first marker at its projected screen point, which opens the tweet list while
        // the settings panel stays open.
        tap(main, Global.googleMap.getProjection().toScreenLocation(Global.googleMap.getMarkers().get(0).getPosition()));
        assertEquals(View.VISIBLE, Global.tweetLayout.getVisibility());

        // The first back closes only the tweet list and the second closes the settings panel
        // without starting an activity. The third starts the home screen while the activity keeps
        // running.
        back(main);
        assertEquals(View.GONE, Global.tweetLayout.getVisibility());
        assertNotNull(main.findViewById(R.id.geoRegionSpinner));
        back(main);
        assertNull(main.findViewById(R.id.geoRegionSpinner));
        assertNull(shadowOf(main).getNextStartedActivity());
        back(main);
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());

        click(main, "About");
        waitFor(() -> main.findViewById(R.id.aboutLayout) != null);
        // A map tap at this point closes the About panel as well.
        tap(main, new Point(5, 300));
        waitFor(() -> main.findViewById(R.id.aboutLayout) == null);
    }

    @Test
    public void nagScreenFollowsEveryFifthSearchAndCanBeSwitchedOff() {
        MainScreenActivity main = startApp();
        for (int i = 0; i < 5; i++) {
            // Five magnifier clicks with whatever the field holds. The nag screen is still hidden
            // right after the fifth and becomes visible only once the looper has run.
            main.findViewById(R.id.mag).performClick();
        }
        assertEquals(View.GONE, Global.nagScreenLayout.getVisibility());
        waitFor(() -> Global.nagScreenLayout.getVisibility() == View.VISIBLE);

        click(main, "More info");
        assertEquals("http://www.acme-analytics.example/info", shadowOf(main).getNextStartedActivity().getDataString());
        // Never show again hides the screen, clears Global.showNagscreen and stores false under
        // showNagScreen in the activity's preferences. A freshly built main screen reads that back
        // and keeps the flag false.
        click(main, "Never show again");
        assertEquals(View.GONE, Global.nagScreenLayout.getVisibility());
        assertFalse(Global.showNagscreen);
        assertFalse(main.getPreferences(Context.MODE_PRIVATE).getBoolean("showNagScreen", true));
        Robolectric.buildActivity(MainScreenActivity.class, main.getIntent()).setup();
        assertFalse(Global.showNagscreen);
    }
}
