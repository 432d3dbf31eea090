package no.galrinia.android.nuxo.activities;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

/** A player on another device: signs up and plays by POSTing to the game server's HTTP API, as the app does. */
public class OtherPlayer {
    public final String id;
    private final String service;
    private final String token;

    private OtherPlayer(String service, String id, String token) {
        this.service = service;
        this.id = id;
        this.token = token;
    }

    private static OtherPlayer signUp(String service, String path, String body, String username) {
        JsonObject auth = new OtherPlayer(null, null, null).call(path, body);
        OtherPlayer player = new OtherPlayer(service, auth.get("authServiceId").getAsString(), auth.get("accessToken").getAsString());
        player.update("username", username);
        return player;
    }

    public static OtherPlayer guest(String username) {
        return signUp("GUEST", "/api/guest/signup", "", username);
    }

    public static OtherPlayer withEmail(String email, String password, String username) {
        return signUp("NATIVE", "/api/login/signup", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", username);
    }

    /** The player signed in on the app, on another of the player's devices. */
    public static OtherPlayer signedIn(Context app) {
        return new OtherPlayer(SharedPreferencesUtils.getString(app, R.id.sp_player_authentication_service),
                SharedPreferencesUtils.getString(app, R.id.sp_player_authentication_service_id),
                SharedPreferencesUtils.getString(app, R.id.sp_player_access_token));
    }

    public void update(String field, String value) {
        call("/api/player/update", "{\"" + field + "\":\"" + value + "\"}");
    }

    /** Challenges the opponent to an easy addition game; returns its id. */
    public String newGame(String opponentId) {
        return call("/api/game", "{\"opponentId\":\"" + opponentId
                + "\",\"difficulty\":\"EASY\",\"gameType\":\"ADDITION_SUBTRACTION\"}").get("id").getAsString();
    }

    public void move(String gameId, String type) {
        call("/api/game/" + gameId + "/move", "{\"type\":\"" + type + "\"}");
    }

    /** A game against the winner that the winner accepts and this player gives up. */
    public void loseTo(OtherPlayer winner) {
        String gameId = newGame(winner.id);
        winner.move(gameId, "GAME_ACCEPTED");
        move(gameId, "GIVE_UP");
    }

    private JsonObject call(String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8080" + path).openConnection();
            connection.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                connection.setRequestProperty("auth-service", service);
                connection.setRequestProperty("auth-service-id", id);
                connection.setRequestProperty("auth-token", token);
            }
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            if (connection.getResponseCode() >= 400) {
                throw new AssertionError(path + ": " + new String(connection.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
            }
            return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
