package no.galrinia.android.nuxo;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

/**
 * A player acting on the game server, at the app's {@code url}, over HTTP as its own client would,
 * with its auth-* headers: the other player of a two-player test, or the app's player doing what a
 * test only sets up.
 */
public class RemotePlayer {
    private final String service;
    private final String serviceId;
    private final String token;
    private String id;

    private RemotePlayer(String service, String serviceId, String token, String id) {
        this.service = service;
        this.serviceId = serviceId;
        this.token = token;
        this.id = id;
    }

    /** A new guest player with the given username, or with none picked yet when it is null. */
    public static RemotePlayer signUp(String username) {
        RemotePlayer player = session("GUEST", "/api/guest/signup", new JsonObject());
        if (username == null) {
            player.id = player.request("GET", "/api/player/login", null).getAsJsonObject().get("id").getAsString();
            return player;
        }
        return player.update("username", username);
    }

    /** A new player with an email account and the given username. */
    public static RemotePlayer withEmail(String email, String password, String username) {
        JsonObject account = new JsonObject();
        account.addProperty("email", email);
        account.addProperty("password", password);
        return session("NATIVE", "/api/login/signup", account).update("username", username);
    }

    /** Signs in with Facebook as the given Facebook user, which links a new player to it; a null username is not picked. */
    public static RemotePlayer facebook(String facebookId, String username) {
        RemotePlayer player = new RemotePlayer("facebook", facebookId, "token-" + facebookId, null);
        player.request("GET", "/api/player/login", null);
        return username == null ? player : player.update("username", username);
    }

    /** The player signed in in the app, by the session its preferences hold. */
    public static RemotePlayer appPlayer() {
        Context app = RuntimeEnvironment.getApplication();
        return new RemotePlayer(SharedPreferencesUtils.getString(app, R.id.sp_player_authentication_service),
                SharedPreferencesUtils.getString(app, R.id.sp_player_authentication_service_id),
                SharedPreferencesUtils.getString(app, R.id.sp_player_access_token),
                SharedPreferencesUtils.getString(app, R.id.sp_player_id));
    }

    private static RemotePlayer session(String service, String path, JsonObject body) {
        JsonObject auth = new RemotePlayer(null, null, null, null).request("POST", path, body).getAsJsonObject();
        return new RemotePlayer(service, auth.get("authServiceId").getAsString(), auth.get("accessToken").getAsString(), null);
    }

    public String id() {
        return id;
    }

    /** Sets a field of the player's profile: username, city or country. */
    public RemotePlayer update(String field, String value) {
        JsonObject update = new JsonObject();
        update.addProperty(field, value);
        id = request("POST", "/api/player/update", update).getAsJsonObject().get("id").getAsString();
        return this;
    }

    public void befriend(String playerId) {
        request("POST", "/api/player/friend/" + playerId, null);
    }

    /** Asks the opponent for an easy addition and subtraction game; returns the game's id. */
    public String ask(String opponentId) {
        JsonObject request = easyAddition();
        request.addProperty("opponentId", opponentId);
        return request("POST", "/api/game", request).getAsJsonObject().get("id").getAsString();
    }

    /** Asks for an easy addition and subtraction game against whoever asks next. */
    public void askRandom() {
        request("POST", "/api/game/random", easyAddition());
    }

    private static JsonObject easyAddition() {
        JsonObject request = new JsonObject();
        request.addProperty("difficulty", "EASY");
        request.addProperty("gameType", "ADDITION_SUBTRACTION");
        return request;
    }

    /** Plays a move without cells: GAME_ACCEPTED, GAME_DECLINED, PASS or GIVE_UP. */
    public void move(String gameId, String type) {
        JsonObject move = new JsonObject();
        move.addProperty("type", type);
        request("POST", "/api/game/" + gameId + "/move", move);
    }

    /** Plays a calculation with the operator (ADDITION, SUBTRACTION, ...) on the operand and result cells. */
    public void calculate(String gameId, String operator, int operand, int result) {
        JsonObject move = new JsonObject();
        move.addProperty("type", "CALCULATED");
        JsonArray indexes = new JsonArray();
        indexes.add(operand);
        indexes.add(result);
        move.add("indexes", indexes);
        move.addProperty("operator", operator);
        request("POST", "/api/game/" + gameId + "/move", move);
    }

    /** A game against the winner that the winner accepts and this player gives up. */
    public void loseTo(RemotePlayer winner) {
        String gameId = ask(winner.id);
        winner.move(gameId, "GAME_ACCEPTED");
        move(gameId, "GIVE_UP");
    }

    public void say(String gameId, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("text", text);
        request("POST", "/api/game/" + gameId + "/message", message);
    }

    /** The texts of the game's messages, as this player's client fetches them. */
    public List<String> messages(String gameId) {
        List<String> texts = new ArrayList<>();
        for (JsonElement message : (JsonArray) request("GET", "/api/game/" + gameId + "/message", null)) {
            texts.add(message.getAsJsonObject().get("text").getAsString());
        }
        return texts;
    }

    private JsonElement request(String method, String path, JsonObject body) {
        try {
            String url = RuntimeEnvironment.getApplication().getString(R.string.url);
            HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                connection.setRequestProperty("auth-service", service);
                connection.setRequestProperty("auth-service-id", serviceId);
                connection.setRequestProperty("auth-token", token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400) {
                throw new AssertionError(method + " " + path + " answered " + status + ": " + text);
            }
            return JsonParser.parseString(text);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
