/*
 * Stand-in for QQ sign-in's listener (QQ's SDK is not served here).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
