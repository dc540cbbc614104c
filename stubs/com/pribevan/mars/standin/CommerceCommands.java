package com.pribevan.mars.standin;

import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The commerce commands of the Mars service stand-in (MarsService creates it); not part of the
 * SDK. It keeps the shop (items sold through every store), the orders of each character and
 * their states (created, pending, paid, delivered: the delivered ones are the gold the game
 * still has to collect, "orderListCount"), the gift codes and the gifts waiting for each
 * character and the Erolabs e-coin wallets, and answers from them (web billing gets a new token):
 * Google Play billing (57, 113) and its promotion orders (115), order lists (135), web billing
 * tokens (86), OneStore (111), the DMM app store (124), Erolabs (302) and gift codes (61).
 */
public class CommerceCommands
{
    // The Google Play key the game's billing must present (57 "googleRSAKey").
    public static final String GOOGLE_PUBLIC_KEY = "standin-google-play-public-key";
    // Gift codes: one any character may redeem once, one that only one character ever may.
    public static final String GIFT_CODE_FOR_EVERYONE = "MARSWELCOME";
    public static final String GIFT_CODE_SINGLE_USE = "MARS-ONE-0001";
    // The e-coins an Erolabs wallet holds when it is first seen.
    private static final int EROLABS_STARTING_ECOIN = 500;
    // The web pages a web token opens, by the page number a request asks for ("redirectno").
    private static final Map<String, String> WEB_PAGES = Map.of("2", "news", "3", "billing", "5", "service", "8", "faq");

    // The shop: UJ item id, the stores' product id, design id, price in e-coins.
    private static final Product GEMS_60 = new Product(1, "mars.gem.60", "101", 60);
    private static final Product GEMS_300 = new Product(2, "mars.gem.300", "102", 300);
    // A Google Play promotion product (its id ends in ".rew"): redeemed with a promotion code in
    // the Play Store, never sold in the game.
    private static final Product GEMS_100_PROMOTION = new Product(0, "mars.gem.100.rew", "103", 100);

    private static class Product
    {
        final int itemId;
        final String storeProductId;
        final String designId;
        final int price;

        Product(int itemId, String storeProductId, String designId, int price)
        {
            this.itemId = itemId;
            this.storeProductId = storeProductId;
            this.designId = designId;
            this.price = price;
        }
    }

    private static class Order
    {
        String id;
        Product product;
        String accountId;
        String character;
        String state = "created";
        String payOrderId = "";
    }

    private static class GiftCode
    {
        final boolean singleUse;
        final Map<String, String> redeemedBy = new HashMap<>();

        GiftCode(boolean singleUse)
        {
            this.singleUse = singleUse;
        }
    }

    private final MarsService service;
    private final Map<Integer, Product> products = new LinkedHashMap<>();
    private final Map<String, Product> promotions = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, GiftCode> giftCodes = new HashMap<>();
    private final Map<String, Integer> gifts = new HashMap<>();
    private final Map<String, Integer> ecoins = new HashMap<>();

    public CommerceCommands(MarsService service, Map<Integer, MarsService.Command> commands)
    {
        this.service = service;
        products.put(GEMS_60.itemId, GEMS_60);
        products.put(GEMS_300.itemId, GEMS_300);
        promotions.put(GEMS_100_PROMOTION.storeProductId, GEMS_100_PROMOTION);
        giftCodes.put(GIFT_CODE_FOR_EVERYONE, new GiftCode(false));
        giftCodes.put(GIFT_CODE_SINGLE_USE, new GiftCode(true));

        commands.put(57, this::answerProductIds);
        commands.put(NetworkDefine.BillingClientAction, this::answerBillingClient);
        commands.put(NetworkDefine.GPPClaimOrder, this::answerPromotionOrders);
        commands.put(NetworkDefine.REQUEST_UJ_ORDER_LIST, this::answerOrderList);
        commands.put(86, this::answerWebBillingToken);
        commands.put(NetworkDefine.OneStoreAction, this::answerOneStore);
        commands.put(NetworkDefine.RequestCreateUjOrder, this::answerCreateOrder);
        commands.put(302, this::answerErolabs);
        commands.put(61, this::answerGiftCode);
    }

    private static JSONObject entry(int reply, int status) throws JSONException
    {
        return new JSONObject().put("reply", reply).put("status", Integer.toString(status));
    }

