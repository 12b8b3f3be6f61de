/*
 * Data model for an order with its list of purchased items. status is the only numeric field;
 * prices, weights and item counts are Strings that callers must parse for any arithmetic. Fields
 * are public and default to null or 0, and each accessor only reads or writes its field.
 */
package com.welritec.mojie.model.dao;

import java.util.List;

public class OrderBean {

    public String order_id;
    /**
     * An int, so a missing value reads as 0 rather than null; this class does not define what each
     * code means.
     */
    public int status;
    public String revice_time;
    public String total_price;
    /**
     * total_price and pay_price are independent strings; nothing here derives one from the other
     * or from the item prices.
     */
    public String pay_price;
    /**
     * Null until set, so an order with no items may hold null instead of an empty list.
     */
    public List<OrderCommodity> order_commodity;

    public List<OrderCommodity> getOrder_commodity() {
        return order_commodity;
    }

    public void setOrder_commodity(List<OrderCommodity> order_commodity) {
        this.order_commodity = order_commodity;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRevice_time() {
        return revice_time;
    }

    public void setRevice_time(String revice_time) {
        this.revice_time = revice_time;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getPay_price() {
        return pay_price;
    }

    public void setPay_price(String pay_price) {
        this.pay_price = pay_price;
    }

    /**
     * A static nested item type whose order_id repeats the parent's; nothing here checks that the
     * two match.
     */
    public static class OrderCommodity {

        public String order_id;
        public String type;
        public String commodity_id;
        public String commodity_name;
        public String commodity_weight;
        public String commodity_price;
        public String commodity_banner_img;
        /**
         * A String, so a line total such as "2" times "9.90" needs both values parsed first.
         */
        public String count;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCommodity_id() {
            return commodity_id;
        }

        public void setCommodity_id(String commodity_id) {
            this.commodity_id = commodity_id;
        }

        public String getCommodity_name() {
            return commodity_name;
        }

        public void setCommodity_name(String commodity_name) {
            this.commodity_name = commodity_name;
        }

        public String getCommodity_weight() {
            return commodity_weight;
        }

        public void setCommodity_weight(String commodity_weight) {
            this.commodity_weight = commodity_weight;
        }

        public String getCommodity_price() {
            return commodity_price;
        }

        public void setCommodity_price(String commodity_price) {
            this.commodity_price = commodity_price;
        }

        public String getCommodity_banner_img() {
            return commodity_banner_img;
        }

        public void setCommodity_banner_img(String commodity_banner_img) {
            this.commodity_banner_img = commodity_banner_img;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
