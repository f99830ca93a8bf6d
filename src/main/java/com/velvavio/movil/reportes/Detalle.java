/*
 * Line-item holder for a report detail: a label, unit, quantity, price, tax and subtotal, each
 * stored on its own and read back through plain accessors.
 */
package com.velvavio.movil.reportes;

public class Detalle {

	private String label;
	private String unit;
	private double quantity;
	private double subtotal;
	private double price;
	/**
	 * subtotal is not worked out here from quantity, price or tax; getSubtotal returns whatever
	 * was last set, and all four doubles read 0.0 until set.
	 */
	private double tax;

	// No-op setters: the values are not stored.
	public void setSlotA(int slotA) {
		
	}

	public void setSlotB(int slotB) {
		
	}

	public String getLabel() {
		return label;
	}

	public String getUnit() {
		return unit;
	}

	public double getQuantity() {
		return quantity;
	}

	public double getSubtotal() {
		return subtotal;
	}

	public double getPrice() {
		return price;
	}

	public double getTax() {
		return tax;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public void setSubtotal(double subtotal) {
		this.subtotal = subtotal;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

}