    // The character a request names (server, id and, when sent, name: all given or none), under
    // the logged-in account; null when only part of it is given.
    private static String character(MarsService.Account account, JSONObject request)
    {
        String server = request.has("serverID") ? request.optString("serverID") : request.optString("serverId");
        String id = request.has("characterID") ? request.optString("characterID") : request.optString("characterId");
        // Not every request sends the name.
        String name = request.has("characterName") ? request.optString("characterName") : server;
        boolean none = server.isEmpty() && id.isEmpty() && name.isEmpty();
        boolean all = !server.isEmpty() && !id.isEmpty() && !name.isEmpty();
        if (!none && !all)
            return null;
        return account.accountId + "/" + server + "/" + id;
    }

    // Answers a request that needs a logged-in session; the service error when there is none.
    private MarsService.Account loggedIn(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = service.getAccountBySession(request.optString("session", ""));
        if (account == null)
            replies.add(entry(NetworkDefine.SERVICEERROR_REPLY, MarsNetworkAgent.STATUS_PLAYER_NOT_LOGIN));
        return account;
    }

    private Product productByDesignId(String designId)
    {
        for (Product product : products.values())
        {
            if (product.designId.equals(designId))
                return product;
        }
        return null;
    }

    private Order newOrder(Product product, MarsService.Account account, String character)
    {
        Order order = new Order();
        order.id = "UJ" + (100001 + orders.size());
        order.product = product;
        order.accountId = account.accountId;
        order.character = character;
        orders.put(order.id, order);
        return order;
    }

    // The character's delivered orders: the gold its game has to collect.
    private int deliveredCount(String character)
    {
        int count = 0;
        for (Order order : orders.values())
        {
            if (order.character.equals(character) && order.state.equals("delivered"))
                count++;
        }
        return count;
    }

    // Checks a store's purchase (its JSON names the order) against the order; 0 when it is this account's.
    private int checkPurchase(Order order, MarsService.Account account, String productId, String signature)
    {
        if (order == null)
            return MarsNetworkAgent.STATUS_ORDER_NOT_FOUND;
        if (!order.accountId.equals(account.accountId))
            return MarsNetworkAgent.STATUS_BUYER_PLAYER_ID_NOT_MATCH;
        if (!order.product.storeProductId.equals(productId))
            return MarsNetworkAgent.STATUS_PRODUCT_ID_NOT_MATCH;
        if (signature.isEmpty())
            return MarsNetworkAgent.STATUS_CHECK_SIGNATURE_FAIL;
        if (order.state.equals("delivered"))
            return MarsNetworkAgent.STATUS_ALREADY_OFFER_PRODUCT;
        return MarsNetworkAgent.STATUS_SUCCESS;
    }

    // The order a store's payment (its order id) paid, else null.
    private Order orderPaidWith(String payOrderId)
    {
        for (Order order : orders.values())
        {
            if (!payOrderId.isEmpty() && order.payOrderId.equals(payOrderId))
                return order;
        }
        return null;
    }

    // 57 action 23 -> 58: the Google Play product ids of the shop and its promotions.
    private void answerProductIds(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        if (loggedIn(request, replies) == null)
            return;
        if (!GOOGLE_PUBLIC_KEY.equals(request.optString("googleRSAKey")))
        {
            replies.add(entry(58, MarsNetworkAgent.STATUS_GOOGLE_RSA_KEY_NOT_MATCH));
            return;
        }
        JSONObject list = new JSONObject();
        for (Product product : products.values())
            list.put(Integer.toString(list.length()), product.storeProductId);
        for (String promotion : promotions.keySet())
            list.put(Integer.toString(list.length()), promotion);
        replies.add(entry(58, MarsNetworkAgent.STATUS_SUCCESS).put("list", list).put("s_list", new JSONObject()));
    }

