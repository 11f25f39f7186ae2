package com.uvc.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;

import com.uvc.gui.BackgroundTask;
import com.uvc.utils.UVCLogger;

/**
 * Background execution for the whole client. Several daemon threads, so a task may wait for another.
 */
public class ThreadPool {

    private static final ThreadFactory DAEMONS = new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ThreadPool");
            t.setDaemon(true);
            return t;
        }
    };

    private final ExecutorService workers = Executors.newCachedThreadPool(DAEMONS);
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1, DAEMONS);

    /**
     * Runs task.run() on a worker thread; a BackgroundTask then gets runSwingUpdate() on the event
     * thread, also when run() threw.
     */
    public void invokeInBackground(final Runnable task) {
        workers.execute(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    UVCLogger.log(t, null, true);
                } finally {
                    if (task instanceof BackgroundTask) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                ((BackgroundTask) task).runSwingUpdate();
                            }
                        });
                    }
                }
            }
        });
    }

    /** Runs task once on a background thread after delayMs. */
    public ScheduledFuture<?> schedule(final Runnable task, long delayMs) {
        return timer.schedule(new Runnable() {
            public void run() {
                invokeInBackground(task);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
