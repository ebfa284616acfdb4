// Stand-in for MPAndroidChart's ViewPortHandler, written for this app. The charts here neither
// zoom nor scroll, so it holds nothing; a chart passes its instance to the value formatter.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
