/*
 * Only holds PriorityTask; the class has no members of its own.
 */
package ad.core;

public final class TaskDispatcher {

    /** A task that PriorityThreadPool runs at Android's default thread priority. */
    public interface PriorityTask extends Runnable {
    }
}
