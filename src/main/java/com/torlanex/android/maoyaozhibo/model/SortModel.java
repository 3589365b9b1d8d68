/*
 * Holds an id, a name and a purl, all Strings and null until set.
 */
package com.torlanex.android.maoyaozhibo.model;

public class SortModel {

    private String id;
    private String name;
    private String purl;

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

    public String getPurl() {
        return purl;
    }

    public void setPurl(String purl) {
        this.purl = purl;
    }
}
