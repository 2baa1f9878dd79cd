package com.evleria.jedoxsocialanalytics;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.androidmapsextensions.Marker;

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
        int today = 0;
        for (Marker marker : Global.googleMap.getMarkers()) {
            if (marker.getIcon().getResourceId() == R.drawable.marker6) {
                today++;
            }
        }
        assertEquals(10, today);
    }
}
