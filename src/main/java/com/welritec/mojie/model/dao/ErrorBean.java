/*
 * Pairs the error code with its text; only the code has a getter, and the text is read from the
 * public field.
 */
package com.welritec.mojie.model.dao;

/**
 * Error event posted on the EventBus: code 0 is a failed token check, code 1 a failed message
 * fetch.
 */
public class ErrorBean {

    public int code;
    public String msg;

    public ErrorBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }
}
