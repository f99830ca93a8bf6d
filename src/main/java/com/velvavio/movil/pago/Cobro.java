/*
 * Serializable holder of one collection item: diasAtraso and its date text, referencia, usuario,
 * nombre, capital, interes, saldo, mora, descuento, cuota, cuotas and fecha. Amounts are primitive
 * doubles that start at 0.0, while the counts are boxed Integers that start as null. Two setters,
 * for an observation and a collection status, accept a value but store nothing, so no getter can
 * return it.
 */
package com.velvavio.movil.pago;

import java.io.Serializable;

public class Cobro implements Serializable {

	/**
	 * Fixed at 1, so Java serialization compares this value instead of a computed class hash;
	 * changing the fields without changing it lets old streams load with the missing fields left
	 * at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so getDiasAtraso returns null until set, and unboxing it before then throws.
	 */
	private Integer diasAtraso;

	private String referencia;

	private String usuario;

	private String nombre;

	private double capital;

	private double interes;

	private double saldo;

	private double mora;

	private double descuento;

	private double cuota;

	/**
	 * Boxed count of instalments; getCuotas returns null until setCuotas is called.
	 */
	private Integer cuotas;

	private String fecha;

	public double getMora() {
		return mora;
	}

	public void setMora(double mora) {
		this.mora = mora;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	// Value is not kept.
	public void setObservacion(String observacion) {
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getNombre() {
		return nombre;
	}

	public double getCuota() {
		return cuota;
	}

	public double getSaldo() {
		return saldo;
	}

	public Integer getCuotas() {
		return cuotas;
	}

	public String getReferencia() {
		return referencia;
	}

	public Integer getDiasAtraso() {
		return diasAtraso;
	}

	public double getCapital() {
		return capital;
	}

	public double getInteres() {
		return interes;
	}

	public double getDescuento() {
		return descuento;
	}

	public String getFecha() {
		return fecha;
	}

	public String getUsuario() {
		return usuario;
	}

	// Value is not kept.
	public void setEstadoCobro(Integer estadoCobro) {
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setCuota(double cuota) {
		this.cuota = cuota;
	}

	public void setSaldo(double saldo) {
		this.saldo = saldo;
	}

	public void setCuotas(Integer cuotas) {
		this.cuotas = cuotas;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public void setDiasAtraso(Integer diasAtraso) {
		this.diasAtraso = diasAtraso;
	}

	public void setCapital(double capital) {
		this.capital = capital;
	}

	public void setInteres(double interes) {
		this.interes = interes;
	}

	public void setDescuento(double descuento) {
		this.descuento = descuento;
	}

	/**
	 * Text kept beside diasAtraso and stored exactly as given; nothing here parses it or derives
	 * it from the day count.
	 */
	private String fechaDiasAtraso;

	public String getFechaDiasAtraso() {
		return fechaDiasAtraso;
	}

	public void setFechaDiasAtraso(String fechaDiasAtraso) {
		this.fechaDiasAtraso = fechaDiasAtraso;
	}
}
