/*
 * getData() gives a nested DataBean whose getters return username, head_img and email; no setter
 * or constructor here fills these fields, so unset ones read null.
 */
package com.raltara.gamemap.bean;

/**
 * The user after login or a head image upload.
 */
public class LoginBean extends BaseBean {
    private DataBean data;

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
