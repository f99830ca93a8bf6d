/*
 * Plain holder for one valuator row: company id, id, name and sort order, copied to and from the
 * valorizador_v2 table by ValuatorDao.
 */
package com.velvavio.movil.valuator;

public class Valuator {
    private Integer companyId;
    private Integer valuatorId;
    private String valuatorName;
    /**
     * The value listValuators sorts by, in ascending order.
     */
    private Integer valuatorOrder;

    public Integer getCompanyId() {
        return companyId;
    }

    public Integer getValuatorId() {
        return valuatorId;
    }

    public String getValuatorName() {
        return valuatorName;
    }

    public Integer getValuatorOrder() {
        return valuatorOrder;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public void setValuatorId(Integer valuatorId) {
        this.valuatorId = valuatorId;
    }

    public void setValuatorName(String valuatorName) {
        this.valuatorName = valuatorName;
    }

    public void setValuatorOrder(Integer valuatorOrder) {
        this.valuatorOrder = valuatorOrder;
    }
}
