// Stand-in for the QQ open SDK's UiError: not served by any registry here; QQService reads only
// errorMessage.
package com.tencent.tauth;

public class UiError {

    public final int    errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
