/*
 * A checked exception, so callers of start() must handle a rejected configuration; it carries only
 * a message.
 */
package com.yahoo.uda.yi13n;

/**
 * Thrown by YI13N.start() when the configuration cannot be used (missing space id, no context,
 * unsupported buffer type, second start).
 */
public class InvalidConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
