// Stand-in for the WeChat SDK's SendAuth: not served by any registry here; only the Req fields
// WeChatService.sendAuthRep sets.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        public String scope;
        public String state;
    }
}
