/*
 * Sortable table cell holding an id, raw content and optional background and text colors; getValue
 * and getContent return the same content object, and the color getters return null until a setter
 * is called.
 */
package com.velvavio.movil.cell.model;

import com.evrencoskun.tableview.sort.ISortableModel;

public class CellModel implements ISortableModel {
    private String cellId;
    private Object content;
    /**
     * Null means no custom color; the text cell holder applies colors only when this is non-null.
     */
    private Integer backgroundColor;
    private Integer textColor;

    public CellModel(String id, Object content) {
        this.cellId = id;
        this.content = content;
        String.valueOf(content);
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public Object getValue() {
        return content;
    }

    /**
     * This is a background cell color support method.
     *
     * @param backgroundColor change background color of specially cell.
     */
    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }

    @Override
    public Object getContent() {
        return content;
    }

    @Override
    public String getId() {
        return cellId;
    }
}
