/*
 * Serializable holder of a record's nombre, cantidad, direccion, telefono and correo, each kept in
 * its own field behind a getter and setter pair. An observation can be passed to a setter, but no
 * field stores it, so nothing can read it back.
 */
package com.velvavio.movil.cuenta;

import java.io.Serializable;

public class Detalle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nombre;
	
	/**
	 * Boxed, so getCantidad returns null until setCantidad is called.
	 */
	private Integer cantidad;
	
	private String direccion;

	private String telefono;

	private String correo;

	public String getNombre() {
		return nombre;
	}

	public Integer getCantidad() {
		return cantidad;
	}

	public String getDireccion() {
		return direccion;
	}

	public String getTelefono() {
		return telefono;
	}

	public String getCorreo() {
		return correo;
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public void setCantidad(Integer cantidad) {
		this.cantidad = cantidad;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	// Value is not kept.
	public void setObservacion(String observacion) {
	}

	public void setCorreo(String correo) {
		this.correo = correo;
	}
}
