/*
 * Carries one installment's amounts as doubles, plus a boxed id and a due date kept as text.
 * InstallmentDao.insert copies each field into its own column of the cuota table. No field is
 * computed from another, so totalPaid is whatever the caller sets.
 */
package com.velvavio.movil.datos.cliente;

import java.io.Serializable;

public class Installment implements Serializable {

    /**
     * Pins the serialization version, so class changes do not shift it and cause
     * InvalidClassException on previously serialized data.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Capital del cliente
     */
    private double capital;

    /**
     * Costo
     */
    private double cost;

    /**
     * Codigo de la cuota
     */
    private Integer id;

    /**
     * Interes
     */
    private double interest;

    /**
     * Valor total a pagar
     */
    private double totalPaid;

    /**
     * fecha de vencimiento
     */
    private String dueDate;

    public double getCapital() {
        return capital;
    }

    public double getCost() {
        return cost;
    }

    /**
     * Returns null until setId is called, because the field is an Integer rather than an int.
     */
    public Integer getId() {
        return id;
    }

    public double getInterest() {
        return interest;
    }

    public double getTotalPaid() {
        return totalPaid;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setCapital(double capital) {
        this.capital = capital;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInterest(double interest) {
        this.interest = interest;
    }

    public void setTotalPaid(double totalPaid) {
        this.totalPaid = totalPaid;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }
}
