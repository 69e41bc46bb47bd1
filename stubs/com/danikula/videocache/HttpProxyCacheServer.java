// Stand-in for AndroidVideoCache (not served by any registry), a small working replacement: a
// local HTTP proxy on 127.0.0.1. getProxyUrl hands back a file:// URI once a source is fully
// cached, else a proxy URL. The first request for a source starts one download (resumed from a
// partial ".download" file when the origin honours Range) that streams into the cache directory
// while the client is served from what has arrived; the finished file is renamed to
// md5(url)[.ext], and the oldest files are removed when the directory grows past maxCacheSize.
// Registered CacheListeners hear the percentage on the main thread. An origin that can't be
// reached or answers an error makes the proxy answer 502 (or the origin's status).
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One Download per source URL is shared through the downloads map. Each client thread blocks on
 * that Download's monitor, first for the head and then for bytes past its own position. Unlike the
 * library, this class has no shutdown or isCached method, and trimming only enforces total size,
 * with no file-count limit.
 */
public class HttpProxyCacheServer {

    private static final String HOST = "127.0.0.1";
    private static final String PARTIAL_SUFFIX = ".download";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final File cacheRoot;
    private final long maxCacheSize;
    private final ServerSocket serverSocket;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Download> downloads = new HashMap<>();
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();

