/*
 * Holds the version list of the reply; each AppInfo gives one version string, its download URL and
 * a remark.
 */
package com.welritec.mojie.model.dao;

import java.util.List;

/**
 * Data of assign_app/version: the published app versions, newest first.
 */
public class AppInfoBean {

    /**
     * Nothing here sets or checks the list, so it is null until filled and may be empty.
     */
    public List<AppInfo> list;

    public List<AppInfo> getList() {
        return list;
    }

    public static class AppInfo {

        public String version;
        public String download_url;
        public String remark;

        public String getVersion() {
            return version;
        }

        public String getDownload_url() {
            return download_url;
        }

        public String getRemark() {
            return remark;
        }
    }
}
