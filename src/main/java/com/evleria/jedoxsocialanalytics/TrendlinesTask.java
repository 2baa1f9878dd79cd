/*
 * Fetches tweet counts for several search words off the UI thread and fills three charts from
 * them: one line per word across the given dates, one stacked negative/positive sentiment bar per
 * word, and one total-count bar per word. doInBackground asks Global.evleriaApi for each word's
 * counts and collects the per-day row and the sums in a TrendlinesResult. onPostExecute runs on
 * the UI thread, builds the chart data and matching custom legends, removes the three progress
 * bars and then reveals and animates the charts. Colours are chosen by word position, so a word's
 * colour matches across its line, its total bar, its positive segment and all three legends.
 */
package com.evleria.jedoxsocialanalytics;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;

public class TrendlinesTask extends AsyncTask<Void, Void, TrendlinesResult> {

    /**
     * The three charts, layouts and progress bars all belong to the caller; this task only fills
     * the charts and removes the bars once the data is ready.
     */
    private LineChart trendlinesChart;
    private BarChart sentimentChart;
    private BarChart totalTweetsChart;

    /**
     * dates is passed to the API for every word, and its length sets how many points each line
     * gets.
     */
    private String[] dates;
    /**
     * Labels for the line chart's x axis, one per date, in the same order as dates.
     */
    private ArrayList<String> xVals;

    private RelativeLayout trendlinesLayout;
    private RelativeLayout sentimentLayout;
    private RelativeLayout totalTweetsLayout;

    private ArrayList<ProgressBar> progressBars;

    /**
     * The order of words sets the order of lines, bars and legend entries.
     */
    private ArrayList<String> searchWords;

    /**
     * Only stores references; nothing is fetched until the task is executed.
     */
    TrendlinesTask(LineChart trendlinesChart, BarChart sentimentChart, BarChart totalTweetsChart,
                          String[] dates, ArrayList<String> xVals, RelativeLayout trendlinesLayout,
                          RelativeLayout sentimentLayout, RelativeLayout totalTweetsLayout, ArrayList<ProgressBar> progressBars,
                          ArrayList<String> searchWords) {
        this.trendlinesChart = trendlinesChart;
        this.sentimentChart = sentimentChart;
        this.totalTweetsChart = totalTweetsChart;
        this.dates = dates;
        this.xVals = xVals;
        this.trendlinesLayout = trendlinesLayout;
        this.sentimentLayout = sentimentLayout;
        this.totalTweetsLayout = totalTweetsLayout;
        this.progressBars = progressBars;
        this.searchWords = searchWords;

    }

    @Override
    protected TrendlinesResult doInBackground(Void... params) {
        // A single API object is used for every word in the loop.
        EvleriaApi evleriaApi = Global.evleriaApi;

        TrendlinesResult trendlinesResult = new TrendlinesResult();

        try {
            for (String searchWord : searchWords) {

                // Row 0 is plotted as the per-day counts and summed into the total; rows 1 and 2
                // are summed into the positive and negative sentiment figures. Each row holds one
                // value per date.
                Long[][] numTweets = evleriaApi.getNumberOfTweets(searchWord, dates, "All", "all", true, true, true, true);

                long sumTweetsOfAllDays = 0;
                // Each row is summed over all days; for example a row of {3, 5, 2} gives 10.
                for (Long numT : numTweets[0]) {
                    sumTweetsOfAllDays +=  numT;
                }
                long sumPosSentOfAllDays = 0;
                for (Long numT : numTweets[1]) {
                    sumPosSentOfAllDays +=  numT;
                }
                long sumNegSentOfAllDays = 0;
                for (Long numT : numTweets[2]) {
                    sumNegSentOfAllDays +=  numT;
                }

                // Each word adds one entry to each list of the result, so index i refers to the
                // same word in all of them.
                trendlinesResult.addTrendlineData(numTweets[0]);
                trendlinesResult.addSentimentData(sumPosSentOfAllDays, sumNegSentOfAllDays);
                trendlinesResult.addTotalNumTweetsData(sumTweetsOfAllDays);

            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        return trendlinesResult;
    }

    @Override
    protected void onPostExecute(TrendlinesResult trendlinesResult) {

        ArrayList<Long[]> trendLinesData = trendlinesResult.getTrendlineData();

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        // Each word's line colour is taken from this array by its index j.
        int[] colors = {0xff81d4fa, 0xff0288d1, 0xfffdd92a, 0xfff38118, 0xff4cc800};
        int j = 0;
        for (Long[] td : trendLinesData) {
            ArrayList<Entry> yVals = new ArrayList<>();
            // Reads td[0] to td[dates.length - 1], so each row must hold at least one value per
            // date; the x index i lines the points up with the labels in xVals.
            for (int i = 0; i < dates.length; i++) {
                yVals.add(new Entry(td[i], i));
            }
            // The "DataSet" label never appears because every legend below is replaced by a custom
            // one.
            LineDataSet set = new LineDataSet(yVals, "DataSet");
            set.setColor(colors[j]);
            set.setCircleColor(colors[j]);
            set.setCircleColorHole(colors[j]);
            set.setCircleSize(5f);
            dataSets.add(set);

            j++;
        }

        LineData lineData = new LineData(xVals, dataSets);
        lineData.setValueTextColor(Color.WHITE);
        lineData.setValueTextSize(10f);
        // Drops the fraction when the value is shown, so 12.0 is drawn as "12".
        lineData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + (int) value;
            }
        });

