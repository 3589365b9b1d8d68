/*
 * Wraps an int code, a msg String and a HandpickResultBean result, each read and replaced
 * directly.
 */
package com.torlanex.android.maoyaozhibo.model.handpick;

public class HandpickInfoBean {

    /**
     * Primitive int, so it is 0 when never set.
     */
    private int code;
    private String msg;
    private HandpickResultBean result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public HandpickResultBean getResult() {
        return result;
    }

    public void setResult(HandpickResultBean result) {
        this.result = result;
    }
}
