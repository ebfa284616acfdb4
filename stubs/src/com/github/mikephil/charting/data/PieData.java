// Stand-in for MPAndroidChart's PieData, written for this app: the x labels, one data set and the
// value formatter.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class PieData {

    private final List<String> xVals;
    private final PieDataSet dataSet;
    private ValueFormatter valueFormatter;

    /** xVals.get(i) names the entry whose x index is i. */
    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    /** May be null. */
    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** Null until set; the chart then uses its own number format. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
