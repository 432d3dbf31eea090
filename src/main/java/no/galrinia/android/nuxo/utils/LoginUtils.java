package no.galrinia.android.nuxo.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.signup.CreateUserActivity;
import no.galrinia.android.nuxo.service.dto.Player;

public class LoginUtils {

    public static boolean isEmailValid(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Stores the player as the logged-in user. The counters are stored as text, as every reader
     * takes them with getString.
     */
    public static void updateStoredUserWith(Context context, Player player) {
        SharedPreferencesUtils.updateSetting(context, R.id.sp_player_id, player.getId());
        SharedPreferencesUtils.updateSetting(context, R.id.sp_player_username, player.getUsername());
        SharedPreferencesUtils.updateSetting(context, R.id.sp_player_image_url, player.getImageUrl());
        SharedPreferencesUtils.updateSetting(context, R.id.sp_player_image_thumbnail_url, player.getThumbnailImageUrl());
        SharedPreferencesUtils.updateSetting(context, R.id.sp_player_image_url_winning, player.getWinnerImageUrl());
        SharedPreferencesUtils.updateSetting(context, R.id.sp_player_image_url_looser, player.getLooserImageUrl());
        SharedPreferencesUtils.updateSetting(context, R.id.sp_player_city, player.getCity());
        SharedPreferencesUtils.updateSetting(context, R.id.sp_player_country, player.getCountry());
        SharedPreferencesUtils.updateSetting(context, R.id.sp_player_hammers_left, Integer.toString(player.getHammers()));
        SharedPreferencesUtils.updateSetting(context, R.id.sp_player_games_won, Integer.toString(player.getGamesWon()));
        SharedPreferencesUtils.updateSetting(context, R.id.sp_player_games_lost, Integer.toString(player.getGamesLost()));
        SharedPreferencesUtils.updateSetting(context, R.id.sp_player_games_tie, Integer.toString(player.getGamesTie()));
    }

    /**
     * Stores the player, then opens user creation when the player has no username yet, otherwise
     * the home screen. The new screen starts a fresh task, as the context may be the application.
     */
    public static void updateLoggedInUserAndRedirect(Context context, Player player) {
        updateStoredUserWith(context, player);
        boolean hasUsername = player.getUsername() != null && !player.getUsername().isEmpty();
        Intent intent = new Intent(context, hasUsername ? HomeActivity.class : CreateUserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
