/*
 * Holds one String setting plus a list of Language entries, each a flat set of String fields with
 * plain accessors. The list field is declared after the first pair of accessors. Field order in
 * the source does not change how any accessor behaves.
 */
package com.welritec.mojie.model.dao;

import java.util.List;

public class DicBean {
    public String aliyun_oss_domain;

    public String getAliyun_oss_domain() {
        return aliyun_oss_domain;
    }

    public void setAliyun_oss_domain(String aliyun_oss_domain) {
        this.aliyun_oss_domain = aliyun_oss_domain;
    }

    /**
     * Null until set. The nested Language type also has a String field named language, which is
     * separate from this list.
     */
    public List<Language> language;

    public List<Language> getLanguage() {
        return language;
    }

    public void setLanguage(List<Language> language) {
        this.language = language;
    }

    /**
     * One language entry. is_default is text, not a boolean, so finding the default entry means
     * comparing strings, and nothing stops several entries from carrying the same value.
     */
    public static class Language {

        public String id;
        public String setting_name;
        public String name;
        public String remark;
        public String is_default;
        /**
         * These two fields hold only the text assigned to them; nothing here loads or parses XML
         * from them.
         */
        public String app_trans_xml;
        public String base_trans_xml;
        public String language;

        public String getId() {
            return id;
        }

        public String getSetting_name() {
            return setting_name;
        }

        public String getName() {
            return name;
        }

        public String getRemark() {
            return remark;
        }

        public String getIs_default() {
            return is_default;
        }

        public String getApp_trans_xml() {
            return app_trans_xml;
        }

        public String getBase_trans_xml() {
            return base_trans_xml;
        }

        public String getLanguage() {
            return language;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSetting_name(String setting_name) {
            this.setting_name = setting_name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setIs_default(String is_default) {
            this.is_default = is_default;
        }

        public void setApp_trans_xml(String app_trans_xml) {
            this.app_trans_xml = app_trans_xml;
        }

        public void setBase_trans_xml(String base_trans_xml) {
            this.base_trans_xml = base_trans_xml;
        }

        public void setLanguage(String language) {
            this.language = language;
        }
    }
}
