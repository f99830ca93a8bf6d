/*
 * Cell model whose content is limited to a String; otherwise identical to CellModel.
 */
package com.velvavio.movil.cell.model;

public class ContentCellModel extends CellModel {
    public ContentCellModel(String id, String content) {
        super(id, content);
    }
}
