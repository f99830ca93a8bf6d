/*
 * Plain holder for one client-type row: ClientTypeCache copies each field to and from a column of
 * the TIPO_CLIENTE table, and every field stays null until its setter is called.
 */
package com.velvavio.movil.clienttype;

public class ClientType {

    private String companyName;
    /**
     * Boxed Integer, so an unset id is null, and unboxing it to an int before the setter has run
     * throws NullPointerException.
     */
    private Integer companyId;
    private Integer clientTypeId;
    private String typeName;

    public String getCompanyName() {
        return companyName;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public Integer getClientTypeId() {
        return clientTypeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public void setClientTypeId(Integer clientTypeId) {
        this.clientTypeId = clientTypeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

}
