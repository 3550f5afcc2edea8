/*
 * Stand-in for the video service behind DataManager.API_DOWNLOAD, and for the sites that links
 * come from. POST /download resolves a link into its title and video formats, GET /shooty lists
 * the videos resolved so far, and any other GET serves a file from the folder it is started with.
 */
package videoservice;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoService {

    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern VIDEO_TAG = Pattern.compile("<(?:video|source)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Gson GSON = new Gson();

    private final HttpServer mServer;
    private final File mFolder;
    private final List<Map<String, Object>> mResolved = new ArrayList<>();

    /**
     * Starts serving on localhost; port 0 takes a free one.
     */
    public VideoService(int port, File folder) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        // Resolving a link may fetch a file from this same server, so requests run side by side.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST") && path.equals("/download")) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            send(exchange, 200, "application/json", GSON.toJson(resolve(formField(body, "url"))).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/shooty")) {
            String before = formField(exchange.getRequestURI().getRawQuery(), "before");
            List<Map<String, Object>> older = new ArrayList<>();
            synchronized (mResolved) {
                for (Map<String, Object> video : mResolved) {
                    if (before == null || (Long) video.get("created") < Long.parseLong(before)) {
                        older.add(video);
                    }
                }
            }
            send(exchange, 200, "application/json", GSON.toJson(older).getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(mFolder, path);
            if (!file.isFile() || !file.getCanonicalPath().startsWith(mFolder.getCanonicalPath())) {
                send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            }
        }
    }

    private Map<String, Object> resolve(String link) {
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Map<String, Object>> formats = new ArrayList<>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                return error("The link answered HTTP " + connection.getResponseCode());
            }
            String type = String.valueOf(connection.getContentType());
            if (type.startsWith("video/")) {
                String name = new File(connection.getURL().getPath()).getName();
                answer.put("title", name.replaceFirst("\\.[^.]*$", ""));
                formats.add(format(link, null));
                connection.disconnect();
            } else if (type.startsWith("text/html")) {
                String page = new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
                Matcher title = TITLE.matcher(page);
                answer.put("title", title.find() ? title.group(1).trim() : link);
                Matcher tag = VIDEO_TAG.matcher(page);
                while (tag.find()) {
                    String src = attribute(tag.group(), "src");
                    if (src != null) {
                        formats.add(format(new URL(connection.getURL(), src).toString(), tag.group()));
                    }
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            return error("The link could not be fetched: " + e.getMessage());
        }
        answer.put("formats", formats);
        if (formats.isEmpty()) {
            return answer;
        }
        Map<String, Object> video = new LinkedHashMap<>();
        synchronized (mResolved) {
            video.put("id", mResolved.size() + 1);
            video.put("created", System.currentTimeMillis());
            mResolved.add(video);
        }
        return answer;
    }

    private static Map<String, Object> format(String url, String tag) {
        Map<String, Object> format = new LinkedHashMap<>();
        String name = new File(url.replaceAll("[?#].*", "")).getName();
        int dot = name.lastIndexOf('.');
        format.put("url", url);
        format.put("ext", dot < 0 ? "" : name.substring(dot + 1));
        format.put("format_id", String.valueOf(url.hashCode()));
        for (String size : new String[]{"width", "height"}) {
            String value = tag == null ? null : attribute(tag, size);
            if (value != null && value.matches("\\d+")) {
                format.put(size, Integer.parseInt(value));
            }
        }
        format.put("format", format.get("ext") + (format.containsKey("height") ? " " + format.get("height") + "p" : ""));
        return format;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 402);
        answer.put("error_msg", message);
        return answer;
    }

    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE).matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    private static String formField(String form, String name) throws IOException {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name)) {
                return URLDecoder.decode(parts.length > 1 ? parts[1] : "", "UTF-8");
            }
        }
        return null;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        }
        if (lower.endsWith(".mp4") || lower.endsWith(".webm") || lower.endsWith(".3gp")) {
            return "video/" + lower.substring(lower.lastIndexOf('.') + 1);
        }
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
