/*
 * Mutable pair of a name and a loaded flag; neither field is validated, and loaded starts false.
 */
package com.cms.model;

public class AdStatus{
    String name;
    boolean loaded;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

}
