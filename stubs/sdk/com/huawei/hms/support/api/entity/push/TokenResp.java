package com.huawei.hms.support.api.entity.push;

/**
 * Stand-in for Huawei HMS 2.x (not served by any registry): the push token HMS answered.
 */
public class TokenResp {

    private final String token;

    public TokenResp(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
