package com.velvavio.movil.location;

/**
 * Holds department and municipality codes and names, but declares no setters or constructor, so
 * only getDepartment and toString read those fields.
 */
public class Municipality {

    /**
     * Codigo del departamento
     */
    private String departmentCode;

    /**
     * Codigo del municipio
     */
    private String municipalityCode;

    /**
     * Departamento
     */
    private String department;

    /**
     * Municipio
     */
    private String municipality;

    public String getDepartment() {
        return department;
    }

    @Override
    public String toString() {
        // Quotes each value, so an empty string shows as '' and an unset field as 'null'.
        return "VDane{" +
                "departamentoCodigo='" + departmentCode + '\'' +
                ", municipoCodigo='" + municipalityCode + '\'' +
                ", departamento='" + department + '\'' +
                ", municipio='" + municipality + '\'' +
                '}';
    }
}
