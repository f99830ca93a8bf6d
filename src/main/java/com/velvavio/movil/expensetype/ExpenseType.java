/*
 * Holds one expense type with its company id, id and name, filled row by row by
 * ExpenseTypeDao.findAll. Only the name has a getter.
 */
package com.velvavio.movil.expensetype;

public class ExpenseType {

    /**
     * Codigo de la compania
     */
    private Integer companyId;

    /**
     * Codigo del tipo de gasto
     */
    private Integer id;

    /**
     * Nombre del tipo de gasto
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Labels each field with the column name that ExpenseTypeDao reads it from.
     */
    @Override
    public String toString() {
        return "VTipoGasto{" +
                "tpoGstoEmprsaId=" + companyId +
                ", tpoGstoId=" + id +
                ", tpoGstoNmbre='" + name + '\'' +
                '}';
    }
}
