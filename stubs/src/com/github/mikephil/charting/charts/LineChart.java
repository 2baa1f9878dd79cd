// Stand-in for MPAndroidChart 2.x (served only from a registry these machines do not reach): a line per data set with a circle at each entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, List<? extends DataSet<? extends Entry>> dataSets) {
        for (int s = 0; s < dataSets.size(); s++) {
            LineDataSet set = (LineDataSet) dataSets.get(s);
            Entry previous = null;
            for (Entry entry : set.getYVals()) {
                float x = slotCenter(entry.getXIndex());
                float y = toY(entry.getVal());
                if (previous != null) {
                    paint.setColor(set.getColor(0));
                    // Every line is drawn 2 dp wide here and no line width is read from the set,
                    // while the library draws each line with its set's line width.
                    paint.setStrokeWidth(2 * density);
                    canvas.drawLine(slotCenter(previous.getXIndex()), toY(previous.getVal()), x, y, paint);
                }
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleSize() / 2 * density, paint);
                drawValue(canvas, entry.getVal(), entry, s, set.getValueTextSize(), x, y - set.getCircleSize() * density);
                previous = entry;
            }
        }
    }
}
