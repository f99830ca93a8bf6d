package com.velvavio.movil.caja;

import java.text.DecimalFormat;

public class ValueDecimalFormatter implements h.c.a.a.e.c {

    private DecimalFormat decimalFormat;

    public ValueDecimalFormatter() {
        decimalFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String a(float value, h.c.a.a.c.a axis) {
        return "" + decimalFormat.format(value);
    }
}
