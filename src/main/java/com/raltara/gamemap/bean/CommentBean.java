/*
 * Holds the answer to publishing a comment: the error fields plus one stored comment with its text
 * and time, and its author's name and head image in a nested UserInfoBean.
 */
package com.raltara.gamemap.bean;

/**
 * The answer to publishing a comment: the comment as stored.
 */
public class CommentBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String comment;
        private String time;
        private UserInfoBean user_info;

        public String getComment() {
            return comment;
        }

        public String getTime() {
            return time;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }
    }

    /**
     * The comment's author, kept apart from the text as a nested object.
     */
    public static class UserInfoBean {
        private String username;
        private String head_img;

        public String getUsername() {
            return username;
        }

        public String getHead_img() {
            return head_img;
        }
    }
}
