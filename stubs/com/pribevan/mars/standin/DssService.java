package com.pribevan.mars.standin;

import com.pribevan.mars.DSS.DSSManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stand-in for the DSS file service, part of the Mars service stand-in (MarsService mounts it on
 * "/dss/" and its settings reply points the SDK's four DSS URLs here); it is not part of the SDK.
 * POST /dss/voice, /dss/image, /dss/imagemessage: the SDK's multipart upload (boundary "*****",
 * parts upload_file [+ upload_file2] and DSSSession); answers {"SVRCB":{"0":{"status":..,"downloadKey":..}}}.
 * GET /dss/download/<downloadKey>: the stored bytes, 404 when unknown.
 */
public class DssService implements HttpHandler {
    static final String STATUS_SESSION_KEY_NOT_MATCH = String.valueOf(DSSManager.UPLOAD_ERROR_SESSION_KEY_NOT_MATCH);
    static final String STATUS_MISS_DSS_SESSION = String.valueOf(DSSManager.UPLOAD_ERROR_MISS_DSS_SESSION);
    static final String STATUS_FILE_SIZE_LIMIT = String.valueOf(DSSManager.UPLOAD_ERROR_FILE_SIZE_LIMIT);
    static final int MAX_IMAGE_SIZE = DSSManager.MaxImageSize;

    private final Predicate<String> issuedSessionKey;          // true for a key the stand-in handed out (47 "5", 95 "sessionKey")
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public DssService(Predicate<String> issuedSessionKey) {
        this.issuedSessionKey = issuedSessionKey;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/dss/download/")) {
            byte[] file = files.get(path.substring("/dss/download/".length()));
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length);
                try (OutputStream out = exchange.getResponseBody()) { out.write(file); }
            }
            exchange.close();
            return;
        }
        Map<String, String> names = new HashMap<>();
        Map<String, byte[]> parts = parseMultipart(exchange.getRequestBody().readAllBytes(), names);
        String kind = path.substring(path.lastIndexOf('/') + 1);
        String session = parts.containsKey("DSSSession") ? new String(parts.get("DSSSession"), StandardCharsets.UTF_8) : "";
        String reply;
        if (session.isEmpty()) {
            reply = "{\"SVRCB\":{\"0\":{\"status\":\"" + STATUS_MISS_DSS_SESSION + "\"}}}";
        } else if (!issuedSessionKey.test(session)) {
            reply = "{\"SVRCB\":{\"0\":{\"status\":\"" + STATUS_SESSION_KEY_NOT_MATCH + "\"}}}";
        } else if (!kind.equals("voice") && (tooBig(parts.get("upload_file")) || tooBig(parts.get("upload_file2")))) {
            reply = "{\"SVRCB\":{\"0\":{\"status\":\"" + STATUS_FILE_SIZE_LIMIT + "\"}}}";
        } else {
            // Three parts, the last one unique: the SDK caches a voice under the last part and
            // turns an image-message key a/b/c into a/b/Lc (image) and a/b/Sc (thumbnail).
            String name = names.getOrDefault("upload_file", "");
            String id = UUID.randomUUID().toString().replace("-", "") + (name.endsWith(".m4a") ? ".m4a" : "");
            String dir = kind + "/" + Integer.toHexString(session.hashCode()) + "/";
            if (kind.equals("imagemessage")) {
                files.put(dir + "L" + id, parts.getOrDefault("upload_file", new byte[0]));
                files.put(dir + "S" + id, parts.getOrDefault("upload_file2", new byte[0]));
            } else {
                files.put(dir + id, parts.getOrDefault("upload_file", new byte[0]));
            }
            reply = "{\"SVRCB\":{\"0\":{\"status\":\"0\",\"downloadKey\":\"" + dir + id + "\"}}}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        exchange.close();
    }

    private static boolean tooBig(byte[] part) {
        return part != null && part.length > MAX_IMAGE_SIZE;
    }

    /** Splits the body at "--*****"; each part is its header lines, a blank line and its bytes. */
    private static Map<String, byte[]> parseMultipart(byte[] body, Map<String, String> fileNames) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte
        for (String part : text.split("--\\*\\*\\*\\*\\*")) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = value(headers, " name=\"");
            if (name == null) continue;
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            String fileName = value(headers, "filename=\"");
            if (fileName != null) fileNames.put(name, fileName);
        }
        return parts;
    }

    private static String value(String headers, String key) {
        int i = headers.indexOf(key);
        if (i < 0) return null;
        int start = i + key.length();
        return headers.substring(start, headers.indexOf('"', start));
    }
}
