/*
 * Retrofit interface for the game endpoints, each call asynchronous with its result handed to a
 * callback. Games can be listed, created from a request, matched at random, fetched by id and
 * moved in, and their chat messages read or posted. A move answers with a LiveGame, and posting a
 * message answers with a message list.
 */
package no.galrinia.android.nuxo.service;

import java.util.List;

import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.GameRequest;
import no.galrinia.android.nuxo.service.dto.LiveGame;
import no.galrinia.android.nuxo.service.dto.Message;
import no.galrinia.android.nuxo.service.dto.Move;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface GameService {

    @GET("/api/game")
    void games(Callback<List<Game>> callback);

    @POST("/api/game")
    void create(@Body GameRequest gameRequest, Callback<Game> callback);

    /**
     * Only the raw response comes back here, with no game parsed from it.
     */
    @POST("/api/game/random")
    void random(@Body GameRequest gameRequest, Callback<Response> callback);

    @GET("/api/game/{id}")
    void game(@Path("id") String id, Callback<Game> callback);

    @POST("/api/game/{gameId}/move")
    void move(@Path("gameId") String gameId, @Body Move move, Callback<LiveGame> callback);

    @GET("/api/game/{gameId}/message")
    void getMessages(@Path("gameId") String gameId, Callback<List<Message>> callback);

    @POST("/api/game/{gameId}/message")
    void sendMessage(@Path("gameId") String gameId, @Body Message message, Callback<List<Message>> callback);

}
