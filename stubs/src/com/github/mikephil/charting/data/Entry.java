// Stand-in for MPAndroidChart's Entry, written for this app: one value at one x index.
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;

    /** data is accepted and not kept: nothing here reads it back. */
    public Entry(float val, int xIndex, Object data) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
