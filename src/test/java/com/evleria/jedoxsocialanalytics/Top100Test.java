/*
 * Opens the top-100 panel with the Top button and reads its ranked words out of the rows. It
 * checks the ranking for all regions, for a named region, for pictures and for a single day, and
 * that tapping a row runs a search for that word. Between runs a second Top press closes the
 * panel, and the test waits for it to vanish before it changes settings and reopens.
 */
package com.evleria.jedoxsocialanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class Top100Test extends AppTestBase {
    private MainScreenActivity main;

    /**
     * Waits until the layout exists and holds more than one child, because child 0 is skipped and
     * never read as a word. Each later child is a row whose second child is the word's TextView.
     */
    private List<String> openTop100() {
        click(main, "Top");
        waitFor(() -> {
            LinearLayout layout = main.findViewById(R.id.top100Layout);
            return layout != null && layout.getChildCount() > 1;
        });
        LinearLayout layout = main.findViewById(R.id.top100Layout);
        List<String> words = new ArrayList<>();
        for (int i = 1; i < layout.getChildCount(); i++) {
            words.add(((TextView) ((LinearLayout) layout.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return words;
    }

    @Test
    public void top100RanksTheWordsAndSearchesATappedOne() {
        main = startApp();
        List<String> words = openTop100();
        assertEquals(List.of("rain", "coffee", "music", "football", "traffic"), words.subList(0, 5));

        LinearLayout layout = main.findViewById(R.id.top100Layout);
        // Word i sits in child i + 1 because child 0 is skipped, so indexOf plus one taps the
        // "music" row.
        layout.getChildAt(words.indexOf("music") + 1).performClick();
        waitForQueries();
        assertEquals("music", Global.searchField.getText().toString());
        assertEquals(4, Global.googleMap.getMarkers().size());
    }

    @Test
    public void top100OfANamedRegionAndOfPictures() {
        main = startApp();
        // Settings are changed directly on the shared object before the panel opens, so the next
        // query is built from them.
        Global.settings.geoRegion = "North America";
        assertEquals(List.of("traffic", "rain", "music"), openTop100());
        click(main, "Top");
        // Waiting for the layout to disappear keeps the next openTop100 from reading the rows of
        // the panel just closed.
        waitFor(() -> main.findViewById(R.id.top100Layout) == null);

        Global.settings.geoRegion = "All";
        Global.settings.pictures = true;
        List<String> words = openTop100();
        assertEquals("concert", words.get(0));
        assertEquals(3, words.size());
        assertFalse(words.contains("undef picture"));
        click(main, "Top");
        waitFor(() -> main.findViewById(R.id.top100Layout) == null);

        // Setting the start date equal to the end date narrows the range to one day, which leaves
        // only "concert".
        Global.settings.startDateDay = Global.settings.endDateDay;
        Global.settings.startDateMonth = Global.settings.endDateMonth;
        Global.settings.startDateYear = Global.settings.endDateYear;
        assertEquals(List.of("concert"), openTop100());
    }
}
