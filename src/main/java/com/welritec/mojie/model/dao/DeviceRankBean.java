/*
 * Data model for a list of device records together with a separate count. Every DeviceRank field
 * is a String, including day counts, timestamps and consumable amounts, so any arithmetic or date
 * handling needs parsing by the caller. Fields are public and the accessors only read or write
 * them, so any of them may be null until set.
 */
package com.welritec.mojie.model.dao;

import java.util.List;

public class DeviceRankBean {

    /**
     * Held apart from list: nothing here compares it with list.size(), so the two can disagree.
     */
    public int count;
    /**
     * Null until set; callers should check before iterating.
     */
    public List<DeviceRank> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<DeviceRank> getList() {
        return list;
    }

    public void setList(List<DeviceRank> list) {
        this.list = list;
    }

    /**
     * A static nested class, so entries can be created without an outer DeviceRankBean instance.
     */
    public static class DeviceRank {

        public String mojie_id;
        public String sn;
        public String alias;
        /**
         * open_days stays text; a value such as "30" must be parsed before any numeric comparison.
         */
        public String open_days;
        /**
         * The four time fields are stored as received, and this class fixes no format or time zone
         * for them.
         */
        public String create_time;
        public String valid_time;
        public String open_time;
        public String app_user_uid;
        public String email;
        public String type;
        /**
         * Remaining and total-used consumables are independent strings, and no relation between
         * the two is enforced here.
         */
        public String consumables_remain;
        public String consumables_use_total;
        /**
         * The customer fields sit beside the device fields in the same flat record.
         */
        public String customer_create_time;
        public String customer_remark;

        public String getMojie_id() {
            return mojie_id;
        }

        public void setMojie_id(String mojie_id) {
            this.mojie_id = mojie_id;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getOpen_days() {
            return open_days;
        }

        public void setOpen_days(String open_days) {
            this.open_days = open_days;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getValid_time() {
            return valid_time;
        }

        public void setValid_time(String valid_time) {
            this.valid_time = valid_time;
        }

        public String getOpen_time() {
            return open_time;
        }

        public void setOpen_time(String open_time) {
            this.open_time = open_time;
        }

        public String getApp_user_uid() {
            return app_user_uid;
        }

        public void setApp_user_uid(String app_user_uid) {
            this.app_user_uid = app_user_uid;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getConsumables_remain() {
            return consumables_remain;
        }

        public void setConsumables_remain(String consumables_remain) {
            this.consumables_remain = consumables_remain;
        }

        public String getConsumables_use_total() {
            return consumables_use_total;
        }

        public void setConsumables_use_total(String consumables_use_total) {
            this.consumables_use_total = consumables_use_total;
        }

        public String getCustomer_create_time() {
            return customer_create_time;
        }

        public void setCustomer_create_time(String customer_create_time) {
            this.customer_create_time = customer_create_time;
        }

        public String getCustomer_remark() {
            return customer_remark;
        }

        public void setCustomer_remark(String customer_remark) {
            this.customer_remark = customer_remark;
        }
    }
}
