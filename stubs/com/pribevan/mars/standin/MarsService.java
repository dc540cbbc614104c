package com.pribevan.mars.standin;

import com.pribevan.mars.core.common.utils.ChecksumCodec;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.AgentCodes;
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
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stand-in for the Mars service and for the game's server, for the tests and the example; it is not
 * part of the SDK. A small HTTP server on 127.0.0.1 (a free port; getUrl() is the service URL to
 * give the SDK, and the game server's URL too) that takes the SDK's form POST "p=...&e=...",
 * decodes p with the project's own ChecksumCodec under the request key NetworkDefine computes,
 * answers each command from the state it keeps through the command table, and encodes the SVRCB
 * reply with NetworkDefine's reply key. A command missing from the table gets HTTP 501. The state:
 * settings, guest accounts per device, accounts with their passwords, sessions, nicknames, bind
 * lists, mobile-mail logins, reset times and Play Games links, the published user rule and
 * privacy policy, and the logs the SDK sent. The game server's calls come as
 * "signedRequest=<signature>.<payload>" (signed with the game's web API secrets) and get plain
 * JSON. Its DssService, on "/dss/", takes the voice and image uploads with the DSS session keys
 * issued here.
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
        public String nickname = "";
        public String mailAccount;
        public String mailPassword;
        public long resetAt;
        public String pgsId;
        public int os;
    }

    // How long a reset account can still be restored, in seconds.
    public static final long REGRET_SECONDS = 7 * 24 * 3600;
    // The secrets the game's web API requests are signed with (the SDK's values).
    private static final String[] GAME_WEB_API_SECRETS = {"YOUR_WEB_API_SECRET", "YOUR_WEB_API_SIGNING_KEY"};

    private final HttpServer server;
    private final Map<Integer, Command> commands = new HashMap<>();
    private final Map<String, Command> gameServerMethods = new HashMap<>();
    private final List<JSONObject> requests = new ArrayList<>();
    private final JSONObject settings = new JSONObject();
    private final JSONObject userRules = new JSONObject();
    private final Map<String, Account> guestAccounts = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sentMails = new HashMap<>();
    private final List<JSONObject> clientLogs = new ArrayList<>();
    private final Set<String> dssSessionKeys = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    public MarsService() throws IOException
    {
        commands.put(NetworkDefine.REQUESTSETTINGS, this::answerSettings);
        commands.put(NetworkDefine.REQUESTHASHEDACCOUNTID, this::answerGuestAccount);
        commands.put(NetworkDefine.REQUESTHASHEDACCOUNTIDV2, this::answerGuestAccount);
        commands.put(NetworkDefine.LOGINBYHASHEDACCOUNTID, this::answerLogin);
        commands.put(NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNS, this::answerPlatformLogin);
        commands.put(NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNSV2, this::answerPlatformLogin);
        commands.put(NetworkDefine.REQUEST_EXISTEDHASHEDACCOUNTIDBYSNS, this::answerPlatformLogin);
        commands.put(NetworkDefine.MODIFYPLAYERIDPASSWORD, this::answerChangePassword);
        commands.put(NetworkDefine.REQUESTSETNICKNAME, this::answerSetNickname);
        commands.put(NetworkDefine.RequestAskUserRuleStatus, this::answerUserRules);
        commands.put(NetworkDefine.REQUESTRESETACCOUNT, this::answerResetAccount);
        commands.put(NetworkDefine.REQUEST_REGRET_RESET_ACCOUNT, this::answerRestoreAccount);
        commands.put(NetworkDefine.REQUESTMOBILEMAILACCOUNT, this::answerCreateMailAccount);
        commands.put(NetworkDefine.LOGINBYMOBILEMAILACCOUNT, this::answerMailLogin);
        commands.put(NetworkDefine.MODIFYMOBILEMAILACCOUNTPASSWORD, this::answerMailChangePassword);
        commands.put(NetworkDefine.FORGOTMOBILEMAILACCOUNT, this::answerMailForgotPassword);
        commands.put(NetworkDefine.REQUESTSYNCPGSDATA, this::answerPgsSync);
        commands.put(NetworkDefine.SENDLOGTOSERVER, this::answerClientLog);
        commands.put(NetworkDefine.RequestUploadSessionKey, this::answerDssSessionKey);
        new CommerceCommands(this, commands);
        gameServerMethods.put("login", this::answerGameLogin);
        gameServerMethods.put("getNickname", this::answerGameNickname);
        gameServerMethods.put("getIsBind", this::answerGameIsBind);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.createContext("/dss/", new DssService(dssSessionKeys::contains));
        server.createContext("/rules/", this::showRule);
        new SocialCommands(this, commands);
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
            long published = System.currentTimeMillis() / 1000;
            userRules.put("uURL", getUrl() + "/rules/user").put("time", published)
                    .put("pURL", getUrl() + "/rules/privacy").put("ptime", published);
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

    // Every decoded request so far, in arrival order (the game server's: their payload).
    public synchronized List<JSONObject> getRequests()
    {
        return new ArrayList<>(requests);
    }

    // The settings the 12 reply carries; change it to serve other settings.
    public JSONObject getSettings()
    {
        return settings;
    }

    // The game's own commands on the service (the additional protocols), and the stand-ins of other areas.
    public synchronized void addCommand(int cmd, Command command)
    {
        commands.put(cmd, command);
    }

    public synchronized Account getGuestAccount(String deviceId)
    {
        return guestAccounts.get(deviceId);
    }

    // The account logged in with this session, else null.
    public synchronized Account getAccountBySession(String session)
    {
        return findAccount(account -> !session.isEmpty() && session.equals(account.session));
    }

    // The first account that matches, else null.
    public synchronized Account findAccount(Predicate<Account> matches)
    {
        for (Account account : accounts.values())
        {
            if (matches.test(account))
                return account;
        }
        return null;
    }

    // A new account (ids and a one-click password of the formats the SDK checks), not bound to anything.
    public synchronized Account createAccount()
    {
        Account account = new Account();
        account.accountId = Integer.toString(500001 + accounts.size());
        account.playerId = Integer.toString(10000001 + accounts.size());
        account.password = randomText(10);
        accounts.put(account.accountId, account);
        return account;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.startsWith("signedRequest="))
        {
            handleGameServer(exchange, body.substring("signedRequest=".length()));
            return;
        }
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

    // The game server: the payload signed with one of the game's secrets, answered in plain JSON.
    private void handleGameServer(HttpExchange exchange, String signedRequest) throws IOException
    {
        int dot = signedRequest.indexOf('.');
        String payload = dot < 0 ? "" : signedRequest.substring(dot + 1);
        boolean signed = false;
        for (String secret : GAME_WEB_API_SECRETS)
        {
            String signature = Base64.getUrlEncoder().withoutPadding().encodeToString(
                    UjTools.Hash_Hmac("HmacSHA256", payload, secret).getBytes(StandardCharsets.UTF_8));
            signed |= dot > 0 && signature.equals(signedRequest.substring(0, dot));
        }
        try
        {
            if (!signed)
            {
                reply(exchange, 403, "");
                return;
            }
            JSONObject request = new JSONObject(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8));
            JSONObject svrcb = new JSONObject();
            synchronized (this)
            {
                requests.add(request);
                Command method = gameServerMethods.get(request.optString("method"));
                if (method == null)
                {
                    reply(exchange, 501, "");
                    return;
                }
                List<JSONObject> replies = new ArrayList<>();
                method.answer(request, replies);
                for (int i = 0; i < replies.size(); i++)
                    svrcb.put(Integer.toString(i), replies.get(i));
            }
            reply(exchange, 200, new JSONObject().put("SVRCB", svrcb).toString());
        }
        catch (JSONException | IllegalArgumentException e)
        {
            reply(exchange, 400, "");
        }
    }

    // The pages of the published user rule and privacy policy.
    private void showRule(HttpExchange exchange) throws IOException
    {
        String name = exchange.getRequestURI().getPath().endsWith("/privacy") ? "Privacy policy" : "User rule";
        reply(exchange, 200, "<html><body><h1>" + name + "</h1><p>Published " + userRules.optLong("time") + ".</p></body></html>");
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

    private static JSONObject serviceError(int status) throws JSONException
    {
        return entry(NetworkDefine.SERVICEERROR_REPLY, status);
    }

    // The account of a request that needs a login; adds the service error when the session is not one.
    private Account loggedIn(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        Account account = getAccountBySession(request.optString("session", ""));
        if (account == null)
            replies.add(serviceError(MarsNetworkAgent.STATUS_PLAYER_NOT_LOGIN));
        return account;
    }

    private static boolean isPasswordFormat(String password)
    {
        return password.matches("[A-Za-z0-9]{6,16}");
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
            account = createAccount();
            guestAccounts.put(deviceId, account);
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

    // 44 -> 47: logs the account in with new token, session and pass key; links the Play Games
    // player the SDK names when neither side has a link yet. A 74 entry before it gives the SNS
    // users the account is bound to.
    private void answerLogin(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        Account account = accounts.get(request.optString("0", ""));
        if (account == null || !account.playerId.equals(request.optString("1", "")))
        {
            replies.add(serviceError(MarsNetworkAgent.STATUS_GET_ACCOUNT_ID_FAIL));
            return;
        }
        if (account.resetAt != 0)
        {
            replies.add(serviceError(MarsNetworkAgent.STATUS_ACCOUNT_IS_RESET));
            return;
        }
        String pgsId = request.optString("PGSLinkRequest", "");
        if (!pgsId.isEmpty() && account.pgsId == null && findAccount(other -> pgsId.equals(other.pgsId)) == null)
            account.pgsId = pgsId;
        account.token = UUID.randomUUID().toString();
        account.session = UUID.randomUUID().toString();
        account.passKey = UUID.randomUUID().toString();
        account.os = request.optInt("os");
        replies.add(new JSONObject().put("reply", NetworkDefine.REQUESTPLAYERBINDSNSDATA_REPLY)
                .put("bindSnsData", SocialCommands.of(this).bindSnsData(account)));
        JSONObject reply = entry(NetworkDefine.SIMULATETOKEN_REPLY, MarsNetworkAgent.STATUS_SUCCESS);
        reply.put("0", account.token);
        reply.put("1", account.session);
        reply.put("2", account.passKey);
        reply.put("3", account.bindPlatforms.toString());
        reply.put("5", newDssSessionKey());
        reply.put("6", account.isNew ? "1" : "0");
        if (account.pgsId != null)
            reply.put("7", account.pgsId);
        account.isNew = false;
        replies.add(reply);
    }

    /**
     * 41 and 72 -> 42 and 132 -> 1321, for the Mars service's own logins: type 0 "playerId" (the
     * device's own account), type 13 "playerId,password" and type 19 "gameaccount,mail" (a
     * mobile-mail login that 82 accepted). "session" is
     * "deviceId,type,1,NOREGID,platformUserId". Other types are answered by the social stand-in.
     */
    public synchronized void answerPlatformLogin(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        int reply = request.optInt("cmd") != NetworkDefine.REQUEST_EXISTEDHASHEDACCOUNTIDBYSNS
                ? NetworkDefine.REQUESTHASHEDACCOUNTID_REPLY : NetworkDefine.REQUEST_EXISTEDHASHEDACCOUNTIDBYSNS_REPLY;
        String[] fields = request.optString("session", "").split(",", 5);
        String type = fields.length == 5 ? fields[1] : "";
        String[] user = fields.length == 5 ? fields[4].split(",", 2) : new String[] {""};
        Account account;
        if (type.equals("13"))
        {
            account = findAccount(a -> a.playerId.equals(user[0]));
            if (account != null && (user.length < 2 || !user[1].equals(account.password)))
            {
                replies.add(entry(reply, MarsNetworkAgent.STATUS_CHECK_PASSWORD_FAIL));
                return;
            }
        }
        else if (type.equals("0"))
        {
            Account own = guestAccounts.get(fields[0]);
            account = own != null && own.playerId.equals(user[0]) ? own : null;
        }
        else if (type.equals("19"))
        {
            account = findAccount(a -> a.accountId.equals(user[0]) && user.length > 1 && user[1].equals(a.mailAccount));
        }
        else
        {
            replies.add(entry(reply, fields.length == 5 ? MarsNetworkAgent.STATUS_UNKNOWN_PLATFORM : MarsNetworkAgent.STATUS_INPUT_PARAMS_ERROR));
            return;
        }
        if (account == null || account.resetAt != 0)
        {
            replies.add(entry(reply, account == null ? MarsNetworkAgent.STATUS_GET_PASSWORD_ENTITY_FAIL : MarsNetworkAgent.STATUS_ACCOUNT_IS_RESET));
            return;
        }
        replies.add(entry(reply, MarsNetworkAgent.STATUS_SUCCESS)
                .put("0", account.accountId)
                .put("1", account.playerId)
                .put("2", account.isNew ? "1" : "0")
                .put("3", "")
                .put("platformId", type)
                .put("5", account.passwordVersion));
    }

    // 70 -> 71: "password" is the current password, "confirmPassword" the new one.
    private void answerChangePassword(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        Account account = loggedIn(request, replies);
        if (account == null)
            return;
        String newPassword = request.optString("confirmPassword", "");
        if (!request.optString("password", "").equals(account.password))
        {
            replies.add(entry(NetworkDefine.MODIFYPLAYERIDPASSWORD_REPLY, MarsNetworkAgent.STATUS_PASSWORD_NOT_MATCH));
            return;
        }
        if (!isPasswordFormat(newPassword))
        {
            replies.add(entry(NetworkDefine.MODIFYPLAYERIDPASSWORD_REPLY, MarsNetworkAgent.STATUS_PASSWORD_FORMAT_INVALID));
            return;
        }
        account.password = newPassword;
        account.passwordVersion = Integer.toString(Integer.parseInt(account.passwordVersion) + 1);
        replies.add(entry(NetworkDefine.MODIFYPLAYERIDPASSWORD_REPLY, MarsNetworkAgent.STATUS_SUCCESS)
                .put("password", account.password)
                .put("pwd_version", account.passwordVersion));
    }

    // 101 -> 102.
    private void answerSetNickname(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        Account account = loggedIn(request, replies);
        if (account == null)
            return;
        String nickname = request.optString("nickname", "").trim();
        if (nickname.isEmpty())
        {
            replies.add(entry(NetworkDefine.REQUESTSETNICKNAME_REPLY, MarsNetworkAgent.STATUS_PARAM_ERROR));
            return;
        }
        account.nickname = nickname;
        replies.add(entry(NetworkDefine.REQUESTSETNICKNAME_REPLY, MarsNetworkAgent.STATUS_SUCCESS));
    }

    // 107 -> 108: the published user rule and privacy policy, their pages and times (seconds).
    private void answerUserRules(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        replies.add(new JSONObject(userRules.toString())
                .put("reply", NetworkDefine.RequestAskUserRuleStatus_reply)
                .put("status", "0"));
    }

    // 126 -> 1261: the logged-in account is reset (it can be restored for REGRET_SECONDS) and logged out.
    private void answerResetAccount(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        Account account = loggedIn(request, replies);
        if (account == null)
            return;
        if (!account.accountId.equals(request.optString("accountId")) || !account.playerId.equals(request.optString("playerId")))
        {
            replies.add(entry(NetworkDefine.REQUESTRESETACCOUNT_REPLY, MarsNetworkAgent.STATUS_INPUT_PARAMS_ERROR));
            return;
        }
        account.resetAt = System.currentTimeMillis() / 1000;
        account.session = null;
        account.token = null;
        account.passKey = null;
        replies.add(entry(NetworkDefine.REQUESTRESETACCOUNT_REPLY, MarsNetworkAgent.STATUS_SUCCESS)
                .put("regretCountDownTime", REGRET_SECONDS));
    }

    // 134 -> 1341: restores a reset account while it still can be.
    private void answerRestoreAccount(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        String playerId = request.optString("playerId", "");
        Account account = findAccount(a -> a.playerId.equals(playerId));
        int status = MarsNetworkAgent.STATUS_SUCCESS;
        if (playerId.isEmpty())
            status = MarsNetworkAgent.STATUS_REGRET_PLAYERID_IS_EMPTY;
        else if (account == null)
            status = MarsNetworkAgent.STATUS_PLAYER_ID_NOT_EXISTS;
        else if (account.resetAt == 0)
            status = MarsNetworkAgent.STATUS_ACCOUNT_NOT_RESET;
        else if (System.currentTimeMillis() / 1000 - account.resetAt > REGRET_SECONDS)
            status = MarsNetworkAgent.STATUS_REGRET_RESET_TIMEOUT;
        else
            account.resetAt = 0;
        replies.add(entry(NetworkDefine.REQUEST_REGRET_RESET_ACCOUNT_REPLY, status));
    }

    private static JSONObject mailReply(int reply, String code) throws JSONException
    {
        return entry(reply, MarsNetworkAgent.STATUS_SUCCESS).put("code", code);
    }

    // 80 -> 801: a new account that logs in with a mail address and a password.
    private void answerCreateMailAccount(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        String mail = request.optString("mobilemailaccount", "");
        String password = request.optString("mobilemailpassword", "");
        String code = AgentCodes.SUCCESS;
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            code = AgentCodes.WRONG_ACCOUNT_FORMAT;
        else if (!isPasswordFormat(password))
            code = AgentCodes.WRONG_PASSWORD_FORMAT;
        else if (findAccount(a -> mail.equals(a.mailAccount)) != null)
            code = AgentCodes.ACCOUNT_EXIST;
        else
        {
            Account account = createAccount();
            account.mailAccount = mail;
            account.mailPassword = password;
        }
        replies.add(mailReply(NetworkDefine.REQUESTMOBILEMAILACCOUNT_REPLY, code));
    }

    // 82 -> 821: "gameaccount" is the account the mail login stands for (the SDK then logs in through 72, type 19).
    private void answerMailLogin(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        String mail = request.optString("mobilemailaccount", "");
        Account account = findAccount(a -> mail.equals(a.mailAccount));
        if (account == null)
            replies.add(mailReply(NetworkDefine.LOGINBYMOBILEMAILACCOUNT_REPLY, AgentCodes.ACCOUNT_NOT_EXIST));
        else if (!account.mailPassword.equals(request.optString("mobilemailpassword")))
            replies.add(mailReply(NetworkDefine.LOGINBYMOBILEMAILACCOUNT_REPLY, AgentCodes.WRONG_PASSWORD));
        else
            replies.add(mailReply(NetworkDefine.LOGINBYMOBILEMAILACCOUNT_REPLY, AgentCodes.SUCCESS)
                    .put("gameaccount", account.accountId));
    }

    // 84 -> 841: the logged-in account changes its mail login's password.
    private void answerMailChangePassword(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        Account account = loggedIn(request, replies);
        if (account == null)
            return;
        String newPassword = request.optString("newmobilemailpassword", "");
        String code = AgentCodes.SUCCESS;
        if (account.mailAccount == null || !account.mailAccount.equals(request.optString("mobilemailaccount")))
            code = AgentCodes.ACCOUNT_NOT_EXIST;
        else if (!account.mailPassword.equals(request.optString("mobilemailpassword")))
            code = AgentCodes.WRONG_PASSWORD;
        else if (!isPasswordFormat(newPassword))
            code = AgentCodes.WRONG_PASSWORD_FORMAT;
        else
            account.mailPassword = newPassword;
        replies.add(mailReply(NetworkDefine.MODIFYMOBILEMAILACCOUNTPASSWORD_REPLY, code));
    }

    // 83 -> 831: a new password for the mail login, mailed to its address.
    private void answerMailForgotPassword(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        String mail = request.optString("mobilemailaccount", "");
        Account account = findAccount(a -> mail.equals(a.mailAccount));
        if (account == null)
        {
            replies.add(mailReply(NetworkDefine.FORGOTMOBILEMAILACCOUNT_REPLY, AgentCodes.ACCOUNT_NOT_EXIST));
            return;
        }
        account.mailPassword = randomText(10);
        sentMails.put(mail, account.mailPassword);
        replies.add(mailReply(NetworkDefine.FORGOTMOBILEMAILACCOUNT_REPLY, AgentCodes.SUCCESS));
    }

    /**
     * 125 -> 1251: the Play Games player a PGS token stands for (here the token is that player's
     * id) and, once a login linked it, the account it is linked to. No token is refused.
     */
    private void answerPgsSync(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        String pgsId = request.optString("PGSToken", "");
        if (pgsId.isEmpty())
        {
            replies.add(serviceError(MarsNetworkAgent.STATUS_INPUT_PARAMS_ERROR));
            return;
        }
        JSONObject data = new JSONObject().put("PGSID", pgsId);
        Account account = findAccount(a -> pgsId.equals(a.pgsId) && a.resetAt == 0);
        if (account != null)
        {
            data.put("LinkedAccountId", account.accountId)
                    .put("LinkedPlayerId", account.playerId)
                    .put("bindPlatform", account.bindPlatforms)
                    .put("bindSnsData", SocialCommands.of(this).bindSnsData(account))
                    .put("pwd_version", account.passwordVersion);
        }
        replies.add(entry(NetworkDefine.REQUESTSYNCPGSDATA_REPLY, MarsNetworkAgent.STATUS_SUCCESS).put("PGS_Data", data));
    }

    // 30: a log the SDK sends, kept with the player it came from; no reply entry.
    private void answerClientLog(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        Account account = loggedIn(request, replies);
        if (account != null)
            clientLogs.add(new JSONObject(request.toString()).put("playerId", account.playerId));
    }

    // 94 -> 95: a new DSS session key for the logged-in session.
    private void answerDssSessionKey(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        if (loggedIn(request, replies) == null)
            return;
        replies.add(entry(NetworkDefine.RequestUploadSessionKey_reply, MarsNetworkAgent.STATUS_SUCCESS)
                .put("sessionKey", newDssSessionKey()));
    }

    // Game server "login" -> 49: the access token of a Mars login, taken once.
    private void answerGameLogin(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        String token = request.optString("session", "");
        Account account = findAccount(a -> !token.isEmpty() && token.equals(a.token));
        if (account == null)
        {
            replies.add(serviceError(MarsNetworkAgent.STATUS_AUTH_FAIL));
            return;
        }
        account.token = null;
        replies.add(new JSONObject().put("reply", NetworkDefine.LOGIN_REPLY).put("code", "0")
                .put("playerid", account.playerId)
                .put("time", Long.toString(System.currentTimeMillis() / 1000))
                .put("os", account.os));
    }

    // Game server "getNickname": the nickname the player set through 101.
    private void answerGameNickname(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        String playerId = request.optString("playerId", "");
        Account account = findAccount(a -> a.playerId.equals(playerId));
        JSONObject reply = new JSONObject().put("reply", NetworkDefine.REQUESTSETNICKNAME_REPLY);
        if (account == null)
            reply.put("code", Integer.toString(MarsNetworkAgent.STATUS_PLAYER_ID_NOT_EXISTS));
        else
            reply.put("code", "0").put("playerId", playerId).put("nickname", account.nickname);
        replies.add(reply);
    }

    // Game server "getIsBind": whether the player's account is bound, and to which platforms (bind list keys).
    private void answerGameIsBind(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        String playerId = request.optString("playerId", "");
        Account account = findAccount(a -> a.playerId.equals(playerId));
        JSONObject reply = new JSONObject().put("reply", NetworkDefine.REQUESTPLAYERBINDSNSDATA_REPLY);
        if (account == null)
        {
            replies.add(reply.put("code", Integer.toString(MarsNetworkAgent.STATUS_PLAYER_ID_NOT_EXISTS)));
            return;
        }
        List<String> platforms = new ArrayList<>();
        account.bindPlatforms.keys().forEachRemaining(platforms::add);
        replies.add(reply.put("code", "0").put("playerId", playerId)
                .put("isBind", platforms.isEmpty() ? "0" : "1")
                .put("platform", String.join(",", platforms)));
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
