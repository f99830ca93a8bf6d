/*
 * Balance record with opening and closing amounts, a note and an amount; no value is derived from
 * another, so closing is never computed from opening and amount.
 */
package com.velvavio.movil.reportes;

public class Saldo {

	private double opening;
	private double closing;

	private String note;
	private double amount;

	public double getOpening() {
		return opening;
	}

	public double getClosing() {
		return closing;
	}

	public String getNote() {
		return note;
	}

	public double getAmount() {
		return amount;
	}

	public void setOpening(double opening) {
		this.opening = opening;
	}

	public void setClosing(double closing) {
		this.closing = closing;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

}
