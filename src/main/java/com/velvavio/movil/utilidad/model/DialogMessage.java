/*
 * Immutable holder of the four texts a two-button dialog shows: title, message, and the labels of
 * its positive and negative buttons. All four are set once in the constructor and read through
 * getters.
 */
package com.velvavio.movil.utilidad.model;

/**
 * Texts of a two-button dialog.
 */
public class DialogMessage {

    private final String title;
    private final String message;
    private final String positiveButtonText;
    private final String negativeButtonText;

    /**
     * No argument is checked, so a null text passes through to whatever code builds the dialog.
     */
    public DialogMessage(String title, String message, String positiveButtonText, String negativeButtonText) {
        this.title = title;
        this.message = message;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }
}
