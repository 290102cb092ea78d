package com.raltara.gamemap.bean;

/**
 * A plain server answer: {error_code, error_msg}.
 */
public class MsgBean {
    private String error_code;
    private String error_msg;

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }
}
