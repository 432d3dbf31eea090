/*
 * Builds the intents that open each screen of the app, filling in the extras those screens read
 * under the private keys below. Game and message screens get the game id and the simple class name
 * of the context that built the intent. An optional previous intent can ride along as a parcelable
 * extra, and lastActivity and hasLastActivity read it back on the receiving screen. The
 * notification variants wrap the plain builders and add FLAG_ACTIVITY_NEW_TASK, because the
 * context there is not an activity.
 */
package no.galrinia.android.nuxo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import no.galrinia.android.nuxo.activities.FeedbackActivity;
import no.galrinia.android.nuxo.activities.GameActivity;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.HowToPlayActivity;
import no.galrinia.android.nuxo.activities.MessageActivity;
import no.galrinia.android.nuxo.activities.RankingActivity;
import no.galrinia.android.nuxo.activities.RewardsActivity;
import no.galrinia.android.nuxo.activities.RulesActivity;
import no.galrinia.android.nuxo.activities.newgame.GameDifficultyActivity;
import no.galrinia.android.nuxo.activities.newgame.GameTypeActivity;
import no.galrinia.android.nuxo.activities.newgame.SearchActivity;
import no.galrinia.android.nuxo.activities.newgame.SelectFriendActivity;
import no.galrinia.android.nuxo.activities.newgame.SelectRobotActivity;
import no.galrinia.android.nuxo.activities.newgame.StartNewGameActivity;
import no.galrinia.android.nuxo.activities.opengames.OpenGamesActivity;
import no.galrinia.android.nuxo.activities.settings.CountryActivity;
import no.galrinia.android.nuxo.activities.settings.ProfileActivity;
import no.galrinia.android.nuxo.activities.settings.SettingsActivity;
import no.galrinia.android.nuxo.domain.GameType;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.Player;

/**
 * Builds the intents that open the app's screens, with the extras the screens read. The caller
 * starts them.
 */
public class IntentUtils {

    /**
     * Extra keys; lastActivity reads LAST_ACTIVITY back with the same constant, so a renamed
     * string must stay identical on both the writing and the reading side.
     */
    private static final String GAME_ID = "game_id";
    private static final String LAST_ACTIVITY = "lastActivity";
    private static final String LAST_ACTIVITY_CLASS = "lastActivityClass";
    private static final String STARTED_FROM_NOTIFICATION = "started_from_notification";
    private static final String FORCE_UPDATE_GAMES_ON_STARTUP = "force_update_games_on_startup";
    private static final String ANIMATE_STATISTICS = "animate_statistics";
    private static final String OPPONENT = "potential_recently_played_opponent";
    private static final String GAME_TYPE = "game_type";

/* home
    ======================================================================================================================== */

