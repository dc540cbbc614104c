package com.pribevan.mars.standin;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The social and verification commands of the Mars service stand-in (MarsService creates it);
 * not part of the SDK. It answers from the accounts of MarsService and the state it keeps:
 * logins, binds and unbinds by SNS uid (72, 132, 36, 38; the binds are the accounts'
 * bindPlatforms, the users' names and pictures as their platforms last gave them go to the
 * login's bindSnsData), the phone regions (the settings and 123), phone verification (88, 90,
 * 92), phone login (109), mail verification (121, 122), the MoJoy mail (129, 130) and the tests
 * of the SMS (128) and the mails (131). A code goes to its phone or mailbox, here the outbox that
 * sentCode reads; it lives 300 seconds (setCodeLifetime), a phone verification passes for a day
 * (setPassTime). Each wrong code counts one failure: the DAILY_FAILS-th of a day locks that
 * verification for the day, the LOCK_FAILS-th for good.
 */
public class SocialCommands
{
    public static final int DAILY_FAILS = 5;
    public static final int LOCK_FAILS = 20;
    public static final int DAILY_MESSAGES = 20;
    // The settings the Twitter login needs (the game's Twitter app) and the SIWA login page.
    public static final String TWITTER_API_KEY = "standin-twitter-api-key";
    public static final String TWITTER_API_SECRET = "standin-twitter-api-secret";
    // The phone regions: dial code, the local form it rewrites ("+88609..." is "+8869..."), the
    // mobile numbers it takes (prefix, and length with "+"), the language of its messages and its
    // names in English, Chinese and Japanese.
    private static final String[][] PHONE_REGIONS = {
            {"+886", "+88609", "+8869", "13", "zh-TW", "Taiwan", "台灣", "台湾"},
            {"+81", "+810", "+81", "13", "ja", "Japan", "日本", "日本"},
    };
    // The messages that carry codes, in English, Chinese and Japanese: the code line, then the
    // subjects of the mail and of the MoJoy mail.
    private static final String[][] MESSAGE_TEXTS = {
            {"Your Mars verification code: %s", "Mars mail verification", "MoJoy mail verification"},
            {"您的 Mars 驗證碼：%s", "Mars 信箱驗證", "MoJoy 信箱驗證"},
            {"Mars 認証コード：%s", "Mars メール認証", "MoJoy メール認証"},
    };
    // How the codes go out (the SMS and mail tests tell it): into the outbox.
    private static final String DELIVERY_MODE = "outbox";

    private static final Map<MarsService, SocialCommands> byService = Collections.synchronizedMap(new WeakHashMap<>());

    // One verification of an account: its phone, mail or MoJoy mail.
    private static class Verification
    {
        String bound = "";
        String pending = "";
        String code = "";
        long expiry;
        long passUntil;
        long day;
        int failCount;
        int failHistory;
    }

    private final MarsService service;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Verification> verifications = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final Map<String, String> robotCodes = new HashMap<>();
    private final Map<String, Integer> messagesToday = new HashMap<>();
    private final Map<String, JSONObject> snsUsers = new HashMap<>();
    private int codeLifetime = 300;
    private int passTime = 86400;

