package no.galrinia.android.nuxo;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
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
 * A player acting on the game server over HTTP as its own client would, with its auth-* headers:
 * the other player of a two-player test, or the app's player doing what a test only sets up.
 */
public class RemotePlayer {
    private final String url;
    private final String id;
    private final String token;

    private RemotePlayer(Context context, String id, String token) {
        this.url = context.getString(R.string.url);
        this.id = id;
        this.token = token;
    }

    /** A new guest player with the given username. */
    public static RemotePlayer signUp(Context context, String username) {
        JsonObject auth = request(context.getString(R.string.url), "POST", "/api/guest/signup", null, "{}").getAsJsonObject();
        RemotePlayer player = new RemotePlayer(context, auth.get("authServiceId").getAsString(),
                auth.get("accessToken").getAsString());
        JsonObject update = new JsonObject();
        update.addProperty("username", username);
        player.post("/api/player/update", update);
        return player;
    }

    /** The player signed in in the app, by the session its preferences hold. */
    public static RemotePlayer appPlayer(Context context) {
        return new RemotePlayer(context, SharedPreferencesUtils.getString(context, R.id.sp_player_id),
                SharedPreferencesUtils.getString(context, R.id.sp_player_access_token));
    }

    public String id() {
        return id;
    }

    /** Asks the opponent for an easy addition and subtraction game; returns the game's id. */
    public String ask(String opponentId) {
        JsonObject request = new JsonObject();
        request.addProperty("opponentId", opponentId);
        request.addProperty("difficulty", "EASY");
        request.addProperty("gameType", "ADDITION_SUBTRACTION");
        return post("/api/game", request).getAsJsonObject().get("id").getAsString();
    }

    /** Plays a move without cells: GAME_ACCEPTED, GAME_DECLINED, PASS or GIVE_UP. */
    public void move(String gameId, String type) {
        JsonObject move = new JsonObject();
        move.addProperty("type", type);
        post("/api/game/" + gameId + "/move", move);
    }

    public void say(String gameId, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("text", text);
        post("/api/game/" + gameId + "/message", message);
    }

    /** The texts of the game's messages, as this player's client fetches them. */
    public List<String> messages(String gameId) {
        List<String> texts = new ArrayList<>();
        for (JsonElement message : (JsonArray) request(url, "GET", "/api/game/" + gameId + "/message", token, null)) {
            texts.add(message.getAsJsonObject().get("text").getAsString());
        }
        return texts;
    }

    private JsonElement post(String path, JsonObject body) {
        return request(url, "POST", path, token, body.toString());
    }

    private static JsonElement request(String url, String method, String path, String token, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                connection.setRequestProperty("auth-service", "GUEST");
                connection.setRequestProperty("auth-token", token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                read.write(buffer, 0, n);
            }
            String text = read.toString("UTF-8");
            if (status >= 400) {
                throw new AssertionError(method + " " + path + " answered " + status + ": " + text);
            }
            return JsonParser.parseString(text);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
