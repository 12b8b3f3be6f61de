/*
 * Carries an optional message string, set only through setMessage and without a getter.
 */
package com.welritec.mojie.model.dao;

/**
 * Event posted on the EventBus when the new-message dialog is closed.
 */
public class CloseDialogEvent {

    public String message;

    public void setMessage(String message) {
        this.message = message;
    }
}
