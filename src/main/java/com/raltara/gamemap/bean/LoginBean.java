package com.raltara.gamemap.bean;

/**
 * The user after login or a head image upload.
 */
public class LoginBean {
    private String error_code;
    private String error_msg;
    private DataBean data;

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String username;
        private String head_img;
        private String email;

        public String getUsername() {
            return username;
        }

        public String getHead_img() {
            return head_img;
        }

        public String getEmail() {
            return email;
        }
    }
}
