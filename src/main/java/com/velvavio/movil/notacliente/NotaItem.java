/*
 * Holds one customer note as parsed from the server's notes JSON; NotaClienteFragment reads its
 * getters to build list rows.
 */
package com.velvavio.movil.notacliente;

public class NotaItem {

    private String nombre;
    /**
     * Boxed ids can be null; the fragment writes clienteId + "", which gives the text "null" for a
     * missing id.
     */
    private Integer id, clienteId;
    private String fecha;
    private String texto;
    private String clienteNombre;
    private String tipoNombre;
    private Integer tipoId;
    private String estado;


    public Integer getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public Integer getClienteId() {
        return clienteId;
    }

    public String getFecha() {
        return fecha;
    }

    public String getTexto() {
        return texto;
    }

    public String getClienteNombre() {
        return clienteNombre;
    }

    public String getTipoNombre() {
        return tipoNombre;
    }

    public Integer getTipoId() {
        return tipoId;
    }

    /**
     * The flag passed in is not stored, and no getter returns it.
     */
    public void setActivo(Boolean activo) {
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    /** The note type's colour (tpoNtaClnteCss). */
    public String getEstado() {
        return estado;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setClienteId(Integer clienteId) {
        this.clienteId = clienteId;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public void setClienteNombre(String clienteNombre) {
        this.clienteNombre = clienteNombre;
    }

    public void setTipoNombre(String tipoNombre) {
        this.tipoNombre = tipoNombre;
    }

    public void setTipoId(Integer tipoId) {
        this.tipoId = tipoId;
    }
}
