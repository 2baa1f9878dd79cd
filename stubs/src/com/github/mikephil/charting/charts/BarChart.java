// Stand-in for MPAndroidChart 2.x (served only from a registry these machines do not reach): plain bars, stacked where an entry holds several values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
    /**
     * Both flags are only stored, so no bar shadow is drawn and values always sit past the bar
     * end. The library draws a shadow behind each bar, and with drawValueAboveBar off it puts
     * values inside the bars.
     */
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    @Override
    protected float[] range(Entry entry) {
        float[] vals = ((BarEntry) entry).getVals();
        if (vals == null) {
            return super.range(entry);
        }
        float[] range = new float[2];
        for (float val : vals) {
            range[val < 0 ? 0 : 1] += val;
        }
        return range;
    }

    /** Stack parts take the data set's colours in turn, counted over all entries. */
    @Override
    protected void drawData(Canvas canvas, List<? extends DataSet<? extends Entry>> dataSets) {
        for (int s = 0; s < dataSets.size(); s++) {
            BarDataSet set = (BarDataSet) dataSets.get(s);
            float width = slotWidth() * (1 - set.getBarSpace()) / dataSets.size();
            int colorIndex = 0;
            for (BarEntry entry : set.getYVals()) {
                float left = slotCenter(entry.getXIndex()) - slotWidth() * (1 - set.getBarSpace()) / 2 + s * width;
                float[] vals = entry.getVals() == null ? new float[] {entry.getVal()} : entry.getVals();
                float positive = 0;
                float negative = 0;
                for (float val : vals) {
                    float from = val < 0 ? negative : positive;
                    float to = from + val;
                    if (val < 0) {
                        negative = to;
                    } else {
                        positive = to;
                    }
                    paint.setColor(set.getColor(colorIndex++));
                    canvas.drawRect(left, toY(Math.max(from, to)), left + width, toY(Math.min(from, to)), paint);
                    drawValue(canvas, val, entry, s, set.getValueTextSize(), left + width / 2,
                            val < 0 ? toY(to) + set.getValueTextSize() * density : toY(to) - 2 * density);
                }
            }
        }
    }
}
