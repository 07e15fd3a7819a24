// Stand-in for Tencent Mars xlog (com.tencent.mars.xlog.Xlog), whose native appender is not
// served. It appends plain text lines to <logdir>/<nameprefix>_<yyyyMMdd>.xlog, one file a day.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {

    /** The appender's settings, as the library's callers fill them. */
    public static class XLogConfig {
        /**
         * Nothing in this stub reads these settings, so they have no effect; the Mars appender
         * uses them for its write mode, for compression, for encryption with pubkey and for an
         * optional cache folder.
         */
        public int mode;
        public String logdir;
        public String nameprefix;
        public String pubkey;
        public int compressmode;
        public int compresslevel;
        public String cachedir;
        public int cachedays;
    }

    private static final String LEVELS = "VDIWEF";

    private File logDir;
    private String namePrefix;
    private String fileName;
    private Writer writer;
    private boolean consoleLogOpen;

    synchronized void appenderOpen(String logDir, String namePrefix) {
        closeWriter();
        this.logDir = new File(logDir);
        this.namePrefix = namePrefix;
    }

    synchronized void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    synchronized void logWrite(int level, String tag, String msg) {
        if (consoleLogOpen) {
            android.util.Log.println(android.util.Log.VERBOSE + level, tag, msg);
        }
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        String name = namePrefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".xlog";
        try {
            if (!name.equals(fileName)) {
                closeWriter();
                logDir.mkdirs();
                writer = new FileWriter(new File(logDir, name), true);
                fileName = name;
            }
            writer.write("[" + LEVELS.charAt(level) + "]["
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US).format(now) + "]["
                    + tag + "] " + msg + "\n");
        } catch (IOException e) {
            closeWriter();
        }
    }

    synchronized void appenderFlush() {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException ignored) {
        }
    }

    synchronized void appenderClose() {
        closeWriter();
        logDir = null;
    }

    private void closeWriter() {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (IOException ignored) {
        }
        writer = null;
        fileName = null;
    }
}
