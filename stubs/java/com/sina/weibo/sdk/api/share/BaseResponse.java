// Stand-in for the Sina Weibo SDK's share BaseResponse: not served by any registry here;
// BikeShareActivity only receives it in IWeiboHandler.Response.onResponse (and only logs).
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {

    public int    errCode;
    public String errMsg;
}