    // 113 -> 1131: Google Play orders. Action 20 creates, 21 verifies the paid purchase, 22 delivers
    // it once consumed, 27 records a purchase still waiting for its payment.
    private void answerBillingClient(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = loggedIn(request, replies);
        if (account == null)
            return;
        int action = request.optInt("action");
        String character = character(account, request);
        if (character == null)
        {
            replies.add(entry(1131, MarsNetworkAgent.STATUS_MISS_SOME_CHARACTER_DATA));
            return;
        }
        if (action == 20)
        {
            Product product = products.get(request.optInt("itemId"));
            if (product == null)
            {
                replies.add(entry(1131, MarsNetworkAgent.STATUS_INVALID_ITEM));
                return;
            }
            replies.add(newOrderEntry(1131, product, account, character).put("designId", product.designId));
            return;
        }
        // The purchase the store returned carries the ids the order gave its billing flow.
        JSONObject purchase = new JSONObject(request.optString("originalJson", "{}"));
        Order order = orders.get(purchase.optString("obfuscatedProfileId"));
        int status = checkPurchase(order, account, purchase.optString("productId"), request.optString("signature"));
        JSONObject reply = entry(1131, status);
        if (status == MarsNetworkAgent.STATUS_SUCCESS && action == 21)
        {
            order.state = "paid";
            order.payOrderId = purchase.optString("orderId");
        }
        else if (status == MarsNetworkAgent.STATUS_SUCCESS && action == 22)
        {
            // Only a paid order whose purchase the store consumed (0, or 8: no longer owned) is delivered.
            String consumed = request.optString("c_status");
            if (!order.state.equals("paid") || !(consumed.equals("0") || consumed.equals("8")))
                reply = entry(1131, MarsNetworkAgent.STATUS_OFFER_PRODUCT_FAIL);
            else
                order.state = "delivered";
            reply.put("payOrderId", order.payOrderId)
                    .put("partyTrack", new JSONObject().put("productId", order.product.storeProductId).put("ujOrderId", order.id))
                    .put("orderListCount", deliveredCount(order.character));
        }
        else if (status == MarsNetworkAgent.STATUS_SUCCESS && action == 27)
        {
            order.state = "pending";
        }
        else if (status == MarsNetworkAgent.STATUS_SUCCESS)
        {
            reply = entry(1131, MarsNetworkAgent.STATUS_UNKNOWN_ACTION);
        }
        if (order != null)
            reply.put("productId", order.product.storeProductId).put("ujOrderId", order.id);
        reply.put("purchaseToken", purchase.optString("purchaseToken"));
        replies.add(reply);
    }

    // 115 -> 116: Google Play promotion orders, paid in the Play Store outside the game. Action 1
    // records the purchases the store holds ("orderInfoList" {order id: product id}) as this
    // account's paid orders and gives each one's state: "1" paid, "60" already delivered (only
    // the store's consume is left). Action 2 delivers one to the character once its purchase is
    // checked as in 113.
    private void answerPromotionOrders(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = loggedIn(request, replies);
        if (account == null)
            return;
        int reply = NetworkDefine.GPPClaimOrder_reply;
        int action = request.optInt("action");
        if (action == 1)
        {
            JSONObject held = new JSONObject(request.optString("orderInfoList", "{}"));
            JSONObject states = new JSONObject();
            for (Iterator<String> ids = held.keys(); ids.hasNext(); )
            {
                String payOrderId = ids.next();
                Product product = promotions.get(held.getString(payOrderId));
                Order order = orderPaidWith(payOrderId);
                if (order == null && product != null)
                {
                    order = newOrder(product, account, "");
                    order.payOrderId = payOrderId;
                    order.state = "paid";
                }
                if (order != null && order.accountId.equals(account.accountId))
                    states.put(payOrderId, new JSONObject().put("state", order.state.equals("delivered") ? "60" : "1").put("designId", order.product.designId));
            }
            replies.add(entry(reply, MarsNetworkAgent.STATUS_SUCCESS).put("orderStateList", states));
            return;
        }
        String character = character(account, request);
        JSONObject purchase = new JSONObject(request.optString("originalJson", "{}"));
        Order order = orderPaidWith(purchase.optString("orderId"));
        int status = action != 2 ? MarsNetworkAgent.STATUS_UNKNOWN_ACTION
                : character == null ? MarsNetworkAgent.STATUS_MISS_SOME_CHARACTER_DATA
                : checkPurchase(order, account, purchase.optString("productId"), request.optString("signature"));
        JSONObject answer = entry(reply, status);
        if (status == MarsNetworkAgent.STATUS_SUCCESS)
        {
            order.character = character;
            order.state = "delivered";
            answer.put("orderListCount", Integer.toString(deliveredCount(character)));
        }
        replies.add(answer);
    }

