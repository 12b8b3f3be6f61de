/*
 * Holds a counted list of Message entries, each a flat set of String fields with getters and
 * setters. Only the nested Message implements Serializable; the outer holder does not. A single
 * Message can therefore go through Java serialization on its own, but serializing the holder
 * throws NotSerializableException. Nothing links count to the list size.
 */
package com.welritec.mojie.model.dao;

import java.io.Serializable;
import java.util.List;

public class MessageBean {

    public int count;
    /**
     * Null until set. An empty list and a missing one are different states, and getList returns
     * whichever was stored.
     */
    public List<Message> list;

    public int getCount() {
        return count;
    }

    public List<Message> getList() {
        return list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(List<Message> list) {
        this.list = list;
    }

    /**
     * Every field is a String, which is itself Serializable, so an instance serializes without
     * extra work.
     */
    public static class Message implements Serializable{

        public String id;
        public String device_sn;
        public String tpl_id;
        /**
         * Text, not an enum. Checks must match the exact stored string, and null means it was
         * never set.
         */
        public String status;
        public String create_time;
        public String update_time;
        /**
         * title, content and rich_content each have a trans_ counterpart, stored independently.
         * Choosing which one to show, or falling back when one is null, is up to the caller.
         */
        public String title;
        public String content;
        /**
         * Kept apart from content; nothing here derives one from the other.
         */
        public String rich_content;
        public String trans_title;
        public String trans_content;
        public String trans_rich_content;

        public String getId() {
            return id;
        }

        public String getDevice_sn() {
            return device_sn;
        }

        public String getTpl_id() {
            return tpl_id;
        }

        public String getStatus() {
            return status;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getUpdate_time() {
            return update_time;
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

        public String getTrans_title() {
            return trans_title;
        }

        public String getTrans_content() {
            return trans_content;
        }

        public String getTrans_rich_content() {
            return trans_rich_content;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setDevice_sn(String device_sn) {
            this.device_sn = device_sn;
        }

        public void setTpl_id(String tpl_id) {
            this.tpl_id = tpl_id;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setRich_content(String rich_content) {
            this.rich_content = rich_content;
        }

        public void setTrans_title(String trans_title) {
            this.trans_title = trans_title;
        }

        public void setTrans_content(String trans_content) {
            this.trans_content = trans_content;
        }

        public void setTrans_rich_content(String trans_rich_content) {
            this.trans_rich_content = trans_rich_content;
        }
    }
}
