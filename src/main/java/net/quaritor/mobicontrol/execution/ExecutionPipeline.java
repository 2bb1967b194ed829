/*
 * Queues tasks on a single-thread executor, so they never overlap and run in the order execute()
 * was called.
 */
package net.quaritor.mobicontrol.execution;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Runs tasks one at a time, in the order given, on one background thread.
 */
@Singleton
public class ExecutionPipeline {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Logger logger;

    @Inject
    public ExecutionPipeline(Logger logger) {
        this.logger = logger;
    }

    public void execute(final ExecutionTask<?, ?> task) {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    // Any Throwable from a task, errors included, is logged here, and the thread
                    // goes on with the next task.
                    task.executeInternal();
                } catch (Throwable e) {
                    logger.error("[ExecutionPipeline][execute] task failed", e);
                }
            }
        });
    }
}
