/*
 * Subclasses do their work in executeInternal, which the pipeline calls once, on its own thread.
 */
package net.quaritor.mobicontrol.execution;

/**
 * A piece of work for the ExecutionPipeline.
 *
 * @param <T> what the task works out
 * @param <E> what it may throw
 */
public abstract class ExecutionTask<T, E extends Throwable> {
    protected abstract void executeInternal() throws E;
}
