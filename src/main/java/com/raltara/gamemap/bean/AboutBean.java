/*
 * Holds the about-page answer. On top of the error fields from BaseBean, it carries a list of
 * entries, each with the app version, a phone number, an email and the privacy and user agreement
 * URLs, all kept as strings with getters only.
 */
package com.raltara.gamemap.bean;

import java.util.List;

/**
 * The about page: version, contacts and agreement links (the first entry is shown).
 */
public class AboutBean extends BaseBean {
    /**
     * Stays null unless it is filled from an answer.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String app_version;
        private String tel;
        private String email;
        private String privacy_agreement_url;
        private String user_agreement_url;

        public String getApp_version() {
            return app_version;
        }

        public String getTel() {
            return tel;
        }

        public String getEmail() {
            return email;
        }

        public String getPrivacy_agreement_url() {
            return privacy_agreement_url;
        }

        public String getUser_agreement_url() {
            return user_agreement_url;
        }
    }
}
