// Stands in for the game's backend: a loopback HTTP server that answers the events the SDK sends.
package io.pelradex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.pelradex.sdk.encryption.message.MessagePH;
import io.pelradex.sdk.network.NetworkJob;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers POST /events (the request NetworkJob sends) with the reply the SDK reads, computed from
 * the request and from the game's files in the assets folder (config, game data, player
 * defaults) and beside this class (promotions, missions, asset bundles, images, web screens, social
 * tokens, ads, subscriptions). Each player's profile (wallet, inventory, game states, device
 * versions, promotion purchases) is kept in memory by uid, and every request received is recorded
 * in order. Requests run one at a time on the server's thread. GET /images/<file> serves the PNGs
 * beside this class.
 * <p>
 * A login with a known social token (socialTokens.json) issues a token; a request carrying a token
 * this server did not issue, or has ended, is answered 401 "unauthorized".
 */
public class GameServer {
    private final JsonObject config;
    private final JsonObject gameData;
    private final JsonObject playerDefaults;
    private final JsonArray features;
    // The web screens' data (webscreens.json beside this file) and each player's tiered event
    // progress, by uid and event id.
    private final JsonObject screens;
    private final Map<String, JsonObject> progresses = new HashMap<>();
    private final JsonObject socialTokens;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    private final JsonObject ads;
    private final JsonObject subscriptions;
    private final JsonArray promotions;
    private final JsonObject missions;
    private final JsonArray assetBundles;
    private final Map<String, Player> players = new HashMap<>();
    private final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /**
     * A player's data. The offsets count the writes to the wallet and to the inventory; a new
     * player starts at 1 with nothing stored, which tells the SDK to apply its initial values.
     * deviceVersions holds the highest version each device wrote; externalUserId the last
     * {provider, userId} the player's requests carried.
     */
    private static class Player {
        final Map<Integer, Integer> currencies = new TreeMap<>();
        final Map<Integer, Integer> items = new TreeMap<>();
        final Map<String, JsonObject> uniqueItems = new LinkedHashMap<>();
        final Map<String, String> gameStates = new TreeMap<>();
        final JsonObject deviceVersions = new JsonObject();
        long lastInterstitial = -1;
        JsonObject externalUserId;
        long walletOffset = 1;
        long inventoryOffset = 1;
        final Map<Integer, Integer> promotionsBought = new HashMap<>();
    }

    public GameServer(File assets) throws IOException {
        config = read(new File(assets, "defaultGameConfig.json"));
        gameData = read(new File(assets, "defaultGameData.json"));
        playerDefaults = read(new File(assets, "defaultPlayerData.json"));
        features = resource("features.json").getAsJsonArray("features");
        ads = resource("ads.json");
        screens = resource("webscreens.json");
        socialTokens = resource("socialTokens.json").getAsJsonObject("tokens");
        subscriptions = resource("subscriptions.json");
        promotions = resource("promotions.json").getAsJsonArray("promotions");
        missions = resource("missions.json");
        assetBundles = resource("assetBundles.json").getAsJsonArray("assetBundles");
    }

