/*
 * Holds one client record as a mutable bean with a no-argument constructor and a getter and setter
 * for each field. Nothing validates or converts the values, so the date stays the string it was
 * given and every field may be null.
 */
package com.velvavio.movil.datos;

public class ClienteOmitido {
    private Integer clienteId;
    private String empresaSlug;
    private String fecha;
    private Integer clientePersonaId;
    private String nombre;

    public ClienteOmitido() {
    }

    public Integer getClienteId() {
        return clienteId;
    }

    public Integer getClientePersonaId() {
        return clientePersonaId;
    }

    public String getEmpresaSlug() {
        return empresaSlug;
    }

    public String getFecha() {
        return fecha;
    }

    public String getNombre() {
        return nombre;
    }

    public void setClienteId(Integer clienteId) {
        this.clienteId = clienteId;
    }

    public void setClientePersonaId(Integer clientePersonaId) {
        this.clientePersonaId = clientePersonaId;
    }

    public void setEmpresaSlug(String empresaSlug) {
        this.empresaSlug = empresaSlug;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    @Override
    public String toString() {
        // The text lists the client id, person id, name, date and slug. The string fields are
        // wrapped in single quotes, and any null field prints as null.
        return "ClientesOmitidos{clnteId=" + this.clienteId + ", clntePrsnaId=" + this.clientePersonaId + ", prsnaNmbre='" + this.nombre + '\'' + ", fecha='" + this.fecha + '\'' + ", emprsaSlug='" + this.empresaSlug + '\'' + '}';
    }
}
