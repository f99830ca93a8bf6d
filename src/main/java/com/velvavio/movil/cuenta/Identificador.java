package com.velvavio.movil.cuenta;

import java.io.Serializable;

public class Identificador implements Serializable {

	/**
	 * No setter exists, so codigo stays null unless set through deserialization.
	 */
	private Integer codigo;
	
	public Integer getCodigo() {
		return codigo;
	}
}
