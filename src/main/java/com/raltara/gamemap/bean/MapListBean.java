package com.raltara.gamemap.bean;

import java.util.List;

/**
 * One page of the net map grid.
 */
public class MapListBean {
    private String error_code;
    private String error_msg;
    private List<GamelistsBean> gamelists;

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public List<GamelistsBean> getGamelists() {
        return gamelists;
    }

    public static class GamelistsBean {
        private String id;
        private String name;
        private String img_url;
        private String grade;
        private String downloads;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getGrade() {
            return grade;
        }

        public String getDownloads() {
            return downloads;
        }
    }
}
