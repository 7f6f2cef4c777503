// Stand-in for the QQ open SDK's QQToken (what Tencent.getQQToken returns): not served by any
// registry here. Holds the app id and what Tencent.setOpenId/setAccessToken stored, so a test can
// read them back.
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;
    private String       openId;
    private String       accessToken;
    private String       expiresIn;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }
}
