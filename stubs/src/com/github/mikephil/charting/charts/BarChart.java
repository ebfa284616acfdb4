// Stand-in for MPAndroidChart's BarChart, written for this app: vertical bars, grouped side by side
// when there are several data sets, with value labels, x labels and a legend underneath.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws no axes or grid lines and handles no zoom or drag, unlike MPAndroidChart's BarChart; only
 * taps are handled.
 */
public class BarChart extends Chart {

    private static final float X_LABEL_TEXT_DP = 10f;

    /** Where the bars go; set on each draw and used to find the bar under a tap. */
    private final RectF content = new RectF();

    private BarData data;
    private float yMin;
    private float yMax = 1f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Accepted and ignored: the y range is always fitted to the entries on each draw, so changes
     * made to the entry lists after setData are scaled correctly.
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    @Override
    boolean hasData() {
        if (data == null) {
            return false;
        }
        for (IBarDataSet set : data.getDataSets()) {
            if (!set.getEntries().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    void clearData() {
        data = null;
    }

    /** The y range always includes 0, so every bar starts at the zero line. */
    private void computeYRange() {
        yMin = 0f;
        yMax = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                yMin = Math.min(yMin, e.getVal());
                yMax = Math.max(yMax, e.getVal());
            }
        }
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
    }

    /** Number of bar groups: one per x label, or more if an entry's x index goes further. */
    private int groupCount() {
        int count = data.getXVals().size();
        for (IBarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return count;
    }

    private float groupWidth() {
        return content.width() / groupCount();
    }

    private float barWidth() {
        return groupWidth() / (data.getDataSets().size() + data.getGroupSpace());
    }

    /** Left edge of the bar of data set setIndex in the group at xIndex. */
    private float barLeft(int xIndex, int setIndex) {
        return content.left + xIndex * groupWidth() + (data.getGroupSpace() / 2f + setIndex) * barWidth();
    }

    private float yFor(float value) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    void drawChart(Canvas canvas, RectF area) {
        List<IBarDataSet> sets = data.getDataSets();
        List<String> xVals = data.getXVals();
        int groups = groupCount();
        float gap = dp(4f);

        // Legend: one item per data set, or one per bar when a single set colours its bars apart.
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        if (sets.size() == 1 && sets.get(0).getColors().size() > 1) {
            IBarDataSet set = sets.get(0);
            for (int k = 0; k < set.getEntries().size(); k++) {
                labels.add(labelAt(xVals, set.getEntries().get(k).getXIndex()));
                colors.add(set.getColor(k));
            }
        } else {
            for (IBarDataSet set : sets) {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            }
        }
        float legendHeight = drawLegendRows(null, labels, colors, area.left, 0f, area.width());
        drawLegendRows(canvas, labels, colors, area.left, area.bottom - legendHeight, area.width());
        area.bottom -= legendHeight + 2 * gap;

        // X labels: one line under the bars, each centred under its group.
        textPaint.setTextSize(dp(X_LABEL_TEXT_DP));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        area.bottom -= fm.descent - fm.ascent + gap;
        float xLabelTop = area.bottom + gap;

        // Value labels: one line above each bar, or below it when the value is negative.
        float valueHeight = 0f;
        for (IBarDataSet set : sets) {
            textPaint.setTextSize(dp(set.getValueTextSize()));
            fm = textPaint.getFontMetrics();
            valueHeight = Math.max(valueHeight, fm.descent - fm.ascent);
        }
        float valueRoom = valueHeight + gap;

        computeYRange();
        content.set(area.left, area.top + valueRoom, area.right, area.bottom);
        if (yMin < 0f) {
            content.bottom -= valueRoom;
        }
        if (content.height() <= 0f) {
            return;
        }

        fillPaint.setColor(Color.LTGRAY);
        float zeroY = yFor(0f);
        canvas.drawRect(content.left, zeroY, content.right, zeroY + Math.max(1f, dp(1f)), fillPaint);

        float barWidth = barWidth();
        for (int j = 0; j < sets.size(); j++) {
            IBarDataSet set = sets.get(j);
            List<BarEntry> entries = set.getEntries();
            textPaint.setTextSize(dp(set.getValueTextSize()));
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextAlign(Paint.Align.CENTER);
            fm = textPaint.getFontMetrics();
            for (int k = 0; k < entries.size(); k++) {
                BarEntry e = entries.get(k);
                if (e.getXIndex() < 0 || e.getXIndex() >= groups) {
                    continue;
                }
                float left = barLeft(e.getXIndex(), j);
                float end = yFor(e.getVal());
                fillPaint.setColor(set.getColor(k));
                canvas.drawRect(left, Math.min(end, zeroY), left + barWidth, Math.max(end, zeroY), fillPaint);

                String text = formatValue(data.getValueFormatter(), e, j);
                float baseline = e.getVal() >= 0f ? end - gap - fm.descent : end + gap - fm.ascent;
                canvas.drawText(text, left + barWidth / 2f, baseline, textPaint);
            }
        }

        textPaint.setTextSize(dp(X_LABEL_TEXT_DP));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        fm = textPaint.getFontMetrics();
        for (int i = 0; i < groups; i++) {
            float centerX = content.left + (i + 0.5f) * groupWidth();
            canvas.drawText(labelAt(xVals, i), centerX, xLabelTop - fm.ascent, textPaint);
        }
    }

    @Override
    void onTap(float x, float y) {
        notifySelection(entryAt(x, y), dataSetAt(x));
    }

    /** Index of the data set whose bar column covers x, or -1. */
    private int dataSetAt(float x) {
        if (content.width() <= 0f || x < content.left || x >= content.right) {
            return -1;
        }
        int xIndex = (int) ((x - content.left) / groupWidth());
        float offset = (x - barLeft(xIndex, 0)) / barWidth();
        if (offset < 0f || offset >= data.getDataSets().size()) {
            return -1;
        }
        return (int) offset;
    }

    /**
     * The entry whose bar has x inside its width, with y anywhere above the x labels, so short
     * bars can be tapped anywhere in their column.
     */
    private BarEntry entryAt(float x, float y) {
        int setIndex = dataSetAt(x);
        if (setIndex < 0 || y > content.bottom) {
            return null;
        }
        int xIndex = (int) ((x - content.left) / groupWidth());
        for (BarEntry e : data.getDataSets().get(setIndex).getEntries()) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
        }
        return null;
    }
}
