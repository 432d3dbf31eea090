package no.galrinia.android.nuxo.activities.game;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.RemotePlayer;
import no.galrinia.android.nuxo.activities.GameActivity;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.opengames.OpenGamesActivity;
import no.galrinia.android.nuxo.customView.BoardButtonState;
import no.galrinia.android.nuxo.customView.BoardGridView;
import no.galrinia.android.nuxo.event.GameUpdatedEvent;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.MoveType;

/** The game screen as alice reaches it, against the rookie robot or against bob, another guest. */
abstract class GameTestCase extends NuxoTestCase {
    protected HomeActivity home;
    private RemotePlayer bob;
    private String gameId;

    protected GameActivity robotGame() {
        home = signInAsGuest("alice");
        return robotGame(home);
    }

    /**
     * bob, through his own client over HTTP, asks alice for a game (+ and -, easy); alice accepts
     * it in her open games list, which opens the game on bob's turn.
     */
    protected GameActivity personGame() {
        home = signInAsGuest("alice");
        bob = RemotePlayer.signUp("bob");
        gameId = bob.ask(me());
        final OpenGamesActivity games = openGames(home);
        waitUntil(() -> games.findViewById(R.id.game_row_accept) != null);
        games.findViewById(R.id.game_row_accept).performClick();
        return follow(GameActivity.class);
    }

    /** bob plays a correct calculation from his first number: his two cells. */
    protected List<Integer> bobPlays(GameActivity game) {
        int[] move = calculation(game.getGame(), game.getGame().getOpponentFor(me()).getId());
        bob.calculate(gameId, move[0] == R.id.addition ? "ADDITION" : "SUBTRACTION", move[1], move[2]);
        heard(game);
        return Arrays.asList(move[1], move[2]);
    }

    protected void bobPasses(GameActivity game) {
        bob.move(gameId, "PASS");
        heard(game);
    }

    /** The app hears of bob's move as from a push of the game's update. */
    private void heard(final GameActivity game) {
        app().getBus().post(new GameUpdatedEvent(gameId, "bob played"));
        passUntil(() -> game.getGame().isPlayersTurn(me()));
        later(3000);
    }

    protected String me() {
        return stored(R.id.sp_player_id);
    }

    /**
     * A correct calculation on free cells from the player's first number: the operator button,
     * the operand cell and the result cell.
     */
    protected static int[] calculation(Game game, String playerId) {
        List<int[]> all = calculations(game, playerId, game.getPlayedIndexes());
        if (all.isEmpty()) {
            throw new AssertionError("no calculation from " + game.getFirstNumberFor(playerId) + " on " + game.getNumbers());
        }
        return all.get(0);
    }

    /** Every correct calculation (+ and -) from the player's first number on cells not taken, in board order. */
    protected static List<int[]> calculations(Game game, String playerId, List<Integer> taken) {
        int first = game.getFirstNumberFor(playerId);
        List<Integer> numbers = game.getNumbers();
        List<int[]> found = new ArrayList<>();
        for (int operand = 0; operand < numbers.size(); operand++) {
            for (int result = 0; result < numbers.size(); result++) {
                if (operand == result || taken.contains(operand) || taken.contains(result)) {
                    continue;
                }
                if (first + numbers.get(operand) == numbers.get(result)) {
                    found.add(new int[]{R.id.addition, operand, result});
                } else if (first - numbers.get(operand) == numbers.get(result)) {
                    found.add(new int[]{R.id.subtraction, operand, result});
                }
            }
        }
        return found;
    }

    /** Chooses the operator and taps the operand and result cells, as the user does. */
    protected void play(GameActivity game, int[] move) {
        game.findViewById(move[0]).performClick();
        tap(game, move[1]);
        tap(game, move[2]);
    }

    /** A tap on the board cell: the grid hands it to the cell as a click. */
    protected void tap(GameActivity game, int index) {
        ((BoardGridView) game.findViewById(R.id.board_grid_view)).getCell(index).performClick();
        idle();
    }

    protected static boolean shows(GameActivity game, int index, BoardButtonState state) {
        return ((BoardGridView) game.findViewById(R.id.board_grid_view)).getCell(index).is(state);
    }

    /** Lets time pass, for the robot's thinking delay and the animations, until the condition holds. */
    protected void passUntil(Callable<Boolean> condition) {
        waitUntil(() -> {
            later(50);
            return condition.call();
        });
    }

    protected static boolean lastMoveIs(GameActivity game, MoveType type) {
        return type.equals(game.getGame().getLastMove().getType());
    }

    /** The robot has answered the player's move and the board shows its answer. */
    protected void robotAnswered(GameActivity game) {
        passUntil(() -> "rookie".equals(game.getGame().getLastMove().getPlayer().getId()));
        later(3000);
    }

    protected static boolean dialogSays(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && message.equals(message(dialog));
    }

    protected static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.text)).getText().toString();
    }
}
