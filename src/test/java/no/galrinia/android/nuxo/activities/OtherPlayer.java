package no.galrinia.android.nuxo.activities;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A player on another device: signs up and plays through the game server's HTTP API, as the app does. */
public class OtherPlayer {
    public final String id;
    private final String service;
    private final String token;

    private OtherPlayer(String service, JsonObject auth) {
        this.service = service;
        this.id = auth.get("authServiceId").getAsString();
        this.token = auth.get("accessToken").getAsString();
    }

    public static OtherPlayer guest(String username) {
        OtherPlayer player = new OtherPlayer("GUEST", call(null, "POST", "/api/guest/signup", "").getAsJsonObject());
        player.update("username", username);
        return player;
    }

    public static OtherPlayer withEmail(String email, String password, String username) {
        JsonObject signUp = new JsonObject();
        signUp.addProperty("email", email);
        signUp.addProperty("password", password);
        OtherPlayer player = new OtherPlayer("NATIVE", call(null, "POST", "/api/login/signup", signUp.toString()).getAsJsonObject());
        player.update("username", username);
        return player;
    }

    public void update(String field, String value) {
        JsonObject update = new JsonObject();
        update.addProperty(field, value);
        call(this, "POST", "/api/player/update", update.toString());
    }

    /** Challenges the opponent to an easy addition game; returns its id. */
    public String newGame(String opponentId) {
        JsonObject request = new JsonObject();
        request.addProperty("opponentId", opponentId);
        request.addProperty("difficulty", "EASY");
        request.addProperty("gameType", "ADDITION_SUBTRACTION");
        return call(this, "POST", "/api/game", request.toString()).getAsJsonObject().get("id").getAsString();
    }

    public void move(String gameId, String type) {
        call(this, "POST", "/api/game/" + gameId + "/move", "{\"type\":\"" + type + "\"}");
    }

    /** A game against the winner that the winner accepts and this player gives up. */
    public void loseTo(OtherPlayer winner) {
        String gameId = newGame(winner.id);
        winner.move(gameId, "GAME_ACCEPTED");
        move(gameId, "GIVE_UP");
    }

    private static JsonElement call(OtherPlayer as, String method, String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8080" + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            if (as != null) {
                connection.setRequestProperty("auth-service", as.service);
                connection.setRequestProperty("auth-service-id", as.id);
                connection.setRequestProperty("auth-token", as.token);
            }
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; in != null && (read = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, read);
            }
            String text = new String(answer.toByteArray(), StandardCharsets.UTF_8);
            if (status >= 400) {
                throw new AssertionError(method + " " + path + " answered " + status + ": " + text);
            }
            return JsonParser.parseString(text);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
