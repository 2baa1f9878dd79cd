/*
 * Checks that starting the app sets the server host and port, creates the query handler and lays
 * out the map, search and mag views. It then opens Settings, recreates the main screen, and
 * requires Global.googleMap to be the map of the fragment found after recreation.
 */
package com.evleria.jedoxsocialanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.androidmapsextensions.SupportMapFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void startAsksUpdateServerAndOpensMainScreen() {
        MainScreenActivity main = startApp();
        assertEquals("tweet-cubes.example", Global.baseUrl);
        assertEquals("7777", Global.port);
        assertNotNull(Global.queryHandler);
        assertNotNull(main.findViewById(R.id.map));
        assertNotNull(main.findViewById(R.id.search));
        assertNotNull(main.findViewById(R.id.mag));
        click(main, "Settings");

        // assertSame compares references, so the check holds only if Global.googleMap is the very
        // map object of the fragment present after recreation, not merely an equal one.
        mainScreen.recreate();
        SupportMapFragment map = (SupportMapFragment) mainScreen.get().getSupportFragmentManager().findFragmentById(R.id.map);
        assertSame(map.getExtendedMap(), Global.googleMap);
    }
}
