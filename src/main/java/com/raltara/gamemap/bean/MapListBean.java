/*
 * Holds one page of maps for the grid: the error fields plus a list under gamelists, each entry
 * with an id, name, cover URL, grade and download count.
 */
package com.raltara.gamemap.bean;

import java.util.List;

/**
 * One page of the net map grid.
 */
public class MapListBean extends BaseBean {
    private List<GamelistsBean> gamelists;

    public List<GamelistsBean> getGamelists() {
        return gamelists;
    }

    public static class GamelistsBean {
        private String id;
        private String name;
        private String img_url;
        /**
         * Grade and downloads stay strings and are shown as text unless they are parsed.
         */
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
