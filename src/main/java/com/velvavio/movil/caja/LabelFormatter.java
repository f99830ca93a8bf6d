package com.velvavio.movil.caja;

public class LabelFormatter implements h.c.a.a.e.c {

    protected String[] labels;

    public LabelFormatter(com.github.mikephil.charting.charts.a<?> chart) {
        labels = new String[]{
                "GASTOS",
                "BASE",
                "CAPITAL",
                "ADICIONAL",
                "RECAUDO"
        };
    }

    @Override
    public String a(float value, h.c.a.a.c.a axis) {
        return labels[(int) value];
    }
}
