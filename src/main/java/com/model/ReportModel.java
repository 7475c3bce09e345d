package com.model;

/**
 * One report reason from the server's config; the id must be numeric, it becomes a view id.
 */
public class ReportModel {
    /**
     * Stored as the server sends it; nothing here checks that it is numeric.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
