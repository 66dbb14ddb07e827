package com.gt.common;

/**
 * The app's logger is the shared one: d, i and e (tag, message) are those of
 * com.yahoo.mobile.client.share.logging.Log.
 */
public class Log extends com.yahoo.mobile.client.share.logging.Log {
}
