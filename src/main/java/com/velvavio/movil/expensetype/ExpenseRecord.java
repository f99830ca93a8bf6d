/*
 * Holds one recorded expense: code, amount, description and a boxed number, each returned exactly
 * as set. setSubtitle, setIndex and setRank accept a value but keep nothing, and no getter returns
 * it.
 */
package com.velvavio.movil.expensetype;

public class ExpenseRecord {

    /**
     * Codigo del gasto
     */
    private String code;

    /**
     * Monto del gasto registrado
     */
    private double amount;

    /**
     * Descripcion
     */
    private String description;

    /**
     * Numero
     */
    private Integer number;

    public String getCode() {
        return code;
    }

    /**
     * Null until setNumber runs, unlike amount, which defaults to 0.0.
     */
    public Integer getNumber() {
        return number;
    }

    public double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setSubtitle(String subtitle) {

    }

    public void setIndex(Integer index) {

    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setRank(Integer rank) {

    }

    public void setDescription(String description) {
        this.description = description;
    }
}
