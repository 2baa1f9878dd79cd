package com.evleria.jedoxsocialanalytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;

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
        settings.startDateMonth = 0;
        settings.startDateDay = 30;
        settings.endDateYear = 2026;
        settings.endDateMonth = 1;
        settings.endDateDay = 2;

        assertEquals(4, settings.numDaysSelected());
        assertEquals("2026-01-30:2026-01-31:2026-02-01:2026-02-02", settings.getAllDates());
        assertArrayEquals(new String[] {"2026-01-30", "2026-01-31", "2026-02-01", "2026-02-02"}, settings.getAllDatesAsArray());
        assertEquals("2026-01-31:2026-02-01:2026-02-02", settings.getLastThreeDates());
        assertEquals("2026-02-01", settings.getSelectedStartDatePlusIDays(2));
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
        assertEquals("8:9:7;48:49", settings.getMyLocationNames(location(48.3, 8.1)));

        settings.setCurrentMapRegion(new LatLng(50, 10), new LatLng(47, 13));
        assertEquals("275:277:279:281", settings.myGeoRegionLatitudes);
        assertEquals("381:383:385:387", settings.myGeoRegionLongitudes);
        assertEquals("178:179:180:-179:-178;47:48:49:50", settings.getCurrentMapRegionNames(new LatLng(50, 178), new LatLng(47, -178)));
    }

    private static class CountingApi extends EvleriaApi {
        int calls;
        String answer = "7";

        @Override
        public String getDateId(String date, SessionId sessionId) {
            calls++;
            return answer;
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
        EvleriaApi.SessionId fallback = api.new SessionId("f", true);
        EvleriaApi.SessionId main = api.new SessionId("m", false);

        cache.getDateId("2026-01-30", fallback);
        cache.getDateId("2026-01-30", fallback);
        assertEquals(2, api.calls);
        assertEquals("7", cache.getDateId("2026-01-30", main));
        assertEquals("7", cache.getDateId("2026-01-30", main));
        assertEquals(3, api.calls);
        cache.getDateId("2026-01-30", fallback);
        assertEquals(4, api.calls);

        api.answer = "";
        cache.getDateId("2026-01-31", main);
        cache.getDateId("2026-01-31", main);
        assertEquals(6, api.calls);

        assertEquals("381", cache.getGeoRegionLongLatIds("Current Map Region", main).longitudes);
        assertEquals("275", cache.getGeoRegionLongLatIds("Current Map Region", fallback).latitudes);
    }
}
