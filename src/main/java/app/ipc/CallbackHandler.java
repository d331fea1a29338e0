package app.ipc;

import android.os.Handler;
import android.os.Looper;

import g6.c1_2;

/**
 * Handler bound to a given looper, optionally with a callback for its messages.
 */
public class CallbackHandler extends Handler {
    /**
     * Creates a new Handler associated with {@code looper}'s thread.
     * @param looper the Looper/thread associated with the Handler
     */
    public CallbackHandler(Looper looper) {
        // Messages run on looper's thread, whichever thread creates the handler.
        super(looper);
    }

    /**
     * Creates a new Handler associated with {@code looper}'s thread that uses the
     * supplied callback for all messages.
     * @param looper the Looper/thread associated with the Handler
     * @param callback the callback that handles the messages
     */
    public CallbackHandler(Looper looper, c1_2 callback) {
        // Each message goes to callback first. handleMessage runs only when callback returns
        // false.
        super(looper, callback);
    }
}
