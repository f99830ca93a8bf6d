/*
 * Holder of a summary line: text descripcion and codigo plus a double monto that stays 0.0 until
 * setMonto is called.
 */
package com.velvavio.movil.pago;

public class Resumen {

	private String descripcion;

	private String codigo;

	private double monto;

	public String getCodigo() {
		return codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public double getMonto() {
		return monto;
	}
	
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	public void setMonto(double monto) {
		this.monto = monto;
	}
}
