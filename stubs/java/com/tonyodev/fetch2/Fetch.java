// Stand-in for the unserved Fetch download library: an in-memory download queue with background HTTP transfers.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2core.Extras;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads live in memory for the process. Transfers run on at most the configured number of
 * background threads; every listener and Func callback is posted to the main thread.
 */
public class Fetch {

    /** Hands out one instance per namespace until it is closed. */
    public static final class Impl {
        private static final Map<String, Fetch> instances = new HashMap<>();
        private static FetchConfiguration defaultConfiguration;

        public static synchronized void setDefaultInstanceConfiguration(FetchConfiguration configuration) {
            defaultConfiguration = configuration;
        }

        public static synchronized Fetch getInstance(FetchConfiguration configuration) {
            Fetch fetch = instances.get(configuration.namespace);
            if (fetch == null || fetch.closed) {
                fetch = new Fetch(configuration);
                instances.put(configuration.namespace, fetch);
            }
            return fetch;
        }
    }

    private interface Event {
        void deliver(FetchListener listener, Download download);
    }

    private final FetchConfiguration config;
    private final Downloader downloader;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService workers;
    private final Map<Integer, Item> downloads = new LinkedHashMap<>();
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    private Fetch(FetchConfiguration config) {
        this.config = config;
        downloader = config.downloader != null ? config.downloader : new OkHttpDownloader(Downloader.FileDownloaderType.SEQUENTIAL);
        workers = Executors.newFixedThreadPool(config.concurrentLimit, r -> {
            Thread thread = new Thread(r, "fetch-" + config.namespace);
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Adds the request (ADDED, then QUEUED); fails with REQUEST_ALREADY_EXIST while the same url and file are unfinished. */
    public synchronized Fetch enqueue(Request request, Func<Request> onEnqueued, Func<Error> onFailed) {
        ensureOpen();
        Item old = downloads.get(request.id());
        if (old != null && (old.status == Status.QUEUED || old.status == Status.DOWNLOADING)) {
            post(onFailed, Error.REQUEST_ALREADY_EXIST);
            return this;
        }
        Item item = new Item(request);
        downloads.put(item.id, item);
        if (config.createFileOnEnqueue) {
            try {
                item.file.getAbsoluteFile().getParentFile().mkdirs();
                item.file.createNewFile();
            } catch (IOException ignored) {
                // the transfer reports FILE_NOT_CREATED
            }
        }
        fire(item, FetchListener::onAdded);
        post(onEnqueued, request);
        queue(item);
        return this;
    }

    public synchronized Fetch getDownloads(Func<List<Download>> callback) {
        return collect(null, callback);
    }

    public synchronized Fetch getDownloadsInGroup(int group, Func<List<Download>> callback) {
        return collect(group, callback);
    }

    /** Stops a queued or running download, keeping its partial file for resumeGroup. */
    public synchronized Fetch pause(int id) {
        ensureOpen();
        Item item = downloads.get(id);
        if (item != null && (item.status == Status.QUEUED || item.status == Status.DOWNLOADING)) {
            stop(item, Status.PAUSED, FetchListener::onPaused);
        }
        return this;
    }

    /** Continues the group's paused downloads where they stopped, and starts those waiting without auto start. */
    public synchronized Fetch resumeGroup(int group) {
        ensureOpen();
        for (Item item : downloads.values()) {
            if (item.group == group && item.status == Status.PAUSED) {
                fire(item, FetchListener::onResumed);
                queue(item);
            }
            if (item.group == group && item.status == Status.QUEUED && !item.started) {
                start(item);
            }
        }
        return this;
    }

    /** Stops a download that has not completed and removes its partial file. */
    public synchronized Fetch cancel(int id) {
        ensureOpen();
        Item item = downloads.get(id);
        if (item != null && item.status != Status.COMPLETED && item.status != Status.CANCELLED) {
            item.file.delete();
            stop(item, Status.CANCELLED, FetchListener::onCancelled);
        }
        return this;
    }

    /** Forgets the download and deletes its file. */
    public synchronized Fetch delete(int id) {
        ensureOpen();
        Item item = downloads.remove(id);
        if (item != null) {
            item.file.delete();
            stop(item, Status.DELETED, FetchListener::onDeleted);
        }
        return this;
    }

    /** Forgets the download and keeps its file. */
    public synchronized Fetch remove(int id) {
        ensureOpen();
        Item item = downloads.remove(id);
        if (item != null) {
            stop(item, Status.REMOVED, FetchListener::onRemoved);
        }
        return this;
    }

    public Fetch addListener(FetchListener listener) {
        ensureOpen();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    /** Stops all transfers and callbacks; Impl.getInstance then makes a new instance. */
    public synchronized void close() {
        closed = true;
        workers.shutdownNow();
        listeners.clear();
    }

    public boolean isClosed() {
        return closed;
    }

    private void ensureOpen() {
        if (closed) {
            throw new IllegalStateException("Fetch instance " + config.namespace + " is closed");
        }
    }

    private Fetch collect(Integer group, Func<List<Download>> callback) {
        ensureOpen();
        List<Download> list = new ArrayList<>();
        for (Item item : downloads.values()) {
            if (group == null || item.group == group) {
                list.add(item.copy());
            }
        }
        post(callback, list);
        return this;
    }

    private void queue(Item item) {
        item.status = Status.QUEUED;
        item.run++;
        item.started = false;
        fire(item, (l, d) -> l.onQueued(d, false));
        if (config.autoStart) {
            start(item);
        }
    }

    private void start(Item item) {
        int run = item.run;
        item.started = true;
        workers.execute(() -> work(item, run));
    }

    private void stop(Item item, Status status, Event event) {
        item.status = status;
        item.run++;
        fire(item, event);
    }

    /** True while run is the item's current transfer and nobody paused, cancelled or removed it. */
    private boolean live(Item item, int run) {
        return !closed && item.run == run && item.status == Status.DOWNLOADING;
    }

    private void work(Item item, int run) {
        synchronized (this) {
            if (closed || item.run != run || item.status != Status.QUEUED) {
                return;
            }
            item.status = Status.DOWNLOADING;
        }
        for (int attempt = 0; ; attempt++) {
            try {
                transfer(item, run);
                return;
            } catch (Exception e) {
                if (!(e instanceof IOException) || attempt >= config.autoRetryMaxAttempts || !live(item, run)) {
                    fail(item, run, Error.UNKNOWN, e);
                    return;
                }
            }
        }
    }

    private void transfer(Item item, int run) throws IOException {
        // A paused or broken transfer goes on from the bytes already in the file.
        long from = item.file.length() == item.downloaded ? item.downloaded : 0;
        try (Downloader.Response response = downloader.execute(item.url, from)) {
            if (response.code / 100 != 2) {
                fail(item, run, Error.REQUEST_NOT_SUCCESSFUL, new IOException("HTTP " + response.code + " for " + item.url));
                return;
            }
            boolean append = from > 0 && response.code == 206;
            from = append ? from : 0;
            OutputStream out;
            synchronized (this) {
                if (!live(item, run)) {
                    return;
                }
                try {
                    item.file.getAbsoluteFile().getParentFile().mkdirs();
                    out = new FileOutputStream(item.file, append);
                } catch (IOException e) {
                    fail(item, run, Error.FILE_NOT_CREATED, e);
                    return;
                }
                item.downloaded = from;
                item.total = response.contentLength < 0 ? -1 : from + response.contentLength;
                fire(item, (l, d) -> l.onProgress(d, -1, -1));
            }
            long started = System.currentTimeMillis();
            long reported = started;
            byte[] buffer = new byte[8192];
            try (OutputStream output = out; InputStream input = response.body) {
                for (int n; (n = input.read(buffer)) != -1; ) {
                    output.write(buffer, 0, n);
                    synchronized (this) {
                        item.downloaded += n;
                        long now = System.currentTimeMillis();
                        if (!live(item, run)) {
                            break;
                        } else if (now - reported >= config.progressInterval) {
                            reported = now;
                            long speed = (item.downloaded - from) * 1000 / Math.max(1, now - started);
                            long eta = item.total < 0 || speed == 0 ? -1 : (item.total - item.downloaded) * 1000 / speed;
                            fire(item, (l, d) -> l.onProgress(d, eta, speed));
                        }
                    }
                }
            }
            synchronized (this) {
                // A cancel or delete after the file was opened unlinked it, so late writes leave nothing behind.
                if (live(item, run) && item.total >= 0 && item.downloaded < item.total) {
                    throw new IOException("Stream ended at " + item.downloaded + " of " + item.total + " bytes");
                } else if (live(item, run)) {
                    item.total = item.downloaded;
                    item.status = Status.COMPLETED;
                    fire(item, FetchListener::onCompleted);
                }
            }
        }
    }

    private synchronized void fail(Item item, int run, Error error, Throwable cause) {
        if (live(item, run)) {
            stop(item, Status.FAILED, (l, d) -> l.onError(d, error, cause));
        }
    }

    private void fire(Item item, Event event) {
        Download snapshot = item.copy();
        main.post(() -> {
            if (closed) {
                return;
            }
            for (FetchListener listener : listeners) {
                event.deliver(listener, snapshot);
            }
            if (config.notificationManager != null) {
                config.notificationManager.postDownloadUpdate(snapshot);
            }
        });
    }

    private <T> void post(Func<T> func, T value) {
        if (func != null) {
            main.post(() -> {
                if (!closed) {
                    func.call(value);
                }
            });
        }
    }

    /** One download. Listeners and callers get copies, so each keeps the state of its own event. */
    private static final class Item implements Download, Cloneable {
        final int id;
        final String url;
        final File file;
        final int group;
        final Extras extras;
        Status status = Status.ADDED;
        long downloaded;
        long total = -1;
        int run;
        boolean started;

        Item(Request request) {
            id = request.id();
            url = request.url;
            file = new File(request.file);
            group = request.groupId;
            extras = request.extras;
        }

        Item copy() {
            try {
                return (Item) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getFile() {
            return file.getPath();
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public int getProgress() {
            return status == Status.COMPLETED ? 100 : total <= 0 ? -1 : (int) (downloaded * 100 / total);
        }

        @Override
        public Extras getExtras() {
            return extras;
        }
    }
}
