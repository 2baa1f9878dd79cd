/*
 * Drives the settings panel of the started app: date picker bounds, the region and language
 * spinners, the My Location region, the pictures-only switch and the load-more button. Clicking
 * the Settings label again closes the panel, and the tests close it before waiting for queries and
 * counting markers. The region test asserts that closing reruns the query with the new choices.
 */
package com.evleria.jedoxsocialanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.google.android.gms.maps.model.VisibleRegion;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class SettingsTest extends AppTestBase {
    /**
     * Formats the instant as a day in the default time zone.
     */
    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    private static String daysBack(int days) {
        // The long literal keeps days times a day's milliseconds from overflowing int beyond 24
        // days.
        return day(System.currentTimeMillis() - days * 86400000L);
    }

    /** Opens the settings and picks this region in the spinner. */
    private static void selectRegion(MainScreenActivity main, String name) {
        click(main, "Settings");
        waitFor(() -> main.findViewById(R.id.geoRegionSpinner) != null);
        ((Spinner) main.findViewById(R.id.geoRegionSpinner)).setSelection(Arrays.asList(Constants.geoRegions).indexOf(name));
        waitFor(() -> name.equals(Global.settings.geoRegion));
    }

    @Test
    public void regionAndLanguageChangesRerunTheQueryWhenThePanelCloses() {
        MainScreenActivity main = startApp();
        click(main, "All");
        waitForQueries();
        click(main, "Settings");
        waitFor(() -> main.findViewById(R.id.geoRegionSpinner) != null);

        DatePicker start = main.findViewById(R.id.startDatePicker);
        DatePicker end = main.findViewById(R.id.endDatePicker);
        // The start date can go back 13 days and the end date 3 days, both up to today. Minimum
        // and maximum are compared as whole days.
        assertEquals(daysBack(13), day(start.getMinDate()));
        assertEquals(daysBack(0), day(start.getMaxDate()));
        assertEquals(daysBack(3), day(end.getMinDate()));
        assertEquals(daysBack(0), day(end.getMaxDate()));

        Spinner region = main.findViewById(R.id.geoRegionSpinner);
        region.setSelection(Arrays.asList(Constants.geoRegions).indexOf("Germany"));
        Spinner language = main.findViewById(R.id.languageSpinner);
        language.setSelection(Arrays.asList(Constants.languages).indexOf("German"));
        // The choices reach Global.settings only after the looper runs, hence the wait. Choosing
        // Germany moves the camera so the point at 10.3 E, 51.1 N is in view. farLeft is the
        // top-left corner and nearRight the bottom-right, so latitude falls between them.
        waitFor(() -> "de".equals(Global.settings.language) && "Germany".equals(Global.settings.geoRegion));
        VisibleRegion visible = Global.googleMap.getProjection().getVisibleRegion();
        assertTrue(visible.farLeft.longitude < 10.3 && visible.nearRight.longitude > 10.3);
        assertTrue(visible.farLeft.latitude > 51.1 && visible.nearRight.latitude < 51.1);

        // Closing the panel reruns the query for the new region and language, giving 4 markers.
        click(main, "Settings");
        waitForQueries();
        assertEquals(4, Global.googleMap.getMarkers().size());

        selectRegion(main, "Current Map Region");
        // Switching to Current Map Region and closing runs the query again, which also finds 4.
        click(main, "Settings");
        waitForQueries();
        assertEquals(4, Global.googleMap.getMarkers().size());
    }

    @Test
    public void myLocationCentersTheCameraAndSearchesAroundTheDevice() {
        Application application = RuntimeEnvironment.getApplication();
        // The permission and a last known GPS fix are both set before the app starts.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location newYork = new Location(LocationManager.GPS_PROVIDER);
        newYork.setLatitude(40.7);
        newYork.setLongitude(-74.0);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, newYork);
        MainScreenActivity main = startApp();
        selectRegion(main, "My Location");
        VisibleRegion visible = Global.googleMap.getProjection().getVisibleRegion();
        // The view contains the fix's longitude and is under 3 degrees wide.
        assertTrue(visible.farLeft.longitude < -74.0 && visible.nearRight.longitude > -74.0);
        assertTrue(visible.nearRight.longitude - visible.farLeft.longitude < 3);

        click(main, "Settings");
        click(main, "All");
        waitForQueries();
        // Searching all words in this region finds a single marker.
        assertEquals(1, Global.googleMap.getMarkers().size());
    }

    @Test
    public void picturesOnlyUsesThePictureCube() {
        MainScreenActivity main = startApp();
        click(main, "All");
        waitForQueries();
        click(main, "Settings");
        waitFor(() -> main.findViewById(R.id.onlyPictures) != null);
        click(main, "Pictures only");
        click(main, "Settings");
        waitForQueries();

        // Pictures only switches the query type, and the 5 markers agree with the found count.
        assertEquals(Constants.QueryType.PICTURESEARCH, Global.settings.queryType);
        assertEquals(5, Global.googleMap.getMarkers().size());
        assertEquals("5", Global.tweetsFound.getText().toString());
    }

    @Test
    public void loadMoreAddsTheNextPageOfEachDay() {
        MainScreenActivity main = startApp();
        click(main, "Settings");
        waitFor(() -> main.findViewById(R.id.startDatePicker) != null);
        DatePicker start = main.findViewById(R.id.startDatePicker);
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DAY_OF_MONTH, -13);
        // DatePicker months count from zero like Calendar's, so the Calendar fields pass straight
        // through. 13 days back is the picker's minimum, so 14 days are selected.
        start.updateDate(first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH));
        click(main, "Settings");
        click(main, "All");
        waitForQueries();
        // The first load gives 43 markers with more left, so the button shows. One more load
        // brings 48 and hides it, and the markers carry 14 distinct icons, as many as the days
        // selected.
        assertEquals(43, Global.googleMap.getMarkers().size());
        assertEquals(View.VISIBLE, Global.loadMoreTweetsButton.getVisibility());

        click(main, "Load more tweets");
        waitForQueries();
        assertEquals(48, Global.googleMap.getMarkers().size());
        assertEquals("48", Global.tweetsShown.getText().toString());
        assertEquals(View.GONE, Global.loadMoreTweetsButton.getVisibility());
        assertEquals(14, new HashSet<>(icons()).size());

        search(main, "snow");
        waitForQueries();
        // A new search starts from its first load again: 7 snow markers, then 8 after one load
        // more.
        assertEquals(7, Global.googleMap.getMarkers().size());
        click(main, "Load more tweets");
        waitForQueries();
        assertEquals(8, Global.googleMap.getMarkers().size());
    }
}
