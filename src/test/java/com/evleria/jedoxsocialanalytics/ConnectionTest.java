/*
 * Checks how the app's sessions follow the activity lifecycle and the stub servers' availability.
 * It covers logout on stop and login on resume, switching to the fallback OLAP port when the main
 * one is down, error toasts and zero counts when both are down, and the toast when no network is
 * active. Tests that stop ports restart them in finally, so the servers are up for whichever test
 * runs next.
 */
package com.evleria.jedoxsocialanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

public class ConnectionTest extends AppTestBase {
    @Test
    public void stopLogsOutAndResumeLogsInAgain() {
        startApp();
        String uid = String.valueOf(Global.uid);
        assertTrue(StubServers.loggedInUids().contains(uid));

        // Stopping the main screen must clear Global.loggedIn and also remove the uid from the
        // server's logged-in set. Resuming logs in again under the same uid.
        mainScreen.pause().stop();
        waitFor(() -> !Global.loggedIn && !StubServers.loggedInUids().contains(uid));
        mainScreen.start().resume();
        waitFor(() -> Global.loggedIn && StubServers.loggedInUids().contains(uid));
    }

    @Test
    public void withTheMainPortDownSessionsGoToTheFallbackServer() throws Exception {
        StubServers.stop(StubServers.OLAP_MAIN_PORT);
        try {
            MainScreenActivity main = startApp();
            click(main, "All");
            waitForQueries();
            // Falling back is silent: there is no unreachable toast, All still gives 25 markers,
            // and the first query path names the fallback server's port.
            assertFalse(ShadowToast.showedToast("Evleria Social Analytics server not reachable!"));
            assertEquals(25, Global.googleMap.getMarkers().size());
            assertTrue(Global.settings.paths[0].startsWith("http://tweet-cubes.example:7787/"));

            search(main, "rain");
            waitForQueries();
            assertEquals(5, Global.googleMap.getMarkers().size());
            // On the fallback session the five rain markers carry only plain day icons, never a
            // _pos or _neg variant.
            for (int icon : icons()) {
                assertTrue(icon == R.drawable.marker0 || icon == R.drawable.marker3 || icon == R.drawable.marker6
                        || icon == R.drawable.marker9);
            }
        } finally {
            StubServers.start(StubServers.OLAP_MAIN_PORT);
        }
    }

    @Test
    public void withBothPortsDownQueriesAndCountsEndWithAnError() throws Exception {
        StubServers.stop(StubServers.OLAP_MAIN_PORT, StubServers.OLAP_FALLBACK_PORT);
        try {
            MainScreenActivity main = startApp();
            // The failed login during startApp raises the unreachable toast before any click.
            waitFor(() -> "Evleria Social Analytics server not reachable!".equals(ShadowToast.getTextOfLatestToast()));

            click(main, "All");
            waitForQueries();
            // After the failing queries the loading layout is hidden again and the retrieval toast
            // is the latest one. About then reports 0 tweets.
            assertEquals(View.GONE, Global.loadingLayout.getVisibility());
            assertEquals("Tweets could not be retrieved", ShadowToast.getTextOfLatestToast());

            click(main, "About");
            waitFor(() -> "Tweets in Database: 0".equals(Global.tweetsInDatabase.getText().toString()));
        } finally {
            StubServers.start(StubServers.OLAP_MAIN_PORT, StubServers.OLAP_FALLBACK_PORT);
        }
    }

    @Test
    public void withoutANetworkTheConnectionCheckFailsWithAToast() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is enough for checkConnection to return false and show the
        // no-connection toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Global.checkConnection(context));
        assertEquals("No connection! Please make sure that this device is connected to the internet!",
                ShadowToast.getTextOfLatestToast());
    }
}
