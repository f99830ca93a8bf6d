package com.velvavio.movil.cuenta;

import java.io.Serializable;

public class Identificador implements Serializable {

	/**
	 * Null for a product not registered yet.
	 */
	private Integer codigo;
	
	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}
}
