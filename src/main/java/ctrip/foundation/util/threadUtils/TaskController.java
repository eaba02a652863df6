package ctrip.foundation.util.threadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool of background threads. Idle threads are reused and end after a minute.
 */
public class TaskController {

    private static final TaskController instance = new TaskController();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskController get() {
        return instance;
    }

    public void executeRunnableOnThread(Runnable runnable) {
        executor.execute(runnable);
    }
}
