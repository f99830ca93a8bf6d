// Stand-in for MPAndroidChart's IBarDataSet (the chart library is not served).
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
