package com.ctrip.ubt.mobile;

/**
 * The UBT collector environment.
 */
public enum Environment {
    DEV, PRD
}
