/*
 * Wraps the click JSON; Event nests the object itself, while toJSON gives its text.
 */
package com.yahoo.uda.yi13n;

import org.json.JSONObject;

/**
 * What was clicked ("ci" of an uploaded row).
 */
public class ClickInfo {

    final JSONObject info;

    ClickInfo(JSONObject info) {
        this.info = info;
    }

    public String toJSON() {
        return info.toString();
    }
}
