// Stand-in for MPAndroidChart's PieDataSet, written for this app: slice entries with their
// colours and the gap between slices.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private static final int DEFAULT_COLOR = 0xFF4A90D9;

    private final List<Entry> entries;
    private final List<Integer> colors = new ArrayList<>();
    private float sliceSpace = 0f;
    private float valueTextSize = 12f;

    /**
     * Keeps a reference to yVals, so later changes to that list show on the next draw. The label
     * is not kept: the pie's legend names the slices by their x labels.
     */
    public PieDataSet(List<Entry> yVals, String label) {
        this.entries = yVals != null ? yVals : new ArrayList<Entry>();
        colors.add(DEFAULT_COLOR);
    }

    /** Gap between neighbouring slices, in dp; negative values count as 0. */
    public void setSliceSpace(float space) {
        // Negative gaps count as 0 and there is no upper limit here, while MPAndroidChart also
        // caps the gap at 20 dp.
        sliceSpace = Math.max(0f, space);
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    /** Slice i takes colour i, wrapping around; an empty or null list restores the default colour. */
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

    public List<Entry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors.get(Math.abs(index) % colors.size());
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
