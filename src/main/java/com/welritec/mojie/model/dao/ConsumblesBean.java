/*
 * Carries one record of public String fields with matching getters and setters and no logic. The
 * class implements Serializable and every field is a String, so the whole object can go through
 * Java serialization as it is.
 */
package com.welritec.mojie.model.dao;

import java.io.Serializable;

public class ConsumblesBean implements Serializable {

    public String license;
    /**
     * Kept as a String, not a number, so any arithmetic on it needs an explicit parse, which fails
     * on null or non-numeric text.
     */
    public String total;
    /**
     * Also a String with no boolean conversion, so a comparison must match the exact stored text.
     */
    public String is_used;
    public String add_time;
    public String agent_admin_id;
    public String area_code;
    public String area_name;

    public String getLicense() {
        return license;
    }

    public String getTotal() {
        return total;
    }

    public String getIs_used() {
        return is_used;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getAgent_admin_id() {
        return agent_admin_id;
    }

    public String getArea_code() {
        return area_code;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setIs_used(String is_used) {
        this.is_used = is_used;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setAgent_admin_id(String agent_admin_id) {
        this.agent_admin_id = agent_admin_id;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }
}
