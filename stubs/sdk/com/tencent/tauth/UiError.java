// Stand-in for the QQ Open SDK's com.tencent.tauth.UiError (the SDK is not served by a registry).
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
