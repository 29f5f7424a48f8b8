package com.qihoo.livecloud.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Work that waits for the transcore library; runAll runs it once the library has loaded.
 */
public class RunnableManager {
    private static final RunnableManager instance = new RunnableManager();
    private final List<Runnable> mRunnables = new ArrayList<>();

    public static RunnableManager getInstance() {
        return instance;
    }

    public synchronized void addRunnable(Runnable runnable) {
        mRunnables.add(runnable);
    }

    public void runAll() {
        List<Runnable> runnables;
        synchronized (this) {
            runnables = new ArrayList<>(mRunnables);
            mRunnables.clear();
        }
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }
}
