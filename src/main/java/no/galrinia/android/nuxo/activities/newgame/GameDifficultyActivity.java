/*
 * Handles the step where the player picks easy, medium or hard. A GameRequest is built from that
 * difficulty plus the opponent and game type passed in the launching intent. A RandomPlayer
 * opponent sends the request to the random endpoint, and any other opponent to create. A created
 * game is cached; an opponent for which ComputerPlayer.isArtificialIntelligence is true leads
 * straight into the game, while any other gets a confirmation dialog that leads to the open games
 * list. The three buttons are disabled during a request, re-enabled on failure, and disabled again
 * on retry.
 */
package no.galrinia.android.nuxo.activities.newgame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.domain.ComputerPlayer;
import no.galrinia.android.nuxo.domain.GameType;
import no.galrinia.android.nuxo.domain.RandomPlayer;
import no.galrinia.android.nuxo.service.GameService;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Difficulty;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.GameRequest;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.storage.GameCache;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.NewGameUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GameDifficultyActivity extends ThemeActivity {

    /**
     * Both come from intent extras in onCreate and are read when a request is built. onCreate
     * calls gameType.equals, so the game_type extra must be present.
     */
    private Player opponent;
    private GameType gameType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android only accepts window features before
        // content is set. It turns on the title-bar spinner.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.game_difficulty);
        Intent intent = getIntent();
        opponent = (Player) intent.getSerializableExtra("potential_recently_played_opponent");
        gameType = (GameType) intent.getSerializableExtra("game_type");

        NewGameUtils.updateProgressbarWithStep(this);

        // For multiplication and division, every difficulty shows the same number-range label.
        // Other types keep the labels from the layout.
        if (gameType.equals(GameType.MULTIPLICATION_DIVISION)) {
            ((TextView) findViewById(R.id.game_difficulty_numbers_easy)).setText(getString(R.string.one_to_fifty));
            ((TextView) findViewById(R.id.game_difficulty_numbers_medium)).setText(getString(R.string.one_to_fifty));
            ((TextView) findViewById(R.id.game_difficulty_numbers_hard)).setText(getString(R.string.one_to_fifty));
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like the back key, returning to the previous step instead of starting a new
        // screen.
        switch (item.getItemId()
                ) {
            case android.R.id.home:
                // Return "back-navigation" behaviour.
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each of these takes the clicked View, as click handlers do, and passes a fixed difficulty,
     * so startNewGame never receives null from them.
     */
    public void selectEasy(View v) {
        startNewGame(Difficulty.EASY);
    }

    public void selectMedium(View v) {
        startNewGame(Difficulty.MEDIUM);
    }

    public void selectHard(View v) {
        startNewGame(Difficulty.HARD);
    }

    /**
     * Disables the buttons before sending, so further taps cannot start a second request while
     * this one is pending. The request carries enum names, for example EASY and
     * ADDITION_SUBTRACTION. The step progress bar is then set to 100.
     */
    public void startNewGame(Difficulty difficulty) {
        if (difficulty == null) {
            Toast.makeText(this, "You need to select level of difficulty before starting the game!", Toast.LENGTH_LONG).show();
            return;
        }

        setButtonsEnabled(false);
        setProgressBarIndeterminateVisibility(true);

        final GameRequest gameRequest = new GameRequest(opponent.getId(),
                difficulty.name(), gameType.name());
        Log.i(GameDifficultyActivity.class.getSimpleName(), String.format("Starting new game against: %s with type: %s and difficulty: %s", opponent.getUsername(), difficulty.name(), gameType.name()));

        ((ProgressBar) findViewById(R.id.progressbar)).setProgress(100);

        // The opponent is checked by type, so a RandomPlayer always goes to the random endpoint,
        // even though its id is also put in the request.
        if (opponent instanceof RandomPlayer) {
            sendRandomGameRequestToServer(gameRequest);
        } else {
            sendGameRequestToServer(gameRequest);
        }
    }

    private void sendGameRequestToServer(final GameRequest gameRequest) {
        gameService().create(gameRequest,
                new NuxoCallback<Game>(GameDifficultyActivity.this) {

                    @Override
                    public void success(Game game, Response response) {
                        // The cache takes a collection, so the single game is wrapped in a
                        // one-element list.
                        GameCache.updateCacheWith(Arrays.asList(game));
                        Log.d(this.getClass().getSimpleName(),
                                String.format(
                                        "Successfully created new game against %s",
                                        opponent.getUsername()));
                        setProgressBarIndeterminateVisibility(false);
                        // A computer opponent's game opens directly. Otherwise a dialog naming the
                        // opponent is shown, and its OK button leads to the open games list. The
                        // buttons stay disabled either way, since the player leaves this screen.
                        if (ComputerPlayer.isArtificialIntelligence(opponent)) {
                            gotoGame(game);
                        } else {
                            AlertDialog dialog = new AlertDialog.Builder(GameDifficultyActivity.this)
                                    .setTitle(
                                            getString(R.string.game_request_created_title))
                                    .setMessage(
                                            getString(R.string.game_request_created_message_format,
                                                    opponent.getUsername()))
                                    .setNeutralButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    gotoOpenGames();
                                                }
                                            }).setIcon(R.drawable.ic_launcher)
                                    .create();
                            // Touching outside does not dismiss the dialog, so OK is the way on to
                            // the open games list.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Re-enables the buttons so the player can pick a difficulty again, then
                        // passes the error on to NuxoCallback's own failure handling.
                        setButtonsEnabled(true);
                        setProgressBarIndeterminateVisibility(false);
                        retrofitError.printStackTrace();
                        super.failure(retrofitError);
                    }

                    @Override
                    public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                        return new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Retry resends the same request object, with the same opponent,
                                // difficulty and type, with the buttons disabled again.
                                setButtonsEnabled(false);
                                sendGameRequestToServer(gameRequest);
                            }
                        };
                    }
                });
    }

    private void gotoOpenGames() {
        startActivity(IntentUtils.gamesAndClearBackstack(this));
    }

    private void gotoGame(Game game) {
        startActivity(IntentUtils.game(this, game, IntentUtils.home(this)));
    }

    /**
     * The random endpoint answers with a bare Response, not a Game, so nothing is cached or
     * opened. The player only sees a confirmation dialog whose OK starts the IntentUtils.home
     * intent.
     */
    private void sendRandomGameRequestToServer(final GameRequest gameRequest) {
        gameService().random(gameRequest,
                new NuxoCallback<Response>(GameDifficultyActivity.this) {

                    @Override
                    public void success(Response response, Response httpResponse) {
                        setProgressBarIndeterminateVisibility(false);
                        new AlertDialog.Builder(GameDifficultyActivity.this)
                                .setTitle(
                                        getString(R.string.game_request_received_title))
                                .setMessage(
                                        getString(R.string.game_request_received_message))
                                .setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                startActivity(IntentUtils
                                                        .home(GameDifficultyActivity.this));
                                            }
                                        }).setIcon(R.drawable.ic_launcher)
                                .create().show();
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        setButtonsEnabled(true);
                        setProgressBarIndeterminateVisibility(false);
                        retrofitError.printStackTrace();
                        super.failure(retrofitError);
                    }

                    @Override
                    public String getFailureMessage(RetrofitError retrofitError) {
                        // The failure text is the resource string with the Retrofit error message
                        // appended directly; no separator is added here.
                        return getString(R.string.error_while_sending_game_request)
                                + retrofitError.getMessage();
                    }

                    @Override
                    public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                        return new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                setButtonsEnabled(false);
                                sendRandomGameRequestToServer(gameRequest);
                            }
                        };
                    }
                });
    }

    /**
     * Applies one enabled state to all three difficulty buttons. It is called with false before
     * each request and retry, and with true on each failure.
     */
    private void setButtonsEnabled(boolean buttonsEnabled) {
        findViewById(R.id.easy_button).setEnabled(buttonsEnabled);
        findViewById(R.id.medium_button).setEnabled(buttonsEnabled);
        findViewById(R.id.hard_button).setEnabled(buttonsEnabled);
    }

    /**
     * Services are held by NuxoApplication, so this casts the application to get the game service.
     */
    private GameService gameService() {
        return ((NuxoApplication) getApplication()).gameService();
    }
}
