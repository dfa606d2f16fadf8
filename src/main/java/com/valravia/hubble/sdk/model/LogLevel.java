package com.valravia.hubble.sdk.model;

/**
 * How much the SDK logs: every level logs itself and the levels above it; off logs nothing.
 */
public enum LogLevel {
    debug, info, error, off
}
