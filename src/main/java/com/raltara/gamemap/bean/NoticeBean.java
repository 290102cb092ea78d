/*
 * Holds the notices answer: the error fields plus a list in which each notice has an id, title,
 * content and creation time, all kept as strings with getters only.
 */
package com.raltara.gamemap.bean;

import java.util.List;

/**
 * The notices.
 */
public class NoticeBean extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String content;
        private String create_time;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
