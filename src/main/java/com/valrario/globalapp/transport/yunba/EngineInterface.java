package com.valrario.globalapp.transport.yunba;

import android.content.Context;
import android.os.Message;

/**
 * Lets a Handler pass its messages to the engine that owns it.
 */
public interface EngineInterface {
    /**
     * 初始化一些 需要的变量：如上下文
     */
    public void init(Context context);

    /**
     * 接收 handler 的 msg
     */
    public void handleMsg(Message msg);

}
