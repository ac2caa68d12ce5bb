package com.mivavan.explorer.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * Handler that buffers messages and runnables while it is paused.
 * 
 * While paused, incoming messages are copied into an internal queue and
 * runnables passed to {@code sendRunnable} are stored as well. When resumed,
 * the buffered messages and runnables are sent again in the order in which
 * they were received.
 * 
 * Subclasses handle messages in {@code processMessage}.
 */
public abstract class PausedHandler extends Handler {
    final Vector<Message> messageQueueBuffer = new Vector<Message>();
    final Vector<Runnable> runnableQueueBuffer = new Vector<Runnable>();
    private boolean paused;

    @Override
    public final void handleMessage(Message originMessage) {
        if (paused) {
            // A copy is needed because the Looper recycles the original Message once handleMessage
            // returns.
            Message message = new Message();
            message.copyFrom(originMessage);
            this.messageQueueBuffer.add(message);
        } else {
            processMessage(originMessage);
        }
    }

    public final void pause() {
        paused = true;
    }

    protected abstract void processMessage(Message msg);

    /**
     * All buffered messages are queued before any buffered runnable. They arrive later through the
     * looper, and are buffered again if the handler is paused before delivery.
     */
    public final void resume() {
        paused = false;

        while (this.messageQueueBuffer.size() > 0) {
            Message msg = this.messageQueueBuffer.elementAt(0);
            this.messageQueueBuffer.removeElementAt(0);

            this.sendMessage(msg);
        }

        while (this.runnableQueueBuffer.size() > 0) {
            Runnable runnable = this.runnableQueueBuffer.elementAt(0);
            this.runnableQueueBuffer.removeElementAt(0);

            this.post(runnable);
        }
    }

    /**
     * Only runnables posted through this method are held while paused. A plain post() bypasses the
     * buffer.
     */
    public final void sendRunnable(Runnable runnable) {
        if (paused)
            this.runnableQueueBuffer.add(runnable);
        else
            this.post(runnable);
    }
}