    private HttpProxyCacheServer(File cacheRoot, long maxCacheSize) {
        this.cacheRoot = cacheRoot;
        this.maxCacheSize = maxCacheSize;
        cacheRoot.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(HOST));
        } catch (IOException e) {
            throw new IllegalStateException("cannot open the cache proxy", e);
        }
        Thread acceptor = new Thread(this::acceptClients, "video-cache-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * For an uncached source this always returns the proxy URL. The library first checks that its
     * proxy answers a ping and returns the original URL when it doesn't.
     */
    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        try {
            return "http://" + HOST + ":" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                listeners.put(url, list);
            }
            if (!list.contains(cacheListener)) {
                list.add(cacheListener);
            }
        }
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
        synchronized (listeners) {
            for (List<CacheListener> list : listeners.values()) {
                list.remove(cacheListener);
            }
        }
    }

    private File cacheFile(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String name = md5(url) + (TextUtils.isEmpty(extension) || extension.length() > 4 ? "" : "." + extension);
        return new File(cacheRoot, name);
    }

    private void notifyListeners(String url, File file, int percents) {
        mainHandler.post(() -> {
            List<CacheListener> list;
            synchronized (listeners) {
                list = listeners.get(url);
            }
            if (list != null) {
                for (CacheListener listener : list) {
                    listener.onCacheAvailable(file, url, percents);
                }
            }
        });
    }

    private void acceptClients() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread client = new Thread(() -> serve(socket), "video-cache-client");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket; OutputStream out = s.getOutputStream()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            long offset = 0;
            for (String line; (line = reader.readLine()) != null && !line.isEmpty(); ) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) {
                    Matcher m = RANGE.matcher(line);
                    if (m.find()) {
                        offset = Long.parseLong(m.group(1));
                    }
                }
            }
            if (requestLine == null || requestLine.split(" ").length < 2) {
                return;
            }
            String url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
            File complete = cacheFile(url);
            if (complete.exists()) {
                complete.setLastModified(System.currentTimeMillis());
                long length = complete.length();
                writeHead(out, offset, length, mimeType(url, null));
                try (RandomAccessFile file = new RandomAccessFile(complete, "r")) {
                    copy(file, offset, length, out);
                }
                return;
            }
            Download download = download(url, complete);
            download.awaitHead();
            if (download.failedStatus != 0) {
                out.write(("HTTP/1.1 " + download.failedStatus + " Source Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            writeHead(out, offset, download.total, mimeType(url, download.mime));
            try (RandomAccessFile file = new RandomAccessFile(download.partial.exists() ? download.partial : complete, "r")) {
                long position = offset;
                byte[] buffer = new byte[64 * 1024];
                while (true) {
                    long available = download.awaitMoreThan(position);
                    if (available <= position) {
                        break;
                    }
                    file.seek(position);
                    int n = file.read(buffer, 0, (int) Math.min(buffer.length, available - position));
                    if (n <= 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    position += n;
                }
            }
        } catch (IOException ignored) {
            // the client went away; any download goes on without it
        }
    }

    private static void writeHead(OutputStream out, long offset, long total, String mime) throws IOException {
        StringBuilder head = new StringBuilder(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        if (mime != null) {
            head.append("Content-Type: ").append(mime).append("\r\n");
        }
        if (total >= 0) {
            head.append("Content-Length: ").append(total - offset).append("\r\n");
            if (offset > 0) {
                head.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/').append(total).append("\r\n");
            }
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static void copy(RandomAccessFile file, long from, long to, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        file.seek(from);
        for (long left = to - from; left > 0; ) {
            int n = file.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (n <= 0) {
                break;
            }
            out.write(buffer, 0, n);
            left -= n;
        }
    }

    private static String mimeType(String url, String fromOrigin) {
        if (fromOrigin != null) {
            return fromOrigin;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    private Download download(String url, File complete) {
        synchronized (downloads) {
            Download download = downloads.get(url);
            if (download == null) {
                download = new Download(url, complete);
                downloads.put(url, download);
                Thread thread = new Thread(download, "video-cache-download");
                thread.setDaemon(true);
                thread.start();
            }
            return download;
        }
    }

    private void trimCache(File keep) {
        File[] files = cacheRoot.listFiles(f -> f.isFile() && !f.getName().endsWith(PARTIAL_SUFFIX));
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File f : files) {
            if (size <= maxCacheSize) {
                break;
            }
            if (!f.equals(keep)) {
                long length = f.length();
                if (f.delete()) {
                    size -= length;
                }
            }
        }
    }

    private final class Download implements Runnable {
        final String url;
        final File complete;
        final File partial;
        boolean headReady;
        int failedStatus;
        boolean done;
        long total = -1;
        long available;
        String mime;

        Download(String url, File complete) {
            this.url = url;
            this.complete = complete;
            this.partial = new File(complete.getPath() + PARTIAL_SUFFIX);
        }

        synchronized void awaitHead() {
            while (!headReady) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        /** Waits until more than position bytes are there or the download has ended; returns what is there. */
        synchronized long awaitMoreThan(long position) {
            while (available <= position && !done && failedStatus == 0) {
                try {
                    wait(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return available;
        }

        private synchronized void head(int status, long total, String mime, long available) {
            this.failedStatus = status;
            this.total = total;
            this.mime = mime;
            this.available = available;
            headReady = true;
            notifyAll();
        }

        private synchronized void progress(long available) {
            this.available = available;
            notifyAll();
        }

        private synchronized void finish(boolean ok) {
            done = ok;
            if (!ok && failedStatus == 0) {
                failedStatus = 502;
            }
            headReady = true;
            notifyAll();
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            boolean ok = false;
            try {
                long have = partial.exists() ? partial.length() : 0;
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (have > 0) {
                    connection.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = connection.getResponseCode();
                long length = connection.getContentLengthLong();
                if (code == HttpURLConnection.HTTP_PARTIAL && have > 0) {
                    total = length >= 0 ? have + length : -1;
                } else if (code == HttpURLConnection.HTTP_OK) {
                    have = 0;
                    total = length;
                } else {
                    head(code >= 400 ? code : 502, -1, null, 0);
                    return;
                }
                try (RandomAccessFile file = new RandomAccessFile(partial, "rw");
                     InputStream in = connection.getInputStream()) {
                    file.setLength(have);
                    file.seek(have);
                    head(0, total, connection.getContentType(), have);
                    byte[] buffer = new byte[64 * 1024];
                    int lastPercents = -1;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        file.write(buffer, 0, n);
                        have += n;
                        progress(have);
                        int percents = total > 0 ? (int) (have * 100 / total) : 0;
                        if (percents != lastPercents && percents < 100) {
                            lastPercents = percents;
                            notifyListeners(url, partial, percents);
                        }
                    }
                }
                if (total < 0) {
                    total = have;
                }
                if (have == total && partial.renameTo(complete)) {
                    ok = true;
                    notifyListeners(url, complete, 100);
                    trimCache(complete);
                }
            } catch (IOException e) {
                if (!headReady) {
                    head(502, -1, null, 0);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                synchronized (downloads) {
                    downloads.remove(url);
                }
                finish(ok);
            }
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the cache directory and size limit can be set here; the library's Builder also accepts
     * a file-count limit and a file name generator.
     */
    public static final class Builder {
        private final Context context;
        private File cacheRoot;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            File root = cacheRoot;
            if (root == null) {
                File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
                root = new File(base, "video-cache");
            }
            return new HttpProxyCacheServer(root, maxCacheSize);
        }
    }
}
