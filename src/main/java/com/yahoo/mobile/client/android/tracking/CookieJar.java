/*
 * A String-to-String HashMap under its own name; it adds no behaviour beyond the serialization id.
 */
package com.yahoo.mobile.client.android.tracking;

import java.util.HashMap;

/**
 * The cookies (name to value) that the tracking observers send with their uploads.
 */
public class CookieJar extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;
}
