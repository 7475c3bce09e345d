package com.model;

/**
 * One language as the server lists it; ids "-10" (all) and "-11" (other) are added by the app.
 */
public class LangModel {
    /**
     * Kept as text and compared by equals with the chosen ids, including the app's own ids.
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
