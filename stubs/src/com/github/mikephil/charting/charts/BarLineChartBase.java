// Stand-in for MPAndroidChart 2.x (served only from a registry these machines do not reach): a chart view that keeps its data and settings and draws the data plainly, with the
// data's value labels, the x labels and the legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    private T data;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * The description, grid background, borders and both y axes are kept but never drawn here. The
     * library draws the description text and the y-axis labels and grid lines, and with these
     * flags on it also draws the grid background and border.
     */
    private String description = "Description";
    private boolean drawGridBackground = true;
    private boolean drawBorders;
    /**
     * These touch flags are only stored: this view handles no touch, so there is no zoom, drag or
     * highlight, unlike the library's charts.
     */
    private boolean scaleEnabled = true;
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean highlightPerDragEnabled = true;
    private boolean pinchZoom;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF content = new RectF();
    protected float density;
    private float yMin;
    private float yMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Nothing is animated: the data is drawn at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        if (data == null) {
            paint.setColor(0xFFF7BD33);
            paint.setTextSize(12 * density);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        content.set(8 * density, 24 * density, getWidth() - 8 * density, getHeight() - 16 * density);
        yMin = 0;
        yMax = 0;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry entry : set.getYVals()) {
                float[] range = range(entry);
                yMin = Math.min(yMin, range[0]);
                yMax = Math.max(yMax, range[1]);
            }
        }
        if (yMax == yMin) {
            yMax = yMin + 1;
        }
        drawData(canvas, data.getDataSets());
        List<String> xVals = data.getXVals();
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize() * density);
            for (int i = 0; i < xVals.size(); i++) {
                canvas.drawText(xVals.get(i), slotCenter(i), getHeight() - 4 * density, paint);
            }
        }
        drawLegend(canvas);
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled() || legend.getLabels() == null) {
            return;
        }
        float size = legend.getFormSize() * density;
        float x = 8 * density;
        // The legend is always drawn along the top left; the library's default places it below the
        // chart.
        float y = 12 * density;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(legend.getTextSize() * density);
        for (int i = 0; i < legend.getLabels().length; i++) {
            paint.setColor(legend.getColors()[i]);
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + size / 2, y, size / 2, paint);
            } else {
                canvas.drawRect(x, y - size / 2, x + size, y + size / 2, paint);
            }
            x += size + 4 * density;
            paint.setColor(legend.getTextColor());
            canvas.drawText(legend.getLabels()[i], x, y + size / 2, paint);
            x += paint.measureText(legend.getLabels()[i]) + 12 * density;
        }
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The lowest and highest value an entry reaches. */
    protected float[] range(Entry entry) {
        return new float[] {entry.getVal(), entry.getVal()};
    }

    protected float slotWidth() {
        return content.width() / Math.max(1, data.getXVals().size());
    }

    protected float slotCenter(int xIndex) {
        return content.left + (xIndex + 0.5f) * slotWidth();
    }

    protected float toY(float value) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    protected void drawValue(Canvas canvas, float value, Entry entry, int dataSetIndex, float textSize, float x, float y) {
        ValueFormatter formatter = data.getValueFormatter();
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(textSize * density);
        canvas.drawText(formatter == null ? String.valueOf(value) : formatter.getFormattedValue(value, entry, dataSetIndex, null),
                x, y, paint);
    }

    protected abstract void drawData(Canvas canvas, List<? extends DataSet<? extends Entry>> dataSets);
}
