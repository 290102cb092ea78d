/*
 * Gson target for the api list reply: data holds one relative path per server call, and the switch
 * object holds the app and shop tab flags. The getters only return what Gson filled in; a key
 * missing from the reply leaves its field null.
 */
package com.raltara.gamemap.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The api list: the relative path of every server call and the app/shop switches.
 */
public class APIBean extends BaseBean {
    /**
     * Null when the reply has no data object, so callers reading paths must check it first.
     */
    private DataBean data;
    /**
     * switch is a Java keyword, so the field has another name and the annotation maps it to the
     * JSON key.
     */
    @SerializedName("switch")
    private SwitchBean switchX;

    public DataBean getData() {
        return data;
    }

    public SwitchBean getSwitchX() {
        return switchX;
    }

    /**
     * Gson matches each field by its exact name to a key of the data object, so renaming a field,
     * resigster included, stops that path from being read.
     */
    public static class DataBean {
        private String resigster;
        private String login;
        private String emailverify;
        private String forgetpassword;
        private String logout;
        private String getgamecategorylists;
        private String getgameinfo;
        private String getgamedetails;
        private String getmerchandiselists;
        private String getapplists;
        private String getabout;
        private String getnoticelists;
        private String feedback;
        private String givescore;
        private String comment;
        private String getcommentlists;
        private String uploadgame;
        private String updategame;
        private String uploadheadimg;
        private String countdownloads;
        private String updateuserinfo;

        public String getResigster() {
            return resigster;
        }

        public String getLogin() {
            return login;
        }

        public String getEmailverify() {
            return emailverify;
        }

        public String getForgetpassword() {
            return forgetpassword;
        }

        public String getLogout() {
            return logout;
        }

        public String getGetgamecategorylists() {
            return getgamecategorylists;
        }

        public String getGetgameinfo() {
            return getgameinfo;
        }

        public String getGetgamedetails() {
            return getgamedetails;
        }

        public String getGetmerchandiselists() {
            return getmerchandiselists;
        }

        public String getGetapplists() {
            return getapplists;
        }

        public String getGetabout() {
            return getabout;
        }

        public String getGetnoticelists() {
            return getnoticelists;
        }

        public String getFeedback() {
            return feedback;
        }

        public String getGivescore() {
            return givescore;
        }

        public String getComment() {
            return comment;
        }

        public String getGetcommentlists() {
            return getcommentlists;
        }

        public String getUploadgame() {
            return uploadgame;
        }

        public String getUpdategame() {
            return updategame;
        }

        public String getUploadheadimg() {
            return uploadheadimg;
        }

        public String getCountdownloads() {
            return countdownloads;
        }

        public String getUpdateuserinfo() {
            return updateuserinfo;
        }
    }

    /**
     * Both flags are strings; ApiConstants names their preference keys open_app and open_shop, and
     * in AppsFragment only a value of 1 turns the tab on.
     */
    public static class SwitchBean {
        private String open_app;
        private String open_shop;

        /**
         * Returns the raw string as sent; nothing converts it to a boolean.
         */
        public String getOpen_app() {
            return open_app;
        }

        public String getOpen_shop() {
            return open_shop;
        }
    }
}
