/*
 * Plain holder for an account entry: a boxed numero that stays null until set, a text descripcion
 * and a double monto that starts at 0.0, each with its own getter and setter.
 */
package com.velvavio.movil.cuenta;

public class Cuenta {

	private Integer numero;

	private String descripcion;
	
	private double monto;
	
	public Integer getNumero() {
		return numero;
	}
	
	public double getMonto() {
		return monto;
	}
	
	public String getDescripcion() {
		return descripcion;
	}
	
	public void setNumero(Integer numero) {
		this.numero = numero;
	}
	
	public void setMonto(double monto) {
		this.monto = monto;
	}
	
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
