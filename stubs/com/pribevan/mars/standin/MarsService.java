package com.pribevan.mars.standin;

import com.pribevan.mars.core.common.utils.ChecksumCodec;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Mars service, for the tests and the example; it is not part of the SDK. A small
 * HTTP server on 127.0.0.1 (a free port; getUrl() is the service URL to give the SDK) that takes
 * the SDK's form POST "p=...&e=...", decodes p with the project's own ChecksumCodec under the
 * request key NetworkDefine computes, answers each command from the state it keeps (settings,
 * guest accounts per device, logins) through the command table, and encodes the SVRCB reply with
 * NetworkDefine's reply key. A command missing from the table gets HTTP 501. Its DssService, on
 * "/dss/", takes the voice and image uploads with the DSS session keys issued here.
 */
public class MarsService
{
    // Adds the reply entries, each with its "reply" number, for one decoded request.
    public interface Command
    {
        void answer(JSONObject request, List<JSONObject> replies) throws JSONException;
    }

    public static class Account
    {
        public String accountId;
        public String playerId;
        public String password;
        public String passwordVersion = "1";
        public boolean isNew = true;
        public JSONObject bindPlatforms = new JSONObject();
        public String token;
        public String session;
        public String passKey;
    }

    private final HttpServer server;
    private final Map<Integer, Command> commands = new HashMap<>();
    private final List<JSONObject> requests = new ArrayList<>();
    private final JSONObject settings = new JSONObject();
    private final Map<String, Account> guestAccounts = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Set<String> dssSessionKeys = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    public MarsService() throws IOException
    {
        commands.put(NetworkDefine.REQUESTSETTINGS, this::answerSettings);
        commands.put(NetworkDefine.REQUESTHASHEDACCOUNTID, this::answerGuestAccount);
        commands.put(NetworkDefine.REQUESTHASHEDACCOUNTIDV2, this::answerGuestAccount);
        commands.put(NetworkDefine.LOGINBYHASHEDACCOUNTID, this::answerLogin);
        commands.put(NetworkDefine.RequestUploadSessionKey, this::answerDssSessionKey);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.createContext("/dss/", new DssService(dssSessionKeys::contains));
        try
        {
            settings.put("version", 1);
            settings.put("setting", new JSONObject().put("TermsOfServices", 0).put("PrivacyPolicy", 0));
            settings.put("menu", new JSONObject().put("0", "0").put("1", "1").put("2", "8").put("3", "9"));
            settings.put("dssSettings", new JSONObject()
                    .put("uploadURL", getUrl() + "/dss/voice")
                    .put("downloadURL", getUrl() + "/dss/download")
                    .put("personal_image_uploadURL", getUrl() + "/dss/image")
                    .put("message_image_uploadURL", getUrl() + "/dss/imagemessage"));
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        server.start();
    }

    public String getUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    // Every decoded request so far, in arrival order.
    public synchronized List<JSONObject> getRequests()
    {
        return new ArrayList<>(requests);
    }

    // The settings the 12 reply carries; change it to serve other settings.
    public JSONObject getSettings()
    {
        return settings;
    }

    public synchronized Account getGuestAccount(String deviceId)
    {
        return guestAccounts.get(deviceId);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String p = "";
        for (String pair : body.split("&"))
        {
            if (pair.startsWith("p="))
                p = URLDecoder.decode(pair.substring(2), "UTF-8");
        }
        String json = ChecksumCodec.decode(p, networkKey("encryptKey"));
        try
        {
            if (json.isEmpty())
            {
                reply(exchange, 400, "");
                return;
            }
            JSONObject request = new JSONObject(json);
            JSONObject svrcb = new JSONObject();
            synchronized (this)
            {
                requests.add(request);
                Command command = commands.get(request.optInt("cmd", -1));
                if (command == null)
                {
                    System.err.println("MarsService: no command " + request.optInt("cmd", -1));
                    reply(exchange, 501, "");
                    return;
                }
                List<JSONObject> replies = new ArrayList<>();
                command.answer(request, replies);
                for (int i = 0; i < replies.size(); i++)
                    svrcb.put(Integer.toString(i), replies.get(i));
            }
            String text = new JSONObject().put("SVRCB", svrcb).toString();
            reply(exchange, 200, ChecksumCodec.encode(text, networkKey("replyKey")));
        }
        catch (JSONException e)
        {
            reply(exchange, 400, "");
        }
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    // The keys are private to NetworkDefine, which computes them; they are read from it as they are.
    private static String networkKey(String name)
    {
        try
        {
            Field field = NetworkDefine.class.getDeclaredField(name);
            field.setAccessible(true);
            return (String) field.get(null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject entry(int reply, int status) throws JSONException
    {
        return new JSONObject().put("reply", reply).put("status", Integer.toString(status));
    }

    // 11 -> 12: the settings block.
    private void answerSettings(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        JSONObject reply = new JSONObject(settings.toString());
        reply.put("reply", NetworkDefine.REQUESTSETTINGS_REPLY);
        reply.put("status", "0");
        replies.add(reply);
    }

    // 40 and 69 -> 42: the guest account of the device in "session", made on first use.
    private void answerGuestAccount(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        String deviceId = request.optString("session", "");
        if (deviceId.isEmpty())
        {
            replies.add(entry(NetworkDefine.REQUESTHASHEDACCOUNTID_REPLY, MarsNetworkAgent.STATUS_INPUT_PARAMS_ERROR));
            return;
        }
        Account account = guestAccounts.get(deviceId);
        boolean created = account == null;
        if (created)
        {
            account = new Account();
            account.accountId = Integer.toString(500001 + accounts.size());
            account.playerId = Integer.toString(10000001 + accounts.size());
            account.password = randomText(10);
            guestAccounts.put(deviceId, account);
            accounts.put(account.accountId, account);
        }
        JSONObject reply = entry(NetworkDefine.REQUESTHASHEDACCOUNTID_REPLY, MarsNetworkAgent.STATUS_SUCCESS);
        reply.put("platformId", "9");
        reply.put("0", account.accountId);
        reply.put("1", account.playerId);
        reply.put("2", created ? "1" : "0");
        if (request.optInt("cmd") == NetworkDefine.REQUESTHASHEDACCOUNTIDV2)
        {
            reply.put("3", account.password);
            reply.put("4", account.passwordVersion);
        }
        replies.add(reply);
    }

    // 44 -> 47: logs the account in with new token, session and pass key.
    private void answerLogin(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        Account account = accounts.get(request.optString("0", ""));
        if (account == null || !account.playerId.equals(request.optString("1", "")))
        {
            replies.add(entry(NetworkDefine.SERVICEERROR_REPLY, MarsNetworkAgent.STATUS_GET_ACCOUNT_ID_FAIL));
            return;
        }
        account.token = UUID.randomUUID().toString();
        account.session = UUID.randomUUID().toString();
        account.passKey = UUID.randomUUID().toString();
        JSONObject reply = entry(NetworkDefine.SIMULATETOKEN_REPLY, MarsNetworkAgent.STATUS_SUCCESS);
        reply.put("0", account.token);
        reply.put("1", account.session);
        reply.put("2", account.passKey);
        reply.put("3", account.bindPlatforms.toString());
        reply.put("5", newDssSessionKey());
        reply.put("6", account.isNew ? "1" : "0");
        account.isNew = false;
        replies.add(reply);
    }

    // 94 -> 95: a new DSS session key for the logged-in session.
    private void answerDssSessionKey(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        String session = request.optString("session", "");
        for (Account account : accounts.values())
        {
            if (session.equals(account.session))
            {
                replies.add(entry(NetworkDefine.RequestUploadSessionKey_reply, MarsNetworkAgent.STATUS_SUCCESS)
                        .put("sessionKey", newDssSessionKey()));
                return;
            }
        }
        replies.add(entry(NetworkDefine.SERVICEERROR_REPLY, MarsNetworkAgent.STATUS_PLAYER_NOT_LOGIN));
    }

    private String newDssSessionKey()
    {
        String key = UUID.randomUUID().toString();
        dssSessionKeys.add(key);
        return key;
    }

    private String randomText(int length)
    {
        String letters = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++)
            text.append(letters.charAt(random.nextInt(letters.length())));
        return text.toString();
    }
}
