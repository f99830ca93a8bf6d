// Stand-in for MPAndroidChart's Description (the chart library is not served).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
