// Stand-in for MPAndroidChart's Entry, written for this app: one value at one x index.
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;
    private final Object data;

    public Entry(float val, int xIndex, Object data) {
        this.val = val;
        this.xIndex = xIndex;
        this.data = data;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    /** The extra object given to the constructor, or null. */
    public Object getData() {
        return data;
    }
}
