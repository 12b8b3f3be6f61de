/*
 * The outer class only groups MessageTpl, which holds one template's ids, language, plain and rich
 * text, and its timestamps, all as strings.
 */
package com.welritec.mojie.model.dao;

/**
 * Message templates; ProductDatabase stores each MessageTpl as a row of the messageTpl table.
 */
public class MessageTplBean {

    /**
     * Static, so a MessageTpl can be made without a MessageTplBean instance.
     */
    public static class MessageTpl {

        /**
         * id and tpl_id are two separate values, and each is kept as a string.
         */
        public String id;
        public String tpl_id;
        public String language;
        public String title;
        public String content;
        public String rich_content;
        /**
         * The timestamps are stored as the raw strings they arrive as; nothing here parses them.
         */
        public String create_time;
        public String update_time;

        public String getId() {
            return id;
        }

        public String getTpl_id() {
            return tpl_id;
        }

        public String getLanguage() {
            return language;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getRich_content() {
            return rich_content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getUpdate_time() {
            return update_time;
        }
    }
}
