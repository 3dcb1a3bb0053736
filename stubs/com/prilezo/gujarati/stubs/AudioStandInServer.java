// Stand-in for the remote audio server (SHOUTcast v1 live stream + status page, remote audio files,
// remote M3U lists). Not the real server: a small local replacement for development and tests.
// Plain Java 17, JDK only. Listens on 127.0.0.1 only.
package com.prilezo.gujarati.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * URL forms (base = http://127.0.0.1:PORT):
 * <pre>
 *   GET base/files/NAME   the file NAME from the folder (404 if missing)
 *   GET base/lists/NAME   extended M3U: the file NAME from the folder if present, else generated from the audio files
 *   GET base/stream       endless audio/mpeg stream looping the stream file at about BITRATE kbit/s
 *   GET base/7.html       SHOUTcast v1 status: CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,TITLE
 * </pre>
 * The stream file is the first .mp3 of the folder by name, else the first audio file.
 */
public final class AudioStandInServer {
    public static final int MAX_LISTENERS = 32;
    public static final int BITRATE_KBPS = 128;
    public static final String STREAM_NAME = "Stand-in Radio";

    private static final Map<String, String> TYPES = Map.of(
            "mp3", "audio/mpeg", "aac", "audio/aac", "m4a", "audio/mp4", "ogg", "audio/ogg",
            "opus", "audio/ogg", "wav", "audio/wav", "flac", "audio/flac", "m3u", "audio/x-mpegurl",
            "m3u8", "audio/x-mpegurl", "pls", "audio/x-scpls");
    private static final Set<String> AUDIO = Set.of("mp3", "aac", "m4a", "ogg", "opus", "wav", "flac");

    private final Path folder;
    private final int requestedPort;
    private final AtomicInteger current = new AtomicInteger();
    private final AtomicInteger peak = new AtomicInteger();
    private final Set<String> unique = ConcurrentHashMap.newKeySet();
    private HttpServer server;
    private ExecutorService executor;

    public AudioStandInServer(Path folder, int port) {
        this.folder = folder.toAbsolutePath().normalize();
        this.requestedPort = port;
    }

    public synchronized AudioStandInServer start() throws IOException {
        if (server != null) return this;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "audio-standin"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();   // interrupts stream loops
        server = null;
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }


    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            boolean head = "HEAD".equals(method);
            if (!head && !"GET".equals(method)) { send(ex, 405, "text/plain", "method not allowed\n", false); return; }
            String path = ex.getRequestURI().getPath();
            if (path.equals("/7.html")) send(ex, 200, "text/html", status(), head);
            else if (path.equals("/stream")) stream(ex, head);
            else if (path.startsWith("/files/")) file(ex, path.substring(7), head);
            else if (path.startsWith("/lists/")) list(ex, path.substring(7), head);
            else send(ex, 404, "text/plain", "not found\n", head);
        } catch (IOException e) {
            // client went away; nothing to do
        }
    }

    /**
     * STATUS is 1 whenever the folder holds an audio file, since no source ever connects. TITLE is
     * that file's base name rather than metadata sent by a source.
     */
    private String status() {
        Path src = streamFile();
        String title = src == null ? "" : baseName(src);
        return "<html><body>" + current.get() + "," + (src != null ? 1 : 0) + "," + peak.get() + ","
                + MAX_LISTENERS + "," + unique.size() + "," + BITRATE_KBPS + "," + title + "</body></html>";
    }

    private void file(HttpExchange ex, String name, boolean head) throws IOException {
        Path p = resolve(name);
        if (p == null) { send(ex, 404, "text/plain", "not found\n", head); return; }
        long len = Files.size(p);
        ex.getResponseHeaders().set("Content-Type", TYPES.getOrDefault(ext(p), "application/octet-stream"));
        if (head) { ex.getResponseHeaders().set("Content-Length", Long.toString(len)); ex.sendResponseHeaders(200, -1); return; }
        ex.sendResponseHeaders(200, len == 0 ? -1 : len);
        try (OutputStream out = ex.getResponseBody()) { Files.copy(p, out); }
    }

    private void list(HttpExchange ex, String name, boolean head) throws IOException {
        Path p = resolve(name);
        if (p == null && !name.contains(".")) p = resolve(name + ".m3u");
        String body;
        if (p != null) {
            body = Files.readString(p, StandardCharsets.UTF_8);
        } else {
            StringBuilder sb = new StringBuilder("#EXTM3U\n");
            for (Path a : audioFiles()) {
                sb.append("#EXTINF:-1,").append(baseName(a)).append('\n')
                  .append(getBaseUrl()).append("/files/").append(urlEncode(a.getFileName().toString())).append('\n');
            }
            body = sb.toString();
        }
        send(ex, 200, "audio/x-mpegurl", body, head);
    }

    /**
     * Unlike a SHOUTcast server, this one ignores an Icy-MetaData request header and never
     * interleaves title metadata into the audio. It also answers with a plain HTTP status line
     * instead of an ICY one.
     */
    private void stream(HttpExchange ex, boolean head) throws IOException {
        Path src = streamFile();
        if (src == null) { send(ex, 404, "text/plain", "no stream source\n", head); return; }
        if (current.get() >= MAX_LISTENERS) { send(ex, 503, "text/plain", "server full\n", head); return; }
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("icy-name", STREAM_NAME);
        ex.getResponseHeaders().set("icy-br", Integer.toString(BITRATE_KBPS));
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        if (head) { ex.sendResponseHeaders(200, -1); return; }
        byte[] data = Files.readAllBytes(src);
        if (data.length == 0) { send(ex, 503, "text/plain", "empty stream source\n", false); return; }
        unique.add(ex.getRemoteAddress().getAddress().getHostAddress());
        peak.accumulateAndGet(current.incrementAndGet(), Math::max);
        try {
            ex.sendResponseHeaders(200, 0); // chunked, endless
            OutputStream out = ex.getResponseBody();
            // Pacing uses the fixed BITRATE_KBPS, and the file's own bitrate is never read, so
            // icy-br and the status BITRATE stay 128 whatever the file holds.
            long bytesPerSec = BITRATE_KBPS * 1000L / 8, sent = 0, t0 = System.nanoTime();
            int pos = 0, chunk = (int) (bytesPerSec / 10);
            while (!Thread.currentThread().isInterrupted()) {
                int n = Math.min(chunk, data.length - pos);
                out.write(data, pos, n);
                out.flush();
                pos = (pos + n) % data.length;
                sent += n;
                long dueMs = sent * 1000 / bytesPerSec - (System.nanoTime() - t0) / 1_000_000;
                if (dueMs > 0) Thread.sleep(dueMs);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            current.decrementAndGet();
        }
    }

    private Path streamFile() {
        List<Path> a = audioFiles();
        return a.stream().filter(p -> ext(p).equals("mp3")).findFirst().orElse(a.isEmpty() ? null : a.get(0));
    }

    private List<Path> audioFiles() {
        try (Stream<Path> s = Files.list(folder)) {
            return s.filter(Files::isRegularFile).filter(p -> AUDIO.contains(ext(p))).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            return List.of();
        }
    }

    /** A regular file directly inside the folder, or null. */
    private Path resolve(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..")) return null;
        Path p = folder.resolve(name).normalize();
        return p.getParent() != null && p.getParent().equals(folder) && Files.isRegularFile(p) ? p : null;
    }

    private static void send(HttpExchange ex, int code, String type, String body, boolean head) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text/") ? "; charset=utf-8" : ""));
        if (head) { ex.getResponseHeaders().set("Content-Length", Integer.toString(b.length)); ex.sendResponseHeaders(code, -1); return; }
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    private static String ext(Path p) {
        String n = p.getFileName().toString();
        int i = n.lastIndexOf('.');
        return i < 0 ? "" : n.substring(i + 1).toLowerCase(Locale.ROOT);
    }

    private static String baseName(Path p) {
        String n = p.getFileName().toString();
        int i = n.lastIndexOf('.');
        return i <= 0 ? n : n.substring(0, i);
    }

    private static String urlEncode(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java com.prilezo.gujarati.stubs.AudioStandInServer <folder> <port|0>");
            System.exit(2);
        }
        Path dir = Path.of(args[0]);
        if (!Files.isDirectory(dir)) { System.err.println("not a folder: " + dir); System.exit(2); }
        AudioStandInServer s = new AudioStandInServer(dir, Integer.parseInt(args[1])).start();
        System.out.println(s.getBaseUrl());
        System.out.flush();
        Thread.currentThread().join(); // run until killed
    }
}