        // Builds the legend arrays once, and all three charts reuse them; for example, word 2 gets
        // colors[2] as its line colour and its legend colour.
        String[]  swArray = new String[searchWords.size()];
        int[] legendColors = new int[searchWords.size()];
        int k = 0;
        for (String sw : searchWords) {
            swArray[k] = sw;
            legendColors[k] = colors[k];
            k++;
        }

        Legend legendTrendlines = trendlinesChart.getLegend();
        legendTrendlines.setCustom(legendColors, swArray);
        legendTrendlines.setTextSize(10f);
        legendTrendlines.setForm(Legend.LegendForm.CIRCLE);
        legendTrendlines.setFormSize(10f);
        legendTrendlines.setTextColor(Color.WHITE);

        ArrayList<Long> posSentData = trendlinesResult.getSentimentPosData();
        ArrayList<Long> negSentData = trendlinesResult.getSentimentNegData();

        ArrayList<BarEntry> yValsSent =  new ArrayList<>();
        for (int i = 0; i < posSentData.size(); i++) {
            Long neg = negSentData.get(i);
            Long pos = posSentData.get(i);
            // Each stack is (negative, positive): negatives are plotted below zero and positives
            // above. Word i lands at x index i, under its label.
            yValsSent.add(new BarEntry(new float[]{-neg,pos}, i));
        }

        BarDataSet setSent = new BarDataSet(yValsSent, "DataSet");
        setSent.setValueTextSize(10f);
        setSent.setAxisDependency(YAxis.AxisDependency.LEFT);
        setSent.setBarSpacePercent(10f);
        // The list pairs one repeated colour with each word's line colour, in the order (negative,
        // positive) for each word, which matches the two-value stacks built above.
        setSent.setColors(new int[]{0xffdc443f, 0xff81d4fa, 0xffdc443f, 0xff0288d1, 0xffdc443f, 0xfffdd92a, 0xffdc443f, 0xfff38118, 0xffdc443f, 0xff4cc800});

        ArrayList<BarDataSet> barDataSetsSent = new ArrayList<>();
        barDataSetsSent.add(setSent);

        // The search words serve as the x labels, so bar i sits under word i.
        BarData barDataSent = new BarData(searchWords, barDataSetsSent);
        barDataSent.setValueTextColor(Color.WHITE);
        barDataSent.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Zero values get no label, so a word with no negative or no positive tweets shows
                // no "0" on the missing segment.
                return value == 0 ? "" : "" + (int) value;
            }
        });

        Legend legendSentiment = sentimentChart.getLegend();
        legendSentiment.setCustom(legendColors, swArray);
        legendSentiment.setTextSize(10f);
        legendSentiment.setForm(Legend.LegendForm.CIRCLE);
        legendSentiment.setFormSize(10f);
        legendSentiment.setTextColor(Color.WHITE);

        ArrayList<Long> totalNumTweetsData = trendlinesResult.getTotalNumTweetsData();
        ArrayList<BarEntry> yVals =  new ArrayList<>();
        for (int i = 0; i < totalNumTweetsData.size(); i++) {
            // One bar per word, with its total over all dates as the height.
            yVals.add(new BarEntry(totalNumTweetsData.get(i), i));
        }
        BarDataSet setNumTweets = new BarDataSet(yVals, "DataSet");

        setNumTweets.setBarSpacePercent(10f);
        setNumTweets.setValueTextSize(10f);
        // The bar colours follow the word order, so each total bar matches its word's line.
        setNumTweets.setColors(colors);

        ArrayList<BarDataSet> barDataSetsNumTweets = new ArrayList<>();
        barDataSetsNumTweets.add(setNumTweets);

        BarData barDataNumTweets = new BarData(searchWords, barDataSetsNumTweets);
        barDataNumTweets.setValueTextColor(Color.WHITE);
        barDataNumTweets.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + (int) value;
            }
        });

        Legend legendNumTweets = totalTweetsChart.getLegend();
        legendNumTweets.setCustom(legendColors, swArray);
        legendNumTweets.setTextSize(10f);
        legendNumTweets.setForm(Legend.LegendForm.CIRCLE);
        legendNumTweets.setFormSize(10f);
        legendNumTweets.setTextColor(Color.WHITE);

        // All data is set before the progress bars go and the charts become visible, so no chart
        // is shown empty.
        trendlinesChart.setData(lineData);
        sentimentChart.setData(barDataSent);
        totalTweetsChart.setData(barDataNumTweets);

        removeProgressBars();
        trendlinesChart.setVisibility(View.VISIBLE);
        trendlinesChart.animateX(1000);
        sentimentChart.setVisibility(View.VISIBLE);
        sentimentChart.animateY(1000);
        totalTweetsChart.setVisibility(View.VISIBLE);
        totalTweetsChart.animateY(1000);
    }

    /**
     * Expects at least three bars in the list, in the order trend lines, sentiment, total tweets,
     * matching the three layouts.
     */
    public void removeProgressBars() {
        trendlinesLayout.removeView(progressBars.get(0));
        sentimentLayout.removeView(progressBars.get(1));
        totalTweetsLayout.removeView(progressBars.get(2));
    }
}
