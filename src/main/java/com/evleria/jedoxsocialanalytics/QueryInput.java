/*
 * Carries one day's query parameters: its index from the start date, its date string, its tweet
 * share, the day count and the last-query flag.
 */
package com.evleria.jedoxsocialanalytics;

public class QueryInput {
    public int numQueries;
    QueryInput(int currentDayNumber, String currentDayString) {
        this.currentDayNumber = currentDayNumber;
        this.currentDayString = currentDayString;
        lastQuery = false;
    }
    public int tweetsPerDay = 0;
    public int currentDayNumber;
    public String currentDayString;
    public boolean lastQuery;
}
