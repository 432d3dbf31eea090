/*
 * Checks the hammer against bob's pieces in a game where bob's moves are made on the server and
 * then announced to the app. smash and passAndBobPasses are chained so that each hammer falls on a
 * new turn of alice's. lastMove and the server's hammer count show what the app sent. Refusals are
 * read from the toasts the hammer button shows.
 */
package no.galrinia.android.nuxo.activities.game;

import org.junit.Test;

import java.util.List;

import gameserver.Store;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.GameActivity;
import no.galrinia.android.nuxo.activities.RewardsActivity;
import no.galrinia.android.nuxo.customView.BoardButtonState;
import no.galrinia.android.nuxo.service.dto.MoveType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 8 job 8: the hammer against bob's pieces, and the rules that refuse it. */
public class HammerTest extends GameTestCase {

    @Test
    public void hammerSmashesAnOpponentsPieceOnce() {
        GameActivity game = personGame();
        // The game opens on bob's turn, so he plays first and leaves two pieces to hit.
        List<Integer> bobs = bobPlays(game);

        click(game, "toggleHammer");
        assertEquals(game.getString(R.string.hammertime), text(game, R.id.game_calculator_centered_text));
        tap(game, bobs.get(0));
        passUntil(() -> lastMoveIs(game, MoveType.HAMMER));

        assertEquals(me(), lastMove().getPlayerId());
        assertEquals(bobs.get(0), lastMove().getIndex());
        // One hammer is spent, which brings the server's count down to 2.
        assertEquals(2, server.findPlayerById(me()).getHammers());
        assertTrue(shows(game, bobs.get(0), BoardButtonState.hammeredOnceOpponent(game)));
        // Using a hammer does not end the player's turn.
        assertEquals(game.getString(R.string.its_still_your_turn), text(game, R.id.game_calculator_info));
    }

    @Test
    public void rulesRefuseTheHammerWithTheirMessages() {
        GameActivity game = personGame();
        click(game, "toggleHammer");
        // Before bob has played, the hammer is refused with this message.
        assertEquals(game.getString(R.string.hammer_not_available), toast());

        List<Integer> bobs = bobPlays(game);
        smash(game, bobs.get(1));
        // A second hammer in the same turn is refused.
        click(game, "toggleHammer");
        assertEquals("Wow, easy now! You can only smash one piece each turn", toast());

        // The third hammer destroys the first piece, hit twice, and leaves no hammers.
        passAndBobPasses(game);
        smash(game, bobs.get(0));
        passAndBobPasses(game);
        smash(game, bobs.get(0));
        assertTrue(shows(game, bobs.get(0), BoardButtonState.hammeredDustOpponent(game)));
        passAndBobPasses(game);
        click(game, "toggleHammer");
        assertEquals("No more hammers available", toast());

        // A watched ad on the rewards screen gives a hammer back.
        menu(home, R.id.menu_action_rewards);
        click(follow(RewardsActivity.class), "showAd");
        waitUntil(() -> dialogSays(game.getString(R.string.you_just_got_hammerstroke_format, "1")));
        click(game, "toggleHammer");
        // With a hammer back, the refusal now comes from the one-destroyed-piece-per-game rule.
        assertEquals("Wow, easy now! You can only destroy one of your opponents markers per game", toast());
    }

    private void smash(GameActivity game, int index) {
        click(game, "toggleHammer");
        tap(game, index);
        passUntil(() -> lastMoveIs(game, MoveType.HAMMER));
    }

    private void passAndBobPasses(GameActivity game) {
        menu(game, R.id.game_action_pass);
        // Waiting for the turn to change keeps bob's pass from reaching the server before alice's.
        passUntil(() -> !game.getGame().isPlayersTurn(me()));
        bobPasses(game);
    }

    private Store.Move lastMove() {
        List<Store.Move> moves = server.games().get(0).getMoves();
        // The newest move the server stored for the only game.
        return moves.get(moves.size() - 1);
    }
}
