package com.raltara.gamemap.bean;

/**
 * A plain server answer: {error_code, error_msg}.
 */
public class MsgBean extends BaseBean {
}
