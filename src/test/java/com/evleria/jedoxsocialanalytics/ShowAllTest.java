/*
 * Checks that pressing "All" after start puts 25 markers on the map, shows 25 as both the shown
 * and the found count, makes the status bar visible, fills the from-date with the selected start
 * date, and uses exactly the four icons marker0, marker3, marker6 and marker9.
 */
package com.evleria.jedoxsocialanalytics;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class ShowAllTest extends AppTestBase {
    @Test
    public void showAllPutsTheTweetsOfTheLastFourDaysOnTheMap() {
        MainScreenActivity main = startApp();
        click(main, "All");
        waitForQueries();

        assertEquals(25, Global.googleMap.getMarkers().size());
        assertEquals("25", Global.tweetsShown.getText().toString());
        assertEquals("25", Global.tweetsFound.getText().toString());
        assertEquals(View.VISIBLE, Global.statusBar.getVisibility());
        assertEquals(Global.settings.getSelectedStartDate(), Global.fromDate.getText().toString());
        // Comparing as a set checks only which icons occur; the next line checks how often marker9
        // occurs, which is 10 of the 25 markers.
        assertEquals(Set.of(R.drawable.marker0, R.drawable.marker3, R.drawable.marker6, R.drawable.marker9), new HashSet<>(icons()));
        assertEquals(10, icons().stream().filter(icon -> icon == R.drawable.marker9).count());
    }
}
