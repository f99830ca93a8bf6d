/*
 * Maps chart axis positions 0 to 4 to fixed category labels, looked up by array index.
 */
package com.velvavio.movil.caja;

public class LabelFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter {

    protected String[] labels;

    public LabelFormatter(com.github.mikephil.charting.charts.BarLineChartBase<?> chart) {
        labels = new String[]{
                "GASTOS",
                "BASE",
                "CAPITAL",
                "ADICIONAL",
                "RECAUDO"
        };
    }

    @Override
    public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
        // The float is truncated, so 2.7 gives "CAPITAL"; values outside 0–4 throw
        // ArrayIndexOutOfBoundsException.
        return labels[(int) value];
    }
}
