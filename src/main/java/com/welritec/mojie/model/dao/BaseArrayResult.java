/*
 * Carries one response envelope: an int code, runtime and request id, a message, and a Gson
 * JsonArray payload. Every field is public, and each accessor only reads or writes its own field.
 */
package com.welritec.mojie.model.dao;

import com.google.gson.JsonArray;

public class BaseArrayResult<T> {

    public int code;
    public int runtime;
    public int requestId;
    /**
     * Null until assigned, and the setter accepts null too, so check it before iterating.
     */
    public JsonArray data;
    public String msg;

    public int getCode() {
        return code;
    }

    public JsonArray getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getRuntime() {
        return runtime;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(JsonArray data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }
}
