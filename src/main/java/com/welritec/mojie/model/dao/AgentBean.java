/*
 * Holds one agent area's id, name and code, set once by the constructor and read through getters.
 */
package com.welritec.mojie.model.dao;

import java.io.Serializable;

/**
 * One agent area of xcx/admin/agent_area_query. Serializable because the picked agent is handed
 * back in an Intent extra.
 */
public class AgentBean implements Serializable {

    public String id;
    public String name;
    public String code;

    /**
     * Each value is stored as given, so a null argument stays null.
     */
    public AgentBean(String id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
