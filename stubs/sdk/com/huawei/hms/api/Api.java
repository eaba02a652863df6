package com.huawei.hms.api;

/**
 * Stand-in for Huawei HMS 2.x (not served by any registry): an API that a HuaweiApiClient connects
 * to.
 */
public class Api {
}
