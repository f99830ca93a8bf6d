/*
 * Plain holder for one credit request type: CreditRequestTypeCache fills the id and name from the
 * TIPOSOLICITUDCREDITO table, and CreditRequestTypeAdapter shows the name and filters by it.
 */
package com.velvavio.movil.creditrequesttype;

public class CreditRequestType {

    private Integer requestTypeId;
    private Integer companyId;
    private String name;

    public Integer getRequestTypeId() {
        return requestTypeId;
    }

    public String getName() {
        return name;
    }

    public void setRequestTypeId(Integer requestTypeId) {
        this.requestTypeId = requestTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds debug text that labels each field with a column name; unset fields print as null.
     */
    @Override
    public String toString() {
        return "TipoSolicitudCredito{" +
                "tpoSlctudCrdtoId=" + requestTypeId +
                ", tpoSlctudCrdtoEmprsaId=" + companyId +
                ", tpoSlctudCrdtoNmbre='" + name + '\'' +
                '}';
    }

}
