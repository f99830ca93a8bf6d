/*
 * Plain holder of a payment kept on the device: client and credit ids, observacion, referencia,
 * payment date text, total, person name and usuario. PagoOfflineDao writes each getter into a
 * column of TABLA_PAGO_OFFLINE and rebuilds instances from those columns, storing referencia under
 * Keys.idKey and observacion under Keys.statusKey.
 */
package com.velvavio.movil.pago;

public class PagoOffline {

	private Integer clienteId;

	private Integer creditoId;

	private String observacion;

	private String referencia;

	private String fechaPago;

	/**
	 * Primitive double, so an unset total reads as 0.0 rather than null.
	 */
	private double totalPagar;

	private String nombrePersona;

	private String usuario;

	public Integer getClienteId() {
		return clienteId;
	}

	public Integer getCreditoId() {
		return creditoId;
	}

	public String getObservacion() {
		return observacion;
	}

	public String getReferencia() {
		return referencia;
	}

	public String getFechaPago() {
		return fechaPago;
	}

	public double getTotalPagar() {
		return totalPagar;
	}

	public String getNombrePersona() {
		return nombrePersona;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setClienteId(Integer clienteId) {
		this.clienteId = clienteId;
	}

	public void setCreditoId(Integer creditoId) {
		this.creditoId = creditoId;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public void setFechaPago(String fechaPago) {
		this.fechaPago = fechaPago;
	}

	public void setTotalPagar(double totalPagar) {
		this.totalPagar = totalPagar;
	}
	
	public void setNombrePersona(String nombrePersona) {
		this.nombrePersona = nombrePersona;
	}
	
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
}
