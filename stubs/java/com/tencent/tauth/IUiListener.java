// Stand-in for the QQ open SDK's IUiListener: not served by any registry here; written from the
// calls in QQService (login and share results arrive through it).
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
