package com.pribevan.mars.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for Facebook's Graph API, for the tests; not part of the SDK. A small HTTP server on
 * 127.0.0.1 that the requests of this process to https://graph.facebook.com reach, as a hosts
 * entry would send them (the Facebook library itself is the real one). It keeps Facebook's users,
 * their friends and the access tokens their logins were given, and answers from them: the
 * profile (me), the friends who play (me/friends, with the total in "summary"), and the app
 * events an app logs (APP_ID/activities), which it keeps; anything else gets an empty object.
 */
public class FacebookGraph
{
    public static final String HOST = "graph.facebook.com";

    private static volatile FacebookGraph current;
    private static boolean routed;

    private static class User
    {
        String id;
        String name;
        List<String> friends = new ArrayList<>();
        int otherFriends;
    }

    private final HttpServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<JSONObject> appEvents = new ArrayList<>();

    public FacebookGraph() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        route();
        current = this;
    }

    public void stop()
    {
        server.stop(0);
    }

    // A Facebook user; otherFriends counts the friends who don't play.
    public synchronized void addUser(String id, String name, int otherFriends, String... friends)
    {
        User user = new User();
        user.id = id;
        user.name = name;
        user.otherFriends = otherFriends;
        users.put(id, user);
        for (String friend : friends)
        {
            user.friends.add(friend);
            users.get(friend).friends.add(id);
        }
    }

    // The access token Facebook's login gives this user.
    public synchronized String issueToken(String userId)
    {
        String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    // Every app event logged so far (the entries of "custom_events").
    public synchronized List<JSONObject> getAppEvents()
    {
        return new ArrayList<>(appEvents);
    }

    // Once per process: https URLs of HOST open a connection to the current stand-in instead.
    private static synchronized void route() throws IOException
    {
        if (routed)
            return;
        final URL https = new URL("https://" + HOST + "/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler()
        {
            @Override
            protected URLConnection openConnection(URL url) throws IOException
            {
                if (HOST.equals(url.getHost()))
                    return new Connection(url, new URL("http", "127.0.0.1", current.server.getAddress().getPort(), url.getFile()));
                return new URL(https, url.toString()).openConnection();
            }
        });
        routed = true;
    }

    // The connection to the stand-in, as Android's HttpURLConnection behaves: the request body is
    // sent when the response is first read, and a streaming mode set on a GET is ignored (the
    // JDK's own connection would fail such a GET).
    private static class Connection extends HttpURLConnection
    {
        private final URL target;
        private HttpURLConnection http;
        private ByteArrayOutputStream body;

        Connection(URL url, URL target)
        {
            super(url);
            this.target = target;
        }

        @Override
        public OutputStream getOutputStream() throws IOException
        {
            if (!doOutput)
                throw new ProtocolException("doOutput is false");
            body = new ByteArrayOutputStream();
            return body;
        }

        @Override
        public void connect() throws IOException
        {
            if (http != null)
                return;
            http = (HttpURLConnection) target.openConnection();
            http.setRequestMethod(method);
            http.setConnectTimeout(getConnectTimeout());
            http.setReadTimeout(getReadTimeout());
            for (Map.Entry<String, List<String>> property : getRequestProperties().entrySet())
                http.setRequestProperty(property.getKey(), String.join(",", property.getValue()));
            if (body != null)
            {
                http.setDoOutput(true);
                try (OutputStream out = http.getOutputStream())
                {
                    out.write(body.toByteArray());
                }
            }
            connected = true;
        }

        @Override
        public InputStream getInputStream() throws IOException
        {
            connect();
            return http.getInputStream();
        }

        @Override
        public InputStream getErrorStream()
        {
            return http == null ? null : http.getErrorStream();
        }

        @Override
        public int getResponseCode() throws IOException
        {
            connect();
            return http.getResponseCode();
        }

        @Override
        public String getHeaderField(String name)
        {
            return http == null ? null : http.getHeaderField(name);
        }

        @Override
        public String getHeaderField(int n)
        {
            return http == null ? null : http.getHeaderField(n);
        }

        @Override
        public String getHeaderFieldKey(int n)
        {
            return http == null ? null : http.getHeaderFieldKey(n);
        }

        @Override
        public Map<String, List<String>> getHeaderFields()
        {
            return http == null ? super.getHeaderFields() : http.getHeaderFields();
        }

        @Override
        public void disconnect()
        {
            if (http != null)
                http.disconnect();
        }

        @Override
        public boolean usingProxy()
        {
            return false;
        }
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        if (bytes.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")))
            bytes = new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes();
        String body = new String(bytes, StandardCharsets.UTF_8);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data"))
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
        else
            parseForm(body, params);
        // The path is /vNN.N/..., the version (and the empty segments Facebook's servers ignore) dropped.
        String path = exchange.getRequestURI().getPath().replaceFirst("^/v[0-9.]+", "").replaceAll("/+", "/");
        int code = 200;
        // Any path other than /me, /me/friends and an activities post with custom_events gets an
        // empty object with status 200 in this stub. Facebook answers an unknown path or an
        // unsupported request with an error object.
        JSONObject answer;
        try
        {
            synchronized (this)
            {
                User user = users.get(tokens.get(params.get("access_token")));
                // The "fields" parameter is ignored here: /me always gives id, name and a
                // first_name equal to the whole name. Facebook instead gives id and name by
                // default, the requested fields when they are asked for, and the user's real first
                // name.
                if (path.equals("/me") || path.equals("/me/friends"))
                {
                    if (user == null)
                    {
                        code = 400;
                        answer = new JSONObject().put("error", new JSONObject()
                                .put("message", "Invalid OAuth access token.").put("type", "OAuthException").put("code", 190));
                    }
                    else if (path.equals("/me"))
                        answer = new JSONObject().put("id", user.id).put("name", user.name).put("first_name", user.name);
                    else
                    {
                        JSONArray data = new JSONArray();
                        for (String friend : user.friends)
                            data.put(new JSONObject().put("id", friend).put("name", users.get(friend).name));
                        // All friends come in one page with no "paging" object, where Facebook's
                        // friends list also carries paging cursors.
                        answer = new JSONObject().put("data", data)
                                .put("summary", new JSONObject().put("total_count", user.friends.size() + user.otherFriends));
                    }
                }
                else if (path.endsWith("/activities") && params.containsKey("custom_events"))
                {
                    JSONArray events = new JSONArray(params.get("custom_events"));
                    for (int i = 0; i < events.length(); i++)
                        appEvents.add(events.getJSONObject(i));
                    answer = new JSONObject().put("success", true);
                }
                else
                    answer = new JSONObject();
            }
        }
        catch (JSONException e)
        {
            code = 400;
            answer = new JSONObject();
        }
        bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // Every answer, the OAuth error included, goes out with no other headers than
        // Content-Type, where Facebook's replies carry more headers.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private static void parseForm(String text, Map<String, String> params) throws IOException
    {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(String body, String boundary, Map<String, String> params)
    {
        for (String part : body.split("--" + boundary))
        {
            int name = part.indexOf("name=\"");
            int start = part.indexOf("\r\n\r\n");
            if (name < 0 || start < 0)
                continue;
            String value = part.substring(start + 4);
            if (value.endsWith("\r\n"))
                value = value.substring(0, value.length() - 2);
            params.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
        }
    }
}
