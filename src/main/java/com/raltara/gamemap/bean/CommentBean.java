package com.raltara.gamemap.bean;

/**
 * The answer to publishing a comment: the comment as stored.
 */
public class CommentBean {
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
