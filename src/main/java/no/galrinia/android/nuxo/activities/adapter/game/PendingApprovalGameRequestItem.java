/*
 * Row for a game request awaiting the current player's answer. It shows the opponent's image and
 * name and wires accept and decline buttons. Each button sends a move to the game service. On
 * success the returned game is merged into GameCache and a GamesUpdatedEvent is posted on the
 * application bus, and accepting also opens the game screen. On failure the callback supplies a
 * message and a dialog click listener that resends the same move.
 */
package no.galrinia.android.nuxo.activities.adapter.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.event.GamesUpdatedEvent;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.GameAcceptedMove;
import no.galrinia.android.nuxo.service.dto.GameDeclinedMove;
import no.galrinia.android.nuxo.service.dto.LiveGame;
import no.galrinia.android.nuxo.storage.GameCache;
import no.galrinia.android.nuxo.utils.IntentUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PendingApprovalGameRequestItem extends GameItem {
    private final Game game;

    public PendingApprovalGameRequestItem(Context context, Game game) {
        super(context, game);

        this.game = game;
    }

    @Override
    public View getView(ViewGroup parent) {
        View row = getInflater().inflate(R.layout.pending_approval_game_row_item, parent, false);
        updateOpponentProfileImageFromGameStatus(row);

        updateTitle(row, game.getOpponentFor(getCurrentPlayerId()).getUsername());

        row.findViewById(R.id.game_row_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGameDeclined();
            }
        });

        row.findViewById(R.id.game_row_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGameAccepted();
            }
        });

        return row;
    }

    private void sendGameAccepted() {
        // The application context must be a NuxoApplication, and the cast of getContext() to
        // Activity below needs the item to be built with an Activity.
        NuxoApplication nuxoApplication = (NuxoApplication) getContext().getApplicationContext();

        nuxoApplication.gameService().move(game.getId(), new GameAcceptedMove(),
                new NuxoCallback<LiveGame>((Activity) getContext()) {
                    @Override
                    public void success(LiveGame liveGame, Response response) {
                        // The single returned game is wrapped in a one-element list for the cache
                        // update. The cache is updated before the event is posted, so subscribers
                        // reacting to the event find the new state.
                        GameCache.updateCacheWith(Arrays.asList(liveGame.getGame()));
                        ((NuxoApplication) getContext().getApplicationContext()).getBus().post(new GamesUpdatedEvent());
                        // Opens the game held by this item rather than liveGame's copy, passing
                        // the games-list intent as well.
                        getContext().startActivity(IntentUtils.game(getContext(), game, IntentUtils.games(getContext())));
                    }

                    @Override
                    public String getFailureMessage(RetrofitError error) {
                        // The error's message is appended straight after the resource text, with
                        // no separator added here.
                        return context.getString(R.string.could_not_respond_to_game_request) + error.getMessage();
                    }

                    @Override
                    public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                        return new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry builds a new request and callback from scratch; nothing
                                // from the failed attempt is reused.
                                sendGameAccepted();
                            }
                        };
                    }
                });
    }

    private void sendGameDeclined() {
        NuxoApplication nuxoApplication = (NuxoApplication) getContext().getApplicationContext();

        nuxoApplication.gameService().move(game.getId(), new GameDeclinedMove(),
                new NuxoCallback<LiveGame>((Activity) getContext()) {
                    @Override
                    public void success(LiveGame liveGame, Response response) {
                        // Same cache and event steps as accepting, but no screen is opened
                        // afterwards.
                        GameCache.updateCacheWith(Arrays.asList(liveGame.getGame()));
                        ((NuxoApplication) getContext().getApplicationContext()).getBus().post(new GamesUpdatedEvent());
                    }

                    @Override
                    public String getFailureMessage(RetrofitError error) {
                        // Shares the same failure text as accepting.
                        return context.getString(R.string.could_not_respond_to_game_request) + error.getMessage();
                    }

                    @Override
                    public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                        return new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry resends the decline move with a new callback.
                                sendGameDeclined();
                            }
                        };
                    }
                });
    }
}
