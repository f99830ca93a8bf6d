/*
 * Holder for one route's totals, filled field by field and read back through getters, with no
 * calculation linking one field to another. RutaDao saves these fields to the RUTA table and
 * builds new instances from its rows. Money values are primitive doubles that start at 0.0, while
 * the ids and counts are boxed Integers that start as null.
 */
package com.velvavio.movil.ruta;

public class Ruta {

    /**
     * Boxed; RutaDao.findAll fills it with cursor.getInt, so instances it builds hold a number
     * here, not null.
     */
    private Integer cantidadClientes;

    private double capitalPagado;

    private double capitalPrestado;

    private double capitalRestante;

    private double descuentoInteres;

    private double descuentoMora;

    private String nombreEmpresa;

    private double intereses;

    private double mora;

    /**
     * A double here, while RutaDao.findAll reads its column with getInt, so only the whole part
     * comes back.
     */
    private double proximasCuotas;

    /**
     * Written to the rtaEmprsaId column and read back from it by RutaDao.
     */
    private Integer empresaId;

    /**
     * Written to the rtaId column and read back from it by RutaDao.
     */
    private Integer rutaId;

    private String nombreRuta;

    private double saldoMora;

    /**
     * Boxed count, written to and read from the vencidas column.
     */
    private Integer cuotasVencidas;

    public void setRutaId(Integer rutaId) {
        this.rutaId = rutaId;
    }

    public void setNombreRuta(String nombreRuta) {
        this.nombreRuta = nombreRuta;
    }

    public void setSaldoMora(double saldoMora) {
        this.saldoMora = saldoMora;
    }

    public void setCuotasVencidas(Integer cuotasVencidas) {
        this.cuotasVencidas = cuotasVencidas;
    }

    public Integer getCantidadClientes() {
        return cantidadClientes;
    }

    public double getCapitalPagado() {
        return capitalPagado;
    }

    public double getCapitalPrestado() {
        return capitalPrestado;
    }

    public double getCapitalRestante() {
        return capitalRestante;
    }

    public double getDescuentoInteres() {
        return descuentoInteres;
    }

    public double getDescuentoMora() {
        return descuentoMora;
    }

    public String getNombreEmpresa() {
        return nombreEmpresa;
    }

    public double getIntereses() {
        return intereses;
    }

    public double getMora() {
        return mora;
    }

    public double getProximasCuotas() {
        return proximasCuotas;
    }

    public Integer getEmpresaId() {
        return empresaId;
    }

    public Integer getRutaId() {
        return rutaId;
    }

    public String getNombreRuta() {
        return nombreRuta;
    }

    public double getSaldoMora() {
        return saldoMora;
    }

    public Integer getCuotasVencidas() {
        return cuotasVencidas;
    }

    public void setCantidadClientes(Integer cantidadClientes) {
        this.cantidadClientes = cantidadClientes;
    }

    public void setCapitalPagado(double capitalPagado) {
        this.capitalPagado = capitalPagado;
    }

    public void setCapitalPrestado(double capitalPrestado) {
        this.capitalPrestado = capitalPrestado;
    }

    public void setCapitalRestante(double capitalRestante) {
        this.capitalRestante = capitalRestante;
    }

    public void setDescuentoInteres(double descuentoInteres) {
        this.descuentoInteres = descuentoInteres;
    }

    public void setDescuentoMora(double descuentoMora) {
        this.descuentoMora = descuentoMora;
    }

    public void setNombreEmpresa(String nombreEmpresa) {
        this.nombreEmpresa = nombreEmpresa;
    }

    public void setIntereses(double intereses) {
        this.intereses = intereses;
    }

    public void setMora(double mora) {
        this.mora = mora;
    }

    public void setProximasCuotas(double proximasCuotas) {
        this.proximasCuotas = proximasCuotas;
    }

    public void setEmpresaId(Integer empresaId) {
        this.empresaId = empresaId;
    }

    /**
     * Declared after the setters and kept only in memory: RutaDao neither writes nor reads it.
     */
    private double saldo;

    public double getSaldo() {
        return saldo;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }
}
