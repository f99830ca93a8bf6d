/*
 * Mutable data holder for a charge record: code, name, position, amount, note and reference, plus
 * id, document, zone and mobile, each exposed through a matching getter and setter.
 */
package com.velvavio.movil.pagos;

public class Cobro {

	private String code;
	private String name;
	private Integer position;
	/**
	 * amount is a primitive double and reads 0.0 until set; position and id are Integer and stay
	 * null until set, so a caller that unboxes them must set them first.
	 */
	private double amount;
	private String note;
	private String reference;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
	
	/**
	 * These fields behave exactly like the earlier group; where they are declared in the class has
	 * no effect on how they are stored or read.
	 */
	private Integer id;
	private String document;
	private String zone;
	private String mobile;
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getDocument() {
		return document;
	}
	public void setDocument(String document) {
		this.document = document;
	}
	public String getZone() {
		return zone;
	}
	public void setZone(String zone) {
		this.zone = zone;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	// No-op setters: the values are not stored.
	public void setLegacyCount(Integer count) {
		
	}

	public void setFlag(Boolean flag) {
		
	}

	public void setLegacyIndex(Integer index) {
		
	}
	
}
