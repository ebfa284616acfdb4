// Stand-in for MPAndroidChart's BarEntry, written for this app: an Entry drawn as a bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex, Object data) {
        super(val, xIndex, data);
    }
}
