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

public class BarChart extends Chart {

    private static final float X_LABEL_TEXT_DP = 10f;

    /** Where the bars go; set on each draw and used to find the bar under a tap. */
    private final RectF content = new RectF();

    private BarData data;
    private boolean autoScaleMinMax;
    private float yMin;
    private float yMax = 1f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        if (data != null) {
            computeYRange();
        }
        invalidate();
    }

    /**
     * When on, the y range is fitted to the entries again on every draw, so changes made to the
     * entry lists after setData are scaled correctly. When off, the range found by setData stays.
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMax = enabled;
        invalidate();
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

        // X labels: written across when they fit under their group, turned upright otherwise.
        float groupWidth = area.width() / groups;
        textPaint.setTextSize(dp(X_LABEL_TEXT_DP));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float xLabelHeight = fm.descent - fm.ascent;
        float widestX = 0f;
        for (int i = 0; i < groups; i++) {
            widestX = Math.max(widestX, textPaint.measureText(labelAt(xVals, i)));
        }
        boolean uprightX = widestX > groupWidth;
        float xLabelRoom = uprightX ? Math.min(widestX, area.height() * 0.3f) : xLabelHeight;
        area.bottom -= xLabelRoom + gap;
        float xLabelTop = area.bottom + gap;

        // Value labels: the same rule, against the room each bar has.
        List<List<String>> valueTexts = new ArrayList<>();
        float widestValue = 0f;
        float valueHeight = 0f;
        for (int j = 0; j < sets.size(); j++) {
            IBarDataSet set = sets.get(j);
            textPaint.setTextSize(dp(set.getValueTextSize()));
            fm = textPaint.getFontMetrics();
            valueHeight = Math.max(valueHeight, fm.descent - fm.ascent);
            List<String> texts = new ArrayList<>();
            for (BarEntry e : set.getEntries()) {
                String text = formatValue(data.getValueFormatter(), e, j);
                texts.add(text);
                widestValue = Math.max(widestValue, textPaint.measureText(text));
            }
            valueTexts.add(texts);
        }
        boolean uprightValues = widestValue > groupWidth / sets.size();
        float valueRoom = (uprightValues ? widestValue : valueHeight) + gap;

        content.set(area.left, area.top + valueRoom, area.right, area.bottom);
        if (yMin < 0f) {
            content.bottom -= valueRoom;
        }
        if (content.height() <= 0f) {
            return;
        }
        if (autoScaleMinMax) {
            computeYRange();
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
            fm = textPaint.getFontMetrics();
            for (int k = 0; k < entries.size(); k++) {
                BarEntry e = entries.get(k);
                if (e.getXIndex() < 0 || e.getXIndex() >= groups) {
                    continue;
                }
                float left = barLeft(e.getXIndex(), j);
                float end = yFor(e.getVal() * phase);
                fillPaint.setColor(set.getColor(k));
                canvas.drawRect(left, Math.min(end, zeroY), left + barWidth, Math.max(end, zeroY), fillPaint);

                String text = valueTexts.get(j).get(k);
                float centerX = left + barWidth / 2f;
                boolean above = e.getVal() >= 0f;
                if (uprightValues) {
                    // Rotated a quarter turn left, so the text reads upwards away from the bar.
                    textPaint.setTextAlign(above ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    canvas.save();
                    canvas.rotate(-90f, centerX, end);
                    float x = above ? centerX + gap : centerX - gap;
                    canvas.drawText(text, x, end - (fm.ascent + fm.descent) / 2f, textPaint);
                    canvas.restore();
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    float baseline = above ? end - gap - fm.descent : end + gap - fm.ascent;
                    canvas.drawText(text, centerX, baseline, textPaint);
                }
            }
        }

        textPaint.setTextSize(dp(X_LABEL_TEXT_DP));
        textPaint.setColor(Color.GRAY);
        fm = textPaint.getFontMetrics();
        for (int i = 0; i < groups; i++) {
            float centerX = content.left + (i + 0.5f) * groupWidth;
            if (uprightX) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                String text = fit(labelAt(xVals, i), xLabelRoom);
                canvas.save();
                canvas.rotate(-90f, centerX, xLabelTop);
                canvas.drawText(text, centerX, xLabelTop - (fm.ascent + fm.descent) / 2f, textPaint);
                canvas.restore();
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(labelAt(xVals, i), centerX, xLabelTop - fm.ascent, textPaint);
            }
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
