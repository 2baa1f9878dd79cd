/*
 * Fetches two database counts from Global.evleriaApi on a background thread, then writes each into
 * one of the two TextViews passed in, after a label, once back on the UI thread.
 */
package com.evleria.jedoxsocialanalytics;

import android.os.AsyncTask;
import android.widget.TextView;

public class DatabaseInfoLoader extends AsyncTask<Void, Void, String[]>{

    TextView entriesInDatabase;
    TextView tweetsInDatabase;

    DatabaseInfoLoader(TextView entriesInDatabase, TextView tweetsInDatabase){
        this.entriesInDatabase = entriesInDatabase;
        this.tweetsInDatabase = tweetsInDatabase;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        // Slot 0 holds the entry count and slot 1 the tweet count; onPostExecute reads them in
        // that order.
        String result[] = new String[2];
        EvleriaApi evleriaApi = Global.evleriaApi;

        result[0] = evleriaApi.getNumberOfEntriesInDatabase();
        result[1] = evleriaApi.getNumberOfTweetsInDatabase();
        return result;
    }

    @Override
    protected void onPostExecute(String result[]){
        super.onPostExecute(result);
        entriesInDatabase.setText("Entries in Database: " + result[0]);
        tweetsInDatabase.setText("Tweets in Database: " + result[1]);
    }
}
