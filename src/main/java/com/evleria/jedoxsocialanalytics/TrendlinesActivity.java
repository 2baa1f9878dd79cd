/*
 * Drives the trendlines screen. onCreate configures three charts (a line chart of tweets over
 * time, a horizontal sentiment bar chart and a total-tweets bar chart), each starting hidden. When
 * the user triggers a query, toggleShowTrendlines counts the action toward a delayed nag screen,
 * cancels any running TrendlinesTask and calls setData. setData reads up to five search words,
 * puts a centred progress bar in each chart's layout, builds fourteen query dates with matching
 * axis labels, and hands all of these to a new TrendlinesTask. onDestroy cancels any running task.
 */
package com.evleria.jedoxsocialanalytics;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.LargeValueFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Activity class for the trendlines screen.
 */
public class TrendlinesActivity extends Activity {

    private LineChart trendlinesChart;      // chart showing tweets progression over time
    private HorizontalBarChart sentimentChart;           //chart showing positive or negative sentiment
    private BarChart totalTweetsChart;      // chart showing total number of tweets over time

    private ProgressBar progressBarTrendlines;  //progress bar showing waiting status
    private ProgressBar progressBarSentiment;
    private ProgressBar progressBarTotalTweets;
    private RelativeLayout trendLinesLayout;    // layout that contains trendlines chart
    private RelativeLayout sentimentLayout;
    private RelativeLayout totalTweetsLayout;

    /**
     * Holds only the most recent task; it is canceled before a new one replaces it and again in
     * onDestroy.
     */
    private TrendlinesTask trendlinesTask;

    /**
     * Number of days queried and labelled; it sizes both datesForQuery and xVals.
     */
    private final int NUMBER_OF_DAYS = 14;

    /**
     * Recreated on every query, so words from a previous query never carry over.
     */
    private ArrayList<String> searchWords;

    /**
     * Method called when activity is loaded. [necessary for Android applications]
     * @param savedInstanceState    instance state - not used
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trendlines_frame);

        trendlinesChart = (LineChart) findViewById(R.id.chartTrendlines);
        initilizeTrendlineChart(trendlinesChart);

        sentimentChart = (HorizontalBarChart) findViewById(R.id.chartSentiment);
        initializeSentimentBarChart(sentimentChart);

        totalTweetsChart = (BarChart) findViewById(R.id.chartTotalTweets);
        initilizeNumTweetsBarChart(totalTweetsChart);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still null if no query was ever triggered.
        if(trendlinesTask != null){
            trendlinesTask.cancel(true);
        }
    }

    /**
     * Method called when the trendlines query is triggered from the view.
     * @param view  current view, not used
     */
    public void toggleShowTrendlines(View view) {

        checkShowNagscreen();

        // A capacity of five matches the five search fields read in setData.
        searchWords = new ArrayList<>(5);

        if(trendlinesTask != null){
            trendlinesTask.cancel(true);
            // The canceled task's progress bars are removed here because setData adds new ones to
            // the same layouts.
            trendlinesTask.removeProgressBars();
        }

        setData();

    }

