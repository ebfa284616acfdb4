// Stand-in for MPAndroidChart's BarData, written for this app: the x labels, the bar data sets,
// the value formatter and the space between bar groups.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarData {

    private final List<String> xVals;
    private final List<IBarDataSet> dataSets = new ArrayList<>();
    private ValueFormatter valueFormatter;
    private float groupSpace = 0.8f;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this(xVals, Collections.<IBarDataSet>singletonList(dataSet));
    }

    /** xVals.get(i) names the group of bars at x index i; null data sets are skipped. */
    public BarData(List<String> xVals, List<IBarDataSet> sets) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        if (sets != null) {
            for (IBarDataSet set : sets) {
                if (set != null) {
                    dataSets.add(set);
                }
            }
        }
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<IBarDataSet> getDataSets() {
        // A read-only view, unlike MPAndroidChart, which hands out its own list; data sets come
        // only through the constructor.
        return Collections.unmodifiableList(dataSets);
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** Null until set; the chart then uses its own number format. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Sets the value label size, in dp, of every data set. */
    public void setValueTextSize(float size) {
        for (IBarDataSet set : dataSets) {
            set.setValueTextSize(size);
        }
    }

    /** Space left between two groups of bars, measured in bar widths; negative values count as 0. */
    public void setGroupSpace(float space) {
        groupSpace = Math.max(0f, space);
    }

    public float getGroupSpace() {
        return groupSpace;
    }
}
