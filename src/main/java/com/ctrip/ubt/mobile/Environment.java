package com.ctrip.ubt.mobile;

/**
 * The UBT collector environment.
 */
public enum Environment {
    DEV, PRD
 * The environment the app runs in; the collector's port follows it (TcpConnector).
    DEV,
    PRD
}
