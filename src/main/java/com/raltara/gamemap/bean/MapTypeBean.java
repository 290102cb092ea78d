/*
 * Holds the map categories: the error fields plus a list of id and name pairs, both kept as
 * strings.
 */
package com.raltara.gamemap.bean;

import java.util.List;

/**
 * The map categories.
 */
public class MapTypeBean extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
