/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message or
 * cause of its own.
 */
package com.yahoo.mobile.client.share.account.json;

/**
 * A server reply that parses as JSON but lacks a required value or holds an invalid one.
 */
public class MemberShipException extends Exception {
    private static final long serialVersionUID = 1L;
}
