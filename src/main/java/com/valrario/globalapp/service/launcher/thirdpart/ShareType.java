/*
 * Content kinds a WeChat share can carry; the share task dispatches on these.
 */
package com.valrario.globalapp.service.launcher.thirdpart;

public enum ShareType {
    
    TEXT,
    
    IMG,
    
    WEBPAGE,
    
    APITEXT,
    
    APIIMG
}
