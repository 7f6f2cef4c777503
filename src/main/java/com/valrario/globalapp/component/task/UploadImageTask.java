package com.valrario.globalapp.component.task;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.HttpCommonService;
import com.valrario.globalapp.transport.http.model.response.base.UploadImg;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;

/**
 * Uploads one image file (execute(path)) off the main thread and hands the parsed answer to the
 * callback. A null type parses the answer as the upload's own Data<UploadImg>. A failed upload
 * gives null.
 */
public class UploadImageTask<T> extends AsyncTask<String, Void, T> {

    private final ResultCallback<T> mCallback;
    private final TypeToken<T> mType;

    public UploadImageTask(ResultCallback<T> callback, TypeToken<T> type) {
        mCallback = callback;
        mType = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T doInBackground(String... paths) {
        TypeToken<T> type = mType != null ? mType : (TypeToken<T>) new TypeToken<Data<UploadImg>>() {
        };
        try {
            HttpCommonService service = ServiceManager.getInstance().getService(HttpCommonService.class);
            return service.uploadImg(null, "image", paths[0], null, type, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (mCallback != null) {
            mCallback.onResult(result);
        }
    }
}
