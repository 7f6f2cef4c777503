// Stand-in for the WeChat SDK's IWXAPI (old com.tencent.mm.sdk.openapi layout): not served by any
// registry here; only the calls WeChatService makes. WXAPIFactory.createWXAPI hands back an
// implementation whose answers a test sets through WXAPIFactory's static fields.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
