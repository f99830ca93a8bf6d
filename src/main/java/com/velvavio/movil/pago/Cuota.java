/*
 * Holder of one instalment's numero, estado, interes and saldo. Setters for a comment and an
 * identifier accept values but keep nothing, so only these four fields can be read back.
 */
package com.velvavio.movil.pago;

public class Cuota {

	/**
	 * Boxed, so getNumero returns null until set.
	 */
	private Integer numero;

	private String estado;
	
	private double interes;
	
	private double saldo;
	
	public double getSaldo() {
		return saldo;
	}
	
	public Integer getNumero() {
		return numero;
	}
	
	public String getEstado() {
		return estado;
	}
	
	public double getInteres() {
		return interes;
	}
	
	// Value is not kept.
	public void setComentario(String comentario) {
	}
	
	public void setSaldo(double saldo) {
		this.saldo = saldo;
	}
	
	public void setNumero(Integer numero) {
		this.numero = numero;
	}
	
	public void setEstado(String estado) {
		this.estado = estado;
	}
	
	// Value is not kept.
	public void setIdentificador(Integer identificador) {
	}
	
	public void setInteres(double interes) {
		this.interes = interes;
	}
}
