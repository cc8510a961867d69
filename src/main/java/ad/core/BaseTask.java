/*
 * Subclasses put all their work in execute, which takes no arguments and returns nothing.
 */
package ad.core;

/**
 * A unit of work that its owner starts with execute().
 */
public abstract class BaseTask {
    public abstract void execute();
}
