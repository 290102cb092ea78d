/*
 * Serves two list answers with one shape. Each row has an id, name, description, image URL, target
 * URL and price, on top of the error fields.
 */
package com.raltara.gamemap.bean;

import java.util.List;

/**
 * Shop items (getmerchandiselists) and apps (getapplists): one row each, opened by its url.
 */
public class ShopListBean extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String desc;
        private String img_url;
        private String url;
        /**
         * The price is text, kept exactly as sent, with no currency or number handling.
         */
        private String price;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getUrl() {
            return url;
        }

        public String getPrice() {
            return price;
        }
    }
}
