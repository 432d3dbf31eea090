/*
 * Retrofit interface uploading player images to three endpoints, each as a multipart form whose
 * file goes in the part named image. Every upload answers with a Player through its callback.
 */
package no.galrinia.android.nuxo.service;

import no.galrinia.android.nuxo.service.dto.Player;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface ImageService {

    @Multipart
    @POST("/api/image/winner")
    void uploadWinnerImage(@Part("image") TypedFile winnerImage, Callback<Player> callback);

    @Multipart
    @POST("/api/image/looser")
    void uploadLooserImage(@Part("image") TypedFile looserImage, Callback<Player> callback);

    @Multipart
    @POST("/api/image/profile")
    void uploadProfileImage(@Part("image") TypedFile profileImage, Callback<Player> callback);

}
