/*
 * Carries one summary line: a name and label, an Integer count, amounts and coordinates, each
 * stored and returned unchanged. No figure is computed from another, so balance is whatever was
 * set, not total minus paid.
 */
package com.velvavio.movil.datos;

public class SummaryRecord
{
    private String name;
    /**
     * count is null until set, unlike the doubles, which start at 0.0.
     */
    private Integer count;
    private String label;
    private double total;
    private double paid;
    private double principal;
    private double interest;
    private double balance;

    public double getPrincipal() {
        return this.principal;
    }

    public double getInterest() {
        return this.interest;
    }

    public String getName() {
        return this.name;
    }

    public double getBalance() {
        return this.balance;
    }

    public Integer getCount() {
        return this.count;
    }

    public String getLabel() {
        return this.label;
    }

    public double getTotal() {
        return this.total;
    }

    public double getPaid() {
        return this.paid;
    }

    public void setPrincipal(final double principal) {
        this.principal = principal;
    }

    public void setInterest(final double interest) {
        this.interest = interest;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setBalance(final double balance) {
        this.balance = balance;
    }

    public void setCount(final Integer count) {
        this.count = count;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    /**
     * A limit passed here is dropped, so no getter or stored value reflects it.
     */
    public void setLimit(Integer limit) {
        // value is not stored
    }

    public void setTotal(final double total) {
        this.total = total;
    }

    public void setPaid(final double paid) {
        this.paid = paid;
    }

    /**
     * Ordinary fields that default to 0.0, so an unset location reads as latitude 0.0, longitude
     * 0.0.
     */
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }
}
