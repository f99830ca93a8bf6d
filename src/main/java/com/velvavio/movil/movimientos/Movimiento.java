/*
 * Plain data holder for one movement: a description, an Integer number, a kind string and a double
 * amount, each read and written through a matching getter and setter.
 */
package com.velvavio.movil.movimientos;

public class Movimiento {

	private String description;
	private Integer number;
	private String kind;
	/**
	 * A primitive double, so it reads 0.0 until set, whereas number stays null until setNumber is
	 * called.
	 */
	private double amount;
	
	// No-op setter: the value is not stored.
	public void setLegacyNumber(Integer number) {
		
	}

	public String getDescription() {
		return description;
	}

	public Integer getNumber() {
		return number;
	}

	public String getKind() {
		return kind;
	}

	public double getAmount() {
		return amount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

}
