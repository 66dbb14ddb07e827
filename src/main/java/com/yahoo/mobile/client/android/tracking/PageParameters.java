/*
 * A String-to-String HashMap under its own name; it adds no behaviour beyond the serialization id.
 */
package com.yahoo.mobile.client.android.tracking;

import java.util.HashMap;

/**
 * The page parameters (name to value) of a tracking event, handed to every observer.
 */
public class PageParameters extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;
}