    /**
     * While Global.showNagscreen is set, each call lowers a shared counter. When the counter
     * reaches exactly zero, it is reset to 5 and a background thread is started that shows the nag
     * layout 30 seconds later, so after a reset the next trigger comes five calls later.
     */
    public void checkShowNagscreen(){

        if(Global.showNagscreen) {
            Global.numActionsUntilNagscreen--;

            if(Global.numActionsUntilNagscreen == 0){
                Global.numActionsUntilNagscreen = 5;

                Thread thread = new Thread(){
                    @Override
                    public void run(){
                        // An interrupt ends the wait early and is swallowed, and the nag layout is
                        // then not shown.
                        try{
                            // wait requires holding the thread object's own monitor. With no
                            // notify it returns after about 30 seconds, and the visibility change
                            // is then posted to the UI thread, because views may only be changed
                            // there.
                            synchronized (this) {
                                wait(30000);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Global.nagScreenLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                        catch(InterruptedException e){}
                    }
                };
                thread.start();
            }
        }
    }

    /**
     * Performs query for trendlines data.
     * Initializes charts and data arrays.
     * Initializes and executes trendlines query task.
     */
    private void setData(){
        // Hides the charts from any previous result while the new query runs.
        trendlinesChart.setVisibility(View.GONE);
        sentimentChart.setVisibility(View.GONE);
        totalTweetsChart.setVisibility(View.GONE);

        // Each of the five fields adds its trimmed text only when it is not empty, so searchWords
        // holds zero to five words in field order.
        EditText searchField = (EditText) findViewById(R.id.search1);
        String searchWord = searchField.getText().toString();
        if(!searchWord.equals("")){
            searchWords.add(searchWord.trim());
        }

        searchField = (EditText) findViewById(R.id.search2);
        searchWord = searchField.getText().toString();
        if(!searchWord.equals("")){
            searchWords.add(searchWord.trim());
        }

        searchField = (EditText) findViewById(R.id.search3);
        searchWord = searchField.getText().toString();
        if(!searchWord.equals("")){
            searchWords.add(searchWord.trim());
        }

        searchField = (EditText) findViewById(R.id.search4);
        searchWord = searchField.getText().toString();
        if(!searchWord.equals("")){
            searchWords.add(searchWord.trim());
        }

        searchField = (EditText) findViewById(R.id.search5);
        searchWord = searchField.getText().toString();
        if(!searchWord.equals("")){
            searchWords.add(searchWord.trim());
        }


        // Layouts are looked up on every query; they receive the progress bars now and are passed
        // to the task afterwards.
        trendLinesLayout = (RelativeLayout) findViewById(R.id.trendlinesLayout);
        sentimentLayout = (RelativeLayout) findViewById(R.id.sentimentLayout);
        totalTweetsLayout = (RelativeLayout) findViewById(R.id.totalTweetsLayout);

        progressBarTrendlines = new ProgressBar(this);
        progressBarSentiment = new ProgressBar(this);
        progressBarTotalTweets = new ProgressBar(this);

        initializeProgressBar(progressBarTrendlines);
        initializeProgressBar(progressBarSentiment);
        initializeProgressBar(progressBarTotalTweets);

        trendLinesLayout.addView(progressBarTrendlines);
        sentimentLayout.addView(progressBarSentiment);
        totalTweetsLayout.addView(progressBarTotalTweets);

        // The order is trendlines, sentiment, total tweets, the same order in which the charts and
        // layouts are passed to the task.
        ArrayList<ProgressBar> progressBars = new ArrayList<>(3);
        progressBars.add(progressBarTrendlines);
        progressBars.add(progressBarSentiment);
        progressBars.add(progressBarTotalTweets);

        ArrayList<String> xVals = new ArrayList<>();

        String[] datesForQuery = new String[NUMBER_OF_DAYS];

        Calendar calendar = Calendar.getInstance();
        // Starting fourteen days back and adding one day before each read covers 13 days ago
        // through today: i = 0 is today minus 13 days and i = 13 is today.
        calendar.add(Calendar.DAY_OF_MONTH, -NUMBER_OF_DAYS);
        for(int i = 0; i < NUMBER_OF_DAYS; i++){
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            Date date = calendar.getTime();
            SimpleDateFormat queryDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Query dates use yyyy-MM-dd regardless of locale, while xVals holds the display label
            // for the same day at the same index.
            datesForQuery[i] = queryDateFormat.format(date);
            // short locale date format with the year removed
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            // The regex removes the year letters together with their adjoining separators, e.g.
            // "M/d/yy" becomes "M/d" and "yyyy-MM-dd" becomes "MM-dd".
            simpleDateFormat.applyPattern(simpleDateFormat.toPattern().replaceAll("[^\\p{Alpha}\\.]*y+[^\\p{Alpha}]*", ""));
            String trgtDate = simpleDateFormat.format(date);
            xVals.add(trgtDate);
        }

        // datesForQuery and xVals both have NUMBER_OF_DAYS entries, ordered oldest to newest and
        // aligned by index.
        trendlinesTask = new TrendlinesTask(trendlinesChart, sentimentChart, totalTweetsChart, datesForQuery, xVals, trendLinesLayout, sentimentLayout, totalTweetsLayout, progressBars, searchWords);
        trendlinesTask.execute();
    }

    /**
     * Initializes Trendlines Chart Configurations.
     * @param t_chart   Trendlines Chart
     */
    private void initilizeTrendlineChart(LineChart t_chart) {
        // Touch gestures stay enabled on this chart, but tapping or dragging never highlights a
        // value. Only the left axis is shown, with large numbers formatted compactly.
        t_chart.setDrawGridBackground(false);

        // no borders
        t_chart.setDrawBorders(false);

        // enable touch gestures
        t_chart.setTouchEnabled(true);

        //no description
        t_chart.setDescription("");

        // disable highlighting
        t_chart.setHighlightPerTapEnabled(false);
        t_chart.setHighlightPerDragEnabled(false);

        XAxis xAxis = t_chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setTextColor(0xFFFFFFFF);

        t_chart.getXAxis().setDrawGridLines(false);

        t_chart.getAxisRight().setEnabled(false);

        YAxis yAxis = t_chart.getAxisLeft();
        yAxis.setTextColor(0xFFFFFFFF);
        yAxis.setValueFormatter(new LargeValueFormatter());

        t_chart.getAxisLeft().setDrawGridLines(false);

        // Starts hidden; setData also hides it again before every query.
        t_chart.setVisibility(View.GONE);
    }

    /**
     * Initializes Total Number of Tweets Chart Configurations.
     * @param t_chart   Total Number of Tweets Chart
     */
    private void initilizeNumTweetsBarChart(BarChart t_chart){
        // The total-tweets chart has touch and scaling off, draws values above the bars and shows
        // its legend. Neither axis shows labels or grid lines, so the bar values and the legend
        // carry the information.
        t_chart.setDrawGridBackground(false);

        // no borders
        t_chart.setDrawBorders(false);

        // disable touch gestures
        t_chart.setScaleEnabled(false);
        t_chart.setTouchEnabled(false);

        t_chart.setDrawBarShadow(false);
        t_chart.setDrawValueAboveBar(true);

        t_chart.getLegend().setEnabled(true);

        //no description
        t_chart.setDescription("");

        XAxis xAxis = t_chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setTextColor(0xFFFFFFFF);

        t_chart.getXAxis().setDrawGridLines(false);

        t_chart.getAxisRight().setEnabled(false);

        xAxis.setDrawLabels(false);

        YAxis yAxis = t_chart.getAxisLeft();
        yAxis.setTextColor(0xFFFFFFFF);
        yAxis.setDrawLabels(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setValueFormatter(new LargeValueFormatter());



        t_chart.getAxisLeft().setDrawGridLines(false);

        t_chart.setVisibility(View.GONE);
    }

    /**
     * Initializes Sentiment Chart Configurations.
     * @param t_chart   Sentiment Chart
     */
    private void initializeSentimentBarChart(HorizontalBarChart t_chart){
        // The sentiment chart shows no axes at all; only the bar values and the legend remain, and
        // touch is off.
        t_chart.setDrawBarShadow(false);
        t_chart.setDrawValueAboveBar(true);
        t_chart.setDrawGridBackground(false);
        t_chart.setPinchZoom(false);
        t_chart.setTouchEnabled(false);

        t_chart.setDescription("");

        t_chart.getLegend().setEnabled(true);

        t_chart.getAxisLeft().setEnabled(false);
        t_chart.getAxisRight().setEnabled(false);
        t_chart.getAxisRight().setDrawLabels(false);

        t_chart.getXAxis().setEnabled(false);
        t_chart.getXAxis().setDrawGridLines(false);
        t_chart.getXAxis().setDrawLabels(false);
        t_chart.getXAxis().setTextColor(0xFFFFFFFF);
        t_chart.getXAxis().setDrawAxisLine(false);
        t_chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        t_chart.setVisibility(View.GONE);
    }

    /**
     * Initializes progress bar with needed parameters.
     * @param t_progressBar progress bar to be initialized
     */
    private void initializeProgressBar(ProgressBar t_progressBar){
        t_progressBar.setBackgroundColor(0xffffff);

        // Centred horizontally and vertically in the RelativeLayout, so each bar sits in the
        // middle of its chart's area.
        RelativeLayout.LayoutParams paramsProgress = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsProgress.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        paramsProgress.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        t_progressBar.setLayoutParams(paramsProgress);
    }


}
