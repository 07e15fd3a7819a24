// Stand-in for Tencent Mars xlog's static facade (com.tencent.mars.xlog.Log). Lines at or above
// the level given to appenderOpen go to the Xlog set by setLogImp; before that they are dropped.
package com.tencent.mars.xlog;

public class Log {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    /**
     * Starts null, so every line is dropped until setLogImp is called; the library's Log starts
     * with a default implementation that writes to logcat.
     */
    private static Xlog logImp;
    private static int level = LEVEL_VERBOSE;

    public static void setLogImp(Xlog imp) {
        logImp = imp;
    }

    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String nameprefix, int cacheDays) {
        Log.level = level;
        if (logImp != null) {
            logImp.appenderOpen(logDir, nameprefix);
        }
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        if (logImp != null) {
            logImp.setConsoleLogOpen(isOpen);
        }
    }

    public static void appenderFlushSync(boolean isSync) {
        if (logImp != null) {
            logImp.appenderFlush();
        }
    }

    public static void appenderClose() {
        if (logImp != null) {
            logImp.appenderClose();
        }
    }

    public static void d(String tag, String msg) {
        write(LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(LEVEL_INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(LEVEL_ERROR, tag, msg);
    }

    private static void write(int lineLevel, String tag, String msg) {
        if (logImp != null && lineLevel >= level) {
            logImp.logWrite(lineLevel, tag, msg);
        }
    }
}
