/*
 * Mutable holder for an id, a name and an active flag. The flag is a Boolean, so it is null rather
 * than false until set, and the id also starts as null.
 */
package com.velvavio.movil.datos;

public class IdTextoActivo {
    private Boolean activo;
    private Integer id;
    private String nombre;

    public Integer getId() {
        return this.id;
    }

    public String getNombre() {
        return this.nombre;
    }

    public Boolean getActivo() {
        return this.activo;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setActivo(Boolean activo) {
        this.activo = activo;
    }
}
