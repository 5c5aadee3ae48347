/*
 * Holds one ad image as a URL plus an optional tag, which stays empty unless the two-argument
 * constructor supplies it.
 */
package com.cms.ads3;

public class AdImage {

    private String tag = "";
    private String url;

    public AdImage(String url) {
        this.url = url;
    }

    public AdImage(String tag, String url) {
        this.tag = tag;
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public String getTag() {
        return this.tag;
    }
}
