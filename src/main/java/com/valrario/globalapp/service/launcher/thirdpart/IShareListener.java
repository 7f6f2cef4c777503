/*
 * Callbacks fired when a share starts and when it finishes.
 */
package com.valrario.globalapp.service.launcher.thirdpart;

public interface IShareListener {

    /**
     * 分享开始回调
     */
    void onStart(int resultCode);

    /**
     * 分享结束回调
     */
    void onFinished(int resultCode);
}
