/*
 * Handles a tap on a player by starting the new-game flow against them. It first refuses a game
 * against the current user and asks for confirmation when the cache already holds an open game
 * against that player.
 */
package no.galrinia.android.nuxo.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.storage.GameCache;
import no.galrinia.android.nuxo.utils.GameUtils;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.NewGameUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

public class PlayerSelectedClickListener implements View.OnClickListener {

    /**
     * The activity supplies preferences, strings and dialogs and launches the next screen; player
     * is the one tapped.
     */
    private final Activity activity;
    private final Player player;

    public PlayerSelectedClickListener(Activity activity, Player player){
        this.activity = activity;
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        // Compares the stored own player id with the tapped player's id; tapping yourself only
        // shows a toast and starts nothing.
        if(SharedPreferencesUtils.getString(activity, R.id.sp_player_id).equals(player.getId())) {
            Toast.makeText(activity, activity.getString(R.string.cannot_start_game_against_your_self), Toast.LENGTH_LONG).show();
        }else {
            // Only cached games are searched, so an open game that is not yet in GameCache will
            // not trigger the confirmation.
            List<Game> openGameAgainstOpponent = GameUtils.getOpenGameAgainstOpponent(
                    GameCache.getCachedGames(),
                    SharedPreferencesUtils.getString(activity, R.id.sp_player_id),
                    player);

            // One or more matches ask for confirmation: Yes continues to the game-type step, No
            // dismisses the dialog with nothing started.
            if(openGameAgainstOpponent.size() > 0){
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.already_game_against_title, player.getUsername()))
                        .setMessage(activity.getString(R.string.already_game_against_message_format, player.getUsername()))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openGameType();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(R.drawable.ic_launcher)
                        .create().show();
            } else{
                openGameType();
            }
        }
    }

    /**
     * Builds the game-type intent for the tapped player and passes it through
     * NewGameUtils.addNewGameStepsToNextIntent before starting it.
     */
    private void openGameType() {
        activity.startActivity(NewGameUtils.addNewGameStepsToNextIntent(activity, IntentUtils.gameType(activity, player)));
    }
}
