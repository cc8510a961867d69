/*
 * ThreadPoolExecutor that resets the worker thread to the default Android priority before it runs
 * a TaskDispatcher.PriorityTask. Other tasks run at whatever priority the worker already has, so a
 * priority changed by an earlier task carries over to them. The constructor passes every pool
 * setting straight to ThreadPoolExecutor and keeps the listener.
 */
package ad.core;

import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class PriorityThreadPool extends ThreadPoolExecutor {

    public final TaskExecutor.PoolListener listener;

    public PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                              BlockingQueue<Runnable> workQueue,
                              RejectedExecutionHandler handler,
                              DefaultPoolListener listener) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        this.listener = listener;
    }

    @Override
    public final void afterExecute(Runnable runnable, Throwable error) {
    }

    @Override
    public final void beforeExecute(Thread thread, Runnable runnable) {
        if (runnable instanceof TaskDispatcher.PriorityTask) {
            // Runs on the worker itself.
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        }
    }
}
