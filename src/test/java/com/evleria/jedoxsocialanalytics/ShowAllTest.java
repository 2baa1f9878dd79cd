package com.evleria.jedoxsocialanalytics;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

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
        assertEquals(10, icons().stream().filter(icon -> icon == R.drawable.marker6).count());
    }
}
