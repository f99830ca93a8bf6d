/*
 * Holds an installment for display: id, capital, interest, due date, total paid, penalty and
 * discount, each with a getter and setter. The other setters (title, number, count, balance,
 * status, label, fee and rate) store nothing, and no getter returns those values. Nothing is
 * derived here; every amount is returned exactly as set.
 */
package com.velvavio.movil.datos.cliente;

import java.io.Serializable;

public class InstallmentView implements Serializable {

    /**
     * Codigo de la cuota
     */
    private Integer id;

    /**
     * Capital del cliente
     */
    private double capital;

    /**
     * Tasa de interes
     */
    private double interest;

    /**
     * Fecha de vencimiento
     */
    private String dueDate;

    /**
     * Total pagado
     */
    private double totalPaid;

    public double getCapital() {
        return capital;
    }

    public String getDueDate() {
        return dueDate;
    }

    /**
     * Null until setId runs, since the id is boxed.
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

    public void setTitle(String title) {

    }

    public void setNumber(Integer number) {

    }

    public void setCapital(double capital) {
        this.capital = capital;
    }

    public void setCount(Integer count) {

    }

    public void setBalance(double balance) {

    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setStatus(String status) {

    }

    public void setInterest(double interest) {
        this.interest = interest;
    }

    public void setTotalPaid(double totalPaid) {
        this.totalPaid = totalPaid;
    }

    public void setLabel(String label) {

    }

    public void setFee(double fee) {

    }

    public void setRate(double rate) {

    }

    /**
     * Penalty and discount have no counterpart in Installment, so code copying between the two
     * types must fill them separately; both default to 0.0.
     */
    private double penalty;

    private double discount;

    public double getPenalty() {
        return penalty;
    }

    public double getDiscount() {
        return discount;
    }

    public void setPenalty(double penalty) {
        this.penalty = penalty;

    }

    public void setDiscount(double discount) {
        this.discount = discount;

    }
}
