/*
 * Data holder for an additional type: an Integer id and a name, with toString returning the name
 * so list widgets can show it directly.
 */
package com.velvavio.movil.pagos;

public class TipoAdicional {

	private String name;
	private Integer id;

	public String getName() {
		return name;
	}
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		
		return name;
	}
}
