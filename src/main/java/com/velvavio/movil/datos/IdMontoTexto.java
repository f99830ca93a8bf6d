/*
 * Mutable holder that pairs a nullable Integer id with a text and a double amount; the amount is
 * 0.0 until it is set.
 */
package com.velvavio.movil.datos;

public class IdMontoTexto {
    private Integer id;
    private double monto;
    private String texto;

    public Integer getId() {
        return this.id;
    }

    public double getMonto() {
        return monto;
    }

    public String getTexto() {
        return this.texto;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }
}
