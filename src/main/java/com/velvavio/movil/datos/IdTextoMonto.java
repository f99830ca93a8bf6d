/*
 * Mutable holder for an Integer id, a text and a double amount, the same data as IdMontoTexto; the
 * amount starts at 0.0.
 */
package com.velvavio.movil.datos;

public class IdTextoMonto {
    private Integer id;
    private String texto;
    private double monto;

    public Integer getId() {
        return this.id;
    }

    public String getTexto() {
        return this.texto;
    }

    public double getMonto() {
        return monto;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }
}
