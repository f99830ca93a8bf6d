/*
 * Row object for the ordenadorCliente table. OrdenadorClienteDao writes its four fields to
 * matching columns on insert and builds new instances from those columns in findByCategoria. Every
 * field is a reference type, so each stays null until set.
 */
package com.velvavio.movil.ordenador;

public class OrdenadorCliente {

	private Integer ordenadorId;

	private Integer categoria;

	private String descripcion;

	private String valor;

	public Integer getCategoria() {
		return categoria;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public Integer getOrdenadorId() {
		return ordenadorId;
	}

	public String getValor() {
		return valor;
	}

	public void setCategoria(Integer categoria) {
		this.categoria = categoria;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setOrdenadorId(Integer ordenadorId) {
		this.ordenadorId = ordenadorId;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