    private static JsonObject resource(String name) throws IOException {
        try (Reader reader = new InputStreamReader(GameServer.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * Listens on a free port of 127.0.0.1 and returns the base URL.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/events", this::handle);
        server.createContext("/pages/", this::page);
        server.createContext("/images/", this::image);
        server.start();
        return getBaseUrl();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The request bodies received so far, in order, including rejected ones.
     */
    public List<JsonObject> getReceived() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        received.add(request);
        String name = request.get("name").getAsString();

        int status = 200;
        JsonObject reply;
        if (!MessagePH.generate(name, request.get("sendId").getAsString(), body).equals(exchange.getRequestHeaders().getFirst(NetworkJob.HASH_HEADER))) {
            status = 400;
            reply = reply(name, "error", "hash", new JsonObject());
        } else if (!request.get("token").isJsonNull() && !tokens.containsKey(request.get("token").getAsString())
                && !name.equals("userLogin") && !name.equals("userPlayAsGuest")) {
            // A login or guest play starts a new identity, so an ended token does not stop it.
            JsonObject data = new JsonObject();
            data.addProperty("authError", 1);
            status = 401;
            reply = reply(name, "socialLogin", "unauthorized", data);
        } else {
            reply = answer(name, request);
        }

        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set(NetworkJob.HASH_HEADER, sign(reply.toString()));
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * One method per event name; any other event gets an empty acknowledgement. A user data
     * request in conflict (see conflict) is not applied: a sync gets the merge conflict and a
     * write a lock error.
     */
    private JsonObject answer(String name, JsonObject request) {
        switch (name) {
            case "initializeSdk":
                return initializeSdk(request);
            case "requestConfig":
                return requestConfig();
            case "requestGameData":
                return requestGameData();
            case "requestPromotions":
                return requestPromotions(request);
            case "boughtPromotion":
                return boughtPromotion(request);
            case "requestMissionConfig":
                return requestMissionConfig();
            case "requestAssetBundles":
                return requestAssetBundles(request);
            case "requestUserData":
                return conflict(request) ? mergeConflict(request) : requestUserData(request);
            case "updatePlayerData":
                return conflict(request) ? reply(name, "userData", "lockError", new JsonObject()) : updatePlayerData(request);
            case "updateGameState":
                return conflict(request) ? reply(name, "userData", "lockError", new JsonObject()) : updateGameState(request);
            case "mergeUserData":
                return mergeUserData(request);
            case "requestOtherUsersGameState":
                return requestOtherUsersGameState(request);
            case "requestSplashscreen":
                return requestSplashscreen(request);
            case "showPromotionScreen":
                return showPromotionScreen(request);
            case "requestDailyBonus":
                return requestDailyBonus();
            case "requestTieredEvents":
                return requestTieredEvents(request);
            case "updateTieredEventProgress":
                return updateTieredEventProgress(request);
            case "claimTierReward":
                return claimTierReward(request);
            case "showTieredEventProgress":
                return showTieredEventProgress(request);
            case "claimToken":
                return claimToken(request);
            case "userLogin":
                return userLogin(request);
            case "userLogout":
                return userLogout(request);
            case "userPlayAsGuest":
                return userPlayAsGuest(request);
            case "requestServerTime":
                return requestServerTime();
            case "advertisementInit":
                return advertisementInit();
            case "requestRewardVideo":
                return adReply(name, "rewardVideo");
            case "requestMoreApps":
                return adReply(name, "moreApps");
            case "requestInterstitial":
                return requestInterstitial(request);
            case "interstitialDidDisplay":
                return interstitialDidDisplay(request);
            case "validateSubscription":
                return validateSubscription(request);
            default:
                return reply(name, "ack", "", new JsonObject());
        }
    }

    /**
     * A token whose account has another uid than the device's asks the device to change to it.
     */
    private JsonObject initializeSdk(JsonObject request) {
        JsonObject data = new JsonObject();
        data.add("features", features.deepCopy());
        String uid = request.get("token").isJsonNull() ? null : tokens.get(request.get("token").getAsString());
        if (uid != null && !uid.equals(request.getAsJsonObject("data").get("uid").getAsString())) {
            JsonObject uidChange = new JsonObject();
            uidChange.addProperty("targetUid", uid);
            data.add("uidChange", uidChange);
        }
        return reply("initializeSdk", "initializeSdk", "init", data);
    }

    /**
     * A known social token of that provider and id logs in with a new token; the account keeps
     * the uid it was first logged in with. Any other social token is an auth error 3.
     */
    private JsonObject userLogin(JsonObject request) {
        JsonObject custom = request.getAsJsonObject("customData");
        String account = custom.get("socialProvider").getAsString() + ":" + custom.get("socialId").getAsString();
        JsonElement owner = socialTokens.get(custom.get("socialToken").getAsString());
        JsonObject data = new JsonObject();
        if (owner == null || !owner.getAsString().equals(account)) {
            data.addProperty("authError", 3);
            return reply("userLogin", "socialLogin", "loginerror", data);
        }
        String uid = accounts.computeIfAbsent(account, key -> request.getAsJsonObject("data").get("uid").getAsString());
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        data.addProperty("uid", uid);
        data.addProperty("spilToken", token);
        data.add("socialProvider", custom.get("socialProvider"));
        data.add("socialId", custom.get("socialId"));
        return reply("userLogin", "socialLogin", "login", data);
    }

    /**
     * Ends the request's token; a global logout ends every token of its uid and is answered with
     * logout, which completes it on the device.
     */
    private JsonObject userLogout(JsonObject request) {
        String uid = endToken(request);
        if (!request.getAsJsonObject("customData").get("global").getAsBoolean()) {
            return reply("userLogout", "ack", "", new JsonObject());
        }
        tokens.values().removeIf(value -> value.equals(uid));
        return reply("userLogout", "socialLogin", "logout", new JsonObject());
    }

    private JsonObject userPlayAsGuest(JsonObject request) {
        endToken(request);
        return reply("userPlayAsGuest", "ack", "", new JsonObject());
    }

    /**
     * Returns the uid of the ended token, null without one.
     */
    private String endToken(JsonObject request) {
        return request.get("token").isJsonNull() ? null : tokens.remove(request.get("token").getAsString());
    }

    private JsonObject requestServerTime() {
        JsonObject data = new JsonObject();
        data.addProperty("serverTime", System.currentTimeMillis());
        return reply("requestServerTime", "serverTime", "request", data);
    }

    private JsonObject requestConfig() {
        return reply("requestConfig", "config", "request", config.deepCopy());
    }

    /**
     * The game's catalogue, where each currency, item and bundle with an image here
     * (currency-1.png, item-10.png, bundle-100.png) gets its imageUrl on this server.
     */
    private JsonObject requestGameData() {
        JsonObject data = gameData.deepCopy();
        String[][] kinds = {{"currencies", "currency"}, {"items", "item"}, {"bundles", "bundle"}};
        for (String[] kind : kinds) {
            for (JsonElement element : data.getAsJsonArray(kind[0])) {
                String file = kind[1] + "-" + element.getAsJsonObject().get("id").getAsInt() + ".png";
                if (GameServer.class.getResource(file) != null) {
                    element.getAsJsonObject().addProperty("imageUrl", getBaseUrl() + "/images/" + file);
                }
            }
        }
        return reply("requestGameData", "gameData", "request", data);
    }

    /**
     * The promotions with the player's purchase count; those bought up to their maximum are left
     * out.
     */
    private JsonObject requestPromotions(JsonObject request) {
        Player player = player(request.getAsJsonObject("data"));
        JsonArray running = new JsonArray();
        for (JsonElement element : promotions) {
            JsonObject promotion = promotionOf(player, element.getAsJsonObject().get("id").getAsInt());
            if (promotion.get("amountPurchased").getAsInt() < promotion.get("maxPurchase").getAsInt()) {
                running.add(promotion);
            }
        }
        JsonObject data = new JsonObject();
        data.add("promotions", running);
        return reply("requestPromotions", "promotions", "request", data);
    }

    /**
     * Counts one purchase of the promotion {id} for the player and answers its new state; an
     * unknown id is only acknowledged.
     */
    private JsonObject boughtPromotion(JsonObject request) {
        Player player = player(request.getAsJsonObject("data"));
        int id = request.getAsJsonObject("customData").get("id").getAsInt();
        if (promotionOf(player, id) == null) {
            return reply("boughtPromotion", "ack", "", new JsonObject());
        }
        player.promotionsBought.merge(id, 1, Integer::sum);
        JsonObject data = new JsonObject();
        data.add("promotion", promotionOf(player, id));
        return reply("boughtPromotion", "promotions", "boughtPromotion", data);
    }

    private JsonObject promotionOf(Player player, int id) {
        for (JsonElement element : promotions) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                JsonObject promotion = element.getAsJsonObject().deepCopy();
                promotion.addProperty("amountPurchased", player.promotionsBought.getOrDefault(id, 0));
                return promotion;
            }
        }
        return null;
    }

    private JsonObject requestMissionConfig() {
        JsonObject data = new JsonObject();
        data.add("containers", missions.get("containers").deepCopy());
        data.add("missions", missions.get("missions").deepCopy());
        return reply("requestMissionConfig", "missionConfig", "request", data);
    }

    /**
     * The bundles built for the requesting device's os.
     */
    private JsonObject requestAssetBundles(JsonObject request) {
        String os = request.getAsJsonObject("data").get("os").getAsString();
        JsonArray bundles = new JsonArray();
        for (JsonElement element : assetBundles) {
            if (element.getAsJsonObject().get("platform").getAsString().equals(os)) {
                bundles.add(element.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("assetBundles", bundles);
        return reply("requestAssetBundles", "assetBundles", "request", data);
    }

    /**
     * GET /images/<file>: a PNG beside this class, or 404.
     */
    private void image(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring("/images/".length());
        InputStream in = file.endsWith(".png") && !file.contains("/") ? GameServer.class.getResourceAsStream(file) : null;
        if (in == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] bytes = in.readAllBytes();
            in.close();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    private JsonObject advertisementInit() {
        JsonObject data = new JsonObject();
        data.add("providers", ads.getAsJsonObject("providers").deepCopy());
        return reply("advertisementInit", "advertisement", "init", data);
    }

    /**
     * "show" with AdMob as the provider when ads.json offers the ad type, otherwise not available.
     */
    private JsonObject adReply(String name, String adType) {
        JsonObject data = new JsonObject();
        data.addProperty("adType", adType);
        if (ads.getAsJsonObject("available").get(adType).getAsBoolean()) {
            data.addProperty("provider", "AdMob");
        } else {
            data.addProperty("available", false);
            data.addProperty("status", "No " + adType + " offered");
        }
        return reply(name, "advertisement", "show", data);
    }

    /**
     * Not available, with the time it will be, until the interval has passed since the player's
     * last interstitial was displayed.
     */
    private JsonObject requestInterstitial(JsonObject request) {
        JsonObject data = request.getAsJsonObject("data");
        long last = player(data).lastInterstitial;
        long next = last + ads.get("secondsBetweenInterstitials").getAsLong() * 1000;
        long now = data.get("ts").getAsLong();
        if (last < 0 || now >= next) {
            return adReply("requestInterstitial", "interstitial");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("available", false);
        answer.addProperty("adType", "interstitial");
        answer.addProperty("secondsToInterstitial", (next - now + 999) / 1000);
        answer.addProperty("nextTimestamp", next);
        return reply("requestInterstitial", "advertisement", "show", answer);
    }

    private JsonObject interstitialDidDisplay(JsonObject request) {
        JsonObject data = request.getAsJsonObject("data");
        player(data).lastInterstitial = data.get("ts").getAsLong();
        return reply("interstitialDidDisplay", "ack", "", new JsonObject());
    }

    /**
     * The stored data with logic CLIENT and the game states of the access asked for. A client
     * that synced before (offset above 0) but is behind the server's writes gets externalChange,
     * so it takes the server's data as it is.
     */
    private JsonObject requestUserData(JsonObject request) {
        JsonObject custom = request.getAsJsonObject("customData");
        Player player = player(request.getAsJsonObject("data"));
        mergeVersions(player, custom.getAsJsonObject("deviceVersions"));

        JsonObject playerData = custom.getAsJsonObject("playerData");
        long walletOffset = playerData.getAsJsonObject("wallet").get("offset").getAsLong();
        long inventoryOffset = playerData.getAsJsonObject("inventory").get("offset").getAsLong();

        JsonObject answer = new JsonObject();
        answer.add("playerData", playerData(player, "CLIENT"));
        answer.add("gameState", gameStates(player, custom.getAsJsonObject("gameState").getAsJsonArray("access")));
        answer.addProperty("externalChange", (walletOffset > 0 && walletOffset < player.walletOffset)
                || (inventoryOffset > 0 && inventoryOffset < player.inventoryOffset));
        answer.add("deviceVersions", player.deviceVersions.deepCopy());
        answer.add("metaData", meta(request.getAsJsonObject("data")));
        return reply("requestUserData", "userData", "request", answer);
    }

    /**
     * A conflict: another device wrote a version the sender has not seen, while the sender
     * reports a version of its own that the server has not stored (a write made meanwhile).
     */
    private boolean conflict(JsonObject request) {
        JsonObject known = request.getAsJsonObject("customData").getAsJsonObject("deviceVersions");
        Player player = player(request.getAsJsonObject("data"));
        String device = deviceId(request.getAsJsonObject("data"));
        if (known == null || version(known, device) <= version(player.deviceVersions, device)) {
            return false;
        }
        for (Map.Entry<String, JsonElement> version : player.deviceVersions.entrySet()) {
            if (!version.getKey().equals(device) && version.getValue().getAsInt() > version(known, version.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The stored profile as the remote side of the conflict; the SDK builds the local side.
     */
    private JsonObject mergeConflict(JsonObject request) {
        Player player = player(request.getAsJsonObject("data"));
        JsonObject missionData = new JsonObject();
        missionData.add("containerProgress", new JsonArray());
        missionData.add("missionProgress", new JsonArray());

        JsonObject answer = new JsonObject();
        answer.add("playerData", playerData(player, "CLIENT"));
        answer.add("gameState", gameStates(player, null));
        answer.add("missionData", missionData);
        answer.add("deviceVersions", player.deviceVersions.deepCopy());
        answer.add("metaData", meta(request.getAsJsonObject("data")));
        return reply("requestUserData", "userData", "mergeConflict", answer);
    }

    /**
     * Stores the side the player chose as it is and gives the sender a version above every
     * version either side knew. A merge without the profile gives a sync error.
     */
    private JsonObject mergeUserData(JsonObject request) {
        JsonObject custom = request.getAsJsonObject("customData");
        if (!custom.has("playerData") || !custom.has("gameState") || !custom.has("deviceVersions")) {
            return reply("mergeUserData", "userData", "syncError", new JsonObject());
        }
        Player player = player(request.getAsJsonObject("data"));
        JsonObject playerData = custom.getAsJsonObject("playerData");
        setAmounts(playerData.getAsJsonObject("wallet").getAsJsonArray("currencies"), player.currencies, "currentBalance");
        setAmounts(playerData.getAsJsonObject("inventory").getAsJsonArray("items"), player.items, "amount");
        player.uniqueItems.clear();
        for (JsonElement element : playerData.getAsJsonObject("inventory").getAsJsonArray("uniqueItems")) {
            player.uniqueItems.put(element.getAsJsonObject().get("uniqueId").getAsString(), element.getAsJsonObject());
        }
        player.walletOffset++;
        player.inventoryOffset++;
        storeGameStates(player, custom.getAsJsonObject("gameState").getAsJsonArray("gameStates"));

        JsonObject versions = custom.getAsJsonObject("deviceVersions");
        mergeVersions(player, versions.getAsJsonObject("local"));
        mergeVersions(player, versions.getAsJsonObject("remote"));
        String device = deviceId(request.getAsJsonObject("data"));
        player.deviceVersions.addProperty(device, version(player.deviceVersions, device) + 1);

        JsonObject answer = new JsonObject();
        answer.add("deviceVersions", player.deviceVersions.deepCopy());
        return reply("mergeUserData", "userData", "merge", answer);
    }

    /**
     * Stores the game states sent and answers them back.
     */
    private JsonObject updateGameState(JsonObject request) {
        JsonObject custom = request.getAsJsonObject("customData");
        Player player = player(request.getAsJsonObject("data"));
        storeGameStates(player, custom.getAsJsonArray("gameStates"));
        mergeVersions(player, custom.getAsJsonObject("deviceVersions"));

        JsonObject answer = new JsonObject();
        answer.add("gameStates", custom.getAsJsonArray("gameStates").deepCopy());
        return reply("updateGameState", "userData", "gameState", answer);
    }

    /**
     * The public game state of each listed user of the provider that has one, by user id.
     */
    private JsonObject requestOtherUsersGameState(JsonObject request) {
        JsonObject custom = request.getAsJsonObject("customData");
        JsonObject states = new JsonObject();
        for (JsonElement userId : custom.getAsJsonArray("users")) {
            JsonObject user = new JsonObject();
            user.add("provider", custom.get("provider"));
            user.add("userId", userId);
            for (Player player : players.values()) {
                if (user.equals(player.externalUserId) && player.gameStates.containsKey("public")) {
                    states.addProperty(userId.getAsString(), player.gameStates.get("public"));
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("provider", custom.get("provider"));
        answer.add("gameStates", states);
        return reply("requestOtherUsersGameState", "userData", "otherGameState", answer);
    }

    /**
     * Stores the deltas and answers the new data with logic SERVER: the SDK takes the offsets
     * and does not apply its own deltas a second time. Tracking-only updates store nothing.
     */
    private JsonObject updatePlayerData(JsonObject request) {
        JsonObject custom = request.getAsJsonObject("customData");
        if (custom.has("trackingOnly") && custom.get("trackingOnly").getAsBoolean()) {
            return reply("updatePlayerData", "ack", "", new JsonObject());
        }
        Player player = player(request.getAsJsonObject("data"));

        if (custom.has("wallet")) {
            addDeltas(custom.getAsJsonObject("wallet").getAsJsonArray("currencies"), player.currencies, "wallet", "currencies", "currentBalance");
            player.walletOffset++;
        }
        if (custom.has("inventory")) {
            JsonObject inventory = custom.getAsJsonObject("inventory");
            addDeltas(inventory.getAsJsonArray("items"), player.items, "inventory", "items", "amount");
            if (inventory.has("uniqueItems")) {
                for (JsonElement element : inventory.getAsJsonArray("uniqueItems")) {
                    JsonObject item = element.getAsJsonObject();
                    // The SDK reads a unique item's uniqueProperties only as an object.
                    item.entrySet().removeIf(member -> member.getValue().isJsonNull());
                    String uniqueId = item.get("uniqueId").getAsString();
                    if (item.has("status") && "REMOVE".equals(item.get("status").getAsString())) {
                        player.uniqueItems.remove(uniqueId);
                    } else {
                        player.uniqueItems.put(uniqueId, item);
                    }
                }
            }
            player.inventoryOffset++;
        }
        mergeVersions(player, custom.getAsJsonObject("deviceVersions"));

        JsonObject answer = new JsonObject();
        answer.add("playerData", playerData(player, "SERVER"));
        return reply("updatePlayerData", "userData", "update", answer);
    }

    /**
     * The splash screen webscreens.json gives for the request's type; none for other types.
     */
    private JsonObject requestSplashscreen(JsonObject request) {
        JsonElement type = request.getAsJsonObject("customData").get("type");
        JsonObject splash = type == null ? null : screens.getAsJsonObject("splashscreens").getAsJsonObject(type.getAsString());
        return splash == null ? reply("requestSplashscreen", "ack", "", new JsonObject()) : overlay("requestSplashscreen", splash.deepCopy());
    }

    private JsonObject showPromotionScreen(JsonObject request) {
        JsonObject screen = screens.getAsJsonObject("promotionScreens").getAsJsonObject(request.getAsJsonObject("customData").get("id").getAsString());
        return screen == null ? reply("showPromotionScreen", "ack", "", new JsonObject()) : overlay("showPromotionScreen", screen.deepCopy());
    }

    /**
     * A web page for the SDK to show or keep: the entry's page becomes the url of the page served
     * here.
     */
    private JsonObject overlay(String name, JsonObject screen) {
        screen.addProperty("url", getBaseUrl() + "/pages/" + screen.remove("page").getAsString() + ".html");
        screen.addProperty("type", "webView");
        return reply(name, "overlay", "splashscreen", screen);
    }

    private JsonObject requestDailyBonus() {
        JsonObject data = new JsonObject();
        data.addProperty("url", getBaseUrl() + "/pages/dailybonus.html");
        data.add("config", screens.get("dailyBonus").deepCopy());
        return reply("requestDailyBonus", "dailyBonus", "request", data);
    }

    private JsonObject requestTieredEvents(JsonObject request) {
        JsonArray progress = new JsonArray();
        for (JsonElement event : screens.getAsJsonArray("tieredEvents")) {
            progress.add(tierProgress(request, event.getAsJsonObject().get("id").getAsInt()).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("tieredEvents", screens.get("tieredEvents").deepCopy());
        data.add("progress", progress);
        return reply("requestTieredEvents", "tieredEvent", "request", data);
    }

    /**
     * Counts the amount when the current tier counts that entity; reaching a tier's amount moves
     * on to the next tier, past the last one the event is completed.
     */
    private JsonObject updateTieredEventProgress(JsonObject request) {
        JsonObject custom = request.getAsJsonObject("customData");
        JsonObject progress = tierProgress(request, custom.get("tieredEventId").getAsInt());
        JsonArray tiers = tieredEvent(custom.get("tieredEventId").getAsInt()).getAsJsonArray("tiers");
        for (int i = 0; i < tiers.size(); i++) {
            JsonObject tier = tiers.get(i).getAsJsonObject();
            if (!tier.get("id").equals(progress.get("currentTierId")) || progress.get("completed").getAsBoolean()
                    || !tier.get("entityId").equals(custom.get("entityId")) || !tier.get("entityType").equals(custom.get("entityType"))) {
                continue;
            }
            int amount = progress.get("amount").getAsInt() + custom.get("entityAmount").getAsInt();
            if (amount >= tier.get("amount").getAsInt()) {
                amount -= tier.get("amount").getAsInt();
                if (i + 1 < tiers.size()) {
                    progress.add("currentTierId", tiers.get(i + 1).getAsJsonObject().get("id"));
                } else {
                    progress.addProperty("completed", true);
                }
            }
            progress.addProperty("amount", amount);
            break;
        }
        return reply("updateTieredEventProgress", "tieredEvent", "update", progress.deepCopy());
    }

    /**
     * The named tier's rewards, once, when the player has passed that tier; no tiers otherwise.
     */
    private JsonObject claimTierReward(JsonObject request) {
        JsonObject custom = request.getAsJsonObject("customData");
        JsonObject progress = tierProgress(request, custom.get("tieredEventId").getAsInt());
        JsonArray claimed = progress.getAsJsonArray("claimed");
        JsonArray tiers = new JsonArray();
        for (JsonElement element : tieredEvent(custom.get("tieredEventId").getAsInt()).getAsJsonArray("tiers")) {
            JsonObject tier = element.getAsJsonObject();
            if (tier.get("id").equals(progress.get("currentTierId")) && !progress.get("completed").getAsBoolean()) {
                break;
            }
            if (tier.get("name").equals(custom.get("tierName")) && !claimed.contains(tier.get("id"))) {
                claimed.add(tier.get("id"));
                JsonObject claim = new JsonObject();
                claim.add("id", tier.get("id"));
                claim.add("rewards", tier.get("rewards").deepCopy());
                tiers.add(claim);
            }
        }
        JsonObject data = new JsonObject();
        data.add("tieredEventId", custom.get("tieredEventId"));
        data.add("tiers", tiers);
        return reply("claimTierReward", "tieredEvent", "claim", data);
    }

    /**
     * The event's page, shown at once, with the event and the player's progress.
     */
    private JsonObject showTieredEventProgress(JsonObject request) {
        int id = request.getAsJsonObject("customData").get("tieredEventId").getAsInt();
        JsonObject screen = new JsonObject();
        screen.addProperty("campaignId", id);
        screen.addProperty("page", "tier");
        screen.addProperty("isDelayable", false);
        screen.add("tieredEvent", tieredEvent(id).deepCopy());
        screen.add("progress", tierProgress(request, id).deepCopy());
        return overlay("showTieredEventProgress", screen);
    }

    private JsonObject tieredEvent(int id) {
        for (JsonElement event : screens.getAsJsonArray("tieredEvents")) {
            if (event.getAsJsonObject().get("id").getAsInt() == id) {
                return event.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The player's progress on an event: its current tier, the amount counted towards it and the
     * tiers claimed. A new player starts at the first tier.
     */
    private JsonObject tierProgress(JsonObject request, int id) {
        return progresses.computeIfAbsent(request.getAsJsonObject("data").get("uid").getAsString() + "/" + id, key -> {
            JsonObject progress = new JsonObject();
            progress.addProperty("tieredEventId", id);
            progress.add("currentTierId", tieredEvent(id).getAsJsonArray("tiers").get(0).getAsJsonObject().get("id"));
            progress.addProperty("completed", false);
            progress.addProperty("amount", 0);
            progress.add("claimed", new JsonArray());
            return progress;
        });
    }

    /**
     * The rewards webscreens.json gives for a known token; an error for any other.
     */
    private JsonObject claimToken(JsonObject request) {
        JsonObject custom = request.getAsJsonObject("customData");
        JsonElement rewards = screens.getAsJsonObject("rewardTokens").get(custom.get("token").getAsString());
        JsonObject data = new JsonObject();
        data.add("rewardType", custom.get("rewardType"));
        if (rewards == null) {
            data.addProperty("error", "Invalid token");
        } else {
            data.add("reward", rewards.deepCopy());
        }
        return reply("claimToken", "reward", "claim", data);
    }

    /**
     * Serves the pages beside this server (pages/<name>.html) that its replies point to.
     */
    private void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/pages/".length());
        try (InputStream in = name.matches("\\w+\\.html") ? GameServer.class.getResourceAsStream("pages/" + name) : null) {
            byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(in == null ? 404 : 200, in == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    /**
     * A token listed in subscriptions.json is a paid subscription; any other is invalid, with the
     * file's reason.
     */
    private JsonObject validateSubscription(JsonObject request) {
        JsonObject custom = request.getAsJsonObject("customData");
        boolean valid = custom.has("token") && subscriptions.getAsJsonArray("validTokens").contains(custom.get("token"));
        JsonObject data = new JsonObject();
        data.addProperty("valid", valid);
        data.addProperty("isSubscription", true);
        data.add("skuId", custom.get("skuId"));
        if (!valid) {
            data.add("reason", subscriptions.get("invalidReason"));
        }
        return reply("validateSubscription", "iap", "validateSubscription", data);
    }

    private Player player(JsonObject data) {
        Player player = players.computeIfAbsent(data.get("uid").getAsString(), uid -> new Player());
        if (data.has("externalUserId")) {
            player.externalUserId = data.getAsJsonObject("externalUserId");
        }
        return player;
    }

    /**
     * The sender's device id; with COPPA on the SDK sends none and keys its versions by "".
     */
    private static String deviceId(JsonObject data) {
        return data.has("deviceId") ? data.get("deviceId").getAsString() : "";
    }

    private static JsonObject meta(JsonObject data) {
        JsonObject meta = new JsonObject();
        meta.addProperty("serverTime", System.currentTimeMillis());
        meta.add("clientTime", data.get("ts"));
        meta.addProperty("timezoneOffset", data.get("timezoneOffset").getAsInt());
        meta.add("deviceModel", data.get("deviceModel"));
        meta.add("appVersion", data.get("appVersion"));
        return meta;
    }

    /**
     * {gameStates:[{access, data}]} of the stored states with the given access (all for null).
     */
    private static JsonObject gameStates(Player player, JsonArray access) {
        JsonArray states = new JsonArray();
        player.gameStates.forEach((key, data) -> {
            if (access == null || access.contains(new JsonPrimitive(key))) {
                JsonObject state = new JsonObject();
                state.addProperty("access", key);
                state.addProperty("data", data);
                states.add(state);
            }
        });
        JsonObject gameState = new JsonObject();
        gameState.add("gameStates", states);
        return gameState;
    }

    private static void storeGameStates(Player player, JsonArray states) {
        for (JsonElement element : states) {
            JsonObject state = element.getAsJsonObject();
            if (state.has("access") && state.has("data")) {
                player.gameStates.put(state.get("access").getAsString(), state.get("data").getAsString());
            }
        }
    }

    /**
     * Replaces the stored amounts with the entries' own.
     */
    private static void setAmounts(JsonArray entries, Map<Integer, Integer> amounts, String key) {
        amounts.clear();
        for (JsonElement element : entries) {
            amounts.put(element.getAsJsonObject().get("id").getAsInt(), element.getAsJsonObject().get(key).getAsInt());
        }
    }

    /**
     * Adds each entry's delta to the stored amount, never below 0. An id not stored yet starts
     * from the player defaults (0 when they do not list it). Entries without id are skipped.
     */
    private void addDeltas(JsonArray entries, Map<Integer, Integer> amounts, String section, String list, String key) {
        if (entries == null) {
            return;
        }
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            if (!entry.has("id") || !entry.has("delta")) {
                continue;
            }
            int id = entry.get("id").getAsInt();
            Integer amount = amounts.get(id);
            if (amount == null) {
                amount = 0;
                for (JsonElement defaults : playerDefaults.getAsJsonObject(section).getAsJsonArray(list)) {
                    if (defaults.getAsJsonObject().get("id").getAsInt() == id) {
                        amount = defaults.getAsJsonObject().get(key).getAsInt();
                    }
                }
            }
            amounts.put(id, Math.max(0, amount + entry.get("delta").getAsInt()));
        }
    }

    /**
     * Keeps the highest version reported for each device.
     */
    private static void mergeVersions(Player player, JsonObject versions) {
        if (versions == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> version : versions.entrySet()) {
            if (version.getValue().isJsonPrimitive() && (!player.deviceVersions.has(version.getKey())
                    || player.deviceVersions.get(version.getKey()).getAsInt() < version.getValue().getAsInt())) {
                player.deviceVersions.add(version.getKey(), version.getValue());
            }
        }
    }

    private static int version(JsonObject versions, String device) {
        return versions.has(device) ? versions.get(device).getAsInt() : 0;
    }

    private static JsonObject playerData(Player player, String logic) {
        JsonObject wallet = new JsonObject();
        wallet.add("currencies", entries(player.currencies, "currentBalance"));
        wallet.addProperty("offset", player.walletOffset);
        wallet.addProperty("logic", logic);

        JsonArray uniqueItems = new JsonArray();
        player.uniqueItems.values().forEach(uniqueItems::add);
        JsonObject inventory = new JsonObject();
        inventory.add("items", entries(player.items, "amount"));
        inventory.add("uniqueItems", uniqueItems);
        inventory.addProperty("offset", player.inventoryOffset);
        inventory.addProperty("logic", logic);

        JsonObject playerData = new JsonObject();
        playerData.add("wallet", wallet);
        playerData.add("inventory", inventory);
        return playerData;
    }

    private static JsonArray entries(Map<Integer, Integer> amounts, String key) {
        JsonArray array = new JsonArray();
        amounts.forEach((id, amount) -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id);
            entry.addProperty(key, amount);
            entry.addProperty("delta", 0);
            array.add(entry);
        });
        return array;
    }

    private static JsonObject reply(String name, String type, String action, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("name", name);
        reply.addProperty("type", type);
        reply.addProperty("action", action);
        reply.add("data", data);
        return reply;
    }

    /**
     * The hash MessagePH.verify accepts: MessagePH's own digest of the body and its verify salt,
     * both used as they are.
     */
    private static String sign(String body) {
        try {
            Field salt = MessagePH.class.getDeclaredField("verifyKey");
            Method hash = MessagePH.class.getDeclaredMethod("generateHash", String.class);
            salt.setAccessible(true);
            hash.setAccessible(true);
            return (String) hash.invoke(null, body + salt.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
