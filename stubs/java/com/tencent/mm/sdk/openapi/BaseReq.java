// Stand-in for the WeChat SDK's BaseReq: not served by any registry here; base of the request
// classes WeChatService sends.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;
}
