// Stand-in for MPAndroidChart's Chart base class, written for this app: what PieChart and BarChart
// share (description, "no data" text, legend drawing and tap handling).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Handles only taps, with no drag or pinch-zoom and no highlight drawn on the chosen value, unlike
 * MPAndroidChart's Chart.
 */
abstract class Chart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";
    private static final float MARGIN_DP = 8f;
    private static final float DESCRIPTION_TEXT_DP = 10f;
    private static final float LEGEND_TEXT_DP = 11f;
    private static final float LEGEND_FORM_DP = 8f;

    final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final DecimalFormat defaultFormat = new DecimalFormat("###,##0.0");
    private final RectF area = new RectF();
    private final int touchSlop;

    /**
     * Starts empty, so no description line shows until one is set, unlike MPAndroidChart, whose
     * default text is "Description".
     */
    private String description = "";
    private OnChartValueSelectedListener listener;

    private float downX;
    private float downY;

    Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /** True when there is something to draw. */
    abstract boolean hasData();

    abstract void clearData();

    /** Draws the data inside area, which leaves out the padding and the description line. */
    abstract void drawChart(Canvas canvas, RectF area);

    /** Handles a tap at (x, y) by calling notifySelection. */
    abstract void onTap(float x, float y);

    public void setDescription(String text) {
        description = text != null ? text : "";
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    /** Nothing grows in here: the chart is simply drawn again, with all its values. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** Removes the data; the chart then shows the "no data" text. */
    public void clear() {
        clearData();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float margin = dp(MARGIN_DP);
        area.set(getPaddingLeft() + margin, getPaddingTop() + margin,
                getWidth() - getPaddingRight() - margin, getHeight() - getPaddingBottom() - margin);
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }

        if (!hasData()) {
            textPaint.setTextSize(dp(12f));
            textPaint.setColor(Color.GRAY);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, area.centerX(), area.centerY(), textPaint);
            return;
        }

        if (!description.isEmpty()) {
            textPaint.setTextSize(dp(DESCRIPTION_TEXT_DP));
            textPaint.setColor(Color.GRAY);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            String text = fit(description, area.width());
            canvas.drawText(text, area.right, area.bottom - fm.descent, textPaint);
            area.bottom -= fm.descent - fm.ascent + dp(4f);
        }
        drawChart(canvas, area);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // A tap only when the finger comes up about where it went down.
                if (Math.hypot(x - downX, y - downY) <= touchSlop) {
                    performClick();
                    onTap(x, y);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Tells the listener about a tap: e is the entry hit, or null when nothing was hit. */
    void notifySelection(Entry e, int dataSetIndex) {
        if (listener == null) {
            return;
        }
        if (e == null) {
            listener.onNothingSelected();
        } else {
            // Always passes a Highlight built with no arguments, unlike MPAndroidChart, whose
            // Highlight names the tapped value's x index and data set.
            listener.onValueSelected(e, dataSetIndex, new Highlight());
        }
    }

    /** The label for an entry's value, from the data's formatter if there is one. */
    String formatValue(ValueFormatter formatter, Entry e, int dataSetIndex) {
        if (formatter == null) {
            return defaultFormat.format(e.getVal());
        }
        String text = formatter.getFormattedValue(e.getVal(), e, dataSetIndex, viewPortHandler);
        return text != null ? text : "";
    }

    /** The x label at index, or "" when there is none. */
    static String labelAt(List<String> xVals, int index) {
        if (index < 0 || index >= xVals.size() || xVals.get(index) == null) {
            return "";
        }
        return xVals.get(index);
    }

    float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** text cut with an ellipsis to fit width, using textPaint's current size. */
    String fit(String text, float width) {
        return TextUtils.ellipsize(text, textPaint, Math.max(0f, width), TextUtils.TruncateAt.END).toString();
    }

    /**
     * Lays legend items out in rows of the given width, starting at (left, top), and draws them
     * when canvas is not null. Returns the height the rows take.
     */
    float drawLegendRows(Canvas canvas, List<String> labels, List<Integer> colors,
                         float left, float top, float width) {
        if (labels.isEmpty()) {
            return 0f;
        }
        float lineHeight = setUpLegendPaint();
        float form = dp(LEGEND_FORM_DP);
        float gap = dp(4f);
        float x = left;
        float y = top;
        for (int i = 0; i < labels.size(); i++) {
            String text = fit(labels.get(i), width - form - gap);
            float itemWidth = form + gap + textPaint.measureText(text);
            if (x > left && x + itemWidth > left + width) {
                x = left;
                y += lineHeight + gap;
            }
            if (canvas != null) {
                drawLegendItem(canvas, text, colors.get(i), x, y, lineHeight);
            }
            x += itemWidth + 3 * gap;
        }
        return y - top + lineHeight;
    }

    /** The width a legend column needs, at most maxWidth. */
    float legendColumnWidth(List<String> labels, float maxWidth) {
        setUpLegendPaint();
        float widest = 0f;
        for (String label : labels) {
            widest = Math.max(widest, textPaint.measureText(label));
        }
        return Math.min(maxWidth, dp(LEGEND_FORM_DP) + dp(4f) + widest);
    }

    /** Draws legend items one under the other, centred between top and bottom; extra items are left out. */
    void drawLegendColumn(Canvas canvas, List<String> labels, List<Integer> colors,
                          float left, float top, float width, float bottom) {
        float lineHeight = setUpLegendPaint();
        float gap = dp(4f);
        float total = labels.size() * (lineHeight + gap) - gap;
        float y = Math.max(top, top + (bottom - top - total) / 2f);
        for (int i = 0; i < labels.size() && y + lineHeight <= bottom; i++) {
            String text = fit(labels.get(i), width - dp(LEGEND_FORM_DP) - gap);
            drawLegendItem(canvas, text, colors.get(i), left, y, lineHeight);
            y += lineHeight + gap;
        }
    }

    /** Sets textPaint up for legend text and returns the height of one legend line. */
    private float setUpLegendPaint() {
        textPaint.setTextSize(dp(LEGEND_TEXT_DP));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return Math.max(dp(LEGEND_FORM_DP), fm.descent - fm.ascent);
    }

    /** A colour square followed by its text, in a line starting at (x, top). */
    private void drawLegendItem(Canvas canvas, String text, int color, float x, float top, float lineHeight) {
        float form = dp(LEGEND_FORM_DP);
        float formTop = top + (lineHeight - form) / 2f;
        fillPaint.setColor(color);
        canvas.drawRect(x, formTop, x + form, formTop + form, fillPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = top + (lineHeight - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        canvas.drawText(text, x + form + dp(4f), baseline, textPaint);
    }
}
