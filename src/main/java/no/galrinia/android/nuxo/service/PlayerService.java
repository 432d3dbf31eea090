/*
 * Retrofit interface for player endpoints: rankings, friends, device registration, search, account
 * updates, password reset and logout. Every method is asynchronous and reports through its
 * callback, several with only the raw Response.
 */
package no.galrinia.android.nuxo.service;

import java.util.List;

import no.galrinia.android.nuxo.service.dto.Device;
import no.galrinia.android.nuxo.service.dto.FacebookAuth;
import no.galrinia.android.nuxo.service.dto.FacebookFriend;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.service.dto.PlayerRanking;
import no.galrinia.android.nuxo.service.dto.Ranking;
import no.galrinia.android.nuxo.service.dto.ResetPassword;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.TypedString;

public interface PlayerService {

    @GET("/api/player/ranking")
    void ranking(Callback<Ranking> callback);

    /**
     * Paged ranking for one ranking type, with both type and page placed in the URL path.
     */
    @GET("/api/player/ranking/{type}/{page}")
    void ranking(@Path("type") String type, @Path("page") int page, Callback<List<PlayerRanking>> callback);

    @GET("/api/player/friends")
    void friends(Callback<List<Player>> callback);

    /**
     * Registers the device of the player.
     *
     * @param device    the device to register
     * @param responseCallback the callback that handles the response
     */
    @POST("/api/player/device")
    void registerDevice(@Body Device device, Callback<Response> responseCallback);

    /**
     * Posts Facebook credentials and answers with a list of FacebookFriend.
     */
    @POST("/api/player/friends/facebook")
    void facebookfriends(@Body FacebookAuth facebookAuth, Callback<List<FacebookFriend>> callback);

    /**
     * The query becomes a URL path segment, so Retrofit URL-encodes it.
     */
    @GET("/api/player/find/{query}")
    void find(@Path("query") String query, Callback<List<Player>> callback);

    /**
     * A fixed JSON content type header is sent even though this DELETE has no body.
     */
    @Headers("Content-Type:application/json")
    @DELETE("/api/player/friend/{id}")
    void deleteFriend(@Path("id") String id, Callback<Player> playerCallback);

    /**
     * This POST has no body, so a zero content length is declared through a header.
     */
    @Headers({"Content-Length:0"})
    @POST("/api/player/friend/{id}")
    void addFriend(@Path("id") String id, Callback<Player> callback);

    @POST("/api/player/adplayed")
    void adplayed(Callback<Player> callback);

    @GET("/api/player/login")
    void login(Callback<Player> callback);

    @POST("/api/player/update")
    void update(@Body Player player, Callback<Player> callback);

    @POST("/api/player/update/facebook")
    void updateWithFacebook(@Body FacebookAuth facebookAuth, Callback<Player> callback);

    /**
     * Takes a TypedString rather than a JSON object, so the string is sent as plain text.
     */
    @POST("/api/player/reset-password/request")
    void requestToResetPassword(@Body TypedString body, Callback<Response> callback);

    @POST("/api/player/reset-password")
    void resetPassword(@Body ResetPassword resetPassword, Callback<Response> callback);

    /**
     * Logout posts a Device, the same body type registerDevice sends.
     */
    @POST("/api/player/logout")
    void logout(@Body Device device, Callback<Response> callback);
}
