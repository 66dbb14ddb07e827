/*
 * Returns the stored array itself, so changing it changes what later rows contain.
 */
package com.yahoo.uda.yi13n;

import org.json.JSONArray;

/**
 * The links shown on a screen ("lv" of an uploaded row).
 */
public class LinkViews {

    private final JSONArray links;

    LinkViews(JSONArray links) {
        this.links = links;
    }

    public JSONArray toJSONArray() {
        return links;
    }
}
