package com.zenlator.cgms.widget.cockroach;

import android.content.Context;
import android.os.Looper;

/**
 * Keeps the app alive after an uncaught exception: the exception goes to the handler, and if it
 * happened on the main thread, the main loop is started again instead of the process dying.
 */
public final class Cockroach {
    private static ExceptionHandler sExceptionHandler;
    private static boolean sInstalled = false;
    private static boolean sIsSafeMode = false;

    private Cockroach() {
    }

    public static synchronized void install(Context context, ExceptionHandler exceptionHandler) {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        sExceptionHandler = exceptionHandler;
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            sExceptionHandler.onUncaughtExceptionHappened(thread, throwable);
            if (thread == Looper.getMainLooper().getThread()) {
                if (isLifecycleException(throwable)) {
                    sExceptionHandler.onMayBeBlackScreen(throwable);
                }
                safeMode();
            }
        });
    }

    private static void safeMode() {
        if (sIsSafeMode) {
            return;
        }
        sIsSafeMode = true;
        sExceptionHandler.onEnterSafeMode();
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable e) {
                if (isLifecycleException(e)) {
                    sExceptionHandler.onMayBeBlackScreen(e);
                }
                sExceptionHandler.onBandageExceptionHappened(e);
            }
        }
    }

    /** True when the stack passes through ActivityThread starting, resuming or stopping an activity. */
    private static boolean isLifecycleException(Throwable e) {
        for (StackTraceElement element : e.getStackTrace()) {
            String method = element.getMethodName();
            if ("android.app.ActivityThread".equals(element.getClassName())
                    && (method.startsWith("handle") || method.startsWith("perform"))
                    && method.contains("Activity")) {
                return true;
            }
        }
        return false;
    }
}
