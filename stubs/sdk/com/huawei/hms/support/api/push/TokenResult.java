package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.entity.push.TokenResp;

/**
 * Stand-in for Huawei HMS 2.x (not served by any registry): the result of a token request.
 */
public class TokenResult {

    private final TokenResp tokenRes;

    public TokenResult(TokenResp tokenRes) {
        this.tokenRes = tokenRes;
    }

    public TokenResp getTokenRes() {
        return tokenRes;
    }
}
