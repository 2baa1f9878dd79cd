/*
 * Tests Settings and SettingsCache as plain objects, apart from the app's screens. It sets the
 * runner directly instead of extending AppTestBase, so no stub servers are started. The date tests
 * set the year, zero-based month and day fields and read the derived date strings, and the
 * location tests check region ids and degree names. The cache tests install CountingApi as
 * Global.evleriaApi so every server lookup can be counted.
 */
package com.evleria.jedoxsocialanalytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.TimeZone;

@RunWith(AppTestRunner.class)
public class SettingsRulesTest {
    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void selectedDatesRunAcrossMonthEnds() {
        Settings settings = new Settings();
        settings.startDateYear = 2026;
        // Months count from zero: 0 and 1 come out as -01- and -02- in the strings below.
        settings.startDateMonth = 0;
        settings.startDateDay = 30;
        settings.endDateYear = 2026;
        settings.endDateMonth = 1;
        settings.endDateDay = 2;

        // Two days at the end of the first month plus two at the start of the next give 4, joined
        // with colons. The last three drop the first, and start plus 2 lands in the next month.
        assertEquals(4, settings.numDaysSelected());
        assertEquals("2026-01-30:2026-01-31:2026-02-01:2026-02-02", settings.getAllDates());
        assertArrayEquals(new String[] {"2026-01-30", "2026-01-31", "2026-02-01", "2026-02-02"}, settings.getAllDatesAsArray());
        assertEquals("2026-01-31:2026-02-01:2026-02-02", settings.getLastThreeDates());
        assertEquals("2026-02-01", settings.getSelectedStartDatePlusIDays(2));

        TimeZone zone = TimeZone.getDefault();
        // The late-March range includes the night Berlin moves to summer time, a 23-hour day, and
        // must still list 5 dates. The default zone is restored in finally so later tests keep
        // theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            settings.startDateMonth = 2;
            settings.startDateDay = 27;
            settings.endDateMonth = 2;
            settings.endDateDay = 31;
            assertEquals(5, settings.getAllDatesAsArray().length);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void locationAndMapRegionBecomeHalfDegreeIdsAndDegreeNames() {
        Settings settings = new Settings();
        settings.setMyLocation(location(48.3, 8.1));
        assertEquals("277:278", settings.myGeoRegionLatitudes);
        assertEquals("377:378:376", settings.myGeoRegionLongitudes);
        settings.setMyLocation(location(-33.8, 151.9));
        assertEquals("115:116:114", settings.myGeoRegionLatitudes);
        assertEquals("663:664:665", settings.myGeoRegionLongitudes);
        // Names are whole degrees with longitudes before the semicolon and latitudes after. 8.1
        // gives 8, 9 and 7, and 48.3 gives 48 and 49.
        assertEquals("8:9:7;48:49", settings.getMyLocationNames(location(48.3, 8.1)));

        // A region given by two corners replaces the location's ids with a run of ids stepping by
        // 2.
        settings.setCurrentMapRegion(new LatLng(50, 10), new LatLng(47, 13));
        assertEquals("275:277:279:281", settings.myGeoRegionLatitudes);
        assertEquals("381:383:385:387", settings.myGeoRegionLongitudes);
        // The longitude names walk east across the 180th meridian, from 178 through 180 to -179
        // and -178.
        assertEquals("178:179:180:-179:-178;47:48:49:50", settings.getCurrentMapRegionNames(new LatLng(50, 178), new LatLng(47, -178)));
    }

    /**
     * Answers every id lookup with answer and counts the calls. getSessionId and logout are
     * overridden too, so they only return a session and count.
     */
    private static class CountingApi extends EvleriaApi {
        int calls;
        int logouts;
        String answer = "7";

        @Override
        public String getDateId(String date, SessionId sessionId) {
            calls++;
            return answer;
        }

        @Override
        public String getLanguageId(String language, SessionId sessionId) {
            calls++;
            return answer;
        }

        @Override
        public String getSearchWordId(String searchWord, SessionId sessionId, Constants.QueryType type) {
            calls++;
            return answer;
        }

        @Override
        public SessionId getSessionId() {
            return new SessionId("m", false);
        }

        @Override
        public void logout(SessionId sessionId) {
            logouts++;
        }
    }

    @Test
    public void fallbackSessionsAlwaysAskTheServerAndNeverFillTheCache() {
        CountingApi api = new CountingApi();
        Global.evleriaApi = api;
        Settings settings = new Settings();
        settings.myGeoRegionLongitudes = "381";
        settings.myGeoRegionLatitudes = "275";
        SettingsCache cache = new SettingsCache(settings);
        // The boolean marks the session: true for the fallback one, as the call counts below bear
        // out.
        EvleriaApi.SessionId fallback = api.new SessionId("f", true);
        EvleriaApi.SessionId main = api.new SessionId("m", false);

        cache.getDateId("2026-01-30", fallback);
        cache.getDateId("2026-01-30", fallback);
        // Fallback lookups neither read nor fill the cache, so two of them make 2 calls. The first
        // main lookup asks and caches (3), the second is served from the cache, and another
        // fallback lookup makes 4.
        assertEquals(2, api.calls);
        assertEquals("7", cache.getDateId("2026-01-30", main));
        assertEquals("7", cache.getDateId("2026-01-30", main));
        assertEquals(3, api.calls);
        cache.getDateId("2026-01-30", fallback);
        assertEquals(4, api.calls);

        // An empty answer is not cached, so both main lookups for the new date ask, making 6.
        api.answer = "";
        cache.getDateId("2026-01-31", main);
        cache.getDateId("2026-01-31", main);
        assertEquals(6, api.calls);

        // Current Map Region ids come from the settings' own fields without any call. The count
        // stays 6 until the two search word lookups make it 8.
        assertEquals("381", cache.getGeoRegionLongLatIds("Current Map Region", main).longitudes);
        assertEquals("275", cache.getGeoRegionLongLatIds("Current Map Region", fallback).latitudes);

        api.answer = "7";
        cache.getSearchWordId("rain", Constants.QueryType.NORMALSEARCH, main);
        cache.getSearchWordId("rain", Constants.QueryType.NORMALSEARCH, fallback);
        assertEquals(8, api.calls);
    }

    @Test
    public void emptyIdsFromThePrefetchAreAskedAgainAndEveryPrefetchLogsOut() {
        CountingApi api = new CountingApi();
        api.answer = "";
        Global.evleriaApi = api;
        Settings settings = new Settings();
        settings.language = "en";
        settings.queryType = Constants.QueryType.SHOWALL;
        SettingsCache cache = new SettingsCache(settings);
        // With every answer empty the prefetch asks 4 times and logs out once.
        cache.new AddSettingsInBackground().doInBackground(settings);
        assertEquals(4, api.calls);
        assertEquals(1, api.logouts);

        EvleriaApi.SessionId main = api.new SessionId("m", false);
        // The empty ids were not stored, so these two lookups ask again, making 6.
        cache.getDateId(settings.getSelectedStartDate(), main);
        cache.getLanguageId("en", main);
        assertEquals(6, api.calls);

        SettingsCache.AddSettingsInBackground cancelled = cache.new AddSettingsInBackground();
        cancelled.cancel(true);
        // A task cancelled before it runs still logs out, bringing the count to 2.
        cancelled.doInBackground(settings);
        assertEquals(2, api.logouts);
    }
}
