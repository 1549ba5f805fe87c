// Stand-in for the Fetch2 download library, which no registry serves: only the members this app calls.
// Downloads over HTTP(S) on background threads (at most the configured number at once) and reports
// to listeners and callbacks on the main thread.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Runs each enqueued request on a pool of daemon threads sized by the configured concurrent limit.
 * Each download writes to a hidden .part file beside the target, which is renamed into place once
 * the body ends. Listener events and the enqueue callbacks are posted to the main thread, with
 * progress sent at most every 500 ms and once more at the end. This stub keeps no record of its
 * downloads, so unlike Fetch, which stores them in its database, nothing is resumed after the app
 * restarts.
 */
public interface Fetch {

    Fetch addListener(FetchListener listener);

    Fetch enqueue(Request request, Func<Request> onEnqueued, Func<Error> onFailed);

    final class Impl implements Fetch {

        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
        private final ThreadPoolExecutor executor;

        private Impl(FetchConfiguration configuration) {
            int limit = configuration.concurrentLimit;
            executor = new ThreadPoolExecutor(limit, limit, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "fetch-download");
                t.setDaemon(true);
                return t;
            });
            executor.allowCoreThreadTimeOut(true);
        }

        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Impl(configuration);
        }

        @Override
        public Fetch addListener(FetchListener listener) {
            listeners.add(listener);
            return this;
        }

        @Override
        public Fetch enqueue(Request request, Func<Request> onEnqueued, Func<Error> onFailed) {
            URL url;
            try {
                url = new URL(request.url);
                String protocol = url.getProtocol();
                if (!"http".equals(protocol) && !"https".equals(protocol)) {
                    throw new IOException("Unsupported protocol: " + protocol);
                }
                if (request.file == null || request.file.isEmpty()) {
                    throw new IOException("No file given for " + request.url);
                }
            } catch (IOException e) {
                Error error = new Error(new Downloader.Response(-1, e.toString()));
                if (onFailed != null) {
                    main.post(() -> onFailed.call(error));
                }
                return this;
            }
            Download download = new Download(request.file);
            notify(l -> l.onAdded(download));
            notify(l -> l.onQueued(download, false));
            if (onEnqueued != null) {
                main.post(() -> onEnqueued.call(request));
            }
            executor.execute(() -> run(url, download));
            return this;
        }

        private void notify(Consumer<FetchListener> event) {
            main.post(() -> {
                for (FetchListener l : listeners) {
                    event.accept(l);
                }
            });
        }

        private void fail(Download download, Downloader.Response response, Throwable throwable) {
            Error error = new Error(response);
            notify(l -> l.onError(download, error, throwable));
        }

        private void run(URL url, Download download) {
            File target = new File(download.getFile());
            // A hidden name beside the target, so nothing that lists the folder by name takes it for the file.
            File part = new File(target.getParentFile(), "." + target.getName() + ".part");
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    String status = connection.getHeaderField(0);
                    if (status == null || !status.startsWith("HTTP")) {
                        status = "HTTP " + code + " " + connection.getResponseMessage();
                    }
                    fail(download, new Downloader.Response(code, status), new IOException(status));
                    return;
                }
                long total = connection.getContentLengthLong();
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create folder " + parent);
                }
                // This stub always reports one block with an empty block list, because the whole
                // body comes over a single connection; Fetch can instead split a download into
                // several ranged parts.
                notify(l -> l.onStarted(download, Collections.emptyList(), 1));
                long start = System.currentTimeMillis();
                long lastReport = 0;
                long done = 0;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[16384];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= 500) {
                            lastReport = now;
                            reportProgress(download, start, done, total);
                        }
                    }
                }
                if (target.exists() && !target.delete() || !part.renameTo(target)) {
                    throw new IOException("Cannot write " + target);
                }
                reportProgress(download, start, done, total);
                notify(l -> l.onCompleted(download));
            } catch (Exception e) {
                part.delete();
                fail(download, new Downloader.Response(-1, e.toString()), e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void reportProgress(Download download, long start, long done, long total) {
            long elapsed = Math.max(1, System.currentTimeMillis() - start);
            long perSecond = done * 1000 / elapsed;
            long eta = total > 0 && perSecond > 0 ? (total - done) * 1000 / perSecond : -1;
            notify(l -> l.onProgress(download, eta, perSecond));
        }
    }
}
