/*
 * Loads per-day tweet counts for the given dates off the UI thread, then draws them as one bar
 * data set in the chart it was given. doInBackground asks Global.evleriaApi for the counts.
 * onPostExecute turns the first row of the result into bars, removes the progress spinner from the
 * layout and shows the chart with a vertical animation. The dates and labels must have the same
 * length and order, since index i is both a bar's position and its label.
 */
package com.evleria.jedoxsocialanalytics;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;

public class AboutTask extends AsyncTask<Void, Void, Long[][]>{

    private BarChart aboutChart;
    private String[] dates;
    private ArrayList<String> xVals;
    private LinearLayout aboutLayout;
    private ProgressBar progressBar;

    AboutTask(BarChart aboutchart, String[] dates, ArrayList<String> xVals, LinearLayout aboutLayout, ProgressBar progressBar){
        this.aboutChart = aboutchart;
        this.dates = dates;
        this.xVals = xVals;
        this.aboutLayout = aboutLayout;
        this.progressBar = progressBar;
    }

    @Override
    protected Long[][] doInBackground(Void... params) {
        EvleriaApi evleriaApi = Global.evleriaApi;

        // Pre-sized fallback: if the call throws, this array of nulls is returned and every bar is
        // drawn as zero.
        Long numberOfTweets[][] = new Long[3][dates.length];
        try {
            numberOfTweets =
                    evleriaApi.getNumberOfTweets("All", dates, "All", "All", true, true, false, false);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        return numberOfTweets;
    }

    @Override
    protected void onPostExecute(Long[][] numTweets){
        // Only row 0 of the result is plotted; a null count becomes a zero bar at the same index,
        // so a gap keeps its date.
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for(int i = 0; i < dates.length; i++) {
            if(numTweets[0][i] == null){
                yVals1.add(new BarEntry(0, i));
            }else {
                yVals1.add(new BarEntry(numTweets[0][i], i));
            }
        }


        BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
        // Ten percent of each slot is left as space between bars.
        set1.setBarSpacePercent(10f);
        set1.setValueTextSize(10f);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);

        data.setValueTextColor(Color.WHITE);
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Casts to int, so a value such as 12.7 shows as 12 with no decimals.
                return ""+ (int) value;
            }
        });

        aboutChart.setData(data);

        aboutLayout.removeView(progressBar);
        // Width fills the layout; the height of 300 is in pixels.
        LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 300);
        l1.gravity = Gravity.CENTER;
        aboutChart.setLayoutParams(l1);
        aboutChart.setVisibility(View.VISIBLE);


        // Bars grow from the axis over one second.
        aboutChart.animateY(1000);
    }
}
