/*
 * Runs as an AsyncTask. doInBackground opens the download URL of the BlueUpdate, streams the body
 * into the part file and renames it onto the target. Whenever it gives up, it stores a message for
 * the user in mFailMsg. Progress events go out through publishProgress as BEGIN or PROGRESS and
 * reach the listener on the main thread. The outcome arrives through onPostExecute, or through
 * onCancelled after a cancel, and on success the listener gets the same BlueUpdate whose max and
 * progress were updated as bytes arrived.
 */
package com.valrario.globalapp.service.bike.device.dfu;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.constant.HttpConstant;
import com.valrario.globalapp.transport.http.model.response.bike.device.BlueUpdate;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a firmware package to the given file, keeping the BlueUpdate's progress and max up to
 * date. The bytes go to a ".part" file first, so the target only exists once it is complete.
 */
public class DownLoaderTask extends AsyncTask<Void, Integer, String> {
    private static final String TAG = DownLoaderTask.class.getSimpleName();

    /**
     * The two progress events; onProgressUpdate maps BEGIN to beginDownLoad and any other value to
     * progress.
     */
    private static final int BEGIN = 0;
    private static final int PROGRESS = 1;

    private final BlueUpdate mBlueUpdate;
    private final File mFile;
    private final Context mContext;
    /**
     * May stay null: every callback checks it, and the download runs the same way without a
     * listener.
     */
    private IDfuPacDownLoadListener mListener;
    /**
     * Set on each path that returns null, except a cancel, which ends in onCancelled, and that
     * method doesn't read it.
     */
    private String mFailMsg;

    public DownLoaderTask(BlueUpdate blueUpdate, File file, Context context) {
        mBlueUpdate = blueUpdate;
        mFile = file;
        // Only the application context is kept, so a task that outlives its screen doesn't hold on
        // to that screen; it is used just for strings.
        mContext = context.getApplicationContext();
    }

    public void setListener(IDfuPacDownLoadListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        File dir = mFile.getParentFile();
        // getExternalFilesDir gives null while the external storage is not mounted.
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            mFailMsg = mContext.getString(R.string.sdcard_unavailable_str);
            return null;
        }
        File part = new File(mFile.getPath() + ".part");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        String result = null;
        try {
            conn = (HttpURLConnection) new URL(HttpConstant.toBackend(mBlueUpdate.getDownloadUrl())).openConnection();
            // Gives up after 15 seconds without a connection or 30 seconds without data on a read;
            // both raise an IOException and end with the no-network message.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 ends the task with the no-network message; the finally
            // block still disconnects and deletes the part file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download failed: HTTP " + conn.getResponseCode());
                mFailMsg = mContext.getString(R.string.dfu_nonetwork);
                return null;
            }
            // getContentLength gives -1 when the server sends no length, so max becomes 0 rather
            // than negative while progress keeps counting bytes.
            mBlueUpdate.setMax(Math.max(conn.getContentLength(), 0));
            mBlueUpdate.setProgress(0);
            publishProgress(BEGIN);

            in = conn.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[4096];
            int done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked once per buffer, so a cancel stops the copy within one read; returning
                // null lets the finally block delete the part file.
                if (isCancelled()) {
                    return null;
                }
                out.write(buffer, 0, read);
                done += read;
                mBlueUpdate.setProgress(done);
                // One PROGRESS event per read of up to 4096 bytes, so a 1 MB file gives at least
                // 256 events.
                publishProgress(PROGRESS);
            }
            // Closed before the rename so every byte is written out; setting it to null keeps the
            // finally block from closing it a second time.
            out.close();
            out = null;
            // An old file under the target name is removed first, because whether renameTo can
            // replace an existing file depends on the platform.
            if (mFile.exists()) {
                mFile.delete();
            }
            if (part.renameTo(mFile)) {
                result = mFile.getAbsolutePath();
            } else {
                mFailMsg = mContext.getString(R.string.sdcard_unavailable_str);
            }
        } catch (IOException e) {
            Log.e(TAG, "download failed", e);
            mFailMsg = mContext.getString(R.string.dfu_nonetwork);
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
            // result stays null on every failure, so the part file is removed after an HTTP error,
            // an IOException, a cancel or a failed rename.
            if (result == null) {
                part.delete();
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mListener == null) {
            return;
        }
        if (values[0] == BEGIN) {
            mListener.beginDownLoad();
        } else {
            mListener.progress();
        }
    }

    @Override
    protected void onPostExecute(String filePath) {
        // On success the listener gets the target's absolute path and the BlueUpdate; otherwise it
        // gets the message doInBackground stored.
        if (mListener == null) {
            return;
        }
        if (filePath != null) {
            mListener.onSuccess(filePath, mBlueUpdate);
        } else {
            mListener.onFailed(mFailMsg);
        }
    }

    @Override
    protected void onCancelled() {
        // Called on the main thread after a cancel, in place of onPostExecute; the listener gets
        // the aborted message, not mFailMsg.
        if (mListener != null) {
            mListener.cancelDownLoad(mContext.getString(R.string.dfu_status_aborted));
        }
    }

    /**
     * Errors while closing are ignored because the outcome is already decided, and the part file
     * is cleaned up separately.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
