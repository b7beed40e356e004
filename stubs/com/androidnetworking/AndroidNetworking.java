/* Small replacement for the Fast Android Networking library, which no registry serves: downloads a url over HTTP on a background thread and reports on the main thread. */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;

public class AndroidNetworking {

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, new File(dirPath, fileName));
    }

    public static class DownloadRequest {

        private final String url;
        private final File file;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private DownloadProgressListener progressListener;

        DownloadRequest(String url, File file) {
            this.url = url;
            this.file = file;
        }

        /**
         * Returns this same builder, where the library's build() returns a separate ANRequest that
         * carries the listener and start calls.
         */
        public DownloadRequest build() {
            return this;
        }

        public DownloadRequest setDownloadProgressListener(DownloadProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        public void startDownload(final DownloadListener listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetch();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadComplete();
                            }
                        });
                    } catch (final IOException e) {
                        file.delete();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(new ANError(e));
                            }
                        });
                    }
                }
            }).start();
        }

        private void fetch() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                final long total = connection.getContentLengthLong();
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        long before = done;
                        done += n;
                        if (total > 0 && before * 100 / total == done * 100 / total) {
                            continue;
                        }
                        final long sofar = done;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressListener.onProgress(sofar, total);
                            }
                        });
                    }
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
