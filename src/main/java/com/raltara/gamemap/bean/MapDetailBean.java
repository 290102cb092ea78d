/*
 * Holds one map's detail answer: the user's own score at the top level, and a nested
 * GamedetailsBean with the map's name, grade, download count, author, size, description, image
 * list, download URL and category. Only the nested part is Serializable, so it alone can be passed
 * on by Java serialization; the outer bean cannot.
 */
package com.raltara.gamemap.bean;

import java.io.Serializable;

/**
 * A map's detail and the user's own score ("0" when not scored).
 */
public class MapDetailBean extends BaseBean {
    /**
     * The score is kept as text, so checking for no score means comparing strings, not numbers.
     */
    private String score;
    private GamedetailsBean gamedetails;

    public String getScore() {
        return score;
    }

    public GamedetailsBean getGamedetails() {
        return gamedetails;
    }

    public static class GamedetailsBean implements Serializable {
        private String id;
        private String name;
        /**
         * Grade, downloads and size are strings, so sorting or arithmetic on them needs parsing
         * first.
         */
        private String grade;
        private String downloads;
        private String author;
        private String create_time;
        private String size;
        private String name_key;
        private String description;
        /** Image URLs separated by commas. */
        private String images;
        /**
         * This is where the map archive is fetched from; nothing here checks it for null or empty.
         */
        private String down_url;
        private String no_zuo;
        private String img_url;
        private String email;
        private String category_id;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getGrade() {
            return grade;
        }

        public String getDownloads() {
            return downloads;
        }

        public String getAuthor() {
            return author;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getSize() {
            return size;
        }

        public String getName_key() {
            return name_key;
        }

        public String getDescription() {
            return description;
        }

        public String getImages() {
            return images;
        }

        public String getDown_url() {
            return down_url;
        }

        public String getNo_zuo() {
            return no_zuo;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getEmail() {
            return email;
        }

        public String getCategory_id() {
            return category_id;
        }
    }
}