    // 135 -> 1351: how many delivered orders the character has.
    private void answerOrderList(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = loggedIn(request, replies);
        if (account == null)
            return;
        String character = character(account, request);
        if (character == null)
            replies.add(entry(NetworkDefine.REQUEST_UJ_ORDER_LIST_REPLY, MarsNetworkAgent.STATUS_MISS_SOME_CHARACTER_DATA));
        else
            replies.add(entry(NetworkDefine.REQUEST_UJ_ORDER_LIST_REPLY, MarsNetworkAgent.STATUS_SUCCESS)
                    .put("orderListCount", Integer.toString(deliveredCount(character))));
    }

    // 86 -> 87: a web token for the logged-in player and the URL of the page it asks for.
    private void answerWebBillingToken(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = loggedIn(request, replies);
        if (account == null)
            return;
        if (!account.playerId.equals(request.optString("playerid")))
        {
            replies.add(entry(NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY, MarsNetworkAgent.STATUS_BUYER_PLAYER_ID_NOT_MATCH)
                    .put("errmsg", "player id does not match the session"));
            return;
        }
        String page = WEB_PAGES.get(request.optString("redirectno"));
        if (page == null)
        {
            replies.add(entry(NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY, MarsNetworkAgent.STATUS_INPUT_PARAMS_ERROR)
                    .put("errmsg", "no web page " + request.optString("redirectno")));
            return;
        }
        String token = UUID.randomUUID().toString();
        replies.add(entry(NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY, MarsNetworkAgent.STATUS_SUCCESS)
                .put("gameid", request.optString("gameid"))
                .put("playerid", account.playerId)
                .put("url", service.getUrl() + "/web/" + page + "?token=" + token));
    }

    // 111 -> 112: OneStore. Action 1 creates an order, 2 verifies and delivers a purchase (its
    // developerPayload names the order), 3 counts the delivered orders, 4 lists the product ids.
    private void answerOneStore(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = loggedIn(request, replies);
        if (account == null)
            return;
        int reply = NetworkDefine.OneStoreAction_reply;
        int action = request.optInt("action");
        String character = character(account, request);
        if (action == 4)
        {
            JSONObject list = new JSONObject();
            for (Product product : products.values())
                list.put(Integer.toString(list.length()), product.storeProductId);
            replies.add(entry(reply, MarsNetworkAgent.STATUS_SUCCESS).put("list", list));
        }
        else if (character == null)
        {
            replies.add(entry(reply, MarsNetworkAgent.STATUS_MISS_SOME_CHARACTER_DATA));
        }
        else if (action == 1)
        {
            Product product = products.get(request.optInt("itemId"));
            if (product == null)
            {
                replies.add(entry(reply, MarsNetworkAgent.STATUS_INVALID_ITEM));
                return;
            }
            Order order = newOrder(product, account, character);
            replies.add(entry(reply, MarsNetworkAgent.STATUS_SUCCESS).put("productId", product.storeProductId).put("ujOrderId", order.id));
        }
        else if (action == 2)
        {
            JSONObject purchase = new JSONObject(request.optString("originalJson", "{}"));
            Order order = orders.get(purchase.optString("developerPayload"));
            int status = checkPurchase(order, account, purchase.optString("productId"), request.optString("signature"));
            if (status == MarsNetworkAgent.STATUS_SUCCESS)
            {
                order.state = "delivered";
                order.payOrderId = purchase.optString("orderId");
                replies.add(entry(reply, status).put("orderListCount", Integer.toString(deliveredCount(order.character))));
            }
            else
            {
                replies.add(entry(reply, status));
            }
        }
        else if (action == 3)
        {
            replies.add(entry(reply, MarsNetworkAgent.STATUS_SUCCESS).put("orderListCount", Integer.toString(deliveredCount(character))));
        }
        else
        {
            replies.add(entry(reply, MarsNetworkAgent.STATUS_UNKNOWN_ACTION));
        }
    }

    // 124 action 30 -> 1241: an order of another platform's store (the DMM app store), by design id.
    private void answerCreateOrder(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = loggedIn(request, replies);
        if (account == null)
            return;
        String character = character(account, request);
        Product product = productByDesignId(request.optString("designId"));
        if (character == null)
            replies.add(entry(1241, MarsNetworkAgent.STATUS_MISS_SOME_CHARACTER_DATA));
        else if (product == null)
            replies.add(entry(1241, MarsNetworkAgent.STATUS_INVALID_ITEM));
        else
            replies.add(newOrderEntry(1241, product, account, character));
    }

