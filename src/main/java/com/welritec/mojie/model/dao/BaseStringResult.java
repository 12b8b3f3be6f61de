/*
 * Holds the reply's code, message and string data, each with a getter.
 */
package com.welritec.mojie.model.dao;

/**
 * Same envelope as BaseResult and BaseArrayResult, for a data payload that is a plain string.
 */
public class BaseStringResult {

    /**
     * runtime and requestId are stored but have no getters.
     */
    public int code;
    public int runtime;
    public int requestId;
    public String data;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
