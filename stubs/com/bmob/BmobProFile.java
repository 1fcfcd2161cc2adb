// Stand-in for the Bmob file SDK's BmobProFile: the files the cloud holds are kept on the device in
// the app's files/bmob/files folder (put there by whoever plays the server); a download copies one
// into files/BmobDownload and hands back the copy's path.
package com.bmob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bmob.btp.callback.DownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BmobProFile {
    private final Context context;

    private BmobProFile(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BmobProFile getInstance(Context context) {
        return new BmobProFile(context);
    }

    public void download(final String fileName, final DownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        File held = new File(context.getFilesDir(), "bmob/files/" + fileName);
        if (fileName == null || fileName.isEmpty() || !held.isFile()) {
            main.post(new Runnable() {
                public void run() {
                    listener.onError(404, "file not found: " + fileName);
                }
            });
            return;
        }
        final File copy = new File(context.getFilesDir(), "BmobDownload/" + fileName);
        copy.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(held); OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (final IOException e) {
            main.post(new Runnable() {
                public void run() {
                    listener.onError(9015, e.toString());
                }
            });
            return;
        }
        main.post(new Runnable() {
            public void run() {
                listener.onProgress(fileName, 100);
                listener.onSuccess(copy.getAbsolutePath());
            }
        });
    }
}
