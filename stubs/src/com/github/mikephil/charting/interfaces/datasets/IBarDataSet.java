// Stand-in for MPAndroidChart's IBarDataSet, written for this app: what BarChart reads from a
// bar data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {

    List<BarEntry> getEntries();

    String getLabel();

    /** The colours in use; never empty. */
    List<Integer> getColors();

    /** The colour for the entry at the given position, repeating the colours when they run out. */
    int getColor(int index);

    /** Text size of the value labels, in dp. */
    float getValueTextSize();

    void setValueTextSize(float size);
}
