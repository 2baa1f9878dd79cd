/*
 * Drives the chart views of the main screen and of the trendlines screen in the started app, and
 * checks the numbers they plot against the stub servers' tweets. Each test starts with startApp
 * and opens a panel or screen by clicking its label. It then polls the looper until a chart holds
 * data and reads the y values of one data set through values.
 */
package com.evleria.jedoxsocialanalytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class ChartsTest extends AppTestBase {
    /**
     * Looks the view up again on every poll because the chart may join the layout only after the
     * click. The cast requires the id to name a BarLineChartBase, and the wait ends only once the
     * view is visible and its data is set.
     */
    private static void waitForChart(View root, int id) {
        waitFor(() -> root.findViewById(id) != null && root.findViewById(id).getVisibility() == View.VISIBLE
                && ((BarLineChartBase<?>) root.findViewById(id)).getData() != null);
    }

    @Test
    public void tweetsPerDayChartsTheLastFiveDaysOfAllTweetsOrTheSearchWord() {
        MainScreenActivity main = startApp();
        click(main, "Days");
        waitForChart(main.getWindow().getDecorView(), R.id.chartTweetsPerDay);
        BarChart chart = main.findViewById(R.id.chartTweetsPerDay);
        // Five bars, one per day of the last five, ending with 10 tweets on the last day. The x
        // labels count the same five days.
        assertArrayEquals(new float[] {2, 4, 5, 6, 10}, values(chart.getData(), 0), 0);
        assertEquals(5, chart.getData().getXVals().size());

        search(main, "#rain");
        // Right after the search the chart still holds the unfiltered data, which is not null. So
        // the wait keys on the new last value, 2, instead of on data being present.
        waitFor(() -> chart.getData() != null && values(chart.getData(), 0)[4] == 2);
        assertArrayEquals(new float[] {0, 1, 1, 1, 2}, values(chart.getData(), 0), 0);
    }

    @Test
    public void trendlinesChartEachWordsDaysSentimentAndTotal() {
        MainScreenActivity main = startApp();
        click(main, "Trends");
        Intent intent = shadowOf(main).getNextStartedActivity();
        TrendlinesActivity trendlines = Robolectric.buildActivity(TrendlinesActivity.class, intent).setup().get();
        ((EditText) trendlines.findViewById(R.id.search1)).setText("rain");
        ((EditText) trendlines.findViewById(R.id.search3)).setText("coffee ");
        click(trendlines, "Show");
        View root = trendlines.getWindow().getDecorView();
        waitForChart(root, R.id.chartTrendlines);

        BarLineChartBase<?> lines = trendlines.findViewById(R.id.chartTrendlines);
        assertEquals(2, lines.getData().getDataSets().size());
        // Fourteen points per line. Rain's points sum to 7, two of them on the last day, and the
        // total chart below repeats that 7 for rain.
        assertEquals(14, values(lines.getData(), 0).length);
        assertEquals(7, sum(values(lines.getData(), 0)), 0);
        assertEquals(2, values(lines.getData(), 0)[13], 0);
        assertArrayEquals(new String[] {"rain", "coffee"}, lines.getLegend().getLabels());

        BarLineChartBase<?> sentiment = trendlines.findViewById(R.id.chartSentiment);
        List<? extends Entry> stacks = sentiment.getData().getDataSets().get(0).getYVals();
        // Each word is one stacked entry at its own x index. Rain's first stack value is -4, drawn
        // below zero, and its second is 1. Coffee has -0 and 5.
        assertArrayEquals(new float[] {-4, 1}, ((BarEntry) stacks.get(0)).getVals(), 0);
        assertEquals(0, stacks.get(0).getXIndex());
        assertArrayEquals(new float[] {-0f, 5}, ((BarEntry) stacks.get(1)).getVals(), 0);
        assertArrayEquals(new String[] {"rain", "coffee"}, sentiment.getLegend().getLabels());

        BarLineChartBase<?> total = trendlines.findViewById(R.id.chartTotalTweets);
        assertArrayEquals(new float[] {7, 6}, values(total.getData(), 0), 0);
        assertEquals(List.of("rain", "coffee"), total.getData().getXVals());
    }

    private static float sum(float[] values) {
        float sum = 0;
        for (float value : values) {
            sum += value;
        }
        return sum;
    }
}
