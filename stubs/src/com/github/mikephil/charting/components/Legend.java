// Stand-in for MPAndroidChart's Legend, written for this app: where the chart draws its legend.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        /** A column of items beside the chart, on the right. */
        RIGHT_OF_CHART,
        /** Rows of items under the chart, starting at the left. */
        BELOW_CHART_LEFT
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;

    public void setPosition(LegendPosition position) {
        if (position != null) {
            this.position = position;
        }
    }

    public LegendPosition getPosition() {
        return position;
    }
}
