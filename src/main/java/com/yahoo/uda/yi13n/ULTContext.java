/*
 * Bundles an event's page parameters, link views and click info, and rebuilds them from their
 * three stored JSON texts. The no-argument constructor starts with empty page parameters, so pp
 * holds an object even when nothing was stored.
 */
package com.yahoo.uda.yi13n;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user-level tracking context of an event: its page parameters (never null), link views and
 * click info (both optional).
 */
public class ULTContext {

    /**
     * Package-private so that ultContextFromJSON can replace the defaults after construction.
     */
    PageParams pp;
    LinkViews lv;
    ClickInfo ci;

    public ULTContext() {
        this(new PageParams(), null, null);
    }

    public ULTContext(PageParams pp, LinkViews lv, ClickInfo ci) {
        this.pp = pp;
        this.lv = lv;
        this.ci = ci;
    }

    /**
     * Rebuilds a context from its stored JSON texts; an empty or null lv or ci means none.
     */
    static ULTContext ultContextFromJSON(String pp, String lv, String ci) {
        ULTContext ult = new ULTContext();
        // The parts are parsed in order pp, lv, ci. A JSONException stops the rest, so the parts
        // before it are kept and the later ones stay at their defaults. For example, bad lv text
        // keeps the parsed pp and leaves both lv and ci null.
        try {
            if (pp != null && pp.length() > 0) {
                ult.pp = PageParams.fromJSON(pp);
            }
            if (lv != null && lv.length() > 0) {
                ult.lv = new LinkViews(new JSONArray(lv));
            }
            if (ci != null && ci.length() > 0) {
                ult.ci = new ClickInfo(new JSONObject(ci));
            }
        } catch (JSONException e) {
            InternalLogger.log("YI13N Error: stored event context is not JSON: " + e);
        }
        return ult;
    }
}
