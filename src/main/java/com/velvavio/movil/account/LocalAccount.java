/*
 * Holds one local account row: LocalAccountDao.findAll fills all three fields from
 * CUENTAS_LOCALES, turning a NULL description column into an empty string, and
 * LocalAccountDao.insert writes them back.
 */
package com.velvavio.movil.account;

public class LocalAccount {

    private String userId;

    private String name;

    private String description;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
