/*
 * Carries one push message's title and content; the constructor sets both, and the public fields
 * can also be read directly.
 */
package com.welritec.mojie.model.dao;

/**
 * A push message handed on the EventBus with its raw title and content.
 */
public class AliPushEvent {

    public String title;
    public String content;

    public AliPushEvent(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
