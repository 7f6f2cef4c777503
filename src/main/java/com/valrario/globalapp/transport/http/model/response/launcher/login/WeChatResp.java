package com.valrario.globalapp.transport.http.model.response.launcher.login;

/** Answer of WeChatService.auth; no caller reads a field of it yet. */
public class WeChatResp {
}
