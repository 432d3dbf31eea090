/* Stand-in for the game server the app talks to: not the real server, a small in-memory one for tests and local runs. */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the game server: its JSON, shaped as the app's Gson setup and adapters read it
 * (service/dto and service/adapter). Null values are left out, as Gson does by default.
 */
final class Json {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    static String write(JsonElement element) {
        return GSON.toJson(element);
    }

    /** The request body as a JSON object; an empty body is an empty object, anything else 400. */
    static JsonObject object(String body) {
        if (body == null || body.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(body);
            if (!element.isJsonObject()) {
                throw new Store.Failure(400, "Expected a JSON object");
            }
            return element.getAsJsonObject();
        } catch (RuntimeException e) {
            if (e instanceof Store.Failure) {
                throw e;
            }
            throw new Store.Failure(400, "Malformed JSON: " + e.getMessage());
        }
    }

    /** A string member, or null when missing or null. */
    static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** An int member, given as a number or a numeric string (MoveAdapter writes indexes as strings). */
    static Integer integer(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : toInt(element);
    }

    static List<Integer> integers(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || !element.isJsonArray()) {
            return null;
        }
        List<Integer> values = new ArrayList<Integer>();
        for (JsonElement item : element.getAsJsonArray()) {
            values.add(toInt(item));
        }
        return values;
    }

    private static int toInt(JsonElement element) {
        try {
            return element.getAsInt();
        } catch (RuntimeException e) {
            throw new Store.Failure(400, "Not a whole number: " + element);
        }
    }

    private static void put(JsonObject object, String name, String value) {
        if (value != null) {
            object.addProperty(name, value);
        }
    }

    /** Auth: {authServiceId, accessToken}. */
    static JsonObject auth(String[] session) {
        JsonObject object = new JsonObject();
        object.addProperty("authServiceId", session[0]);
        object.addProperty("accessToken", session[1]);
        return object;
    }

    /** Player: the fields the app's Player reads. */
    static JsonObject player(Store.Player player) {
        JsonObject object = new JsonObject();
        put(object, "id", player.id);
        put(object, "username", player.username);
        put(object, "imageUrl", player.imageUrl);
        put(object, "thumbnailImageUrl", player.thumbnailImageUrl);
        put(object, "winnerImageUrl", player.winnerImageUrl);
        put(object, "looserImageUrl", player.looserImageUrl);
        put(object, "city", player.city);
        put(object, "country", player.country);
        object.addProperty("hammers", player.hammers);
        object.addProperty("gamesWon", player.gamesWon);
        object.addProperty("gamesLost", player.gamesLost);
        object.addProperty("gamesTie", player.gamesTie);
        return object;
    }

    static JsonArray players(List<Store.Player> players) {
        return array(players, Json::player);
    }

    /** FacebookFriend: a Player with the name it is known by here. */
    static JsonArray facebookFriends(List<Store.Player> players) {
        JsonArray array = new JsonArray();
        for (Store.Player player : players) {
            JsonObject friend = player(player);
            put(friend, "name", player.username);
            array.add(friend);
        }
        return array;
    }

    /** PlayerRanking: a Player with position (from 1), points (a double) and page. */
    static JsonArray rankingPage(List<Store.Player> ranked, int page, int pageSize) {
        JsonArray array = new JsonArray();
        for (int i = page * pageSize; i < Math.min(ranked.size(), (page + 1) * pageSize); i++) {
            Store.Player player = ranked.get(i);
            JsonObject row = player(player);
            row.addProperty("position", i + 1);
            row.addProperty("points", (double) player.getPoints());
            row.addProperty("page", page);
            array.add(row);
        }
        return array;
    }

    /** Ranking: the caller's position in each scope, left out where the caller is not ranked. */
    static JsonObject ranking(Integer world, Integer friends, Integer city, Integer country) {
        JsonObject object = new JsonObject();
        if (world != null) object.addProperty("world", world);
        if (friends != null) object.addProperty("friends", friends);
        if (city != null) object.addProperty("city", city);
        if (country != null) object.addProperty("country", country);
        return object;
    }

    /** Move as MoveAdapter reads it: playerId, type, time, and indexes (as strings), operator or index. */
    static JsonObject move(Store.Move move) {
        JsonObject object = new JsonObject();
        object.addProperty("playerId", move.playerId);
        object.addProperty("type", move.type);
        object.addProperty("time", move.time);
        if (move.indexes != null) {
            object.add("indexes", array(move.indexes, index -> new JsonPrimitive(Integer.toString(index))));
        }
        put(object, "operator", move.operator);
        if (move.index != null) {
            object.addProperty("index", move.index);
        }
        return object;
    }

    /** Message as MessageAdapter reads it: senderId, text, time. */
    static JsonObject message(Store.Message message) {
        JsonObject object = new JsonObject();
        object.addProperty("id", message.id);
        object.addProperty("senderId", message.senderId);
        object.addProperty("text", message.text);
        object.addProperty("time", message.time);
        return object;
    }

    static JsonArray messages(List<Store.Message> messages) {
        return array(messages, Json::message);
    }

    /**
     * Game: state as StateAdapter reads it ({playerId, type}), both players in full, moves, messages,
     * and the messages the caller has not fetched yet.
     */
    static JsonObject game(Store.Game game, Store store, String callerId) {
        JsonObject object = new JsonObject();
        object.addProperty("id", game.id);
        JsonObject state = new JsonObject();
        put(state, "playerId", game.statePlayerId);
        state.addProperty("type", game.state);
        object.add("state", state);
        object.add("player1", player(store.player(game.player1Id)));
        object.add("player2", player(store.player(game.player2Id)));
        object.addProperty("difficulty", game.difficulty);
        object.addProperty("gameType", game.gameType);
        object.add("moves", array(game.moves, Json::move));
        object.add("messages", messages(game.messages));
        object.addProperty("numUnreadMessages", game.unreadBy(callerId));
        object.add("numbers", numbers(game.numbers));
        object.addProperty("forcedFirstNumber", game.forcedFirstNumber);
        if (game.winnerIndexes != null) {
            object.add("winnerIndexes", numbers(game.winnerIndexes));
        }
        return object;
    }

    static JsonArray games(List<Store.Game> games, Store store, String callerId) {
        return array(games, game -> game(game, store, callerId));
    }

    private static JsonArray numbers(List<Integer> numbers) {
        return array(numbers, JsonPrimitive::new);
    }

    private static <T> JsonArray array(List<T> items, Function<T, JsonElement> toJson) {
        JsonArray array = new JsonArray();
        for (T item : items) {
            array.add(toJson.apply(item));
        }
        return array;
    }

    /** LiveGame: the game and the mover's hammers, points and games won, lost and tie. */
    static JsonObject liveGame(Store.MoveResult result, Store store) {
        JsonObject object = new JsonObject();
        object.add("game", game(result.game, store, result.mover.id));
        object.addProperty("hammers", result.mover.hammers);
        object.addProperty("points", result.mover.getPoints());
        object.addProperty("won", result.mover.gamesWon);
        object.addProperty("lost", result.mover.gamesLost);
        object.addProperty("tie", result.mover.gamesTie);
        put(object, "hammerRewardMessage", result.hammerRewardMessage);
        return object;
    }

    /** Feedback as FeedbackAdapter reads it: playerId and text. */
    static JsonObject feedbackItem(Store.Feedback item) {
        JsonObject object = new JsonObject();
        object.addProperty("id", item.id);
        object.addProperty("playerId", item.playerId);
        object.addProperty("text", item.text);
        return object;
    }

    static JsonObject device(String registrationId, String platform) {
        JsonObject object = new JsonObject();
        put(object, "registrationId", registrationId);
        put(object, "platform", platform);
        return object;
    }
}
