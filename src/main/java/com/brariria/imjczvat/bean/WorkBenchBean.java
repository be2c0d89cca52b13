/*
 * Data for the workbench screen, holding a list of banners and a list of menu entries. Each banner
 * holds an image path, a jump URL and a title. Each menu entry holds an icon image, an id, a jump
 * URL and a title. Both lists stay null until set, so readers must handle null as well as empty
 * lists.
 */
package com.brariria.imjczvat.bean;

import java.util.List;

/**
 * 工作台实体bean
 */

public class WorkBenchBean {

    private List<BannerBean> banner;
    private List<MenuBean> menu;

    public List<BannerBean> getBanner() {
        return banner;
    }

    public List<MenuBean> getMenu() {
        return menu;
    }

    public void setBanner(List<BannerBean> banner) {
        this.banner = banner;
    }

    public void setMenu(List<MenuBean> menu) {
        this.menu = menu;
    }

    /**
     * One banner: image path, target URL and title, all null until set.
     */
    public static class BannerBean {
        private String img_path;
        private String jump_url;
        private String title;

        public String getImg_path() {
            return img_path;
        }

        public String getJump_url() {
            return jump_url;
        }

        public String getTitle() {
            return title;
        }

        public void setImg_path(String img_path) {
            this.img_path = img_path;
        }

        public void setJump_url(String jump_url) {
            this.jump_url = jump_url;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }


    /**
     * One menu entry; its strings are null until set.
     */
    public static class MenuBean {
        private String icon_img;
        private String mid;
        private String jump_url;
        private String title;

        public String getIcon_img() {
            return icon_img;
        }

        /**
         * Reads the field named mid, so anything that maps values by field name sees this value
         * under mid, not id.
         */
        public String getId() {
            return mid;
        }

        public String getJump_url() {
            return jump_url;
        }

        public String getTitle() {
            return title;
        }

        public void setIcon_img(String icon_img) {
            this.icon_img = icon_img;
        }

        /**
         * Writes mid, the same field that getId returns.
         */
        public void setId(String mid) {
            this.mid = mid;
        }

        public void setJump_url(String jump_url) {
            this.jump_url = jump_url;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
