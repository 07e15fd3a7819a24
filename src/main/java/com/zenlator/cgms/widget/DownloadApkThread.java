package com.zenlator.cgms.widget;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.zenlator.cgms.CgmsApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app's new version. It tells the handler: what=1 with the percent in arg1 while
 * downloading, what=0 with the apk's path in obj when done, what=2 when it fails.
 */
public class DownloadApkThread extends Thread {
    private final Handler handler;
    private final String apkUrl;
    private final String version;

    public DownloadApkThread(Handler handler, String apkUrl, String version) {
        this.handler = handler;
        this.apkUrl = apkUrl;
        this.version = version;
    }

    @Override
    public void run() {
        try {
            // The app's external files folder, which the FileProvider's external paths cover.
            File dir = CgmsApplication.instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = CgmsApplication.instance.getFilesDir();
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File apk = new File(dir, "cgms_" + version + ".apk");
            HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
            connection.connect();
            int length = connection.getContentLength();
            int lastPercent = -1;
            long count = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    count += n;
                    if (length > 0) {
                        int percent = (int) (count * 100 / length);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            handler.sendMessage(Message.obtain(handler, 1, percent, 0));
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
            handler.sendMessage(Message.obtain(handler, 0, apk.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(2);
        }
    }
}
