package com.zenlator.cgms.widget.cockroach;

/**
 * What {@link Cockroach} reports. Each method is called on the thread where the exception was
 * caught.
 */
public abstract class ExceptionHandler {
    /** Any uncaught exception, on any thread. */
    protected abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /** An exception on the main thread, caught while the main loop is kept running. */
    protected abstract void onBandageExceptionHappened(Throwable throwable);

    /** The main thread crashed once: from now on its loop is kept running. */
    protected abstract void onEnterSafeMode();

    /** The exception came from an activity lifecycle call, so the screen may be left blank. */
    protected abstract void onMayBeBlackScreen(Throwable e);
}
