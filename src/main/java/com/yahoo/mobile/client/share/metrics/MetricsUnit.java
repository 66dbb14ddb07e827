/*
 * Enum of metric units; its only constant, none, is printed by name in a split's text.
 */
package com.yahoo.mobile.client.share.metrics;

/**
 * The unit a metric is counted in.
 */
public enum MetricsUnit {
    none
}
