package com.velvavio.movil.cell.model;

/**
 * SimpleCell is at the very basic structure.
 *
 */
public class SimpleCellModel extends CellModel {

    /**
     * Restricts content to a String; otherwise identical to CellModel.
     */
    public SimpleCellModel(String id, String content) {
        super(id, content);
    }
}
