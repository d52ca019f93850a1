/*
 * Started service that downloads the file named by the "apk_url" extra into app-private storage on
 * a background thread. Back on the main thread, it then either opens the system installer through
 * a content URI or toasts a failure. Each start gets its own thread and ends with
 * stopSelf(startId). Every download writes to the same file name and overwrites the earlier one.
 */
package dorbedor.myapplication.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包(apk_url)，下载完成后交给系统安装
 */
public class DownAPKService extends Service {

    public static final String APK_NAME = "update.apk";
    /**
     * Bound to the main looper: the download thread posts the Toast and startActivity step through
     * it, since those calls belong on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String apkUrl = intent == null ? null : intent.getStringExtra("apk_url");
        // A missing Intent or extra stops this start at once; START_NOT_STICKY means the system
        // does not recreate the service with a null Intent after killing it.
        if (apkUrl == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The network work runs on its own thread, so onStartCommand returns at once and the main
        // thread never blocks on the download.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file lives under getFilesDir, so the FileProvider authority used in install
                // must expose that directory, or getUriForFile throws.
                final File apk = new File(getFilesDir(), APK_NAME);
                final boolean done = download(apkUrl, apk);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            install(apk);
                        } else {
                            Toast.makeText(DownAPKService.this, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                        // stopSelf with this start's id stops the service only if no later start
                        // has arrived in the meantime.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    private boolean download(String apkUrl, File apk) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Only a 200 answer goes on; any other code returns false before the file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // try-with-resources closes both streams, on success and on error alike.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                // Copies in 8192-byte chunks until read returns -1 at the end of the stream; for a
                // non-empty buffer, read blocks rather than returning 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("DownAPKService", "download failed", e);
            return false;
        }
    }

    private void install(File apk) {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a Service context, and the read grant
        // lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }
}
