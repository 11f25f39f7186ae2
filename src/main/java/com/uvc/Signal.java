package com.uvc;

/**
 * Manual-reset event between a waiting thread and a background loader.
 */
public class Signal {

    private boolean signaled;

    public synchronized void setSignaled(boolean signaled) {
        this.signaled = signaled;
        if (signaled) {
            notifyAll();
        }
    }

    public void signal() {
        setSignaled(true);
    }

    /** Waits until signaled or timeoutMs passed; returns the state then (not reset). */
    public synchronized boolean waitForSignal(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!signaled) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return signaled;
    }
}
