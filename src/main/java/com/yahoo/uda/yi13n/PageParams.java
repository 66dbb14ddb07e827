/*
 * Holds one event's page parameters as an ordered key-to-value map that can be turned to JSON and
 * read back. The public addPair overloads pass only keys that ULTUtils.isValidULTKey accepts, and
 * _addPairInternal stores any key. Each stored value is a String or an int. Every reader and
 * writer of the map locks the instance, except fromJSON, which fills a new object before anyone
 * else can see it.
 */
package com.yahoo.uda.yi13n;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page parameters of one event ("pp" of an uploaded row). Callers' keys must pass
 * ULTUtils.isValidULTKey (at most 8 characters, no leading '_' except "_inc"); invalid keys are
 * logged and dropped. The library adds its own '_' keys through _addPairInternal.
 */
public class PageParams {

    /**
     * Keeps insertion order, and a repeated key replaces its value where it already stands. A key
     * the check rejects never reaches this map.
     */
    private final LinkedHashMap<String, Object> pairs = new LinkedHashMap<String, Object>();

    public void addPair(String key, String value) {
        if (ULTUtils.isValidULTKey(key)) {
            _addPairInternal(key, value);
        }
    }

    public void addPair(String key, int value) {
        if (ULTUtils.isValidULTKey(key)) {
            _addPairInternal(key, value);
        }
    }

    synchronized void _addPairInternal(String key, String value) {
        pairs.put(key, value);
    }

    synchronized void _addPairInternal(String key, int value) {
        pairs.put(key, value);
    }

    public synchronized Object get(String key) {
        return pairs.get(key);
    }

    synchronized JSONObject toJSONObject() {
        return new JSONObject(pairs);
    }

    public String toJSON() {
        return toJSONObject().toString();
    }

    /**
     * Copies keys from the stored text without the key check, so '_' keys come back too. Values
     * keep the types org.json parsed them as, for example a number or a nested JSONObject.
     */
    static PageParams fromJSON(String json) throws JSONException {
        PageParams pp = new PageParams();
        JSONObject obj = new JSONObject(json);
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            pp.pairs.put(key, obj.get(key));
        }
        return pp;
    }
}
