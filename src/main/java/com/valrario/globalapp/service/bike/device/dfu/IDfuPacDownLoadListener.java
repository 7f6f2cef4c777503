package com.valrario.globalapp.service.bike.device.dfu;

import com.valrario.globalapp.transport.http.model.response.bike.device.BlueUpdate;

/**
 * Told by {@link DownLoaderTask} how the download of a firmware package goes; every call comes on
 * the main thread.
 */
public interface IDfuPacDownLoadListener {

    /**
     * The size is known (BlueUpdate.getMax) and the bytes start to arrive.
     */
    void beginDownLoad();

    /**
     * More bytes arrived (BlueUpdate.getProgress).
     */
    void progress();

    void onSuccess(String filePath, BlueUpdate blueUpdate);

    void onFailed(String failMsg);

    void cancelDownLoad(String tips);
}
