// Stand-in for MPAndroidChart's PieChart, written for this app: a ring of slices, one per entry,
// with value labels and a legend of the x labels in a column on the right.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart {

    /** Where the first slice starts, in degrees clockwise from 3 o'clock; 270 is 12 o'clock. */
    private static final float START_ANGLE = 270f;

    private final Legend legend = new Legend();
    private final Path path = new Path();
    private final RectF outer = new RectF();
    private final RectF inner = new RectF();

    private PieData data;
    private float holeRadiusPercent = 50f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** Radius of the hole in the middle, as a percentage of the pie's radius (0 for a full pie). */
    public void setHoleRadius(float percent) {
        // Clamps the percentage to the range 0 to 100, while MPAndroidChart stores the value as
        // given.
        holeRadiusPercent = Math.max(0f, Math.min(100f, percent));
        invalidate();
    }

    /** Accepted and ignored: the pie does not turn. */
    public void setRotationEnabled(boolean enabled) {
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    boolean hasData() {
        return data != null && data.getDataSet() != null && !data.getDataSet().getEntries().isEmpty();
    }

    @Override
    void clearData() {
        data = null;
    }

    @Override
    void drawChart(Canvas canvas, RectF area) {
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();

        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            labels.add(labelAt(data.getXVals(), entries.get(i).getXIndex()));
            colors.add(set.getColor(i));
        }
        float width = legendColumnWidth(labels, area.width() * 0.4f);
        drawLegendColumn(canvas, labels, colors, area.right - width, area.top, width, area.bottom);
        area.right -= width + dp(8f);

        float radius = Math.min(area.width(), area.height()) / 2f;
        if (radius <= 0) {
            return;
        }
        outer.set(area.centerX() - radius, area.centerY() - radius,
                area.centerX() + radius, area.centerY() + radius);
        float holeRadius = radius * holeRadiusPercent / 100f;
        inner.set(outer.centerX() - holeRadius, outer.centerY() - holeRadius,
                outer.centerX() + holeRadius, outer.centerY() + holeRadius);

        float total = total(entries);
        if (total <= 0f) {
            return;
        }

        float gapAngle = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        float start = START_ANGLE;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = sweepOf(entries.get(i), total);
            if (sweep > 0f) {
                float space = Math.min(gapAngle, sweep / 2f);
                fillPaint.setColor(set.getColor(i));
                canvas.drawPath(slicePath(start + space / 2f, sweep - space, holeRadius), fillPaint);
            }
            start += sweep;
        }

        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textRadius = holeRadius > 0f ? (radius + holeRadius) / 2f : radius * 0.65f;
        start = START_ANGLE;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = sweepOf(e, total);
            if (sweep > 0f) {
                double middle = Math.toRadians(start + sweep / 2f);
                float x = outer.centerX() + (float) (textRadius * Math.cos(middle));
                float y = outer.centerY() + (float) (textRadius * Math.sin(middle));
                String text = formatValue(data.getValueFormatter(), e, 0);
                canvas.drawText(text, x, y - (fm.ascent + fm.descent) / 2f, textPaint);
            }
            start += sweep;
        }
    }

    /** One slice from start over sweep degrees, cut out around the hole when there is one. */
    private Path slicePath(float start, float sweep, float holeRadius) {
        path.reset();
        if (sweep >= 360f) {
            path.addCircle(outer.centerX(), outer.centerY(), outer.width() / 2f, Path.Direction.CW);
            if (holeRadius > 0f) {
                path.addCircle(outer.centerX(), outer.centerY(), holeRadius, Path.Direction.CCW);
            }
            return path;
        }
        path.arcTo(outer, start, sweep, true);
        if (holeRadius > 0f) {
            // The hole is cut out of each slice and left unpainted, so whatever lies behind the
            // view shows through; MPAndroidChart fills the hole white by default.
            path.arcTo(inner, start + sweep, -sweep);
        } else {
            path.lineTo(outer.centerX(), outer.centerY());
        }
        path.close();
        return path;
    }

    @Override
    void onTap(float x, float y) {
        // The tap is only reported to the listener, and the slice is not drawn highlighted
        // afterwards as it is in MPAndroidChart.
        notifySelection(entryAt(x, y), 0);
    }

    /** The entry whose slice covers (x, y), or null. */
    private Entry entryAt(float x, float y) {
        float radius = outer.width() / 2f;
        double distance = Math.hypot(x - outer.centerX(), y - outer.centerY());
        if (radius <= 0f || distance > radius || distance < inner.width() / 2f) {
            return null;
        }
        List<Entry> entries = data.getDataSet().getEntries();
        float total = total(entries);
        if (total <= 0f) {
            return null;
        }
        float angle = normalize(angleOf(x, y) - START_ANGLE);
        float start = 0f;
        for (Entry e : entries) {
            float sweep = sweepOf(e, total);
            if (sweep > 0f && angle >= start && angle < start + sweep) {
                return e;
            }
            start += sweep;
        }
        return null;
    }

    /** Sum of the positive values; negative values get no slice. */
    private static float total(List<Entry> entries) {
        float total = 0f;
        for (Entry e : entries) {
            total += Math.max(0f, e.getVal());
        }
        return total;
    }

    /** Degrees taken by an entry's slice. */
    private static float sweepOf(Entry e, float total) {
        return 360f * Math.max(0f, e.getVal()) / total;
    }

    /** Degrees clockwise from 3 o'clock of (x, y) seen from the centre. */
    private float angleOf(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - outer.centerY(), x - outer.centerX()));
    }

    private static float normalize(float degrees) {
        float result = degrees % 360f;
        return result < 0f ? result + 360f : result;
    }
}
