// Stand-in for MPAndroidChart's Highlight, written for this app. The app's listeners take it but
// read nothing from it, so it holds nothing; the entry and data set index are passed beside it.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
