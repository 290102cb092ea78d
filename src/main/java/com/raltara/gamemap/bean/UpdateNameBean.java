/*
 * Holds the answer to a name change: the error fields plus the user name as the server returns it.
 */
package com.raltara.gamemap.bean;

/**
 * The answer to a name change.
 */
public class UpdateNameBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String username;

        public String getUsername() {
            return username;
        }
    }
}
