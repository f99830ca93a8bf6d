/*
 * One row of the PRESTAMOS_OFFLINE_3 table as LoanCache uses it: insertLoanRecord writes all five
 * fields and searchLoans rebuilds them. ownerKey is the value that searches and deleteByForeignKey
 * match on.
 */
package com.velvavio.movil.loan;

public class LoanRecord {

    /**
     * Boxed, so a record not yet given an id holds null.
     */
    private Integer id;
    private String ownerKey;
    private String personName;
    private String personId;
    private String status;

    public String getOwnerKey() {
        return ownerKey;
    }

    public Integer getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getPersonName() {
        return personName;
    }

    public String getPersonId() {
        return personId;
    }

    public void setOwnerKey(String ownerKey) {
        this.ownerKey = ownerKey;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }
}
