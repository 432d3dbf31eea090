/*
 * Tests the Facebook friends list as a guest reaches it from the new-game screen, by way of
 * Facebook sign-in and account linking. Linking stores the Facebook user id on the guest's server
 * record. The list then shows a header row and one row for each other player with a Facebook id,
 * so players who signed up without Facebook do not appear.
 */
package no.galrinia.android.nuxo.activities.newgame;

import com.facebook.AccessToken;

import org.junit.Test;

import java.util.Arrays;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.RemotePlayer;
import no.galrinia.android.nuxo.activities.signup.LinkAccountWithFacebookActivity;
import no.galrinia.android.nuxo.activities.signup.facebook.FacebookAuthenticationActivity;

import static org.junit.Assert.assertEquals;

/** "Facebook" on the new-game screen for an account not yet linked with Facebook. */
public class FacebookFriendsTest extends NewGameTestCase {

    @Test
    public void linksTheAccountAndListsTheOtherFacebookPlayers() {
        RemotePlayer.facebook("1001", "carol");
        RemotePlayer.signUp("dave");
        FacebookFriendsActivity friends = openFacebookFriends();

        // The signed-in token's user id must end up on alice's server record.
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), server.findPlayerByUsername("alice").getFacebookId());
        // The list holds two rows, the header and carol; dave, who has no Facebook id, is absent.
        waitUntil(() -> rows(friends, R.id.search_result).size() == 2);
        assertEquals(Arrays.asList(friends.getString(R.string.facebook_friends), "carol Play"),
                rows(friends, R.id.search_result));
    }

    @Test
    public void friendsWithoutAUsernameComeAfterTheOthers() {
        for (int i = 0; i < NAMED_AND_NAMELESS.length; i++) {
            // Each player gets its own Facebook id from 2000 upward, so players without a username
            // are still separate players.
            RemotePlayer.facebook(String.valueOf(2000 + i), NAMED_AND_NAMELESS[i]);
        }
        assertNamedComeFirst(openFacebookFriends());
    }

    private FacebookFriendsActivity openFacebookFriends() {
        StartNewGameActivity newGame = openNewGame(signInAsGuest("alice"));
        click(newGame, "openLinkNuxoWithFacebookView");
        follow(FacebookAuthenticationActivity.class);
        follow(LinkAccountWithFacebookActivity.class);
        return follow(FacebookFriendsActivity.class);
    }
}
