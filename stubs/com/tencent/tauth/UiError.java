/*
 * Stand-in for QQ sign-in's error (QQ's SDK is not served here).
 */
package com.tencent.tauth;

/**
 * Lacks errorDetail, a third field of QQ's UiError.
 */
public class UiError {
    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode: " + errorCode + ", errorMessage: " + errorMessage;
    }
}
