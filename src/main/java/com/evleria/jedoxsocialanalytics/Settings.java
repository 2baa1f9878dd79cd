/*
 * Holds the user's query settings and turns them into the strings that requests use. The date
 * range lives in year, month and day fields using Calendar's zero-based month, and every date
 * helper formats through a local Calendar as yyyy-MM-dd. The range helpers step forward a day at a
 * time from the start and stop when the string equals the end date. paths keeps one entry per day
 * index for prepareQueries, and the two region methods both fill myGeoRegionLatitudes and
 * myGeoRegionLongitudes, so the last call wins.
 */
package com.evleria.jedoxsocialanalytics;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Settings {

    /**
     * Defaults to a four-day range ending today: end and picker maximum are today, start is three
     * days back, and the picker minimum is ten days before the start, thirteen days before today.
     */
    Settings(){
        endDateSelected = false;
        Calendar c = Calendar.getInstance();
        endDateYear = c.get(Calendar.YEAR);
        endDateMonth = c.get(Calendar.MONTH);
        endDateDay = c.get(Calendar.DAY_OF_MONTH);
        //upper limit for datepickers
        maxDateYear = endDateYear;
        maxDateMonth = endDateMonth;
        maxDateDay = endDateDay;

        c.add(Calendar.DAY_OF_MONTH, -3);
        startDateYear = c.get(Calendar.YEAR);
        startDateMonth = c.get(Calendar.MONTH);
        startDateDay = c.get(Calendar.DAY_OF_MONTH);

        //lower limit for datepickers
        c.add(Calendar.DAY_OF_MONTH, -10);
        minDateYear = c.get(Calendar.YEAR);
        minDateMonth = c.get(Calendar.MONTH);
        minDateDay = c.get(Calendar.DAY_OF_MONTH);

        pictures = false;
        language = "All";
        geoRegion = "Current Map Region";
        pins = true;
        pixels = false;
        // Every entry starts null, which prepareQueries treats like any path other than "last", so
        // each day gets queried.
        paths = new String[Constants.NUMBER_OF_DAYS];
    }

    //start date and end date selected in GUI
    public int startDateYear;
    public int startDateMonth;
    public int startDateDay;
    public int endDateYear;
    public int endDateMonth;
    public int endDateDay;

    //minimum and maximum date for date picker
    public int minDateYear;
    public int minDateMonth;
    public int minDateDay;
    public int maxDateYear;
    public int maxDateMonth;
    public int maxDateDay;

    //did the user select an end date
    public boolean endDateSelected;

    //all the other settings
    public String searchWord;
    public boolean pictures;
    public String language;
    public String geoRegion;
    public boolean pins;
    public boolean pixels;
    public String myGeoRegionLatitudes;
    public String myGeoRegionLongitudes;
    public Constants.QueryType queryType;

    //either path to file on server or "last" for each of these fourteen dates
    public String[] paths;

    public String getSelectedStartDate(){
        Calendar calendar = Calendar.getInstance();
        // set keeps the current time of day, and only the date part reaches the formatted string.
        calendar.set(startDateYear, startDateMonth, startDateDay);
        Date startDate = calendar.getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(startDate);
    }

    public String getSelectedEndDate(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(endDateYear, endDateMonth, endDateDay);
        Date endDate = calendar.getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(endDate);
    }

    /**
     * The range is inclusive, so a start on the 1st and an end on the 4th gives 4. The difference
     * is rounded to whole days, since a daylight-saving change makes a day an hour shorter or longer.
     */
    public int numDaysSelected(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(startDateYear, startDateMonth, startDateDay);
        long inMillisec1 = calendar.getTime().getTime();

        calendar = Calendar.getInstance();
        calendar.set(endDateYear, endDateMonth, endDateDay);
        long inMillisec2 = calendar.getTime().getTime();

        long diffTime = inMillisec2 - inMillisec1;

        return (int)Math.round(diffTime/(1000*3600*24.0)) + 1;
    }

    /**
     * Adding days rolls over month and year ends, so a start of Jan 30 plus 3 gives February 2.
     * Index 0 takes the shortcut and yields the same string the other branch would.
     */
    public String getSelectedStartDatePlusIDays(int i) {
        String startDate;
        if (i == 0) startDate = getSelectedStartDate();
        else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(startDateYear, startDateMonth, startDateDay);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            Date dayI = calendar.getTime();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            startDate = dateFormat.format(dayI);
        }
        return startDate;
    }

    /**
     * Mirror of the method above, stepping back from the end date instead.
     */
    public String getSelectedEndDateMinusIDays(int i) {
        String endDate;
        if (i == 0) endDate = getSelectedEndDate();
        else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(endDateYear, endDateMonth, endDateDay);
            calendar.add(Calendar.DAY_OF_MONTH, -i);
            Date dayI = calendar.getTime();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            endDate = dateFormat.format(dayI);
        }
        return endDate;
    }

    //there is no check for correct selection of dates. it must be made sure, that startdate is not after enddate
    public String getAllDates(){
        String s = "";
        String startDateString = getSelectedStartDate();
        String endDateString = getSelectedEndDate();
        if (startDateString.equals(endDateString)) return startDateString;
        s += startDateString;
        startDateString = getSelectedStartDatePlusIDays(1);
        int i = 1;
        while (!startDateString.equals(endDateString)) {
            s += ":" + startDateString;
            i++;
            startDateString = getSelectedStartDatePlusIDays(i);
        }
        s += ":" + endDateString;
        return s;
    }

    /**
     * Ignores the start date and always yields three dates ending at the end date, oldest first:
     * end minus 2, end minus 1, end.
     */
    public String getLastThreeDates(){
        String s = "";
        String startDateString = getSelectedEndDateMinusIDays(2);
        s += startDateString;
        for (int i=1; i>=0; i--) {
            startDateString = getSelectedEndDateMinusIDays(i);
            s += ":" + startDateString;
        }
        return s;
    }

    public String[] getAllDatesAsArray(){
        // The array is sized by numDaysSelected while the loop stops on a string match, so both
        // counts must agree; a range from the 1st to the 4th fills four slots.
        String[] dates = new String[numDaysSelected()];
        String endDateString = getSelectedEndDate();
        int i = 0;
        String startDateString;
        do{
            startDateString = getSelectedStartDatePlusIDays(i);
            dates[i] = startDateString;
            i++;
        } while (!startDateString.equals(endDateString));
        return dates;
    }

    /**
     * Dropping every "last" marker makes the next prepareQueries query all days again.
     */
    public void invalidateLastPaths(){
        paths = new String[Constants.NUMBER_OF_DAYS];
    }

    //ids of the grid cells around the location, including the neighbour closest to it
    public void setMyLocation(Location loc){
        double myLatitude = loc.getLatitude();
        int myLatId = 2 * (int) myLatitude + 181;
        myGeoRegionLatitudes = Integer.toString(myLatId);
        myLatId++;
        // At whole degree 90 the next id would be 362 and wraps to 1; the checks below wrap 0 to
        // 361 and 363 to 2.
        myGeoRegionLatitudes += ":" + Integer.toString(myLatId == 362 ? 1 : myLatId);
        if ((Math.abs(myLatitude - (int)myLatitude)<=0.25 && myLatitude >= 0) || (Math.abs(myLatitude - (int)myLatitude)>=0.75 && myLatitude < 0)) {
            myLatId = 2 * (int) myLatitude + 180;
            myGeoRegionLatitudes += ":" + Integer.toString(myLatId == 0 ? 361 : myLatId);
        }
        else if ((Math.abs(myLatitude - (int)myLatitude)>=0.75 && myLatitude >= 0) || (Math.abs(myLatitude - (int)myLatitude)<=0.25 && myLatitude < 0)) {
            myLatId = 2 * (int) myLatitude + 183;
            myGeoRegionLatitudes += ":" + Integer.toString(myLatId == 363 ? 2 : myLatId);
        }

        double myLongitude = loc.getLongitude();
        // Longitude follows the same scheme with base 361 and wraps at 722, 0 and 723: longitude
        // 13.4 gives 387:388 and no third id.
        int myLongId = 2 * (int) myLongitude + 361;
        myGeoRegionLongitudes = Integer.toString(myLongId);
        myLongId++;
        myGeoRegionLongitudes += ":" + Integer.toString(myLongId == 722 ? 1 : myLongId);
        if ((Math.abs(myLongitude - (int)myLongitude)<=0.25 && myLongitude >= 0) || (Math.abs(myLongitude - (int)myLongitude)>=0.75 && myLongitude < 0)) {
            myLongId = 2 * (int) myLongitude + 360;
            myGeoRegionLongitudes += ":" + Integer.toString(myLongId == 0 ? 721 : myLongId);
        }
        else if ((Math.abs(myLongitude - (int)myLongitude)>=0.75 && myLongitude >= 0) || (Math.abs(myLongitude - (int)myLongitude)<=0.25 && myLongitude < 0)) {
            myLongId = 2 * (int) myLongitude + 363;
            myGeoRegionLongitudes += ":" + Integer.toString(myLongId == 723 ? 2 : myLongId);
        }
    }

    /**
     * Casting to int truncates toward zero, so -10.7 counts as degree -10. Latitude ids start at
     * the bottom edge and longitude ids at the left edge, two apart per degree.
     */
    public void setCurrentMapRegion(LatLng upperLeft, LatLng lowerRight){
        int topLat = (int)upperLeft.latitude;
        int bottomLat = (int)lowerRight.latitude;

        // The count is taken modulo 180 and made non-negative. Top 50 and bottom 47 give 3, so the
        // ids are 275, 277, 279 and 281.
        int numLats = (topLat - bottomLat) % 180;
        numLats = (numLats + 180) % 180;
        myGeoRegionLatitudes = Integer.toString(2 * bottomLat + 181);
        for (int i=1; i<=numLats; i++){
            myGeoRegionLatitudes += ":" + (2 * (bottomLat + i) + 181) % 360;
        }

        int leftLong = (int)upperLeft.longitude;
        int rightLong = (int)lowerRight.longitude;

        // Left 10 and right 13 give 381, 383, 385 and 387. A view crossing 180 wraps through the
        // modulo.
        int numLongs = (rightLong - leftLong) % 360;
        numLongs = (numLongs + 360) % 360;
        myGeoRegionLongitudes = Integer.toString(2 * leftLong + 361);
        for (int i=1; i<=numLongs; i++){
            myGeoRegionLongitudes += ":" + (2 * (leftLong + i) + 361) % 720;
        }
    }

    /**
     * Returns whole degrees as "longitudes;latitudes". Left 178 and right -178 give 5 longitudes,
     * 178:179:180:-179:-178, where values past 180 wrap to negative.
     */
    public String getCurrentMapRegionNames(LatLng upperLeft, LatLng lowerRight){

        int topLeftLongId = (int)upperLeft.longitude;
        int bottomRightLongId = (int)lowerRight.longitude;

        int numLongIds = (bottomRightLongId - topLeftLongId) % 360;
        numLongIds = (numLongIds + 360) % 360;
        String region = Integer.toString(topLeftLongId);
        for (int i=1; i<=numLongIds; i++){
            region += ":" + (((topLeftLongId + i) <= 180) ? topLeftLongId + i : (topLeftLongId + i) - 360) ;
        }
        region += ";";

        // Latitudes start at the bottom edge. Bottom 88 and top -88 give 5 values,
        // 88:89:90:-89:-88, since values past 90 wrap by 180.
        int topLeftLatId = (int)upperLeft.latitude;
        int bottomRightLatId = (int)lowerRight.latitude;

        int numLatIds = (topLeftLatId - bottomRightLatId) % 180;
        numLatIds = (numLatIds + 180) % 180;
        region += Integer.toString(bottomRightLatId);
        for (int i=1; i<=numLatIds; i++){
            region += ":" + (((bottomRightLatId + i) <= 90) ? bottomRightLatId + i : (bottomRightLatId + i) - 180);
        }

        return region;
    }

    /**
     * Degree counterpart of setMyLocation, with longitude first: the whole degree, the next one,
     * then one more on the side whose edge the fraction lies within 0.25 of. Longitude 13.1 gives
     * 13:14:12 and latitude 48.9 gives 48:49:50, so the result reads 13:14:12;48:49:50.
     */
    public String getMyLocationNames(Location loc){
        double myLongitude = loc.getLongitude();
        int myLongId = (int) myLongitude;
        String region = Integer.toString(myLongId);
        myLongId++;
        // At 180 the next degree wraps to -180. Below it, -181 becomes 180 and anything past 180
        // loses 360, and latitude wraps the same way at 90.
        region += ":" + Integer.toString(myLongId == 181 ? -180 : myLongId);
        if ((Math.abs(myLongitude - (int)myLongitude)<=0.25 && myLongitude >= 0) || (Math.abs(myLongitude - (int)myLongitude)>=0.75 && myLongitude < 0)) {
            myLongId = (int) myLongitude - 1;
            region += ":" + Integer.toString(myLongId == -181 ? 180 : myLongId);
        }
        else if ((Math.abs(myLongitude - (int)myLongitude)>=0.75 && myLongitude >= 0) || (Math.abs(myLongitude - (int)myLongitude)<=0.25 && myLongitude < 0)) {
            myLongId = (int) myLongitude + 2;
            region += ":" + Integer.toString(myLongId > 180 ? myLongId - 360 : myLongId);
        }

        region += ";";
        double myLatitude = loc.getLatitude();
        int myLatId = (int) myLatitude;
        region += Integer.toString(myLatId);
        myLatId++;
        region += ":" + Integer.toString(myLatId == 91 ? -90 : myLatId);
        if ((Math.abs(myLatitude - (int)myLatitude)<=0.25 && myLatitude >= 0) || (Math.abs(myLatitude - (int)myLatitude)>=0.75 && myLatitude < 0)) {
            myLatId = (int) myLatitude - 1;
            region += ":" + Integer.toString(myLatId == -91 ? 90 : myLatId);
        }
        else if ((Math.abs(myLatitude - (int)myLatitude)>=0.75 && myLatitude >= 0) || (Math.abs(myLatitude - (int)myLatitude)<=0.25 && myLatitude < 0)) {
            myLatId = (int) myLatitude + 2;
            region += ":" + Integer.toString(myLatId > 90 ? myLatId - 180 : myLatId);
        }
        return region;
    }
}
