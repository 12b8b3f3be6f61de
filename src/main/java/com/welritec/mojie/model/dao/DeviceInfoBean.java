/*
 * Holds a device listing: an int count and a list of DeviceInfo entries, each a flat set of String
 * fields with plain getters and setters. Nothing ties count to the size of list, and the setters
 * accept any pair, so code that walks the entries should go by the list itself. No field is parsed
 * or validated. Each value stays exactly as assigned, and any field never set reads null.
 */
package com.welritec.mojie.model.dao;

import java.util.List;

public class DeviceInfoBean {

    /**
     * Defaults to 0 when never set, which also matches an empty result, so 0 alone does not show
     * whether a count was supplied.
     */
    public int count;
    /**
     * Null until set. A null list and an empty list are different states here, and getList returns
     * whichever reference is stored.
     */
    public List<DeviceInfo> list;

    public int getCount() {
        return count;
    }

    public List<DeviceInfo> getList() {
        return list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(List<DeviceInfo> list) {
        this.list = list;
    }

    /**
     * One device record. Every field is a String, including flags, times, speeds and pressures, so
     * nothing is type-checked on assignment and callers parse values wherever they need numbers or
     * booleans.
     */
    public static class DeviceInfo {

        /**
         * Kept as text, so ids compare with equals and sort lexically; for example, "10" sorts
         * before "9".
         */
        public String id;
        public String agent_area_id;//代理ID
        /**
         * Held as text like id; nothing here links it to agent_area_id.
         */
        public String admin_id;
        public String code;//设备二维码
        public String sn;//设备物理sn
        public String name;//设备名字
        public String area_code;//国家代码
        public String area_name;//国家名称
        /**
         * Stored apart from device_version below, with nothing keeping the two in step. Its getter
         * and setter sit at the end of the class.
         */
        public String version_number;
        public String device_version;//设备版本号
        /**
         * install_status, active and online are strings, not booleans, so a check on them means
         * comparing exact text.
         */
        public String install_status;//安装状态
        public String active;//激活状态
        public String active_time;//激活时间
        /**
         * Stored apart from ip further down; nothing here keeps the two equal.
         */
        public String active_ip;//激活ip
        public String active_source;//激活来源
        public String active_location;//激活位置
        /**
         * Like the other time fields, this is a plain string with no parsing, so its format is
         * whatever was assigned.
         */
        public String create_time;
        public String update_time;
        public String last_time;//最后在线时间
        public String language;//语言
        /**
         * A String rather than a boolean, so the code never interprets it. A check must match the
         * stored text exactly.
         */
        public String is_deleted;
        /**
         * Stored as a String like every field here, so arithmetic needs an explicit parse, which
         * fails on null or non-numeric text.
         */
        public String consumables_remain;//耗材剩余
        public String consumables_license;//授权码
        /**
         * The speed and pressure fields are strings as well, so any conversion to numbers is left
         * to callers.
         */
        public String cut_speed;//切割速度
        public String run_speed;//运行速度
        public String cut_pressure;//气压
        public String manual_cut_pressure;//手动气压
        public String online;//在线
        public String remark;//备注
        public String ip_location;//ip地址
        public String ip;//ip
        public String test;
        /**
         * Set independently of locked_msg. Nothing here keeps the two consistent, so a lock flag
         * can exist with a null message, or the reverse.
         */
        public String locked;//是否被锁定
        public String locked_msg;//被锁定的信息

        public String getId() {
            return id;
        }

        public String getAgent_area_id() {
            return agent_area_id;
        }

        public String getAdmin_id() {
            return admin_id;
        }

        public String getCode() {
            return code;
        }

        public String getSn() {
            return sn;
        }

        public String getName() {
            return name;
        }

        public String getArea_code() {
            return area_code;
        }

        public String getArea_name() {
            return area_name;
        }

        public String getDevice_version() {
            return device_version;
        }

        public String getInstall_status() {
            return install_status;
        }

        public String getActive() {
            return active;
        }

        public String getActive_time() {
            return active_time;
        }

        public String getActive_ip() {
            return active_ip;
        }

        public String getActive_source() {
            return active_source;
        }

        public String getActive_location() {
            return active_location;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public String getLast_time() {
            return last_time;
        }

        public String getLanguage() {
            return language;
        }

        public String getIs_deleted() {
            return is_deleted;
        }

        public String getConsumables_remain() {
            return consumables_remain;
        }

        public String getConsumables_license() {
            return consumables_license;
        }

        public String getCut_speed() {
            return cut_speed;
        }

        public String getRun_speed() {
            return run_speed;
        }

        public String getCut_pressure() {
            return cut_pressure;
        }

        public String getManual_cut_pressure() {
            return manual_cut_pressure;
        }

        public String getOnline() {
            return online;
        }

        public String getRemark() {
            return remark;
        }

        public String getIp_location() {
            return ip_location;
        }

        public String getIp() {
            return ip;
        }

        public String getTest() {
            return test;
        }

        public String getLocked() {
            return locked;
        }

        public String getLocked_msg() {
            return locked_msg;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setAgent_area_id(String agent_area_id) {
            this.agent_area_id = agent_area_id;
        }

        public void setAdmin_id(String admin_id) {
            this.admin_id = admin_id;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setArea_code(String area_code) {
            this.area_code = area_code;
        }

        public void setArea_name(String area_name) {
            this.area_name = area_name;
        }

        public void setDevice_version(String device_version) {
            this.device_version = device_version;
        }

        public void setInstall_status(String install_status) {
            this.install_status = install_status;
        }

        public void setActive(String active) {
            this.active = active;
        }

        public void setActive_time(String active_time) {
            this.active_time = active_time;
        }

        public void setActive_ip(String active_ip) {
            this.active_ip = active_ip;
        }

        public void setActive_source(String active_source) {
            this.active_source = active_source;
        }

        public void setActive_location(String active_location) {
            this.active_location = active_location;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public void setLast_time(String last_time) {
            this.last_time = last_time;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setIs_deleted(String is_deleted) {
            this.is_deleted = is_deleted;
        }

        public void setConsumables_remain(String consumables_remain) {
            this.consumables_remain = consumables_remain;
        }

        public void setConsumables_license(String consumables_license) {
            this.consumables_license = consumables_license;
        }

        public void setCut_speed(String cut_speed) {
            this.cut_speed = cut_speed;
        }

        public void setRun_speed(String run_speed) {
            this.run_speed = run_speed;
        }

        public void setCut_pressure(String cut_pressure) {
            this.cut_pressure = cut_pressure;
        }

        public void setManual_cut_pressure(String manual_cut_pressure) {
            this.manual_cut_pressure = manual_cut_pressure;
        }

        public void setOnline(String online) {
            this.online = online;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setIp_location(String ip_location) {
            this.ip_location = ip_location;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setTest(String test) {
            this.test = test;
        }

        public void setLocked(String locked) {
            this.locked = locked;
        }

        public void setLocked_msg(String locked_msg) {
            this.locked_msg = locked_msg;
        }

        /**
         * These accessors come last in the class but behave like the others, and they have no link
         * to device_version.
         */
        public String getVersion_number() {
            return version_number;
        }

        public void setVersion_number(String version_number) {
            this.version_number = version_number;
        }

    }
}
