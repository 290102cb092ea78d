/*
 * Holds a list of comments, each flattened to its text, creation time, user name and head image.
 * Unlike the other answer beans, its entries also have setters, so a row can be built or changed
 * in code as well as filled from an answer.
 */
package com.raltara.gamemap.bean;

import java.util.List;

/**
 * A map's comments, newest first.
 */
public class CommentListBean extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * The author fields sit on the row itself here, not in a nested user object.
     */
    public static class DataBean {
        private String comment;
        private String create_time;
        private String username;
        private String head_img;

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getHead_img() {
            return head_img;
        }

        public void setHead_img(String head_img) {
            this.head_img = head_img;
        }
    }
}
