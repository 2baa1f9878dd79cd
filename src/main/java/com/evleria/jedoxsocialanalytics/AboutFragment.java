/*
 * Builds an About screen once, filling the inflated layout in code with a heading, two
 * database-count text views taken from Global, a progress spinner, a hidden bar chart, a link
 * button and a legal-information block. Every call to onCreateView ends in setData. setData works
 * out the last seven days as query strings and short display labels, then hands them to a new
 * AboutTask together with the chart, layout and spinner. That task later fills the chart, removes
 * the spinner and shows the chart, so it shares the views built here. When the cached view is
 * reused, the previous task is cancelled and the spinner removed before the new task starts.
 */
package com.evleria.jedoxsocialanalytics;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.LargeValueFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AboutFragment extends Fragment {

    /**
     * Seven days are charted; this one count sizes both the query array and the label list, so
     * each bar lines up with one date.
     */
    private final int NUMBER_OF_DAYS = 7;
    /**
     * Inflated once and kept across calls, so the views below are built only on the first
     * onCreateView.
     */
    private View view;
    private BarChart aboutChart;
    private TextView entriesDatabase;
    private TextView tweetsInDatabase;
    private LinearLayout aboutLayout;
    private ProgressBar progressBar;
    /**
     * The most recently started task; the reuse branch needs it to cancel the previous load.
     */
    private AboutTask aboutTask;

    public AboutFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // accessing the about_frame view
        if(view == null) {
            // Inflated without attaching; the fragment framework adds the returned view to the
            // container itself.
            view = inflater.inflate(R.layout.about_frame,container,false);

            // These TextViews are shared objects from Global, not created here; addView below
            // throws if either already has a parent, so neither may be attached elsewhere when
            // this runs.
            tweetsInDatabase = Global.tweetsInDatabase;
            entriesDatabase = Global.entriesDatabase;

            // creating the chart
            aboutChart = new BarChart(view.getContext());
            // The chart is static: touch and scaling are off, and each value is drawn above its
            // bar.
            aboutChart.setDrawGridBackground(false);
            aboutChart.setDrawBorders(false);
            aboutChart.setScaleEnabled(false);
            aboutChart.setTouchEnabled(false);
            aboutChart.setDrawBarShadow(false);
            aboutChart.setDrawValueAboveBar(true);

            // Only one data set is ever shown, so the legend is switched off.
            Legend legend = aboutChart.getLegend();
            legend.setEnabled(false);

            aboutChart.setDescription("");

            XAxis xAxis = aboutChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setSpaceBetweenLabels(0);
            xAxis.setTextColor(Color.WHITE);
            aboutChart.getXAxis().setDrawGridLines(false);

            aboutChart.getAxisRight().setEnabled(false);

            YAxis leftAxis = aboutChart.getAxisLeft();
            leftAxis.setTextColor(Color.WHITE);
            // LargeValueFormatter abbreviates big counts with unit suffixes, so they fit on the
            // axis.
            leftAxis.setValueFormatter(new LargeValueFormatter());
            aboutChart.getAxisLeft().setDrawGridLines(false);

            // Hidden until AboutTask has set the data; GONE also frees its space, so the spinner
            // sits directly under the counts.
            aboutChart.setVisibility(View.GONE);

            // about view
            aboutLayout = (LinearLayout) view.findViewById(R.id.aboutLayout);

            // Clears any children the layout file defines, so the layout holds only the views
            // added below, in this order.
            if(aboutLayout.getChildCount() > 0){
                aboutLayout.removeAllViews();
            }

            // Heading: About
            final TextView heading = new TextView(view.getContext());
            heading.setText("About");
            heading.setTextSize(30);
            LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l1.setMargins(20,10,20,10);
            heading.setLayoutParams(l1);
            heading.setTextColor(Color.WHITE);
            aboutLayout.addView(heading);

            // entries in database
            entriesDatabase.setTextSize(15);
            LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l2.setMargins(20, 20, 20, 0);
            entriesDatabase.setLayoutParams(l2);
            entriesDatabase.setTextColor(Color.WHITE);
            aboutLayout.addView(entriesDatabase);

            // tweets in database
            tweetsInDatabase.setTextSize(15);
            LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l3.setMargins(20, 10, 20, 40);
            tweetsInDatabase.setLayoutParams(l3);
            tweetsInDatabase.setTextColor(Color.WHITE);
            aboutLayout.addView(tweetsInDatabase);

            // progressBar
            progressBar = new ProgressBar(view.getContext());
            // Alpha is 0, so the spinner's background is fully transparent.
            progressBar.setBackgroundColor(0x00FFFFFF);
            aboutLayout.addView(progressBar);

            // chart
            aboutLayout.addView(aboutChart);

            // button linking to website
            Button homepageLinkButton = new Button(view.getContext());
            homepageLinkButton.setText("Visit us at www.acme-analytics.example");
            homepageLinkButton.setTextColor(Color.rgb(1,55,145));
            homepageLinkButton.setBackgroundResource(R.drawable.border);
            LinearLayout.LayoutParams l4 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l4.setMargins(20,30,20,20);
            // Centers the button horizontally in the vertical LinearLayout.
            l4.gravity = Gravity.CENTER;
            homepageLinkButton.setLayoutParams(l4);
            homepageLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the homepage in whatever app handles ACTION_VIEW for a web address.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.acme-analytics.example")));
                }
            });
            aboutLayout.addView(homepageLinkButton);

            // Heading: Impressum
            final TextView impressum = new TextView(view.getContext());
            impressum.setText("Legal Information:");
            impressum.setTextSize(20);
            LinearLayout.LayoutParams l5 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l5.setMargins(20,20,20,0);
            impressum.setLayoutParams(l5);
            impressum.setTextColor(Color.WHITE);
            aboutLayout.addView(impressum);

            // Impressum content
            TextView impressumContent = new TextView(view.getContext());
            impressumContent.setText("Acme Analytics AG, Sample Street 1, 12345 Sampletown, Germany \n" +
                    "Executive Board: John Doe, Jane Roe, Max Mustermann \n" +
                    "Supervisory Board: Erika Musterfrau \n" +
                    "Place of Business: Sampletown, District Court Sampletown HRB 000000");
            impressumContent.setTextSize(12);
            LinearLayout.LayoutParams l6 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l6.setMargins(20, 0, 20, 0);
            impressumContent.setLayoutParams(l6);
            impressumContent.setTextColor(Color.WHITE);
            aboutLayout.addView(impressumContent);
        }else{
            // Reused view: a cancelled AsyncTask skips onPostExecute, so the old task cannot
            // overwrite the chart. The spinner is taken out here, which makes the new task's
            // removeView a no-op.
            aboutTask.cancel(true);
            aboutLayout.removeView(progressBar);
        }
        // Runs on both paths, so every display of the fragment starts a fresh load.
        setData();
        return view;
    }

    // method to set the data
    private void setData() {

        // X-axis labels, one per day, in the same order as datesForQuery.
        ArrayList<String> xVals = new ArrayList<String>();

        String[] datesForQuery = new String[NUMBER_OF_DAYS];

        Calendar cal = Calendar.getInstance();
        // Steps back seven days, then forward one day per iteration, so the range runs from today
        // minus six days to today, oldest first.
        cal.add(Calendar.DATE, -1*NUMBER_OF_DAYS);
        for(int i = 0; i < NUMBER_OF_DAYS; i++) {
            cal.add(Calendar.DATE,1);
            Date date = cal.getTime();

            // Fixed year-month-day form for the query, independent of the display locale's order.
            DateFormat queryDateformat = new SimpleDateFormat("yyyy-MM-dd");

            datesForQuery[i] = queryDateformat.format(date);

            // Starts from the locale's short date pattern so labels follow the local day and month
            // order.
            SimpleDateFormat displayDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            String displayDatePattern = displayDateFormat.toPattern();

            // Strips the year and the separator next to it. For M/d/yy the match is /yy, leaving
            // M/d. For dd.MM.yy the leading class cannot take the dot, so only yy goes and dd.MM.
            // remains.
            String newDisplayDatePattern = displayDatePattern.replaceAll("[^\\p{Alpha}\\.]*y+[^\\p{Alpha}]*", "");
            displayDateFormat.applyPattern(newDisplayDatePattern);
            String trgtDate = displayDateFormat.format(date);
            xVals.add(trgtDate);
        }

        // The task receives the shared views so it can update them on the UI thread once the
        // counts arrive.
        aboutTask = new AboutTask(aboutChart, datesForQuery, xVals, aboutLayout, progressBar);

        aboutTask.execute();
    }



}
