/*
 * Reads logging settings from the debug external config: the level defaults to 6, and file logging
 * is on only for the exact string true.
 */
package com.yahoo.mobile.client.share.debug;

public class ExternalConfigLogging {

    public static int logLevel() {
        return ExternalConfigBase.getIntValue("logLevel", 6);
    }

    public static boolean enableFileLogging() {
        return ExternalConfigBase.getProperty("enableFileLogging", "false").equals("true");
    }

}
