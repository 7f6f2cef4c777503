package com.valrario.globalapp.transport.http.model.response.base;

import java.util.List;

/**
 * The answer to a file upload: where the files now are.
 */
public class UploadImg {

    private List<String> urls;

    public List<String> getUrls() {
        return urls;
    }
}
