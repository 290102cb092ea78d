/*
 * Holds the answer to uploading or updating a map: the error fields plus the map's id and its
 * cover image URL, both strings.
 */
package com.raltara.gamemap.bean;

/**
 * The answer to an upload or update: the map's id and cover.
 */
public class UploadBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String img_url;

        public String getId() {
            return id;
        }

        public String getImg_url() {
            return img_url;
        }
    }
}
