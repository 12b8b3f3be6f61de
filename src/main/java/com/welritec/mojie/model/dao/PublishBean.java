/*
 * Holds one article's id, title, content, author nickname, photo and type; only id has a setter,
 * which lets a footer entry be marked.
 */
package com.welritec.mojie.model.dao;

/**
 * One article of xcx/plaza/publish_list. MyArticleActivity appends an entry with id -1 as the
 * list's footer.
 */
public class PublishBean {

    /**
     * An int id, so the -1 footer marker and a listed article's id share this one field.
     */
    public int id;
    public String title;
    public String content;
    public String nickname;
    public String profile_photo;
    public String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfile_photo() {
        return profile_photo;
    }

    public String getType() {
        return type;
    }
}
