/*
 * Formats chart axis values with grouping and exactly one decimal, using default-locale symbols;
 * 1234567.85 becomes "1,234,567.8" under HALF_EVEN rounding.
 */
package com.velvavio.movil.caja;

import java.text.DecimalFormat;

public class ValueDecimalFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter {

    private DecimalFormat decimalFormat;

    public ValueDecimalFormatter() {
        decimalFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
        return "" + decimalFormat.format(value);
    }
}
