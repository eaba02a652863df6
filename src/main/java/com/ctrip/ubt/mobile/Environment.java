package com.ctrip.ubt.mobile;

/**
 * The environment the app runs in; the collector's port follows it (TcpConnector).
 */
public enum Environment {
    DEV,
    PRD
}
