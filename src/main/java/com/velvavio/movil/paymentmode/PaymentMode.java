/*
 * Holds one payment mode row. PaymentModeDao.findAll fills all four fields through getInt and
 * getString and returns the rows sorted by order, ascending. PaymentModeDao.insert writes them
 * back.
 */
package com.velvavio.movil.paymentmode;

public class PaymentMode {

    private Integer id;

    private String name;

    private Integer days;

    private Integer order;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getDays() {
        return days;
    }

    public Integer getOrder() {
        return order;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
