// Stand-in for the WeChat SDK's BaseResp: not served by any registry here; WeChatService only
// receives it in onResp (and only logs).
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

    public int    errCode;
    public String transaction;
}
