/*
 * Tests how the open games list groups one player's games into sections and opens one of them. The
 * games are made through RemotePlayer. A declined request does not show. Requests, accepted games
 * and robot games fall into Game requests and turn sections, and a robot game that was given up
 * falls under Finished. Within a section, the game created last comes first.
 */
package no.galrinia.android.nuxo.activities.opengames;

import org.junit.Test;

import java.util.Arrays;

import no.galrinia.android.nuxo.GamesTestCase;
import no.galrinia.android.nuxo.RemotePlayer;
import no.galrinia.android.nuxo.activities.GameActivity;
import no.galrinia.android.nuxo.activities.HomeActivity;

import static org.junit.Assert.assertEquals;

/** The open games list, opened from Home, as a player with games in every state sees it. */
public class OpenGamesTest extends GamesTestCase {

    @Test
    public void listsGamesInSectionsNewestFirstAndOpensOne() {
        HomeActivity home = signInAsGuest("alice");
        RemotePlayer alice = RemotePlayer.appPlayer();
        RemotePlayer bob = RemotePlayer.signUp("bob");
        RemotePlayer carol = RemotePlayer.signUp("carol");
        alice.move(bob.ask(alice.id()), "GAME_DECLINED");
        alice.move(carol.ask(alice.id()), "GAME_ACCEPTED");
        // alice gives up against the superGenius robot, which puts that game under Finished.
        alice.move(alice.ask("superGenius"), "GIVE_UP");
        alice.ask("rookie");
        String newest = alice.ask("intermediate");
        alice.ask(carol.id());
        bob.ask(alice.id());

        OpenGamesActivity games = openGames(home, 10);
        // bob comes before carol and Intermediate before Rookie because each was created later;
        // bob's declined game shows nowhere.
        assertEquals(Arrays.asList("Game requests", "bob", "carol", "Your turn", "Intermediate", "Rookie",
                "Their turn", "carol", "Finished", "Super Genius"), rows(games));

        // Rows are found by their text, so the robot's shown name selects the newest game.
        row(games, "Intermediate").performClick();
        assertEquals(newest, follow(GameActivity.class).getGame().getId());
    }
}
