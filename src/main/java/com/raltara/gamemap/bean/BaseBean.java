/*
 * Carries the two fields every answer shares; ResetPwdActivity reads them through MsgBean after
 * parsing the body with Gson.
 */
package com.raltara.gamemap.bean;

/**
 * The fields every server answer has: error_code ("200" ok, "201" refused) and error_msg.
 */
public class BaseBean {
    private String error_code;
    private String error_msg;

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }
}
