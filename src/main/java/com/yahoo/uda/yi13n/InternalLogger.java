/*
 * Writes every message at info level under YI13N.TAG; String.valueOf turns a null message into the
 * text "null".
 */
package com.yahoo.uda.yi13n;

import android.util.Log;

/**
 * The library's own diagnostic log, written to the platform log under the YI13N tag.
 */
public final class InternalLogger {

    private InternalLogger() {
    }

    public static void log(String message) {
        Log.i(YI13N.TAG, String.valueOf(message));
    }
}
