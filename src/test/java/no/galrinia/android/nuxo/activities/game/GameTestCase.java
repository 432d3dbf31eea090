package no.galrinia.android.nuxo.activities.game;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.GameActivity;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.newgame.GameDifficultyActivity;
import no.galrinia.android.nuxo.activities.newgame.GameTypeActivity;
import no.galrinia.android.nuxo.activities.newgame.SelectRobotActivity;
import no.galrinia.android.nuxo.activities.newgame.StartNewGameActivity;
import no.galrinia.android.nuxo.activities.opengames.OpenGamesActivity;
import no.galrinia.android.nuxo.customView.BoardButtonState;
import no.galrinia.android.nuxo.customView.BoardGridView;
import no.galrinia.android.nuxo.event.GameUpdatedEvent;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.MoveType;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import static org.robolectric.Shadows.shadowOf;

/** The game screen as alice reaches it, against the rookie robot or against bob, another guest. */
abstract class GameTestCase extends NuxoTestCase {
    protected HomeActivity home;
    private String bobToken;
    private String gameId;

    /** Home, new game, robot, rookie, + and -, easy: the game screen on the new game. */
    protected GameActivity robotGame() {
        home = signInAsGuest("alice");
        click(home, "openStartNewGameView");
        click(follow(StartNewGameActivity.class), "selectRookieAndOpenGameType");
        click(follow(SelectRobotActivity.class), "selectRookie");
        click(follow(GameTypeActivity.class), "selectAdditionAndSubtraction");
        click(follow(GameDifficultyActivity.class), "selectEasy");
        return follow(GameActivity.class);
    }

    /**
     * bob, through his own client over HTTP, asks alice for a game (+ and -, easy); alice accepts
     * it in her open games list, which opens the game on bob's turn.
     */
    protected GameActivity personGame() {
        home = signInAsGuest("alice");
        bobToken = post("/api/guest/signup", "{}", null).get("accessToken").getAsString();
        post("/api/player/update", "{\"username\":\"bob\"}", bobToken);
        gameId = post("/api/game", "{\"opponentId\":\"" + me() + "\",\"difficulty\":\"EASY\",\"gameType\":\"ADDITION_SUBTRACTION\"}",
                bobToken).get("id").getAsString();
        click(home, "openActiveGamesView");
        final OpenGamesActivity games = follow(OpenGamesActivity.class);
        games.onOptionsItemSelected(shadowOf(games).getOptionsMenu().findItem(R.id.menu_action_refresh));
        waitUntil(() -> games.findViewById(R.id.game_row_accept) != null);
        games.findViewById(R.id.game_row_accept).performClick();
        return follow(GameActivity.class);
    }

    /** bob plays a correct calculation from his first number: his two cells. */
    protected List<Integer> bobPlays(GameActivity game) {
        int[] move = calculation(game.getGame(), game.getGame().getOpponentFor(me()).getId());
        bobMoves(game, "{\"type\":\"CALCULATED\",\"indexes\":[" + move[1] + "," + move[2] + "],\"operator\":\""
                + (move[0] == R.id.addition ? "ADDITION" : "SUBTRACTION") + "\"}");
        return Arrays.asList(move[1], move[2]);
    }

    protected void bobPasses(GameActivity game) {
        bobMoves(game, "{\"type\":\"PASS\"}");
    }

    /** bob's client sends the move; the app hears of it as from a push of the game's update. */
    private void bobMoves(final GameActivity game, String move) {
        post("/api/game/" + gameId + "/move", move, bobToken);
        app().getBus().post(new GameUpdatedEvent(gameId, "bob played"));
        passUntil(() -> game.getGame().isPlayersTurn(me()));
        later(3000);
    }

    protected String me() {
        return SharedPreferencesUtils.getString(app(), R.id.sp_player_id);
    }

    /**
     * A correct calculation on free cells from the player's first number: the operator button,
     * the operand cell and the result cell.
     */
    protected static int[] calculation(Game game, String playerId) {
        int first = game.getFirstNumberFor(playerId);
        List<Integer> numbers = game.getNumbers();
        for (int operand = 0; operand < numbers.size(); operand++) {
            for (int result = 0; result < numbers.size(); result++) {
                if (operand == result || game.getPlayedIndexes().contains(operand) || game.getPlayedIndexes().contains(result)) {
                    continue;
                }
                if (first + numbers.get(operand) == numbers.get(result)) {
                    return new int[]{R.id.addition, operand, result};
                }
                if (first - numbers.get(operand) == numbers.get(result)) {
                    return new int[]{R.id.subtraction, operand, result};
                }
            }
        }
        throw new AssertionError("no calculation from " + first + " on " + numbers);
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

    protected void menu(GameActivity game, int itemId) {
        game.onOptionsItemSelected(shadowOf(game).getOptionsMenu().findItem(itemId));
        idle();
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

    /** Lets the given time pass on the main looper. */
    protected static void later(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static boolean dialogSays(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && message.equals(shadowOf(dialog).getMessage().toString());
    }

    protected static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.text)).getText().toString();
    }

    private JsonObject post(String path, String json, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(app().getString(R.string.url) + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                connection.setRequestProperty("auth-service", "GUEST");
                connection.setRequestProperty("auth-token", token);
            }
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            if (connection.getResponseCode() >= 400) {
                throw new AssertionError(path + ": " + body);
            }
            return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
