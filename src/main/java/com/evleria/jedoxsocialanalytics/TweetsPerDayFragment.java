/*
 * Fragment that shows a bar chart of tweet counts over the last five days, either for the word in
 * the global search field or for all tweets when that field is empty. onCreateView builds and
 * configures the chart only the first time; on later calls it cancels the previous task and
 * removes the old label and progress bar. Each call then hides the chart, adds a new label and
 * progress bar, and calls setData, which builds the query dates and the x labels and starts a
 * TweetsPerDayTask with the chart, layout and progress bar.
 */
package com.evleria.jedoxsocialanalytics;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.LargeValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TweetsPerDayFragment extends Fragment {

    private View view;
    private final int NUMBER_OF_DAYS = 5;
    private BarChart tweetsPerDayChart;

    private RelativeLayout tweetsPerDayLayout;
    private ProgressBar progressBar;

    private TweetsPerDayTask tweetsPerDayTask;

    private TextView searchText;
    private String searchWord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        searchWord = Global.searchField.getText().toString().trim();
        // One leading "#" is stripped, as showSearch does.
        if (searchWord.startsWith("#")) searchWord = searchWord.substring(1);

        // The inflated view is kept in a field, so the chart setup here runs only once and later
        // calls reuse the same chart.
        if (this.view == null) {
            this.view = inflater.inflate(R.layout.tweetsperday_frame, container, false);
            tweetsPerDayChart = (BarChart) view.findViewById(R.id.chartTweetsPerDay);
            tweetsPerDayChart.setDrawGridBackground(false);
            tweetsPerDayChart.setDrawBorders(false);
            tweetsPerDayChart.setScaleEnabled(false);
            tweetsPerDayChart.setTouchEnabled(false);
            tweetsPerDayChart.setDrawBarShadow(false);
            tweetsPerDayChart.setDrawValueAboveBar(true);
            tweetsPerDayChart.getLegend().setEnabled(false);
            tweetsPerDayChart.setDescription("");

            // change the position of the x-labels
            XAxis xAxis = tweetsPerDayChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setSpaceBetweenLabels(0);
            xAxis.setTextColor(Color.WHITE);
            tweetsPerDayChart.getXAxis().setDrawGridLines(false);
            tweetsPerDayChart.getAxisRight().setEnabled(false);
            YAxis yAxis = tweetsPerDayChart.getAxisLeft();
            yAxis.setTextColor(Color.WHITE);
            yAxis.setValueFormatter(new LargeValueFormatter());
            tweetsPerDayChart.getAxisLeft().setDrawGridLines(false);

        } else {
            // Relies on the task stored by the previous setData call; cancelling it first keeps
            // the old task from acting on the views that are replaced next.
            tweetsPerDayTask.cancel(true);
            this.tweetsPerDayLayout.removeView(this.progressBar);
            this.tweetsPerDayLayout.removeView(this.searchText);
        }
        // The chart stays hidden until the task has data for it.
        tweetsPerDayChart.setVisibility(View.GONE);

        this.tweetsPerDayLayout = (RelativeLayout) view.findViewById(R.id.tweetsPerDayLayout);
        this.searchText = new TextView(view.getContext());
        searchText.setTextColor(Color.WHITE);
        // An empty search word means the counts cover all tweets, and the label says so.
        searchText.setText(searchWord.equals("") ? "of all tweets:" : "of search word \"" + searchWord + "\":");
        searchText.setPadding(30, 0, 0, 0);
        tweetsPerDayLayout.addView(searchText);

        this.progressBar = new ProgressBar(view.getContext());
        // This colour value has zero alpha, so the progress bar's background is transparent.
        progressBar.setBackgroundColor(0xffffff);
        RelativeLayout.LayoutParams paramsProgress = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsProgress.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        paramsProgress.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        progressBar.setLayoutParams(paramsProgress);
        this.tweetsPerDayLayout.addView(progressBar);

        setData();

        return this.view;
    }

    private void setData() {

        ArrayList<String> xVals = new ArrayList<>();
        String[] datesForQuery = new String[NUMBER_OF_DAYS];

        Calendar calendar = Calendar.getInstance();
        // Steps back NUMBER_OF_DAYS days and then adds one day before each read, so the range ends
        // today; for example, if today is day 10 the dates are days 6 to 10.
        calendar.add(Calendar.DAY_OF_MONTH, -NUMBER_OF_DAYS);

        for (int i = 0; i < NUMBER_OF_DAYS; i++) {

            calendar.add(Calendar.DAY_OF_MONTH, 1);
            Date date = calendar.getTime();

            //Fetch date in query format
            SimpleDateFormat queryDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            datesForQuery[i] = queryDateFormat.format(date);

            //Fetch target date string for chart without year
            SimpleDateFormat outputDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, Locale.getDefault());
            // Removes the year and the separators around it from the locale's short date pattern:
            // "M/d/yy" becomes "M/d", and "dd.MM.yy" becomes "dd.MM.".
            outputDateFormat.applyPattern(outputDateFormat.toPattern().replaceAll("[^\\p{Alpha}\\.]*y+[^\\p{Alpha}]*", ""));
            String trgtDate = outputDateFormat.format(date);
            xVals.add(trgtDate);
        }

        // datesForQuery and xVals have the same order and length, one entry per day, so label i
        // belongs to query date i.
        this.tweetsPerDayTask = new TweetsPerDayTask(searchWord, tweetsPerDayChart, datesForQuery, xVals, tweetsPerDayLayout, progressBar);

        tweetsPerDayTask.execute();
    }
}
