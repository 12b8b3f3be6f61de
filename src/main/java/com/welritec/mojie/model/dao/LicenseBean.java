/*
 * Holds a counted list of License records, each a flat group of String fields with plain getters
 * and setters. A record has its own agent_area_id, agent_admin_id and area_code, plus parallel
 * consumables_agent_* and device_agent_* groups. Nothing here keeps these groups in agreement, so
 * each field is read exactly as stored. count is an int that nothing links to list, and every
 * String field reads null until set.
 */
package com.welritec.mojie.model.dao;

import java.util.List;

public class LicenseBean {

    /**
     * Defaults to 0. No code here compares it with list.size(), so the two can disagree.
     */
    public int count;
    /**
     * Null until set, which differs from an empty list; getList hands back whatever reference is
     * stored.
     */
    public List<License> list;

    public int getCount() {
        return count;
    }

    public List<License> getList() {
        return list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(List<License> list) {
        this.list = list;
    }

    /**
     * All 23 fields are Strings, including flags, totals and timestamps, so callers must parse
     * numbers and compare flags as text.
     */
    public static class License {

        public String id;
        /**
         * is_deleted, is_used and is_current are text flags. A test must match the stored string
         * exactly, and null means the value was never set.
         */
        public String is_deleted;
        public String is_used;
        public String license;
        public String name;
        public String agent_area_id;
        public String agent_admin_id;
        public String area_code;
        /**
         * Kept as a String, so summing or comparing totals needs a parse that fails on null or
         * non-numeric text. A plain string comparison would order "100" before "20".
         */
        public String total;
        public String remark;
        /**
         * The four time fields are stored unparsed. Their format is whatever was assigned, and
         * nothing here orders or validates them.
         */
        public String add_time;
        public String update_time;
        public String assign_time;
        public String create_time;
        public String is_current;
        /**
         * Plain text with no link to any device object, so matching a device means comparing this
         * string.
         */
        public String device_sn;
        /**
         * The consumables_agent_* group has admin_id, area_code and area_name but no area_id. The
         * device_agent_* group below has all four, so code reading both groups must not assume
         * they have matching members.
         */
        public String consumables_agent_admin_id;
        public String consumables_agent_area_code;
        public String consumables_agent_area_name;
        public String device_agent_admin_id;
        public String device_agent_area_code;
        public String device_agent_area_id;
        public String device_agent_area_name;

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

        public String getArea_code() {
            return area_code;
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

        public String getAssign_time() {
            return assign_time;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getIs_current() {
            return is_current;
        }

        public String getDevice_sn() {
            return device_sn;
        }

        public String getConsumables_agent_admin_id() {
            return consumables_agent_admin_id;
        }

        public String getConsumables_agent_area_code() {
            return consumables_agent_area_code;
        }

        public String getConsumables_agent_area_name() {
            return consumables_agent_area_name;
        }

        public String getDevice_agent_admin_id() {
            return device_agent_admin_id;
        }

        public String getDevice_agent_area_code() {
            return device_agent_area_code;
        }

        public String getDevice_agent_area_id() {
            return device_agent_area_id;
        }

        public String getDevice_agent_area_name() {
            return device_agent_area_name;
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

        public void setArea_code(String area_code) {
            this.area_code = area_code;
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

        public void setAssign_time(String assign_time) {
            this.assign_time = assign_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setIs_current(String is_current) {
            this.is_current = is_current;
        }

        public void setDevice_sn(String device_sn) {
            this.device_sn = device_sn;
        }

        public void setConsumables_agent_admin_id(String consumables_agent_admin_id) {
            this.consumables_agent_admin_id = consumables_agent_admin_id;
        }

        public void setConsumables_agent_area_code(String consumables_agent_area_code) {
            this.consumables_agent_area_code = consumables_agent_area_code;
        }

        public void setConsumables_agent_area_name(String consumables_agent_area_name) {
            this.consumables_agent_area_name = consumables_agent_area_name;
        }

        public void setDevice_agent_admin_id(String device_agent_admin_id) {
            this.device_agent_admin_id = device_agent_admin_id;
        }

        public void setDevice_agent_area_code(String device_agent_area_code) {
            this.device_agent_area_code = device_agent_area_code;
        }

        public void setDevice_agent_area_id(String device_agent_area_id) {
            this.device_agent_area_id = device_agent_area_id;
        }

        public void setDevice_agent_area_name(String device_agent_area_name) {
            this.device_agent_area_name = device_agent_area_name;
        }
    }
}
