/*
 * Replacement for the YouTube Data API v3 server, which can't be reached here. It serves
 * GET <base>/playlistItems in the API's JSON shape from playlists.tsv beside it, and one
 * placeholder image for every thumbnail URL it gives out. It listens on loopback only.
 */
package dataapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataApiServer {
    private static final String PAGE_TOKEN_PREFIX = "PAGE";
    private final Map<String, List<String[]>> playlists = new HashMap<>();
    private final byte[] thumbnail;
    private final HttpServer server;
    /** The query of the last playlistItems request, for a test to read back. */
    public volatile String lastQuery;

    /** Starts on the given port, 0 for any free one, and prints where it listens. */
    public DataApiServer(int port) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                DataApiServer.class.getResourceAsStream("playlists.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // playlistId <TAB> videoId <TAB> title
                String[] fields = line.split("\t");
                if (fields.length == 3) {
                    playlists.computeIfAbsent(fields[0], id -> new ArrayList<>()).add(fields);
                }
            }
        }
        thumbnail = readAll(DataApiServer.class.getResourceAsStream("thumbnail.png"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/youtube/v3/playlistItems", this::playlistItems);
        server.createContext("/thumbnails/", exchange -> send(exchange, 200, "image/png", thumbnail));
        server.start();
        System.out.println("YouTube Data API replacement listening at " + baseUrl());
    }

    /** The base URL to give the app: the "lorvoto.api.baseUrl" setting. */
    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/youtube/v3/";
    }

    public void stop() {
        server.stop(0);
    }

    private void playlistItems(HttpExchange exchange) throws IOException {
        lastQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = query(lastQuery);
        List<String[]> items = playlists.get(query.get("playlistId"));
        String pageToken = query.getOrDefault("pageToken", "");
        int maxResults;
        int start = 0;
        try {
            // maxResults has no upper bound here; the API accepts only 0 to 50.
            maxResults = Integer.parseInt(query.getOrDefault("maxResults", "5"));
            if (!pageToken.isEmpty()) {
                // A page token here is PAGE followed by the offset of the page's first item, for
                // example PAGE10; the API's tokens are opaque strings.
                start = Integer.parseInt(pageToken.substring(PAGE_TOKEN_PREFIX.length()));
            }
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            maxResults = start = -1;
        }
        if (query.getOrDefault("key", "").isEmpty()) {
            error(exchange, 403, "The request is missing a valid API key.");
        } else if (!"snippet".equals(query.get("part"))) {
            // Only snippet is served; the API also accepts parts such as id, contentDetails and
            // status, and comma-separated lists of them.
            error(exchange, 400, "Only part=snippet is served.");
        } else if (items == null) {
            error(exchange, 404, "The playlist identified with the request's playlistId parameter cannot be found.");
        } else if (maxResults < 0 || start < 0 || !pageToken.isEmpty()
                && (!pageToken.startsWith(PAGE_TOKEN_PREFIX) || start == 0 || start >= items.size())) {
            error(exchange, 400, "The request's maxResults or pageToken is invalid.");
        } else {
            int end = Math.min(start + maxResults, items.size());
            String base = baseUrl().replace("/youtube/v3/", "/thumbnails/");
            List<Object> page = new ArrayList<>();
            for (String[] item : items.subList(start, end)) {
                page.add(map("snippet", map(
                        "title", item[2],
                        "thumbnails", map("standard", map("url", base + item[1] + ".png")),
                        "resourceId", map("videoId", item[1]))));
            }
            // The body holds only items and nextPageToken; the API's responses also carry kind,
            // etag and pageInfo.
            Map<String, Object> body = map("items", page);
            if (end < items.size()) {
                // No prevPageToken is ever given, though the API gives one on every page after the
                // first.
                body.put("nextPageToken", PAGE_TOKEN_PREFIX + end);
            }
            sendJson(exchange, 200, body);
        }
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        sendJson(exchange, code, map("error", map("code", code, "message", message)));
    }

    private static void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
