// Stand-in for MPAndroidChart's BarDataSet, written for this app: bar entries with a label and
// colours.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarDataSet implements IBarDataSet {

    private static final int DEFAULT_COLOR = 0xFF4A90D9;

    private final List<BarEntry> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private float valueTextSize = 12f;

    /** Keeps a reference to yVals, so later changes to that list show on the next draw. */
    public BarDataSet(List<BarEntry> yVals, String label) {
        this.entries = yVals != null ? yVals : new ArrayList<BarEntry>();
        this.label = label != null ? label : "";
        colors.add(DEFAULT_COLOR);
    }

    /** Uses one colour for every bar. */
    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    /** Bar i takes colour i, wrapping around; an empty or null list restores the default colour. */
    public void setColors(List<Integer> newColors) {
        colors.clear();
        if (newColors != null) {
            for (Integer color : newColors) {
                if (color != null) {
                    colors.add(color);
                }
            }
        }
        if (colors.isEmpty()) {
            colors.add(DEFAULT_COLOR);
        }
    }

    @Override
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    @Override
    public List<BarEntry> getEntries() {
        return entries;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public List<Integer> getColors() {
        return Collections.unmodifiableList(colors);
    }

    @Override
    public int getColor(int index) {
        // Math.abs lets a negative index pick a colour too, unlike MPAndroidChart, which throws
        // for one.
        return colors.get(Math.abs(index) % colors.size());
    }
}