    // A new order's answer: the ids the store's billing flow carries back to its verification.
    private JSONObject newOrderEntry(int reply, Product product, MarsService.Account account, String character) throws JSONException
    {
        Order order = newOrder(product, account, character);
        return entry(reply, MarsNetworkAgent.STATUS_SUCCESS)
                .put("ujOrderId", order.id)
                .put("productId", product.storeProductId)
                .put("ObfuscatedProfileId", order.id)
                .put("ObfuscatedAccountId", account.accountId);
    }

    // 302 -> 303: Erolabs. Action 4 opens billing for a character, 1 buys an item with the user's
    // e-coins (erolabsResultCode "0000" when paid), 2 counts the delivered orders, 3 reads a wallet.
    private void answerErolabs(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = loggedIn(request, replies);
        if (account == null)
            return;
        int action = request.optInt("action");
        String character = character(account, request);
        if (action == 3)
        {
            replies.add(entry(303, MarsNetworkAgent.STATUS_SUCCESS).put("ecoin", Integer.toString(wallet(request.optString("token")))));
        }
        else if (character == null)
        {
            replies.add(entry(303, MarsNetworkAgent.STATUS_MISS_SOME_CHARACTER_DATA));
        }
        else if (action == 4)
        {
            replies.add(entry(303, MarsNetworkAgent.STATUS_SUCCESS));
        }
        else if (action == 2)
        {
            replies.add(entry(303, MarsNetworkAgent.STATUS_SUCCESS).put("count", Integer.toString(deliveredCount(character))));
        }
        else if (action == 1)
        {
            Product product = productByDesignId(request.optString("designId"));
            if (product == null)
            {
                replies.add(entry(303, MarsNetworkAgent.STATUS_INVALID_ITEM));
                return;
            }
            String user = request.optString("userId");
            String result = "1001";   // not enough e-coins
            if (wallet(user) >= product.price)
            {
                ecoins.put(user, wallet(user) - product.price);
                Order order = newOrder(product, account, character);
                order.payOrderId = request.optString("token");
                order.state = "delivered";
                result = "0000";
            }
            replies.add(entry(303, MarsNetworkAgent.STATUS_SUCCESS)
                    .put("erolabsResultCode", result)
                    .put("count", Integer.toString(deliveredCount(character))));
        }
        else
        {
            replies.add(entry(303, MarsNetworkAgent.STATUS_UNKNOWN_ACTION));
        }
    }

    private int wallet(String user)
    {
        if (!ecoins.containsKey(user))
            ecoins.put(user, EROLABS_STARTING_ECOIN);
        return ecoins.get(user);
    }

    // 61 -> 62: gift codes. Action 1 redeems a code for the character (a gift then waits for it),
    // 2 counts the character's waiting gifts.
    private void answerGiftCode(JSONObject request, List<JSONObject> replies) throws JSONException
    {
        MarsService.Account account = loggedIn(request, replies);
        if (account == null)
            return;
        String character = character(account, request);
        if (character == null)
        {
            replies.add(entry(62, MarsNetworkAgent.STATUS_MISS_SOME_CHARACTER_DATA));
            return;
        }
        if (request.optInt("action") == 2)
        {
            replies.add(entry(62, MarsNetworkAgent.STATUS_SUCCESS).put("giftCount", gifts.getOrDefault(character, 0)));
            return;
        }
        String code = request.optString("giftCode");
        GiftCode gift = giftCodes.get(code);
        int status;
        if (!code.matches("[A-Z0-9-]{6,20}"))
            status = MarsNetworkAgent.STATUS_GIFT_CODE_FORMAT_IS_NOT_CORRECT;
        else if (gift == null)
            status = MarsNetworkAgent.STATUS_GIFT_CODE_NOT_FOUND;
        else if (gift.redeemedBy.containsKey(character))
            status = MarsNetworkAgent.STATUS_GIFT_CODE_RECEIVED;
        else if (gift.singleUse && !gift.redeemedBy.isEmpty())
            status = MarsNetworkAgent.STATUS_GIFT_CODE_USED;
        else
            status = MarsNetworkAgent.STATUS_SUCCESS;
        JSONObject reply = entry(62, status);
        if (status == MarsNetworkAgent.STATUS_SUCCESS)
        {
            String token = UUID.randomUUID().toString();
            gift.redeemedBy.put(character, token);
            gifts.merge(character, 1, Integer::sum);
            reply.put("giftToken", token).put("giftCount", gifts.get(character));
        }
        replies.add(reply);
    }
}
