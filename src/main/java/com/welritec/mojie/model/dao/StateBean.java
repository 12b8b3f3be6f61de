/*
 * Pairs a state number with an optional message for the receivers to switch on.
 */
package com.welritec.mojie.model.dao;

/**
 * Event posted on the EventBus to tell screens that something changed. The state number says what
 * happened and the optional message carries its text (a URL, a payment payload, a ping line...).
 */
public class StateBean {

    public int state;
    public String message;

    /**
     * Leaves message null, so receivers must check it before use.
     */
    public StateBean(int state) {
        this.state = state;
    }

    public StateBean(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
