/*
 * Tests making an account from the sign-up screen in three ways: email, guest and Facebook. It
 * then tests choosing a username for the new account. Server-side results are read from the
 * server's store by email or by player id. Device-side results are read from the stored
 * preferences. Refused input is checked both on screen and by showing the server was left
 * unchanged.
 */
package no.galrinia.android.nuxo.activities.signup;

import com.facebook.AccessToken;

import org.junit.Test;

import gameserver.Store;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.RemotePlayer;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.newgame.FacebookFriendsActivity;
import no.galrinia.android.nuxo.activities.newgame.StartNewGameActivity;
import no.galrinia.android.nuxo.activities.signup.facebook.FacebookAuthenticationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Making an account from the sign-up screen (email, guest, Facebook) and choosing its username. */
public class SignUpTest extends AccountTestCase {

    /**
     * Opens the email sign-up form from the sign-up screen.
     */
    private SignUpWithEmailActivity openSignUpWithEmail() {
        click(launch(SignUpActivity.class), "openSignUpWithEmailView");
        return follow(SignUpWithEmailActivity.class);
    }

    @Test
    public void signUpWithEmailStoresTheNativeAccountAndAsksForAUsername() {
        createAccount(openSignUpWithEmail(), "ann@nuxo.example", "secret1", "secret1");
        follow(CreateUserActivity.class);

        Store.Player player = server.findPlayerByEmail("ann@nuxo.example");
        assertEquals("NATIVE", stored(R.id.sp_player_authentication_service));
        // For a native account, the stored service id is the server's own player id.
        assertEquals(player.getId(), stored(R.id.sp_player_authentication_service_id));
        assertEquals("ann@nuxo.example", stored(R.id.sp_player_email));
        assertFalse(stored(R.id.sp_player_access_token).isEmpty());
    }

    @Test
    public void aRetypedPasswordThatDiffersIsShownAndNothingIsSent() {
        SignUpWithEmailActivity signUp = openSignUpWithEmail();
        createAccount(signUp, "ann@nuxo.example", "secret1", "secret2");

        // The mismatch error is set without any server call, so it can be checked at once.
        assertEquals(signUp.getString(R.string.passwords_do_not_match), error(signUp, R.id.input_retype_password));
        // Runs pending work first. That way, the missing player shows no request was sent, not
        // that a request was still on its way.
        idle();
        assertNull(server.findPlayerByEmail("ann@nuxo.example"));
    }

    @Test
    public void anEmailAlreadyInUseIsShownOnTheEmailField() {
        signUpWithEmail("ann@nuxo.example", "secret1", "ann");
        final SignUpWithEmailActivity signUp = openSignUpWithEmail();
        createAccount(signUp, "ann@nuxo.example", "other", "other");

        // The email-in-use error comes back from the server, so this waits for it.
        waitUntil(() -> error(signUp, R.id.input_email) != null);
        assertEquals(signUp.getString(R.string.email_already_in_use), error(signUp, R.id.input_email));
    }

    @Test
    public void aGuestAccountIsMadeAndLoggedIn() {
        click(launch(SignUpActivity.class), "openLogInAsGuestView");
        SignUpAsGuestActivity guest = follow(SignUpAsGuestActivity.class);
        follow(CreateUserActivity.class);

        assertEquals("GUEST", stored(R.id.sp_player_authentication_service));
        assertEquals("GUEST", server.findPlayerById(stored(R.id.sp_player_id)).getService());
        String token = stored(R.id.sp_player_access_token);
        // Leaving the guest screen and coming back must not make a second guest. settle lets any
        // late call finish before the token is compared.
        leaveAndReturn(guest); // makes no other guest
        settle();
        assertEquals(token, stored(R.id.sp_player_access_token));
    }

    @Test
    public void facebookSignInLogsInWithTheFacebookUserId() {
        click(launch(SignUpActivity.class), "openSignInWithFacebookView");
        follow(FacebookAuthenticationActivity.class);
        follow(LoggingInWithFacebookActivity.class);
        follow(CreateUserActivity.class);

        // The Facebook flow leaves a current access token, and its user id is the Facebook id the
        // server records.
        String facebookId = AccessToken.getCurrentAccessToken().getUserId();
        assertEquals("facebook", stored(R.id.sp_player_authentication_service));
        assertEquals(facebookId, server.findPlayerById(stored(R.id.sp_player_id)).getFacebookId());
    }

    @Test
    public void facebookSignInWithAnEmailStoredGoesHome() {
        signUpWithEmail("ann@nuxo.example", "secret1", "ann");
        // First links ann's account with Facebook through the new-game screen, so a Facebook
        // sign-in later finds an existing account.
        click(launch(HomeActivity.class), "openStartNewGameView");
        click(follow(StartNewGameActivity.class), "openLinkNuxoWithFacebookView");
        follow(FacebookAuthenticationActivity.class);
        follow(LinkAccountWithFacebookActivity.class);
        follow(FacebookFriendsActivity.class);

        click(launch(SignUpActivity.class), "openSignInWithFacebookView");
        follow(FacebookAuthenticationActivity.class);
        follow(LoggingInWithFacebookActivity.class);
        // With the account already linked, sign-in goes to Home instead of the username screen,
        // and ann's email is stored.
        follow(HomeActivity.class);
        assertEquals("ann@nuxo.example", stored(R.id.sp_player_email));
    }

    @Test
    public void aChosenUsernameIsSavedAndHomeOpens() {
        createAccount(openSignUpWithEmail(), "ann@nuxo.example", "secret1", "secret1");
        chooseUsername("player_1");

        assertEquals("player_1", server.findPlayerByEmail("ann@nuxo.example").getUsername());
        assertEquals("player_1", stored(R.id.sp_player_username));
    }

    @Test
    public void aTooShortOrTakenUsernameIsRefused() {
        createAccount(openSignUpWithEmail(), "ann@nuxo.example", "secret1", "secret1");
        // A two-letter name is refused on the field before anything is sent, so after idle the
        // server still has no username.
        CreateUserActivity createUser = createUser("ab");

        assertEquals(createUser.getString(R.string.username_format_error), error(createUser, R.id.create_username));
        idle();
        assertNull(server.findPlayerByEmail("ann@nuxo.example").getUsername());

        // Another player takes the name first. The server refuses it, and its reason is shown in a
        // dialog.
        RemotePlayer.signUp("tatt_navn");
        type(createUser, R.id.create_username, "tatt_navn");
        click(createUser, "createUser");
        assertEquals("Could not create the username: Username tatt_navn is already taken", message(waitForDialog()));
    }
}