    public SocialCommands(MarsService service, Map<Integer, MarsService.Command> commands)
    {
        this.service = service;
        byService.put(service, this);
        commands.put(NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNSV2, this::answerSnsLogin);
        commands.put(NetworkDefine.REQUEST_EXISTEDHASHEDACCOUNTIDBYSNS, this::answerSnsLogin);
        commands.put(NetworkDefine.REQUESTBINDPLATFORM, this::answerBind);
        commands.put(NetworkDefine.REQUESTUNBINDPLATFORM, this::answerUnbind);
        commands.put(NetworkDefine.RequestTelephoneVerifyStatus, this::answerPhoneStatus);
        commands.put(NetworkDefine.RequestTelephoneBindAction, this::answerPhoneBind);
        commands.put(NetworkDefine.RequestTelephonePassAction, this::answerPhonePass);
        commands.put(NetworkDefine.RequestTelephoneLoginAction, this::answerPhoneLogin);
        commands.put(NetworkDefine.REQUEST_MAIL_BIND_ACTION, this::answerMailBind);
        commands.put(NetworkDefine.REQUEST_MAIL_VERIFY_STATUS, this::answerMailStatus);
        commands.put(NetworkDefine.REQUEST_MOJOY_MAIL_BIND_ACTION, this::answerMailBind);
        commands.put(NetworkDefine.REQUEST_MOJOY_MAIL_VERIFY_STATUS, this::answerMailStatus);
        commands.put(NetworkDefine.RequestTelephoneVerifyAreaCode, this::answerAreaCodes);
        commands.put(NetworkDefine.RequestTelephoneVerifySMSData, this::answerSmsTest);
        commands.put(NetworkDefine.REQUEST_MAIL_CONTENT_DATA, this::answerMailTest);
        try
        {
            service.getSettings().put("twitterSettings", new JSONObject()
                    .put("apiKey", TWITTER_API_KEY)
                    .put("apiKeySecret", TWITTER_API_SECRET)
                    .put("accessToken", "standin-app-token")
                    .put("accessTokenSecret", "standin-app-token-secret")
                    .put("callbackURL", service.getUrl() + "/twitter/callback"));
            service.getSettings().put("siwaSettings", new JSONObject().put("loginURL", service.getUrl() + "/siwa/login"));
            // The phone data, the regions named in English.
            JSONObject revise = new JSONObject();
            JSONObject rule = new JSONObject();
            for (String[] region : PHONE_REGIONS)
            {
                revise.put(region[1], region[2]);
                JSONObject prefixes = rule.has(region[3]) ? rule.getJSONObject(region[3]) : new JSONObject();
                rule.put(region[3], prefixes.put(Integer.toString(prefixes.length()), region[2]));
            }
            service.getSettings().put("areaCodeList", areaCodeList(UjTools.LANGUAGE_ENGLISH))
                    .put("reviseFormatList", revise).put("verifyPhoneNumberRule", rule);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static SocialCommands of(MarsService service)
    {
        return byService.get(service);
    }

    // The last code sent to this phone number or mail address.
    public synchronized String sentCode(String address)
    {
        return outbox.get(address);
    }

    // How long the codes sent from now on live, in seconds.
    public synchronized void setCodeLifetime(int seconds)
    {
        codeLifetime = seconds;
    }

    // How long a phone verification passes from now on, in seconds.
    public synchronized void setPassTime(int seconds)
    {
        passTime = seconds;
    }

    private static JSONObject entry(int reply, int status) throws JSONException
    {
        return new JSONObject().put("reply", reply).put("status", Integer.toString(status));
    }

    private static long now()
    {
        return System.currentTimeMillis() / 1000;
    }

    // The bind-list key of each SNS platform type, as the SDK reads the list.
    private static String bindKey(int type)
    {
        switch (type)
        {
            case 1: return "_FB_";
            case 16: return "_UJ_FB_";
            case 3: return "_GO_";
            case 6: return "_TW_";
            case 21: return "_GC_";
            case 22: return "_DMM_";
            case 23: return "_APPLE_";
            default: return "_" + type + "_";
        }
    }

    // The platform's user {uid, displayName, photoURL} in what the SDK sends for it: Facebook
    // "token,id,name,picture", Google "id,name,photo", Twitter "token,secret" (Twitter tells whose
    // it is), others the id itself. No uid when it names no user.
    private static JSONObject snsUser(int type, String data) throws JSONException
    {
        String[] parts = Arrays.copyOf(data.split(",", -1), 4);
        switch (type)
        {
            case 1:
            case 16:
                return new JSONObject().put("uid", parts[1]).put("displayName", parts[2]).put("photoURL", parts[3]);
            case 3:
                return new JSONObject().put("uid", parts[0]).put("displayName", parts[1]).put("photoURL", parts[2]);
            case 6:
                return twitterUser(parts[0], parts[1]);
            default:
                return new JSONObject().put("uid", data);
        }
    }

    // The Twitter user of an access token, asked of Twitter as the game's app; none when Twitter refuses it.
    private static JSONObject twitterUser(String token, String secret) throws JSONException
    {
        try
        {
            User user = new TwitterFactory(new ConfigurationBuilder()
                    .setOAuthConsumerKey(TWITTER_API_KEY).setOAuthConsumerSecret(TWITTER_API_SECRET)
                    .setOAuthAccessToken(token).setOAuthAccessTokenSecret(secret).build()).getInstance().verifyCredentials();
            return new JSONObject().put("uid", Long.toString(user.getId())).put("displayName", user.getName())
                    .put("photoURL", user.getProfileImageURL());
        }
        catch (TwitterException e)
        {
            return new JSONObject();
        }
    }

    /**
     * The SNS users the account is bound to, as the login's bindSnsData gives them: by bind key,
     * each one's uid, display name and picture as its platform last gave them.
     */
    public JSONObject bindSnsData(MarsService.Account account) throws JSONException
    {
        JSONObject data = new JSONObject();
        for (Iterator<String> keys = account.bindPlatforms.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            String uid = account.bindPlatforms.getString(key);
            data.put(key, snsUsers.getOrDefault(key + "/" + uid, new JSONObject().put("uid", uid)));
        }
        return data;
    }

    private MarsService.Account boundAccount(String key, String uid)
    {
        return service.findAccount(a -> uid.equals(a.bindPlatforms.optString(key, null)));
    }

    private JSONObject accountEntry(int reply, MarsService.Account account, int type) throws JSONException
    {
        return entry(reply, MarsNetworkAgent.STATUS_SUCCESS)
                .put("0", account.accountId)
                .put("1", account.playerId)
                .put("2", type)
                .put("3", 0)
                .put("5", account.bindPlatforms.toString());
    }

    // 72 -> 42 and 132 -> 1321, session "deviceId,type,1,NOREGID,data": the account bound to
    // the SNS uid; 72 makes and binds a new one when there is none. MarsService answers its own
    // logins (13 player id and password, 19 mobile mail).
    private void answerSnsLogin(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        boolean existing = request.optInt("cmd") == NetworkDefine.REQUEST_EXISTEDHASHEDACCOUNTIDBYSNS;
        int reply = existing ? NetworkDefine.REQUEST_EXISTEDHASHEDACCOUNTIDBYSNS_REPLY : NetworkDefine.REQUESTHASHEDACCOUNTID_REPLY;
        String[] session = request.optString("session", "").split(",", 5);
        if (session.length < 5)
        {
            replies.add(entry(reply, MarsNetworkAgent.STATUS_INPUT_PARAMS_ERROR));
            return;
        }
        int type = Integer.parseInt(session[1]);
        if (type == 13 || type == 19)
        {
            service.answerPlatformLogin(request, replies);
            return;
        }
        JSONObject user = snsUser(type, session[4]);
        String uid = user.optString("uid");
        if (uid.isEmpty())
        {
            replies.add(entry(reply, MarsNetworkAgent.STATUS_AUTH_FAIL));
            return;
        }
        MarsService.Account account = boundAccount(bindKey(type), uid);
        boolean created = account == null;
        if ((created && existing) || (!created && account.resetAt != 0))
        {
            replies.add(entry(reply, created ? MarsNetworkAgent.STATUS_NOT_BIND : MarsNetworkAgent.STATUS_ACCOUNT_IS_RESET));
            return;
        }
        if (created)
        {
            account = service.createAccount();
            account.bindPlatforms.put(bindKey(type), uid);
        }
        snsUsers.put(bindKey(type) + "/" + uid, user);
        replies.add(entry(reply, MarsNetworkAgent.STATUS_SUCCESS)
                .put("platformId", Integer.toString(type))
                .put("0", account.accountId)
                .put("1", account.playerId)
                .put("2", created ? "1" : "0")
                .put("3", created ? account.password : "")
                .put("5", account.passwordVersion));
    }

    // 36 -> 37, data "deviceId,type,mode,data": binds the SNS uid to the session's account. One
    // bound to another account moves here only with mode 2 (keep the current account).
    private void answerBind(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = service.getAccountBySession(request.optString("session", ""));
        String[] data = request.optString("data", "").split(",", 4);
        if (account == null || data.length < 4)
        {
            replies.add(entry(NetworkDefine.REQUESTBINDPLATFORM_REPLY, account == null ? MarsNetworkAgent.STATUS_PLAYER_NOT_LOGIN : MarsNetworkAgent.STATUS_INPUT_BIND_PARAMS_ERROR));
            return;
        }
        int type = Integer.parseInt(data[1]);
        String key = bindKey(type);
        JSONObject user = snsUser(type, data[3]);
        String uid = user.optString("uid");
        MarsService.Account owner = boundAccount(key, uid);
        int status = MarsNetworkAgent.STATUS_SUCCESS;
        if (uid.isEmpty())
            status = MarsNetworkAgent.STATUS_AUTH_FAIL;
        else if (owner == account)
            status = MarsNetworkAgent.STATUS_ALREADY_BIND;
        else if (account.bindPlatforms.has(key))
            status = MarsNetworkAgent.STATUS_BIND_ACCOUNT_ALREADY_BIND_OTHER_SNS;
        else if (owner != null && !data[2].equals(Integer.toString(MarsNetworkAgent.CHOICE_NOW_ACCOUNT)))
            status = MarsNetworkAgent.STATUS_ALREADY_BIND_OTHER;
        if (status != MarsNetworkAgent.STATUS_SUCCESS)
        {
            replies.add(entry(NetworkDefine.REQUESTBINDPLATFORM_REPLY, status));
            return;
        }
        if (owner != null)
            owner.bindPlatforms.remove(key);
        account.bindPlatforms.put(key, uid);
        snsUsers.put(key + "/" + uid, user);
        replies.add(accountEntry(NetworkDefine.REQUESTBINDPLATFORM_REPLY, account, type));
    }

    // 38 -> 39, data "type,data": unbinds the SNS uid from the session's account.
    private void answerUnbind(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = service.getAccountBySession(request.optString("session", ""));
        String[] data = request.optString("data", "").split(",", 2);
        if (account == null || data.length < 2)
        {
            replies.add(entry(NetworkDefine.REQUESTUNBINDPLATFORM_REPLY, account == null ? MarsNetworkAgent.STATUS_PLAYER_NOT_LOGIN : MarsNetworkAgent.STATUS_INPUT_BIND_PARAMS_ERROR));
            return;
        }
        int type = Integer.parseInt(data[0]);
        String key = bindKey(type);
        if (!account.bindPlatforms.has(key))
        {
            replies.add(entry(NetworkDefine.REQUESTUNBINDPLATFORM_REPLY, MarsNetworkAgent.STATUS_NOT_BIND));
            return;
        }
        if (!account.bindPlatforms.getString(key).equals(snsUser(type, data[1]).optString("uid")))
        {
            replies.add(entry(NetworkDefine.REQUESTUNBINDPLATFORM_REPLY, MarsNetworkAgent.STATUS_UNBIND_UID_NOT_MATCH));
            return;
        }
        account.bindPlatforms.remove(key);
        replies.add(accountEntry(NetworkDefine.REQUESTUNBINDPLATFORM_REPLY, account, type));
    }

    // ---- verification codes: kind "phone", "mail" or "mojoy" of an account ----

    private Verification verification(String kind, String accountId)
    {
        Verification v = verifications.computeIfAbsent(kind + ":" + accountId, k -> new Verification());
        if (v.day != now() / 86400)
        {
            v.day = now() / 86400;
            v.failCount = 0;
        }
        return v;
    }

    private String boundElsewhere(String kind, String address, String accountId)
    {
        for (Map.Entry<String, Verification> e : verifications.entrySet())
        {
            if (e.getKey().startsWith(kind + ":") && !e.getKey().equals(kind + ":" + accountId) && address.equals(e.getValue().bound))
                return e.getKey();
        }
        return null;
    }

    private boolean dailyLocked(Verification v)
    {
        return v.failCount >= DAILY_FAILS;
    }

    private boolean lockedForever(Verification v)
    {
        return v.failHistory >= LOCK_FAILS;
    }

    private long secondsLeft(long until)
    {
        return Math.max(until - now(), 0);
    }

    // Sends a new code to the address; it replaces any earlier one.
    private void sendCode(Verification v, String address)
    {
        v.pending = address;
        v.code = String.format("%06d", random.nextInt(1000000));
        v.expiry = now() + codeLifetime;
        outbox.put(address, v.code);
    }

    // Checks a code: 0 right, 3 none live, 6 wrong (one more failure; the day's last one ends the
    // code).
    private int checkCode(Verification v, String code)
    {
        if (v.code.isEmpty() || now() >= v.expiry)
        {
            v.code = "";
            return 3;
        }
        if (!v.code.equals(code))
        {
            v.failCount++;
            v.failHistory++;
            if (dailyLocked(v) || lockedForever(v))
                v.code = "";
            return 6;
        }
        v.code = "";
        return 0;
    }

    private JSONObject statusFields(JSONObject entry, Verification v)
    {
        try
        {
            return entry
                    .put("bind", v.bound.isEmpty() ? "0" : "1")
                    .put("bindFailCount", Integer.toString(v.failCount))
                    .put("bindFailHistory", Integer.toString(v.failHistory))
                    .put("bindFailTime", Long.toString(dailyLocked(v) ? (v.day + 1) * 86400 - now() : 0))
                    .put("verifyCodeExpiryTime", Long.toString(v.code.isEmpty() ? 0 : secondsLeft(v.expiry)))
                    .put("dailyLock", dailyLocked(v) ? "1" : "0")
                    .put("lockForever", lockedForever(v) ? "1" : "0");
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private boolean notLoggedIn(MarsService.Account account, List<JSONObject> replies) throws JSONException
    {
        if (account == null)
            replies.add(entry(NetworkDefine.SERVICEERROR_REPLY, MarsNetworkAgent.STATUS_PLAYER_NOT_LOGIN));
        return account == null;
    }

    // 88 -> 89: the phone verification of the session's account.
    private void answerPhoneStatus(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = service.getAccountBySession(request.optString("session", ""));
        if (notLoggedIn(account, replies))
            return;
        Verification v = verification("phone", account.accountId);
        replies.add(statusFields(entry(NetworkDefine.RequestTelephoneVerifyStatus_reply, MarsNetworkAgent.STATUS_SUCCESS), v)
                .put("boundPhoneNumber", v.bound)
                .put("passTime", Long.toString(secondsLeft(v.passUntil))));
    }

    // 90 -> 91: action 1 sends a code to "telephoneNumber" (0 sent, 1 locked, 2 the number is
    // another account's, 3 already bound); action 2 binds the number with "verifyCode".
    private void answerPhoneBind(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = service.getAccountBySession(request.optString("session", ""));
        if (notLoggedIn(account, replies))
            return;
        Verification v = verification("phone", account.accountId);
        int reply = NetworkDefine.RequestTelephoneBindAction_reply;
        if (request.optInt("action") == 1)
        {
            String number = request.optString("telephoneNumber", "");
            int status = !v.bound.isEmpty() ? 3 : dailyLocked(v) || lockedForever(v) ? 1 : boundElsewhere("phone", number, account.accountId) != null ? 2 : 0;
            replies.add(sendEntry(reply, status, v, number));
            return;
        }
        replies.add(passEntry(reply, v, request.optString("verifyCode", ""), true));
    }

    // 92 -> 93: action 1 sends a pass code to the bound number; action 2 passes with it.
    private void answerPhonePass(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = service.getAccountBySession(request.optString("session", ""));
        if (notLoggedIn(account, replies))
            return;
        Verification v = verification("phone", account.accountId);
        int reply = NetworkDefine.RequestTelephonePassAction_reply;
        if (v.bound.isEmpty())
        {
            replies.add(entry(reply, 7));
            return;
        }
        if (request.optInt("action") == 1)
        {
            replies.add(sendEntry(reply, dailyLocked(v) || lockedForever(v) ? 1 : 0, v, v.bound));
            return;
        }
        replies.add(passEntry(reply, v, request.optString("verifyCode", ""), false));
    }

    // A send answer: with status 0 a code goes to address and the entry tells how long it lives.
    private JSONObject sendEntry(int reply, int status, Verification v, String address) throws JSONException
    {
        JSONObject entry = entry(reply, status);
        if (status == 0)
        {
            sendCode(v, address);
            entry.put("verifyCodeExpiryTime", Long.toString(codeLifetime));
        }
        return entry;
    }

    // A phone code check: the right code passes the phone, binding the number sent to first when bind.
    private JSONObject passEntry(int reply, Verification v, String code, boolean bind) throws JSONException
    {
        int status = checkCode(v, code);
        JSONObject entry = entry(reply, status);
        if (status == 0)
        {
            if (bind)
                v.bound = v.pending;
            v.passUntil = now() + passTime;
            entry.put("passTime", Integer.toString(passTime));
        }
        else
            entry.put("canTryAgain", v.code.isEmpty() ? "0" : "1");
        return entry;
    }

    // 109 -> 110, session = the device: action 1 gives the device its robot-check code; action 2
    // ("verifyCode" = that code) sends a login code to "telephoneNumber" (4: the day's messages to
    // it are used up); action 3 logs in with it the account whose verified phone it is, made when
    // there is none.
    private void answerPhoneLogin(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        String device = request.optString("session", "");
        int reply = NetworkDefine.RequestTelephoneLoginAction_reply;
        String number = request.optString("telephoneNumber", "");
        Verification login = verification("phonelogin", number);
        switch (request.optInt("action"))
        {
            case 1:
                robotCodes.put(device, String.format("%04d", random.nextInt(10000)));
                replies.add(entry(reply, 0).put("verifyCode", robotCodes.get(device)));
                return;
            case 2:
            {
                if (!request.optString("verifyCode", "").equals(robotCodes.get(device)))
                {
                    replies.add(entry(reply, MarsNetworkAgent.STATUS_AUTH_FAIL));
                    return;
                }
                String today = now() / 86400 + ":" + number;
                int sent = messagesToday.getOrDefault(today, 0);
                if (sent >= DAILY_MESSAGES)
                {
                    replies.add(entry(reply, 4));
                    return;
                }
                messagesToday.put(today, sent + 1);
                sendCode(login, number);
                replies.add(entry(reply, 0).put("expiry", Long.toString(codeLifetime)).put("messageCount", Integer.toString(DAILY_MESSAGES - sent - 1)));
                return;
            }
            default:
            {
                int status = checkCode(login, request.optString("verifyCode", ""));
                if (status != 0)
                {
                    replies.add(entry(reply, status));
                    return;
                }
                String owner = boundElsewhere("phone", number, "");
                MarsService.Account account = owner == null ? null : service.findAccount(a -> owner.equals("phone:" + a.accountId));
                boolean created = account == null;
                if (created)
                {
                    account = service.createAccount();
                    verification("phone", account.accountId).bound = number;
                }
                replies.add(entry(reply, 0).put("data", new JSONObject()
                        .put("0", account.accountId)
                        .put("1", account.playerId)
                        .put("2", created ? "1" : "0")
                        .put("3", created ? account.password : "")
                        .put("4", account.passwordVersion)));
            }
        }
    }

    private static String mailKind(JSONObject request)
    {
        int cmd = request.optInt("cmd");
        return cmd == NetworkDefine.REQUEST_MOJOY_MAIL_BIND_ACTION || cmd == NetworkDefine.REQUEST_MOJOY_MAIL_VERIFY_STATUS ? "mojoy" : "mail";
    }

    // 122 -> 1221 and 130 -> 1301: the mail (MoJoy mail) verification of the session's account.
    private void answerMailStatus(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = service.getAccountBySession(request.optString("session", ""));
        if (notLoggedIn(account, replies))
            return;
        Verification v = verification(mailKind(request), account.accountId);
        int reply = mailKind(request).equals("mail") ? NetworkDefine.REQUEST_MAIL_VERIFY_STATUS_REPLY : NetworkDefine.REQUEST_MOJOY_MAIL_VERIFY_STATUS_REPLY;
        replies.add(statusFields(entry(reply, MarsNetworkAgent.STATUS_SUCCESS), v).put("bindMail", v.bound));
    }

    // 121 -> 1211 and 129 -> 1291: action 1 sends a code to "mail" (0 sent with its prefix, 2 the
    // address is another account's, 3 already bound, 4 locked today, 7 locked for good); action 2
    // binds the address with "verifyCode" (0, 3 no live code, 6 wrong).
    private void answerMailBind(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = service.getAccountBySession(request.optString("session", ""));
        if (notLoggedIn(account, replies))
            return;
        String kind = mailKind(request);
        Verification v = verification(kind, account.accountId);
        int reply = kind.equals("mail") ? NetworkDefine.REQUEST_MAIL_BIND_ACTION_REPLY : NetworkDefine.REQUEST_MOJOY_MAIL_BIND_ACTION_REPLY;
        if (request.optInt("action") == 1)
        {
            String mail = request.optString("mail", "");
            int status = !v.bound.isEmpty() ? 3 : lockedForever(v) ? 7 : dailyLocked(v) ? 4 : boundElsewhere(kind, mail, account.accountId) != null ? 2 : 0;
            JSONObject entry = sendEntry(reply, status, v, mail);
            if (status == 0)
                entry.put("prefix", kind.equals("mail") ? "M" : "MJ");
            else if (status == 4)
                entry.put("dailyLock", "1").put("lockForever", "0");
            replies.add(entry);
            return;
        }
        int status = checkCode(v, request.optString("verifyCode", ""));
        if (status == 0)
            v.bound = v.pending;
        replies.add(entry(reply, status));
    }

    // 0 English, 1 Chinese, 2 Japanese: the texts of a language (a tag of UjTools'); English for any other.
    private static int textColumn(String language)
    {
        return language.startsWith("zh") ? 1 : language.equals("ja") ? 2 : 0;
    }

    // The phone regions as "+886 (Taiwan)", named in the SDK language given (UjTools' codes).
    private static JSONObject areaCodeList(int language) throws JSONException
    {
        JSONObject list = new JSONObject();
        for (String[] region : PHONE_REGIONS)
            list.put(Integer.toString(list.length()), region[0] + " (" + region[5 + textColumn(UjTools.LanguageCodeConverter(language))] + ")");
        return list;
    }

    // 123 -> 1231: the phone regions named in the request's language.
    private void answerAreaCodes(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        replies.add(entry(NetworkDefine.RequestTelephoneVerifyAreaCode_reply, MarsNetworkAgent.STATUS_SUCCESS)
                .put("areaCodeList", areaCodeList(request.optInt("language_code"))));
    }

    // The last code sent to the address, as its message shows it in the language's texts.
    private String codeLine(int textColumn, String address)
    {
        return String.format(MESSAGE_TEXTS[textColumn][0], outbox.getOrDefault(address, "------"));
    }

    // 128 -> 1281: the SMS test, the last code message to "telephoneNumber" in the language of
    // its region; a number of no region is answered as "0000" in English.
    private void answerSmsTest(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        String number = request.optString("telephoneNumber", "");
        String shown = "0000";
        String language = "en";
        for (String[] region : PHONE_REGIONS)
        {
            if (number.startsWith(region[0]))
            {
                shown = number;
                language = region[4];
            }
        }
        replies.add(entry(NetworkDefine.RequestTelephoneVerifySMSData_reply, MarsNetworkAgent.STATUS_SUCCESS)
                .put("mode", DELIVERY_MODE)
                .put("telephoneNumber", shown)
                .put("lan", language)
                .put("msg", codeLine(textColumn(language), number)));
    }

    // 131 -> 1311: the mail test, "type" 1 the mail, 2 the MoJoy mail: the last code mail to the
    // session's account's address of that kind, in the request's language.
    private void answerMailTest(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = service.getAccountBySession(request.optString("session", ""));
        if (notLoggedIn(account, replies))
            return;
        boolean mojoy = request.optString("type").equals("2");
        Verification v = verification(mojoy ? "mojoy" : "mail", account.accountId);
        int texts = textColumn(UjTools.LanguageCodeConverter(request.optInt("language_code")));
        replies.add(entry(NetworkDefine.REQUEST_MAIL_CONTENT_DATA_REPLY, MarsNetworkAgent.STATUS_SUCCESS)
                .put("mode", DELIVERY_MODE)
                .put("subtitle", MESSAGE_TEXTS[texts][mojoy ? 2 : 1])
                .put("msg", codeLine(texts, v.pending)));
    }
}
