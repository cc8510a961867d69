/*
 * Only holds PoolListener, which has no methods to implement.
 */
package ad.core;

public final class TaskExecutor {

    /** Handed to PriorityThreadPool, which keeps it. */
    public interface PoolListener {
    }
}
