/*
 * Payment-method record holding a CSS code and label, a payment id, a display name and an order
 * value; FormaPagoDao fills it from the formapago table and FormaPagoAdapter lists it by name.
 */
package com.velvavio.movil.pagos;

public class FormaPago {
	
	private String cssCode;
	private String cssLabel;
	private Integer paymentId;
	private String name;
	private Integer order;
	
	public String getCssCode() {
		return cssCode;
	}
	public String getCssLabel() {
		return cssLabel;
	}
	public Integer getPaymentId() {
		return paymentId;
	}
	public String getName() {
		return name;
	}
	public Integer getOrder() {
		return order;
	}
	public void setCssCode(String cssCode) {
		this.cssCode = cssCode;
	}
	public void setCssLabel(String cssLabel) {
		this.cssLabel = cssLabel;
	}
	public void setPaymentId(Integer paymentId) {
		this.paymentId = paymentId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOrder(Integer order) {
		this.order = order;
	}
	
	
	/**
	 * Returns only name, which is null if never set, so ArrayAdapter's default rendering or any
	 * string conversion shows the name alone.
	 */
	@Override
	public String toString() {
		
		return name;
	}

}
