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
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers POST /events (the request NetworkJob sends) with the reply the SDK reads, computed from
 * the request and from the game's files in the assets folder (config, game data, player
 * defaults). Each player's profile (wallet, inventory, game states, device versions) is kept in
 * memory by uid, and every request received is recorded in order. Requests run one at a time on
 * the server's thread.
 */
public class GameServer {
    private final JsonObject config;
    private final JsonObject gameData;
    private final JsonObject playerDefaults;
    private final JsonArray features;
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
        JsonObject externalUserId;
        long walletOffset = 1;
        long inventoryOffset = 1;
    }

    public GameServer(File assets) throws IOException {
        config = read(new File(assets, "defaultGameConfig.json"));
        gameData = read(new File(assets, "defaultGameData.json"));
        playerDefaults = read(new File(assets, "defaultPlayerData.json"));
        try (Reader reader = new InputStreamReader(GameServer.class.getResourceAsStream("features.json"), StandardCharsets.UTF_8)) {
            features = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("features");
        }
    }

    /**
     * Listens on a free port of 127.0.0.1 and returns the base URL.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/events", this::handle);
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
        } else if (!request.get("token").isJsonNull()) {
            // This server has no login yet, so it issued no token: any token is unknown.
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
                return initializeSdk();
            case "requestConfig":
                return requestConfig();
            case "requestGameData":
                return requestGameData();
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
            default:
                return reply(name, "ack", "", new JsonObject());
        }
    }

    private JsonObject initializeSdk() {
        JsonObject data = new JsonObject();
        data.add("features", features.deepCopy());
        return reply("initializeSdk", "initializeSdk", "init", data);
    }

    private JsonObject requestConfig() {
        return reply("requestConfig", "config", "request", config.deepCopy());
    }

    private JsonObject requestGameData() {
        return reply("requestGameData", "gameData", "request", gameData.deepCopy());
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
