// Stand-in for the device camera: no camera is reached here. The scan screen (CaptureActivity) asks
// it for preview frames; a test posts a picture (a Bitmap, e.g. a QR code) and the screen's own
// decoding runs on it. Frames are handed out once each, in the order posted; the screen that has
// the camera open hears of each posted frame (on the posting thread).
package camera;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class CameraFrames {

    private static final ConcurrentLinkedQueue<Bitmap> FRAMES = new ConcurrentLinkedQueue<Bitmap>();

    /** Hears that a frame is waiting. */
    public interface FrameListener {
        void onFrame();
    }

    /** The screen that has the camera open, or null. */
    private static volatile FrameListener listener;

    private CameraFrames() {
    }

    /** Queues a preview frame. */
    public static void post(Bitmap frame) {
        FRAMES.add(frame);
        FrameListener l = listener;
        if (l != null) {
            l.onFrame();
        }
    }

    /** The next preview frame, or null when none is waiting. */
    public static Bitmap next() {
        return FRAMES.poll();
    }

    public static void clear() {
        FRAMES.clear();
    }

    /** Opens the camera for l; frames already waiting are announced at once. */
    public static void open(FrameListener l) {
        listener = l;
        if (!FRAMES.isEmpty()) {
            l.onFrame();
        }
    }

    public static void close() {
        listener = null;
    }

    public static boolean isOpen() {
        return listener != null;
    }
}