    /**
     * An existing home screen is brought back with the screens above it cleared.
     */
    public static Intent home(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // setFlags replaces any existing flags, so a caller that wants more flags on this intent
        // must use addFlags afterwards, as the notification builders do.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Home without fetching the games again and without animating the statistics.
     */
    public static Intent homeNoUpdate(Context context) {
        Intent intent = home(context);
        // Both extras are put explicitly as false; an intent from home(context) alone carries
        // neither key.
        intent.putExtra(FORCE_UPDATE_GAMES_ON_STARTUP, false);
        intent.putExtra(ANIMATE_STATISTICS, false);
        return intent;
    }

/* game
    ======================================================================================================================== */

    /**
     * The game screen tells from the caller's class name where it was opened from.
     */
    public static Intent game(Context context, Game game) {
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra(GAME_ID, game.getId());
        // The value is the context's runtime class: built in OpenGamesActivity it is
        // "OpenGamesActivity", built from a service it is that service's class name.
        intent.putExtra(LAST_ACTIVITY_CLASS, context.getClass().getSimpleName());
        return intent;
    }

    /**
     * As game(context, game), and the game screen navigates up to lastActivity.
     */
    public static Intent game(Context context, Game game, Intent lastActivity) {
        Intent intent = game(context, game);
        // An Intent is Parcelable, so the previous screen's whole intent travels inside this one,
        // and that intent may itself carry a LAST_ACTIVITY of its own.
        intent.putExtra(LAST_ACTIVITY, lastActivity);
        return intent;
    }

    /**
     * The context is the notification service, so the game opens in a new task.
     */
    public static Intent gameFromNotification(Context context, Game game) {
        Intent intent = game(context, game);
        intent.putExtra(STARTED_FROM_NOTIFICATION, true);
        // addFlags keeps whatever game(context, game) set; it sets no flags today, but the call
        // will not wipe them if it does.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent message(Context context, Game game) {
        // Uses the same GAME_ID and LAST_ACTIVITY_CLASS keys as game(context, game), so both
        // screens can share the code that reads them.
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(GAME_ID, game.getId());
        intent.putExtra(LAST_ACTIVITY_CLASS, context.getClass().getSimpleName());
        return intent;
    }

    public static Intent message(Context context, Game game, Intent lastActivity) {
        Intent intent = message(context, game);
        intent.putExtra(LAST_ACTIVITY, lastActivity);
        return intent;
    }

    public static Intent howToPlay(Context context, Intent lastActivity) {
        Intent intent = new Intent(context, HowToPlayActivity.class);
        // A null lastActivity is stored as a null extra, so hasLastActivity then returns false on
        // the how-to-play screen.
        intent.putExtra(LAST_ACTIVITY, lastActivity);
        return intent;
    }

    public static boolean hasLastActivity(Activity activity) {
        // Depends on lastActivity returning null both when the extra is missing and when it was
        // stored as null.
        return lastActivity(activity) != null;
    }

    /**
     * The intent given to the screen as its last activity, or null when it has none.
     */
    public static Intent lastActivity(Activity activity) {
        // Reads the intent the activity was started with, so it only sees an extra put by one of
        // the builders above under LAST_ACTIVITY.
        return activity.getIntent().getParcelableExtra(LAST_ACTIVITY);
    }

/* games
    ======================================================================================================================== */

    public static Intent games(Context context) {
        return new Intent(context, OpenGamesActivity.class);
    }

    /**
     * The games list as the only screen of a new task; its up button then starts home.
     */
    public static Intent gamesAndClearBackstack(Context context) {
        Intent intent = games(context);
        // FLAG_ACTIVITY_CLEAR_TASK only has an effect together with FLAG_ACTIVITY_NEW_TASK;
        // together they finish every activity in the target task before the games list starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * The games list fetches the games from the server when it starts.
     */
    public static Intent gamesAndRefreshGames(Context context) {
        Intent intent = games(context);
        // The refresh is requested through the same started_from_notification extra that
        // gameFromNotification sets, even though no notification is involved here.
        intent.putExtra(STARTED_FROM_NOTIFICATION, true);
        return intent;
    }

    /**
     * As gamesAndRefreshGames, in a new task as the context is the notification service.
     */
    public static Intent gamesFromNotification(Context context) {
        Intent intent = gamesAndRefreshGames(context);
        // addFlags keeps the extra already put by gamesAndRefreshGames and adds the new-task flag
        // on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

/* new game
    ======================================================================================================================== */

    public static Intent newGame(Context context) {
        return new Intent(context, StartNewGameActivity.class);
    }

    public static Intent selectRobot(Context context) {
        return new Intent(context, SelectRobotActivity.class);
    }

    public static Intent selectFriend(Context context) {
        return new Intent(context, SelectFriendActivity.class);
    }

    public static Intent searchPlayer(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    public static Intent gameType(Context context, Player opponent) {
        Intent intent = new Intent(context, GameTypeActivity.class);
        // putExtra has no Object overload, so Player has to be Parcelable or Serializable for this
        // line to compile.
        intent.putExtra(OPPONENT, opponent);
        return intent;
    }

    public static Intent gameDifficulty(Context context, Player opponent, GameType gameType) {
        Intent intent = new Intent(context, GameDifficultyActivity.class);
        intent.putExtra(OPPONENT, opponent);
        // The opponent chosen on the game-type screen is passed along again, so the difficulty
        // screen receives both choices of the flow together.
        intent.putExtra(GAME_TYPE, gameType);
        return intent;
    }

/* menu
    ======================================================================================================================== */

    public static Intent settings(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    public static Intent profile(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    public static Intent country(Context context) {
        return new Intent(context, CountryActivity.class);
    }

    public static Intent rewards(Context context) {
        return new Intent(context, RewardsActivity.class);
    }

    public static Intent ranking(Context context) {
        return new Intent(context, RankingActivity.class);
    }

    public static Intent rules(Context context) {
        return new Intent(context, RulesActivity.class);
    }

    public static Intent feedback(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }
}
