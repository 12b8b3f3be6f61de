/*
 * Has the same envelope shape as the array form, but data is a single Gson JsonObject, so callers
 * pull typed values out of it themselves. The accessors add no checks.
 */
package com.welritec.mojie.model.dao;

import com.google.gson.JsonObject;

public class BaseResult {

    /**
     * Reads 0 when unset, which looks the same as an explicit code of 0.
     */
    public int code;
    public int runtime;
    public int requestId;
    /**
     * Null until assigned.
     */
    public JsonObject data;
    public String msg;

    public int getCode() {
        return code;
    }

    public JsonObject getData() {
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

    public void setData(JsonObject data) {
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
