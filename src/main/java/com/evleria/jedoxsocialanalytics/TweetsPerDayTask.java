/*
 * Fetches per-day tweet counts for a search word off the UI thread and shows them as a bar chart.
 * doInBackground queries the shared Global.evleriaApi for the given dates and keeps only the first
 * row of the result. onPostExecute runs on the UI thread and turns that row into bars labelled by
 * xVals, then swaps the progress bar for the chart. dates and xVals must line up index by index.
 */
package com.evleria.jedoxsocialanalytics;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;

public class TweetsPerDayTask extends AsyncTask<Void, Void, Long[]> {
    private BarChart tweetsPerDayChart;
    private String searchWord;

    private ArrayList<String> xVals;
    private String [] dates;
    private RelativeLayout tweetsPerDayLayout;
    private ProgressBar progressBar;
    TweetsPerDayTask(String searchWord, BarChart tweetsPerDayChart, String[] dates, ArrayList<String> xVals, RelativeLayout tweetsPerDayLayout, ProgressBar progressBar) {
        this.searchWord=searchWord;
        this.tweetsPerDayChart=tweetsPerDayChart;
        this.dates=dates;
        this.xVals=xVals;
        this.tweetsPerDayLayout=tweetsPerDayLayout;
        this.progressBar=progressBar;
    }
    @Override
    protected Long[] doInBackground(Void... params) {
        EvleriaApi evleriaApi= Global.evleriaApi;
        // Preallocated so that if the call throws, row 0 is still returned as dates.length nulls,
        // which onPostExecute draws as zero bars.
        Long [][] numberOfTweets=new Long[3][dates.length];
        try {
            // An empty search word queries "All" and passes false as the seventh flag instead of
            // true; the other arguments are the same.
            if (searchWord.equals("")) {
                numberOfTweets = evleriaApi.getNumberOfTweets("All", dates, "All", "All", true, true, false, false);
            } else {
                numberOfTweets = evleriaApi.getNumberOfTweets(searchWord, dates, "All", "All", true, true, true, false);
            }
        }
        catch(Exception ex){
            System.out.println(ex.getMessage());
        }
        // Only this first row reaches onPostExecute; any other rows are dropped.
        return numberOfTweets[0];
    }

    @Override
    protected void onPostExecute(Long[] numTweets) {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        // Index i is the bar's x position and must match the label at xVals[i]; numTweets needs at
        // least dates.length entries, and a null one (the call failed) is drawn as 0.
        for (int i = 0; i <dates.length; i++) {
            yVals1.add(new BarEntry(numTweets[i] == null ? 0 : numTweets[i], i));
        }


        BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
        set1.setBarSpacePercent(10f);
        set1.setValueTextSize(10);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextColor(Color.WHITE);
        // Bar labels show counts as whole numbers, so 12.0 prints as "12"; the int cast truncates
        // rather than rounds.
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return ""+((int)v);
            }

        });
        tweetsPerDayChart.setData(data);

        // The progress bar leaves the layout before the chart is made visible, and animateY then
        // grows the bars over 1000 ms.
        tweetsPerDayLayout.removeView(progressBar);
        tweetsPerDayChart.setVisibility(View.VISIBLE);
        tweetsPerDayChart.animateY(1000);
    }
}
