// Stand-in for MPAndroidChart's Legend, written for this app: the pie's legend, which is always
// drawn as a column beside the chart, on the right.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        /** A column of items beside the chart, on the right. */
        RIGHT_OF_CHART
    }

    /** Accepted and ignored: RIGHT_OF_CHART is the only position. */
    public void setPosition(LegendPosition position) {
    }
}
