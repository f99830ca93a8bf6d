/*
 * Holds one menu module's alias, logo and boxed module id, which MenuDao.insert writes to the menu
 * table. The other setters (title, order, active, position, url, width, height, color) accept a
 * value but keep nothing.
 */
package com.velvavio.movil.menu;

public class MenuItem2 {

    private String alias;

    private String logo;

    private Integer moduleId;

    public String getAlias() {
        return alias;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * Null until setModuleId runs, in which case MenuDao.insert passes the null on to the
     * mdloEmprsaMdloId column.
     */
    public Integer getModuleId() {
        return moduleId;
    }

    public void setTitle(String title) {

    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setOrder(Integer order) {

    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setModuleId(Integer moduleId) {
        this.moduleId = moduleId;
    }

    public void setActive(Boolean active) {

    }

    public void setPosition(Integer position) {

    }

    public void setUrl(String url) {

    }

    public void setWidth(Integer width) {

    }

    public void setHeight(Integer height) {

    }

    public void setColor(String color) {

    }
}
