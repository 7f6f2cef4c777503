// Stand-in for the WeChat SDK's WXAPIFactory: not served by any registry here; written from
// WeChatService's calls. No WeChat app is reached. Tests drive it through static fields:
//  - wxAppInstalled (default false: "no WeChat app"), wxAppSupportAPI (reported only while
//    installed; 0 otherwise);
//  - registeredAppIds records registerApp, sentReqs records every sendReq (which returns true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {

    public static volatile boolean wxAppInstalled   = false;
    /** A level high enough for timeline sharing. */
    public static volatile int     wxAppSupportAPI  = 0x21020001;
    public static final List<String>  registeredAppIds = new CopyOnWriteArrayList<String>();
    public static final List<BaseReq> sentReqs         = new CopyOnWriteArrayList<BaseReq>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppIds.add(id);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return wxAppInstalled;
            }

            @Override
            public int getWXAppSupportAPI() {
                return wxAppInstalled ? wxAppSupportAPI : 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sentReqs.add(req);
                return true;
            }
        };
    }
}
