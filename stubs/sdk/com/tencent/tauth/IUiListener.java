// Stand-in for the QQ Open SDK's com.tencent.tauth.IUiListener (the SDK is not served by a
// registry): the callback the stand-in Tencent reports a share's outcome to.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
