/*
 * Holder of a nombre and a double total; cantidad and frecuencia can be passed to setters, but
 * nothing stores them, so only nombre and total can be read.
 */
package com.velvavio.movil.ruta;

public class Recaudo {

	private String nombre;

	private double total;

	public String getNombre() {
		return nombre;
	}

	public double getTotal() {
		return total;
	}

	// Value is not kept.
	public void setCantidad(Integer cantidad) {
	}

	// Value is not kept.
	public void setFrecuencia(Integer frecuencia) {
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setTotal(double total) {
		this.total = total;
	}
}
