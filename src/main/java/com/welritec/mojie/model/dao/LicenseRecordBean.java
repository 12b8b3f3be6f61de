/*
 * Holds a counted list of LicenseRecord entries, each a flat set of String fields with plain
 * getters and setters and no logic. count is an int and list a reference, and nothing here links
 * the two or fills either one in. Unlike License in LicenseBean, a record has create_uid, remain
 * and qcode, but no area_code or agent-group fields.
 */
package com.welritec.mojie.model.dao;

import java.util.List;

public class LicenseRecordBean {

    /**
     * Reads 0 when never set. It is independent of list and may differ from its size.
     */
    public int count;
    public List<LicenseRecord> list;

    public int getCount() {
        return count;
    }

    public List<LicenseRecord> getList() {
        return list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(List<LicenseRecord> list) {
        this.list = list;
    }

    /**
     * All 18 fields are Strings. Values such as total and remain are not numbers here, and any
     * arithmetic needs a parse that fails on null or non-numeric text.
     */
    public static class LicenseRecord {

        public String id;
        public String is_deleted;
        public String is_used;
        public String license;
        public String name;
        public String agent_area_id;
        public String agent_admin_id;
        public String total;
        public String remark;
        public String add_time;
        public String update_time;
        public String create_time;
        /**
         * A String like the other ids, so comparison is by text, not by numeric value.
         */
        public String create_uid;
        public String device_sn;
        /**
         * total and remain are separate fields. Nothing keeps remain at or below total, so a
         * caller must not rely on that relation.
         */
        public String remain;
        /**
         * Its getter and setter sit after the others but work the same way.
         */
        public String qcode;

        /**
         * Declared apart from the other fields, with accessors at the end of the class. They
         * behave like every other field and read null until set.
         */
        public String is_current;
        public String assign_time;


        public String getId() {
            return id;
        }

        public String getIs_deleted() {
            return is_deleted;
        }

        public String getIs_used() {
            return is_used;
        }

        public String getLicense() {
            return license;
        }

        public String getName() {
            return name;
        }

        public String getAgent_area_id() {
            return agent_area_id;
        }

        public String getAgent_admin_id() {
            return agent_admin_id;
        }

        public String getTotal() {
            return total;
        }

        public String getRemark() {
            return remark;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getCreate_uid() {
            return create_uid;
        }

        public String getDevice_sn() {
            return device_sn;
        }

        public String getRemain() {
            return remain;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIs_deleted(String is_deleted) {
            this.is_deleted = is_deleted;
        }

        public void setIs_used(String is_used) {
            this.is_used = is_used;
        }

        public void setLicense(String license) {
            this.license = license;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAgent_area_id(String agent_area_id) {
            this.agent_area_id = agent_area_id;
        }

        public void setAgent_admin_id(String agent_admin_id) {
            this.agent_admin_id = agent_admin_id;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setCreate_uid(String create_uid) {
            this.create_uid = create_uid;
        }

        public void setDevice_sn(String device_sn) {
            this.device_sn = device_sn;
        }

        public void setRemain(String remain) {
            this.remain = remain;
        }

        public String getQcode() {
            return qcode;
        }

        public void setQcode(String qcode) {
            this.qcode = qcode;
        }

        public String getIs_current() {
            return is_current;
        }

        public void setIs_current(String is_current) {
            this.is_current = is_current;
        }

        public String getAssign_time() {
            return assign_time;
        }

        public void setAssign_time(String assign_time) {
            this.assign_time = assign_time;
        }
    }
}
