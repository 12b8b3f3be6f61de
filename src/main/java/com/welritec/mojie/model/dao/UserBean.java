/*
 * Mutable holder for a user's account and session data plus a nested Agent record; every value
 * except that record is a String. It has no logic or validation. Unlike MyCustomerBean it does not
 * implement Serializable, so Java serialization of a UserBean or Agent throws
 * NotSerializableException.
 */
package com.welritec.mojie.model.dao;

public class UserBean {

    /**
     * uid and id are separate fields and nothing here links them; note that id is a String here
     * while MyCustomer.id is an int.
     */
    public String uid;
    /**
     * token and token_create_timestamp are plain strings; this class never checks their age or
     * validity.
     */
    public String token;
    public String name;
    public String email;
    public String mojie_id;
    public String profile_photo;
    public String create_time;
    public String state;
    /**
     * is_e_agent and is_saleman are strings, not booleans, so callers compare text; no allowed
     * values are fixed here.
     */
    public String is_e_agent;
    public String is_saleman;
    /**
     * Null until setE_agent is called, and set independently of is_e_agent; nothing here keeps the
     * two consistent.
     */
    public Agent e_agent;
    public String auth;
    public String token_create_timestamp;
    /**
     * login_type, login_method and login_client are stored exactly as given, with no set of
     * allowed values.
     */
    public String login_type;
    public String login_method;
    public String login_client;
    public String id;
    public String nickname;

    public String getAuth() {
        return auth;
    }

    public String getCreate_time() {
        return create_time;
    }

    public Agent getE_agent() {
        return e_agent;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getIs_e_agent() {
        return is_e_agent;
    }

    public String getIs_saleman() {
        return is_saleman;
    }

    public String getLogin_client() {
        return login_client;
    }

    public String getLogin_method() {
        return login_method;
    }

    public String getLogin_type() {
        return login_type;
    }

    public String getMojie_id() {
        return mojie_id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfile_photo() {
        return profile_photo;
    }

    public String getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    public String getToken_create_timestamp() {
        return token_create_timestamp;
    }

    public String getUid() {
        return uid;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setE_agent(Agent e_agent) {
        this.e_agent = e_agent;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_e_agent(String is_e_agent) {
        this.is_e_agent = is_e_agent;
    }

    public void setIs_saleman(String is_saleman) {
        this.is_saleman = is_saleman;
    }

    public void setLogin_client(String login_client) {
        this.login_client = login_client;
    }

    public void setLogin_method(String login_method) {
        this.login_method = login_method;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public void setMojie_id(String mojie_id) {
        this.mojie_id = mojie_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProfile_photo(String profile_photo) {
        this.profile_photo = profile_photo;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setToken_create_timestamp(String token_create_timestamp) {
        this.token_create_timestamp = token_create_timestamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Nested record for the user's agent, holding uid, name and two contact strings; like the
     * outer class it only stores values.
     */
    public static class Agent {

        public String uid;
        public String name;
        public String mobile;
        public String wechat;

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public String getUid() {
            return uid;
        }

        public String getWechat() {
            return wechat;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setWechat(String wechat) {
            this.wechat = wechat;
        }
    }
}
