package com.welritec.mojie.model.dao;

/**
 * Mall commodities; each Commodity is shown by its name and banner image.
 */
public class CommodityBean {

    public static class Commodity {

        public String name;
        public String banner_img;

        public String getName() {
            return name;
        }

        public String getBanner_img() {
            return banner_img;
        }
    }
}
