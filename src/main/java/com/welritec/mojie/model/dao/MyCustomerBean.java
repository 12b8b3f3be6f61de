/*
 * Holds one page of customer records as a serializable tree: a count plus a list of customers, and
 * each customer carries one nested app user and a list of devices. The classes only store values.
 * Each field is public and also has a getter and setter that read or write it directly, with no
 * checks, no copying and no defaults beyond Java's (0 for int, null for references). All four
 * classes implement Serializable, which Java serialization needs for every object reached through
 * the fields, so the nested types must keep it.
 */
package com.welritec.mojie.model.dao;

import java.io.Serializable;
import java.util.List;

public class MyCustomerBean implements Serializable {

    /**
     * Set independently of list; nothing here derives it from list.size() or checks it against
     * that size, so the two can differ.
     */
    public int count;

    /**
     * Null until setList is called; getList hands back this same reference, so changes made
     * through it alter the bean.
     */
    public List<MyCustomer> list;

    public int getCount() {
        return count;
    }

    public List<MyCustomer> getList() {
        return list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(List<MyCustomer> list) {
        this.list = list;
    }

    /**
     * One customer record; app_user_uid and app_user are stored separately, and nothing here
     * checks that app_user.uid matches app_user_uid.
     */
    public static class MyCustomer implements Serializable {

        public int id;
        public String agent_uid;
        public String app_user_uid;
        public String remark;
        /**
         * create_time and update_time are kept as raw strings; no parsing or format check happens
         * here.
         */
        public String create_time;
        public String update_time;
        public AppUser app_user;
        /**
         * Null until set, and an empty list is a different state from null, so a reader has to
         * allow for both.
         */
        public List<MallUserDevice> mall_user_device;

        public String getAgent_uid() {
            return agent_uid;
        }

        public AppUser getApp_user() {
            return app_user;
        }

        public String getApp_user_uid() {
            return app_user_uid;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getId() {
            return id;
        }

        public List<MallUserDevice> getMall_user_device() {
            return mall_user_device;
        }

        public String getRemark() {
            return remark;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setAgent_uid(String agent_uid) {
            this.agent_uid = agent_uid;
        }

        public void setApp_user(AppUser app_user) {
            this.app_user = app_user;
        }

        public void setApp_user_uid(String app_user_uid) {
            this.app_user_uid = app_user_uid;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMall_user_device(List<MallUserDevice> mall_user_device) {
            this.mall_user_device = mall_user_device;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        /**
         * Nested user summary; it has to stay Serializable because MyCustomer serializes it
         * through the app_user field.
         */
        public static class AppUser implements Serializable{

            public String uid;
            public String email;
            public String mojie_id;

            public String getEmail() {
                return email;
            }

            public String getMojie_id() {
                return mojie_id;
            }

            public String getUid() {
                return uid;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public void setMojie_id(String mojie_id) {
                this.mojie_id = mojie_id;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }
        }

        /**
         * One device entry; like the other classes it has no equals or hashCode, so in collections
         * two entries with the same id still compare by identity.
         */
        public static class MallUserDevice implements Serializable {

            public int id;
            public String sn;
            public String uid;
            /**
             * status and refund_status are free strings; no set of allowed values is enforced
             * here.
             */
            public String status;
            public String remark;
            /**
             * valid_time is a string too, so comparing it with a point in time needs parsing
             * first.
             */
            public String valid_time;
            public String refund_status;
            public String create_time;
            public String update_time;

            public String getCreate_time() {
                return create_time;
            }

            public int getId() {
                return id;
            }

            public String getRefund_status() {
                return refund_status;
            }

            public String getRemark() {
                return remark;
            }

            public String getSn() {
                return sn;
            }

            public String getStatus() {
                return status;
            }

            public String getUid() {
                return uid;
            }

            public String getUpdate_time() {
                return update_time;
            }

            public String getValid_time() {
                return valid_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setRefund_status(String refund_status) {
                this.refund_status = refund_status;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public void setSn(String sn) {
                this.sn = sn;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setUpdate_time(String update_time) {
                this.update_time = update_time;
            }

            public void setValid_time(String valid_time) {
                this.valid_time = valid_time;
            }
        }
    }
}
