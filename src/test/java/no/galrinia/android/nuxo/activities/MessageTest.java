/*
 * Drives the in-game chat between alice, signed in in the app, and bob, a RemotePlayer acting
 * through the server. Each test first runs acceptGameFromBob, which fills the shared bob and
 * gameId fields that the later say, move and messages calls need. Two tests reach the game through
 * a push and its dialog. The third reaches the chat from the message icon on the open-games row,
 * with no push.
 */
package no.galrinia.android.nuxo.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;

import java.util.Arrays;

import no.galrinia.android.nuxo.GamesTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.RemotePlayer;
import no.galrinia.android.nuxo.storage.GameCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat of a game between two players, opened from the game. */
public class MessageTest extends GamesTestCase {
    /**
     * Set only by acceptGameFromBob, so every say, move or messages call has to come after it.
     */
    private RemotePlayer bob;
    private String gameId;

    /** Alice, in the app, plays bob, who may have said something; his move's push takes her to their game. */
    private GameActivity openGameWithBob(String greeting) {
        final HomeActivity home = signInForPushes("alice");
        acceptGameFromBob();
        if (greeting != null) {
            bob.say(gameId, greeting);
        }
        // bob's pass is the game update that the game_updated push below announces.
        bob.move(gameId, "PASS");
        push("game_updated", gameId);
        // Confirming the dialog's positive button is what starts GameActivity, which follow then
        // takes up.
        waitForDialog("Game updated").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // When Home's open-games count reads 1, the updated game has loaded, and only then is the
        // game screen followed.
        waitUntil(() -> text(home, R.id.menu_num_open_games).equals("1"));
        return follow(GameActivity.class);
    }

    @Test
    public void showsTheMessagesAndSendsOne() {
        GameActivity game = openGameWithBob("Hi alice");
        assertTrue(shadowOf(game).getOptionsMenu().findItem(R.id.game_action_messages).isEnabled());
        menu(game, R.id.game_action_messages);
        final MessageActivity chat = follow(MessageActivity.class);
        // Waits for bob's greeting to arrive from the server before a reply is typed.
        waitUntil(() -> texts(chat.findViewById(R.id.message_container)).equals(Arrays.asList("Hi alice")));

        type(chat, R.id.message_input, "Hello bob");
        click(chat, "sendMessage");

        // The sent message has to show in the chat and also reach the server, read back through
        // bob, in the order it was sent.
        waitUntil(() -> texts(chat.findViewById(R.id.message_container)).equals(Arrays.asList("Hi alice", "Hello bob")));
        waitUntil(() -> bob.messages(gameId).equals(Arrays.asList("Hi alice", "Hello bob")));
    }

    @Test
    public void aNewMessageShowsInTheGameUntilTheChatIsOpened() {
        GameActivity game = openGameWithBob(null);
        // The opponent tile's drawable before any message, kept so the test can check that it
        // comes back after the chat.
        int opponentsPiece = tile(game);
        bob.say(gameId, "Are you there?");
        push("new_message", gameId);
        // The new_message push is handled asynchronously, so the test waits for the game to report
        // unread messages.
        waitUntil(() -> game.getGame().hasUnreadMessages());

        assertEquals(1, GameCache.getGame(gameId).getNumUnreadMessages());
        // While a message is unread, the opponent tile shows the new-message icon in place of
        // bob's piece.
        assertEquals(R.drawable.ic_new_message_01, tile(game));
        game.findViewById(R.id.opponent_tile_layout).performClick();
        MessageActivity chat = follow(MessageActivity.class);
        // Just opening the chat resets the cached unread count to 0.
        assertEquals(0, GameCache.getGame(gameId).getNumUnreadMessages());

        chat.onBackPressed();
        // Back leads to a game screen whose tile again shows the drawable saved before the
        // message.
        assertEquals(opponentsPiece, tile(follow(GameActivity.class)));
    }

    @Test
    public void anUnreadMessageShowsOnTheGameRowAndItsIconOpensTheChat() {
        HomeActivity home = signInAsGuest("alice");
        acceptGameFromBob();
        bob.say(gameId, "Your move soon?");
        // Finds bob's row among alice's open games; its message icon is visible because bob's
        // message is unread.
        View icon = row(openGames(home, 2), "bob").findViewById(R.id.game_row_messages);
        assertEquals(View.VISIBLE, icon.getVisibility());

        icon.performClick();
        final MessageActivity chat = follow(MessageActivity.class);
        waitUntil(() -> texts(chat.findViewById(R.id.message_container)).equals(Arrays.asList("Your move soon?")));
        // Opening the chat from the row also clears the unread count.
        assertEquals(0, GameCache.getGame(gameId).getNumUnreadMessages());
    }

    /** bob asks alice, signed in in the app, for a game, and she accepts it through her session. */
    private void acceptGameFromBob() {
        // The app's own player as the server sees her, so bob can address her by id.
        RemotePlayer alice = RemotePlayer.appPlayer();
        bob = RemotePlayer.signUp("bob");
        gameId = bob.ask(alice.id());
        // alice accepts from her own session, not through the app's screens.
        alice.move(gameId, "GAME_ACCEPTED");
    }

    /**
     * Compares icons by the resource id the tile's drawable was created from.
     */
    private static int tile(GameActivity game) {
        return shadowOf(((ImageButton) game.findViewById(R.id.opponent_tile_image)).getDrawable()).getCreatedFromResId();
    }
}
