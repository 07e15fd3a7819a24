/*
 * Runs logcat as a child process that is limited to this app's pid and writes into a new file
 * named logcat-yyyyMMdd-HHmmss.log.
 */
package com.zenlator.cgms.manager

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dumps this process's logcat into a file in the given folder, one file a start, until stop().
 */
class LogcatFileManager private constructor() {
    private var process: Process? = null

    fun start(dir: String) {
        // Ends any running dump first, so one singleton never runs two logcat processes.
        stop()
        val folder = File(dir)
        folder.mkdirs()
        val name = "logcat-" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date()) + ".log"
        process = try {
            ProcessBuilder("logcat", "-v", "time", "--pid=" + android.os.Process.myPid())
                .redirectErrorStream(true)
                .redirectOutput(File(folder, name))
                .start()
        } catch (e: Exception) {
            // A failed start leaves process null, and stop() then does nothing.
            null
        }
    }

    fun stop() {
        process?.destroy()
        process = null
    }

    companion object {
        private val instance = LogcatFileManager()

        fun getInstance(): LogcatFileManager {
            return instance
        }
    }
}
