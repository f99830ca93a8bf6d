/*
 * Summary totals for a report: sales, cash, card, discount, balance and commission held as
 * doubles, plus a currency string, each set and read through plain accessors.
 */
package com.velvavio.movil.reportes;

public class Resumen {

	private double totalSales;
	private double totalCash;
	private double totalCard;
	private double totalDiscount;
	private String currency;
	private double balance;
	/**
	 * None of these totals is computed from the others in this class, so balance is whatever was
	 * last set, 0.0 by default, and currency stays null until set.
	 */
	private double commission;

	public double getTotalSales() {
		return totalSales;
	}

	public double getTotalCash() {
		return totalCash;
	}

	public double getTotalCard() {
		return totalCard;
	}

	public double getTotalDiscount() {
		return totalDiscount;
	}

	public String getCurrency() {
		return currency;
	}

	public double getBalance() {
		return balance;
	}

	public double getCommission() {
		return commission;
	}

	public void setTotalSales(double totalSales) {
		this.totalSales = totalSales;
	}

	public void setTotalCash(double totalCash) {
		this.totalCash = totalCash;
	}

	public void setTotalCard(double totalCard) {
		this.totalCard = totalCard;
	}

	public void setTotalDiscount(double totalDiscount) {
		this.totalDiscount = totalDiscount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setCommission(double commission) {
		this.commission = commission;
	}

}
