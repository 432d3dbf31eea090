package no.galrinia.android.nuxo.activities.newgame;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A second player on another device: drives the game server stand-in over HTTP as its client would. */
class OtherPlayer {
    String id;
    private final String service;
    private final String serviceId;
    private final String token;

    private OtherPlayer(String service, String serviceId, String token) {
        this.service = service;
        this.serviceId = serviceId;
        this.token = token;
    }

    static OtherPlayer guest(String username) {
        JsonObject session = call(null, "POST", "/api/guest/signup", "{}");
        OtherPlayer player = new OtherPlayer("GUEST", session.get("authServiceId").getAsString(),
                session.get("accessToken").getAsString());
        player.id = player.send("POST", "/api/player/update", "{\"username\":\"" + username + "\"}").get("id").getAsString();
        return player;
    }

    /** Signs in with Facebook as the given Facebook user, which links a new player to it. */
    static OtherPlayer facebook(String facebookId, String username) {
        OtherPlayer player = new OtherPlayer("facebook", facebookId, "token-" + facebookId);
        player.send("GET", "/api/player/login", null);
        player.id = player.send("POST", "/api/player/update", "{\"username\":\"" + username + "\"}").get("id").getAsString();
        return player;
    }

    JsonObject send(String method, String path, String json) {
        return call(this, method, path, json);
    }

    private static JsonObject call(OtherPlayer player, String method, String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8080" + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            if (player != null) {
                connection.setRequestProperty("auth-service", player.service);
                connection.setRequestProperty("auth-service-id", player.serviceId);
                connection.setRequestProperty("auth-token", player.token);
            }
            if (json != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status >= 300) {
                throw new AssertionError(method + " " + path + ": " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            }
            return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
