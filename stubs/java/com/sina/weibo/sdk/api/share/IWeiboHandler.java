// Stand-in for the Sina Weibo SDK's IWeiboHandler: not served by any registry here;
// BikeShareActivity implements IWeiboHandler.Response.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {

        void onResponse(BaseResponse response);
    }
}
