/*
 * Runs the screen for one game: it loads a cached game by the id passed in the launching intent,
 * builds the board grid, and replays the latest move with bounce or shake animations. Cell taps
 * feed a MoveHelper. When the helper reports a solved calculation, or the player picks a hammer,
 * pass or give-up, the move is posted to the game service, and the returned LiveGame refreshes the
 * cache, the stored player stats and the board. setGame replaces game, opponent and move together,
 * and most handlers rely on it having run. Bus events trigger refetches or message badges, and the
 * banner ad is paused while cells animate.
 */
package no.galrinia.android.nuxo.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.adapter.BoardCellArrayAdapter;
import no.galrinia.android.nuxo.activities.game.GameBottomFragment;
import no.galrinia.android.nuxo.activities.game.GameCalculatorFragment;
import no.galrinia.android.nuxo.activities.opengames.OpenGamesActivity;
import no.galrinia.android.nuxo.customView.BoardButtonState;
import no.galrinia.android.nuxo.customView.BoardCell;
import no.galrinia.android.nuxo.customView.BoardGridView;
import no.galrinia.android.nuxo.domain.ComputerPlayer;
import no.galrinia.android.nuxo.domain.Operator;
import no.galrinia.android.nuxo.domain.exception.CalculationIncorrectException;
import no.galrinia.android.nuxo.domain.exception.GameEndedException;
import no.galrinia.android.nuxo.domain.exception.MoveException;
import no.galrinia.android.nuxo.domain.exception.OperatorNotSelectedException;
import no.galrinia.android.nuxo.event.ConnectionChangeEvent;
import no.galrinia.android.nuxo.event.GameUpdatedEvent;
import no.galrinia.android.nuxo.event.NewMessageEvent;
import no.galrinia.android.nuxo.gcm.notification.NuxoNotification;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.NuxoPicasso;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.LiveGame;
import no.galrinia.android.nuxo.service.dto.Move;
import no.galrinia.android.nuxo.service.dto.MoveType;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.service.dto.StateType;
import no.galrinia.android.nuxo.service.dto.move.CalculatedMove;
import no.galrinia.android.nuxo.service.dto.move.GiveUpMove;
import no.galrinia.android.nuxo.service.dto.move.HammerMove;
import no.galrinia.android.nuxo.service.dto.move.PassMove;
import no.galrinia.android.nuxo.storage.GameCache;
import no.galrinia.android.nuxo.storage.PlayerDatabase;
import no.galrinia.android.nuxo.utils.Ads;
import no.galrinia.android.nuxo.utils.ConnectivityUtils;
import no.galrinia.android.nuxo.utils.GameUtils;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.MoveHelper;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;
import no.galrinia.android.nuxo.utils.Sound;
import no.galrinia.android.nuxo.utils.ThemeHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GameActivity extends ThemeActivity {
    /**
     * Cell width in density-independent units, turned into pixels by getWidthToScale when the grid
     * is first built. For example, at density 2.0 this gives 50 * 2 + 0.5 = 100.5, truncated to
     * 100 px.
     */
    public static float buttonWidth = 50;
    private BoardGridView boardGridView;
    /**
     * The current player's in-progress move. setGame rebuilds it in CALCULATED mode for every new
     * game state, so a partial selection or hammer mode does not survive a refresh. Its move type
     * decides how boardCellClickListener treats a tap.
     */
    private MoveHelper move;
    private AdView adView;
    private int textColor;
    private String gameId;
    /**
     * Simple class name of the launching screen; handleBackPressed compares it with
     * OpenGamesActivity's simple name.
     */
    private String previousActivityClass;
    private RelativeLayout gameFaceOverlay;
    private String currentPlayerId;
    private MenuItem forfeitMenuItem;
    private MenuItem passMenuItem;
    private MenuItem addAsFriendMenuItem;
    private Game game;
    private Player opponent;
    private boolean startedFromNotification;
    private boolean isPremiumPlayer;
    private MenuItem hammerMenuItem;
    private MenuItem messagesMenuItem;
    private TextView hammerBadge;
    /**
     * Set as the last step of onDestroy. connectionChange checks it before showing a dialog, and
     * isActivityDestroyed exposes it.
     */
    private boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.game);
        Intent intent = getIntent();
        // The calculator fragment is found by id in the layout inflated just above, so this must
        // come after setContentView. The undo button only routes into removeLast.
        getCalculatorFragment().getUndoButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLast(v);
            }
        });
        // This id is used for the cache lookup below, as the fallback id in getGameFromServer
        // before any game is loaded, and for the notification tag in onStart.
        gameId = intent.getStringExtra("game_id");
        startedFromNotification = intent.getBooleanExtra("started_from_notification", false);
        // Read under a different key than the two extras above; it only feeds the back-navigation
        // choice in handleBackPressed.
        previousActivityClass = getIntent().getStringExtra("lastActivityClass");
        textColor = ThemeHelper.getResourceIdFromAttrs(this, R.attr.menuButtonSelectedTextColor);
        gameFaceOverlay = (RelativeLayout) findViewById(R.id.in_game_game_face_overlay);
        // currentPlayerId is compared against move owners and winners throughout, so it must be
        // read before setGame runs.
        currentPlayerId = SharedPreferencesUtils.getString(this, R.id.sp_player_id);
        isPremiumPlayer = SharedPreferencesUtils.getBoolean(this, R.id.sp_player_is_premium, false);
        ((NuxoApplication) getApplication()).getBus().register(this);
        // On a cache miss (null), setGame starts the home screen instead of building the board.
        // The menu items do not exist yet at this point, so the menu part of setGame is skipped
        // until onCreateOptionsMenu.
        setGame(GameCache.getGame(gameId));

        // The banner view is created after setGame. The animation listeners that pause and resume
        // it only run from callbacks posted later, such as the one posted in onCreateOptionsMenu.
        addAdContainerToView();
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.game, menu);

        passMenuItem = menu.findItem(R.id.game_action_pass);
        forfeitMenuItem = menu.findItem(R.id.game_action_forfeit);
        hammerMenuItem =  menu.findItem(R.id.game_action_hammer);
        messagesMenuItem = menu.findItem(R.id.game_action_messages);
        // Starts disabled. updateMenuBasedOnGame re-enables it through enableMenuItem once a game
        // and all menu views are present.
        messagesMenuItem.setEnabled(false);
        addAsFriendMenuItem = menu.findItem(R.id.game_action_add_as_friend);

        // The hammer count badge lives inside the hammer item's custom action view.
        // updateMenuBasedOnGame requires it to be non-null before touching any menu item.
        hammerBadge = (TextView) menu.findItem(R.id.game_action_hammer).getActionView().findViewById(R.id.badge_count);
        // This is the first point where all menu fields are set, so it is the first call that
        // actually applies the game state to the menu.
        updateMenuBasedOnGame();

        // Posting to the main looper defers work until after the current menu and layout pass. The
        // opponent's images start loading first, and the last-move replay follows 500 ms later,
        // guarded against a game that failed to load.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                preloadOpponentsProfileImages();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (game != null) animateLastMove();
                    }
                }, 500);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe
    public void gameUpdated(GameUpdatedEvent gameUpdatedEvent) {
        // The spinner is hidden for any update event, but a refetch only happens when the event's
        // game id matches this game, compared case-insensitively.
        setProgressBarIndeterminateVisibility(false);
        if (game != null && game.getId().equalsIgnoreCase(gameUpdatedEvent.getGameId())) {
            getGameFromServer();
        }
    }

    @Subscribe
    public void newMessage(NewMessageEvent newMessageEvent) {
        // Only messages for the shown game count. The local unread counter is bumped by one and
        // the bottom fragment is told to show the new message.
        if (getBottomFragment() != null
                && game != null && game.getId().equalsIgnoreCase(newMessageEvent.getGameId())) {

            game.addNumUnreadMessages(1);
            getBottomFragment().gotNewMessage();
        }
    }

    @Subscribe
    public void connectionChange(ConnectionChangeEvent connectionChangeEvent) {
        if (!destroyed) {
            Log.d(GameActivity.class.getSimpleName(), "Got ConnectionChangeEvent " + connectionChangeEvent.getMessage());
            // Only a "disconnected" message raises the backend error dialog. Its button refetches
            // the game, which redraws the board from the server state.
            if ("disconnected".equalsIgnoreCase(connectionChangeEvent.getMessage())) {
                ConnectivityUtils.showErrorConnectingToBackend(this, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getGameFromServer();
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes through the same routing as the hardware back key in
                // handleBackPressed.
                if (!handleBackPressed()) NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.game_action_replay:
                // Replays the last calculated move. Passing false means the game face is not shown
                // again after the replay.
                animateLastCalculatedMove(false);
                break;
            case R.id.game_action_pass:
                // Pass and give-up are sent straight away with no confirmation.
                // updateMenuBasedOnGame enables these items only when isPlayersTurn is true.
                sendMoveToServer(new PassMove());
                break;
            case R.id.game_action_forfeit:
                sendMoveToServer(new GiveUpMove());
                break;
            case R.id.game_action_messages:
                // The message screen receives an intent for this game as its return target.
                startActivity(IntentUtils.message(this, game, IntentUtils.game(this, game)));
                break;
            case R.id.game_action_how_to_play:
                startActivity(IntentUtils.howToPlay(this, IntentUtils.game(this, game)));
                break;
            case R.id.game_action_add_as_friend:
                addOpponentAsFriend();
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    private void addOpponentAsFriend() {
        setProgressBarIndeterminateVisibility(true);
        ((NuxoApplication) getApplication()).playerService().addFriend(opponent.getId(), new NuxoCallback<Player>(this) {
            @Override
            public void success(Player player, Response response) {
                Log.d(GameActivity.this.getClass().getSimpleName(), "Player added as friend");
                ThemeHelper.showTextDialog(GameActivity.this, getString(R.string.success), getString(R.string.you_are_now_friends));
                PlayerDatabase.addFriend(opponent.getId(), opponent.getUsername(), opponent.getImageUrl());
                updateMenuBasedOnGame();
                setProgressBarIndeterminateVisibility(false);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(GameActivity.this.getClass().getSimpleName(), getFailureMessage(error));
                // The progress spinner is hidden after the base failure handling. The listener
                // returned below calls addOpponentAsFriend again, so using it repeats the whole
                // request.
                super.failure(error);
                setProgressBarIndeterminateVisibility(false);
            }

            @Override
            public String getFailureMessage(RetrofitError error) {
                return getString(R.string.failed_while_adding_as_friend) + error.getMessage();
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addOpponentAsFriend();
                    }
                };
            }
        });
    }

    public void toggleHammer(View hammer) {
        // The remaining hammer count is stored as a string (see setLiveGame) and parsed back to a
        // number here.
        Integer hammers = Integer.valueOf(SharedPreferencesUtils.getString(this, R.id.sp_player_hammers_left));
        // The checks run in a fixed order, and only the first failing one shows a toast: not your
        // turn, no hammers left, already destroyed a piece this game, already hammered this turn.
        // For example, on your turn with 0 hammers stored, the second toast shows and hammer mode
        // is left unchanged.
        if (game != null) {
            if (!game.isPlayersTurn(currentPlayerId)) {
                ThemeHelper.showToast(GameActivity.this, getString(R.string.hammer_not_available), ThemeHelper.TOAST_MEDIUM);
            } else if (hammers.equals(0)) {
                ThemeHelper.showToast(GameActivity.this, "No more hammers available", ThemeHelper.TOAST_MEDIUM);
            } else if (game.playerHasDestroyedOnePiece(currentPlayerId)){
                ThemeHelper.showToast(GameActivity.this, "Wow, easy now! You can only destroy one of your opponents markers per game", ThemeHelper.TOAST_LONG);
            } else if (game.lastMoveWasHammerMoveBy(currentPlayerId)) {
                ThemeHelper.showToast(GameActivity.this, "Wow, easy now! You can only smash one piece each turn", ThemeHelper.TOAST_LONG);
            } else {
                // The same button both enters and leaves hammer mode, depending on the move type
                // currently held by the MoveHelper.
                if (MoveType.HAMMER.equals(move.getMoveType())) {
                    deactivateHammertime();
                } else {
                    activateHammertime();
                }
                // The move type is read again after the toggle branch, and hideButtons gets
                // whether the move is in hammer mode at that point.
                getBottomFragment().hideButtons(MoveType.HAMMER.equals(move.getMoveType()));

            }
        }
    }

    /**
     * Swaps the badge icon, switches the calculator fragment to its hammer view, and shakes every
     * cell the opponent has played so the valid targets stand out.
     */
    private void activateHammertime() {
        ImageView hammer = ((ImageView) hammerMenuItem.getActionView().findViewById(R.id.badge_hammer));
        hammer.setImageDrawable(getResources().getDrawable(R.drawable.ic_hammertime));
        getCalculatorFragment().showHammertime();
        // game.getPlayedIndexesBy(opponent.getId()) relies on setGame having set opponent.
        animate(game.getPlayedIndexesBy(opponent.getId()), R.anim.shake_infinite);
    }

    /**
     * Undoes activateHammertime. resetOrder clears any cells that were set to be drawn in front
     * during the shaking.
     */
    private void deactivateHammertime() {
        getCalculatorFragment().showCalculator();
        stopAnimation(game.getPlayedIndexesBy(opponent.getId()));
        ((ImageView) hammerMenuItem.getActionView().findViewById(R.id.badge_hammer)).setImageDrawable(getResources().getDrawable(R.drawable.ic_hammer));
        boardGridView.resetOrder();
    }

    /**
     * Picks the overlay image from the outcome. If the opponent won, their winner image is shown;
     * if you won, their loser image; on a tie, their plain profile image. getGameFace falls back
     * to the plain image when the specific one is empty.
     */
    private void showGameFace() {
        ImageView gameFaceImage = (ImageView) findViewById(R.id.in_game_game_face);
        if (game.isWinner(opponent.getId())) {
            GameUtils.setImageFrom(this, gameFaceImage, getGameFace(opponent.getWinnerImageUrl()));
            Sound.playSound(R.raw.you_lost);
        } else if (game.isWinner(currentPlayerId)) {
            GameUtils.setImageFrom(this, gameFaceImage, getGameFace(opponent.getLooserImageUrl()));
            Sound.playSound(R.raw.you_won);
            // The interstitial decision is delayed 1500 ms so the win sound and face show first.
            // The ad is shown only to non-premium players, only when loaded, and only when the
            // counter is at least 2, and showing it resets the counter to 0. Otherwise the rate-me
            // prompt is tried. onStart increments the counter each time a won game is opened:
            // first opening gives 1 (prompt), second gives 2 (ad, reset to 0).
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(GameActivity.class.getSimpleName(), "Should show interstitial ad - " + Ads.getAdOnGameWon().isLoaded());
                    int timesSinceLastPromptForAd = SharedPreferencesUtils.getInt(GameActivity.this, R.id.number_since_last_interstitial_ad_on_viewing_won_game);
                    if (!isPremiumPlayer && Ads.getAdOnGameWon().isLoaded() && timesSinceLastPromptForAd >= 2) {
                        SharedPreferencesUtils.updateSetting(GameActivity.this, R.id.number_since_last_interstitial_ad_on_viewing_won_game, 0);
                        Ads.getAdOnGameWon().show();
                    } else {
                        RateMe.showPromptIfCriteriaIsSatisfied(GameActivity.this);
                    }
                }
            }, 1500);
        } else if (StateType.TIE.equals(game.getState().getType())) {
            GameUtils.setImageFrom(this, gameFaceImage, getGameFace(opponent.getImageUrl()));
        }
        // The overlay is made visible on every call, even when no outcome branch matched.
        // hideGameFace hides it again.
        gameFaceOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Empty or null URLs fall back to the opponent's regular profile image.
     */
    private String getGameFace(String imageUrl) {
        return (imageUrl == null || imageUrl.isEmpty()) ? opponent.getImageUrl() : imageUrl;
    }

    /**
     * Stops the animation on each listed cell.
     */
    private void stopAnimation(List<Integer> playedIndexes) {
        for (Integer playedIndex : playedIndexes) {
            final BoardCell boardCell = boardGridView.getCell(playedIndex);
            boardCell.stopAnimation();
        }
    }

    /**
     * Start offsets grow by 10 ms per cell (10, 20, 30 and so on) so the cells start in a ripple
     * rather than all at once.
     */
    private void animate(List<Integer> indexes, int animation) {
        int delay = 10;
        for (Integer index : indexes) {
            final BoardCell boardCell = boardGridView.getCell(index);
            final Animation cellAnimation = AnimationUtils.loadAnimation(this, animation);
            cellAnimation.setStartOffset(delay);
            cellAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The banner is paused while a cell animates. Every end callback resumes it
                    // and requests a fresh ad.
                    adView.pause();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // resetOrder undoes any draw-in-front ordering left from the animation.
                    boardGridView.resetOrder();
                    adView.resume();
                    adView.loadAd(Ads.buildAdRequest());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            boardCell.animate(cellAnimation);
            delay = delay + 10;
        }
    }

    /**
     * Chains two bounces. After 500 ms the first cell takes the given state and bounces. When that
     * bounce ends, the second cell is brought to the front and bounces. When the second bounce
     * ends, the win animation and game face run if the game is won and shouldShowGameFace is true.
     */
    private void animateSequentially(final int index1, final int index2, final BoardButtonState state, final boolean shouldShowGameFace) {
        // animation2 is built first because animation1's end listener starts it.
        final Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Sound.playSound(R.raw.brikke_nr_2);
                // The state is applied when the bounce starts, so the cell stays blank until its
                // own animation begins. Callers blank both cells beforehand.
                boardGridView.getCell(index2).setState(state);
                adView.pause();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                boardGridView.resetOrder();
                adView.resume();
                adView.loadAd(Ads.buildAdRequest());
                // This is the only place a won game's face is shown after an animated opponent
                // move. animateLastMove skips its own winner call when it animates.
                if (StateType.WINNER.equals(game.getState().getType()) && shouldShowGameFace) {
                    showWinnerIndexesAnimationAndGameFace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        final Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Sound.playSound(R.raw.brikke);
                boardGridView.getCell(index1).setState(state);
                adView.pause();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second cell must be drawn in front before it bounces, or neighbouring cells
                // can cover it.
                boardGridView.setIndexesToBeDrawnInFront(Arrays.asList(index2));
                boardGridView.getCell(index2).animate(animation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The 500 ms delay lets the board finish any state changes before the first piece lands.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boardGridView.setIndexesToBeDrawnInFront(Arrays.asList(index1));
                boardGridView.getCell(index1).animate(animation1);
            }
        }, 500);
    }


    private void showWinnerIndexesAnimationAndGameFace() {
        // Without winner indexes, the face is shown at once.
        if (game.getWinnerIndexes() == null || game.getWinnerIndexes().isEmpty()) {
            showGameFace();
        } else {
            // One infinitely repeating bounce is shared by the five winner cells. The game face
            // appears 1200 ms after the animation starts.
            final Animation winnerAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_infinite);
            winnerAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGameFace();
                        }
                    }, 1200);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            boardGridView.setIndexesToBeDrawnInFront(game.getWinnerIndexes());
            // Expects at least five winner indexes. Only positions 0 to 4 are animated.
            boardGridView.getCell(game.getWinnerIndexes().get(0)).animate(winnerAnimation);
            boardGridView.getCell(game.getWinnerIndexes().get(1)).animate(winnerAnimation);
            boardGridView.getCell(game.getWinnerIndexes().get(2)).animate(winnerAnimation);
            boardGridView.getCell(game.getWinnerIndexes().get(3)).animate(winnerAnimation);
            boardGridView.getCell(game.getWinnerIndexes().get(4)).animate(winnerAnimation);
        }
    }

    /**
     * Bounces one cell with the given state and sound. The state is applied when the animation
     * starts, and the draw order is reset when it ends.
     */
    private void animate(final int index, final BoardButtonState state, final int resourceIdForSound) {
        boardGridView.setIndexesToBeDrawnInFront(Arrays.asList(index));
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Sound.playSound(resourceIdForSound);
                boardGridView.getCell(index).setState(state);
                adView.pause();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                boardGridView.resetOrder();
                adView.resume();
                adView.loadAd(Ads.buildAdRequest());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        boardGridView.getCell(index).animate(animation);
    }

    /**
     * Sets a colour filter on the given drawable and returns that same drawable. SRC_IN keeps the
     * image's alpha shape and fills it with the resource colour.
     */
    private Drawable tint(int color, Drawable image) {
        image.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_IN);
        return image;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Reflection calls the hidden setOptionalIconsVisible on the framework's MenuBuilder so
        // overflow entries show their icons. A missing method is only logged; any other reflective
        // failure is rethrown unchecked.
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                    Log.e(HomeActivity.class.getSimpleName(), "onMenuOpened", e);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    private void setUpBoardGridView() {
        // The grid is built only once. Later setGame calls reuse it, so its cell count comes from
        // the first game's numbers.
        if (boardGridView == null) {
            boardGridView = (BoardGridView) findViewById(R.id.board_grid_view);
            // Converts the dp width to pixels before the grid lays out.
            boardGridView.setColumnWidth(getWidthToScale(buttonWidth));
            List<BoardCell> buttons = BoardCellArrayAdapter.createButtons(this, game.getNumbers(), boardCellClickListener);
            boardGridView.setAdapter(new BoardCellArrayAdapter(this, R.id.list_of_board_cells, buttons));
            // The column count is the truncated square root of the cell count. For example, 36
            // cells give 6 columns, and 40 cells also give 6.
            boardGridView.setNumColumns((int) Math.sqrt(buttons.size()));
            boardGridView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.nothing));
        }
    }

    private void addAdContainerToView() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.game_view_container);

        adView = new AdView(this);
        // The banner gets its unit id and size here but no ad request. Requests are made in
        // animateLastMove and at the end of each cell animation.
        adView.setAdUnitId(getResources().getString(R.string.admob_id));
        adView.setAdSize(AdSize.BANNER);
        // Configure Banner ad layout parameters
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(adView, params);
        // Premium players keep the view in the layout but hidden.
        adView.setVisibility(isPremiumPlayer ? View.GONE : View.VISIBLE);
    }

    /**
     * Cell views carry their board index as their view id, so v.getId() is used directly as the
     * index.
     */
    private View.OnClickListener boardCellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(GameActivity.class.getSimpleName(), "Cell index clicked: " + v.getId());
            int index = v.getId();
            switch (move.getMoveType()) {
                case CALCULATED:
                    try {
                        // move.put validates the tap and throws a MoveException subtype when it is
                        // rejected. Only after it succeeds is the cell highlighted.
                        move.put(index);
                        getCalculatorFragment().showCalculator();
                        // The first picked cell plays the first piece sound; any later pick plays
                        // the second.
                        animate(index, BoardButtonState.selected(GameActivity.this), move.getPlayedIndexes().size() == 1 ? R.raw.brikke : R.raw.brikke_nr_2);
                        // Once the helper says the calculation is solved, the operator and picked
                        // indexes are sent as a CalculatedMove.
                        if (move.isSolved()) {
                            getCalculatorFragment().showCalculationSuccessful();
                            sendMoveToServer(new CalculatedMove(move.getOperator(), move.getPlayedIndexes()));
                        }
                    } catch (CalculationIncorrectException e) {
                        Sound.playSound(R.raw.error);
                        getCalculatorFragment().showCalculationError();
                    } catch (OperatorNotSelectedException e) {
                        Sound.playSound(R.raw.error);
                        ThemeHelper.showToast(GameActivity.this, e.getMessage(), ThemeHelper.TOAST_MEDIUM);
                    } catch (GameEndedException e) {
                    } catch (MoveException e) {
                        Sound.playSound(R.raw.error);
                        ThemeHelper.showToast(GameActivity.this, e.getMessage(), ThemeHelper.TOAST_MEDIUM);
                    }
                    break;
                case HAMMER:
                    // A hammer is only accepted on an index the game lists as played. The cell is
                    // updated locally before the move is sent, and hammer mode is then turned off.
                    if (game.getPlayedIndexes().contains(index)) {
                        hammer(index);
                        sendMoveToServer(new HammerMove(index));
                        deactivateHammertime();

                    } else {
                        ThemeHelper.showToast(GameActivity.this, getString(R.string.you_must_select_a_marker), ThemeHelper.TOAST_MEDIUM);
                    }
                    break;
            }

        }
    };

    /**
     * Advances an opponent cell by one hammer step: selected becomes hammered once, and hammered
     * once becomes dust. Cells in any other state stay as they are, but the sound still plays and
     * the opponent's shaking cells are stopped.
     */
    private void hammer(int index) {
        BoardCell boardCell = boardGridView.getCell(index);
        if (boardCell.is(BoardButtonState.selectedByOpponent(this))) {
            boardCell.setState(BoardButtonState.hammeredOnceOpponent(this));
        } else if (boardCell.is(BoardButtonState.hammeredOnceOpponent(this))) {
            boardCell.setState(BoardButtonState.hammeredDustOpponent(this));
        }
        Sound.playSound(R.raw.hammer);
        stopAnimation(game.getPlayedIndexesBy(opponent.getId()));
    }

    private int getWidthToScale(float width) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For
        // example, 50 dp at density 1.5 gives 75.5, which becomes 75.
        return (int) (width * scale + 0.5f);
    }

    @Override
    protected void onStart() {
        super.onStart();
        RateMe.onStart(this);
        // Counts how often any game screen has been opened, starting from 0 when unset.
        SharedPreferencesUtils.updateSetting(this, R.id.num_games_opened, SharedPreferencesUtils.getInt(this, R.id.num_games_opened, 0) + 1);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The notification for this game is cleared using the tag built from gameId and the id
        // derived from that tag, so the pair must match how NuxoNotification posted it.
        String tag = NuxoNotification.getTag(this, gameId, "");
        notificationManager.cancel(tag, NuxoNotification.getIdFromTag(tag));

        // The how-to-play dialog appears only on the very first game. The flag is cleared before
        // the dialog is built, so it is not shown again even if it is dismissed.
        if (SharedPreferencesUtils.getBoolean(this, R.id.is_first_game, true)) {
            SharedPreferencesUtils.updateBoolean(this, R.id.is_first_game, false);
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.how_to_play_dialog_title))
                    .setMessage(getString(R.string.how_to_play_dialog_message))
                    .setPositiveButton(getString(R.string.how_to_play_dialog_positive_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent howToPlay = new Intent(GameActivity.this, HowToPlayActivity.class);
                            // The intent for returning to this game is handed to the how-to-play
                            // screen. Its new-task and clear-task flags make it replace the task
                            // instead of stacking on top.
                            Intent lastActivity = new Intent(GameActivity.this, GameActivity.class);
                            lastActivity.putExtra("game_id", gameId);
                            lastActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            howToPlay.putExtra("lastActivity", lastActivity);
                            startActivity(howToPlay);
                        }
                    })
                    .setNegativeButton(getString(R.string.how_to_play_dialog_negative_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setIcon(R.drawable.ic_launcher)
                    .create()
                    .show();
        }
        // When opened from a notification, the cached game may be behind, so it is fetched again.
        if (startedFromNotification) {
            getGameFromServer();
        }

        // Each start on a won game bumps the counter that showGameFace compares against 2 before
        // showing an interstitial.
        if (game != null && game.isWinner(currentPlayerId)) {
            int timesSinceLastPromptForAd = SharedPreferencesUtils.getInt(GameActivity.this, R.id.number_since_last_interstitial_ad_on_viewing_won_game);
            timesSinceLastPromptForAd++;
            SharedPreferencesUtils.updateSetting(GameActivity.this, R.id.number_since_last_interstitial_ad_on_viewing_won_game, timesSinceLastPromptForAd);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The grid is refitted 50 ms after resume, once layout has run. A notification start skips
        // this because the refetch ends in setGame, which calls fitToScreen itself.
        if (!startedFromNotification) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (boardGridView != null) boardGridView.fitToScreen();
                }
            }, 50);
        }
    }

    /**
     * Warms Picasso's cache with the opponent's loser, winner and profile images, skipping null or
     * empty URLs, so the game face can appear without a visible download.
     */
    private void preloadOpponentsProfileImages() {
        if (opponent != null && opponent.getLooserImageUrl() != null && !opponent.getLooserImageUrl().isEmpty())
            NuxoPicasso.load(opponent.getLooserImageUrl()).fetch();
        if (opponent != null && opponent.getWinnerImageUrl() != null && !opponent.getWinnerImageUrl().isEmpty())
            NuxoPicasso.load(opponent.getWinnerImageUrl()).fetch();
        if (opponent != null && opponent.getImageUrl() != null && !opponent.getImageUrl().isEmpty())
            NuxoPicasso.load(opponent.getImageUrl()).fetch();
    }

    private void getGameFromServer() {
        setProgressBarIndeterminateVisibility(true);
        // Uses the loaded game's id when there is one, and otherwise the id from the intent, so a
        // refetch still works when the cache had no game.
        String gameId = game == null ? this.gameId : game.getId();
        ((NuxoApplication) getApplication()).gameService().game(gameId, new NuxoCallback<Game>(this) {

            @Override
            public void success(Game serverGame, Response response) {
                Log.d(getClass().getSimpleName(), "Got game from backend");
                setProgressBarIndeterminateVisibility(false);
                preloadOpponentsProfileImages();
                // The server copy goes into the cache first and is then read back by id, so
                // setGame works with the cached instance rather than the raw response.
                GameCache.updateCacheWith(Arrays.asList(serverGame));
                setGame(GameCache.getGame(serverGame.getId()));
                animateLastMove();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(getClass().getSimpleName(), getFailureMessage(error));
                error.printStackTrace();
                // The base failure handling follows the log. Its retry listener calls
                // getGameFromServer again.
                super.failure(error);
                setProgressBarIndeterminateVisibility(false);
            }

            @Override
            public String getFailureMessage(RetrofitError error) {
                return String.format(getString(R.string.failed_while_getting_game), error.getMessage());
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getGameFromServer();
                    }
                };
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LinearLayout) findViewById(R.id.game_view_container)).removeView(adView);
        adView.removeAllViews();
        adView.destroy();
        ((NuxoApplication) getApplication()).getBus().unregister(this);
        destroyed = true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Short-circuit evaluation: handleBackPressed only runs for the back key. Since it returns
        // true, the super call is skipped for back.
        return (keyCode == KeyEvent.KEYCODE_BACK && handleBackPressed()) || super.onKeyUp(keyCode, event);
    }

    /**
     * Chooses the back target in order: home when started from a notification, up when opened from
     * the open-games list, the stored last activity when one exists, and home otherwise. Always
     * returns true.
     */
    private boolean handleBackPressed() {
        if (startedFromNotification) {
            startActivity(IntentUtils.home(this));
        } else if (OpenGamesActivity.class.getSimpleName().equals(previousActivityClass)) {
            NavUtils.navigateUpFromSameTask(this);
        } else if (IntentUtils.hasLastActivity(this)) {
            NavUtils.navigateUpTo(this, IntentUtils.lastActivity(this));
        } else {
            startActivity(IntentUtils.home(this));
        }
        return true;
    }

    public void sendMoveToServer(final Move move) {
        // The send time is recorded so the opponent's reply can be held back to the delay
        // ComputerPlayer gives for this opponent.
        final long beforeSendingMoveTimeMillis = System.currentTimeMillis();
        setProgressBarIndeterminateVisibility(true);
        // The calculator switches to the opponent's-turn view before the request, so the player
        // cannot keep building a move while it is in flight.
        getCalculatorFragment().showItsOpponentsTurn();
        ((NuxoApplication) getApplication()).gameService().move(game.getId(), move, new NuxoCallback<LiveGame>(this) {
            @Override
            public void success(final LiveGame liveGame, Response response) {
                GameCache.updateCacheWith(Arrays.asList(liveGame.getGame()));
                Log.d(getClass().getSimpleName(), "Got game from backend after making move");
                long msSinceMoveSentToServer = System.currentTimeMillis() - beforeSendingMoveTimeMillis;
                int delayForPlayerMillis = ComputerPlayer.getDelayForPlayerInMillis(opponent);
                // Waits only for what remains of the opponent's delay, and never a negative time.
                // For example, a 2000 ms delay with a reply after 600 ms waits 1400 ms; a reply
                // after 2500 ms is applied at once.
                long delayMillis = Math.max(delayForPlayerMillis - msSinceMoveSentToServer, 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setProgressBarIndeterminateVisibility(false);
                        setLiveGame(liveGame);
                    }
                }, delayMillis);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(getClass().getSimpleName(), getFailureMessage(error));
                error.printStackTrace();
                // Calling setGame with the current game redraws the board from its stored state
                // and makes a new MoveHelper, so local selections from the failed move are
                // dropped.
                setGame(GameActivity.this.game);
                super.failure(error);
                setProgressBarIndeterminateVisibility(false);
            }

            @Override
            public String getFailureMessage(RetrofitError error) {
                return String.format(getString(R.string.failed_while_making_move), error.getMessage());
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry resends the same move object.
                        sendMoveToServer(move);
                    }
                };
            }
        });
    }

    private void setLiveGame(LiveGame updatedLivegame) {
        // Stores the returned game and player stats. The stats are saved as strings, and the
        // hammer count is read back by toggleHammer and the menu badge.
        GameCache.updateCacheWith(Arrays.asList(updatedLivegame.getGame()));
        SharedPreferencesUtils.updateSetting(this, R.id.sp_player_hammers_left, Integer.toString(updatedLivegame.getHammers()));
        SharedPreferencesUtils.updateSetting(this, R.id.sp_player_total_points, Integer.toString(updatedLivegame.getPoints()));
        SharedPreferencesUtils.updateSetting(this, R.id.sp_player_games_won, Integer.toString(updatedLivegame.getWon()));
        SharedPreferencesUtils.updateSetting(this, R.id.sp_player_games_lost, Integer.toString(updatedLivegame.getLost()));
        SharedPreferencesUtils.updateSetting(this, R.id.sp_player_games_tie, Integer.toString(updatedLivegame.getTie()));
        // setGame must come before animateLastMove, which reads game, opponent and the board that
        // setGame prepares.
        setGame(GameCache.getGame(updatedLivegame.getGame().getId()));
        animateLastMove();
        // The hammer reward dialog is shown only when the server included a reward message.
        if (updatedLivegame.getHammerRewardMessage() != null) {
            Log.d(GameActivity.class.getSimpleName(), updatedLivegame.getHammerRewardMessage());
            new AlertDialog.Builder(GameActivity.this)
                    .setIcon(R.drawable.ic_hammertime)
                    .setTitle(getString(R.string.hammer_reward_title))
                    .setMessage(updatedLivegame.getHammerRewardMessage())
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create()
                    .show();
        }
    }

    public Game getGame() {
        return game;
    }


    private void setGame(Game updatedGame) {
        // A null game starts the home screen and leaves every field unchanged.
        if (updatedGame == null) {
            Log.d(GameActivity.class.getSimpleName(), "Game is null. Not continuing...");
            startActivity(IntentUtils.home(this));
        } else {
            this.game = updatedGame;
            // game, opponent and move are replaced together, and the handlers and getState rely on
            // them agreeing.
            this.opponent = game.getOpponentFor(currentPlayerId);
            this.move = new MoveHelper(this, game);
            this.move.setMoveType(MoveType.CALCULATED);

            setUpBoardGridView();
            updateMenuBasedOnGame();
            // Both fragments are null-checked because this can run before they are attached.
            if (getBottomFragment() != null) getBottomFragment().updateWith(game);
            if (getCalculatorFragment() != null) getCalculatorFragment().updateWith(move);
            // The game must have a last move, since its type and player are read without a null
            // check.
            Move lastMove = game.getLastMove();
            // After a hammer move, the calculator is told it is still the same player's turn.
            if (MoveType.HAMMER.equals(lastMove.getType())) {
                getCalculatorFragment().setItsStillYourTurn();
            }
            boolean lastMovePlayedByOpponent = !lastMove.getPlayer().getId().equals(currentPlayerId);
            // After an opponent move, its calculated cells are left unpainted so animateLastMove
            // can reveal them with a bounce. After your own move, every cell is painted at once.
            if (lastMovePlayedByOpponent) {
                updatePlayedCellsWithStateExceptLastMove();
            } else {
                updateAllPlayedCellsWithState();
            }

            boardGridView.fitToScreen();
        }
    }


    private void animateLastCalculatedMove(boolean shouldShowGameFace) {
        // Every other cell is painted first. Then the last move's first two indexes are blanked
        // and bounced in order, both taking the state computed for the first index. With fewer
        // than two indexes, nothing is animated.
        updatePlayedCellsWithStateExceptLastMove();
        List<Integer> indexes = game.getIndexesFromLastCalculatedMove();
        if (indexes.size() >= 2) {
            boardGridView.getCell(indexes.get(0)).setState(BoardButtonState.notSelected());
            boardGridView.getCell(indexes.get(1)).setState(BoardButtonState.notSelected());
            animateSequentially(indexes.get(0), indexes.get(1), getState(indexes.get(0)), shouldShowGameFace);
        }
    }

    private void animateLastMove() {
        // Only an opponent's calculated move gets the bounce replay. Any other last move paints
        // the whole board, and a banner request follows 500 ms later.
        boolean lastMovePlayedByOpponent = !game.getLastMove().getPlayer().getId().equals(currentPlayerId);
        boolean shouldAnimateLastMove = MoveType.CALCULATED.equals(game.getLastMove().getType()) && lastMovePlayedByOpponent;
        if (shouldAnimateLastMove) {
            animateLastCalculatedMove(true);
        } else {
            updateAllPlayedCellsWithState();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adView.loadAd(Ads.buildAdRequest());
                }
            }, 500);
        }
        // When the replay is animated, animateSequentially shows the winner effects at its end, so
        // the call here runs only without the animation. A tie shows the face straight away in
        // both cases.
        if (!shouldAnimateLastMove && game.isFinished() && StateType.WINNER.equals(game.getState().getType())) {
            showWinnerIndexesAnimationAndGameFace();
        } else if (game.isFinished() && StateType.TIE.equals(game.getState().getType())) {
            showGameFace();
        }
        // An opponent's hammer is replayed on the board 500 ms later, using the index stored in
        // the HammerMove.
        if (MoveType.HAMMER.equals(game.getLastMove().getType()) && lastMovePlayedByOpponent) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hammer(((HammerMove) game.getLastMove()).getIndex());
                }
            }, 500);
        }
        // An opponent's pass or give-up is reported as a toast built from their username and the
        // move type.
        if ((MoveType.PASS.equals(game.getLastMove().getType()) || MoveType.GIVE_UP.equals(game.getLastMove().getType())) && lastMovePlayedByOpponent) {
            ThemeHelper.showToast(GameActivity.this, MoveType.getString(getApplicationContext(), opponent.getUsername(), game.getLastMove().getType()), ThemeHelper.TOAST_MEDIUM);
        }
    }


    private void updateMenuBasedOnGame() {
        // Does nothing until the game and every menu view exist. This lets setGame call it safely
        // before the options menu has been inflated.
        if (!Arrays.asList(game, messagesMenuItem, passMenuItem, forfeitMenuItem, hammerMenuItem, hammerBadge, addAsFriendMenuItem).contains(null)) {
            // This is always true here because the guard above rejects a null game.
            enableMenuItem(messagesMenuItem, R.drawable.ic_messages_01, game != null);
            enableMenuItem(passMenuItem, R.drawable.ic_pass, game.isPlayersTurn(currentPlayerId));
            enableMenuItem(forfeitMenuItem, R.drawable.ic_give_up, game.isPlayersTurn(currentPlayerId));
            hammerMenuItem.getIcon().clearColorFilter();
            hammerMenuItem.setEnabled(game.isPlayersTurn(currentPlayerId));
            hammerBadge.setVisibility(View.VISIBLE);
            // The badge shows the hammer count exactly as stored by setLiveGame.
            hammerBadge.setText(SharedPreferencesUtils.getString(this, R.id.sp_player_hammers_left));
            // Add-as-friend is shown only for a human opponent who is not already in the local
            // friends list.
            if (opponent != null)
                addAsFriendMenuItem.setVisible(!PlayerDatabase.isFriendsWith(opponent.getId()) && !ComputerPlayer.isArtificialIntelligence(opponent));
        }
    }

    /**
     * A fresh drawable is loaded each time. Disabled items get alpha 64 out of 255, roughly a
     * quarter, to look dimmed.
     */
    private void enableMenuItem(MenuItem menuItem, int menuItemIcon, boolean enabled) {
        Drawable image = getResources().getDrawable(menuItemIcon);
        if (!enabled) image.setAlpha(64);
        menuItem.setEnabled(enabled);
        menuItem.setIcon(image);
    }

    /**
     * Looked up by id on each call, so it can return null before the fragment is attached. Callers
     * in setGame and newMessage check for that.
     */
    private GameBottomFragment getBottomFragment() {
        return (GameBottomFragment) getFragmentManager().findFragmentById(R.id.game_bottom_fragment);
    }

    private GameCalculatorFragment getCalculatorFragment() {
        return (GameCalculatorFragment) getFragmentManager().findFragmentById(R.id.game_calculator_fragment);
    }

    private void updateAllPlayedCellsWithState() {
        // Covers every board index, not only played ones, so unplayed cells are reset to not
        // selected.
        for (int index = 0; index < game.getNumbers().size(); index++) {
            boardGridView.getCell(index).setState(getState(index));
        }
    }

    private void updatePlayedCellsWithStateExceptLastMove() {
        for (int index = 0; index < game.getNumbers().size(); index++) {
            // Skips only the indexes of the last move, and only when that move is a
            // CalculatedMove. After any other move type, every cell is painted.
            if (!(game.getLastMove() instanceof CalculatedMove) || !((CalculatedMove) game.getLastMove()).getIndexes().contains(index))
                boardGridView.getCell(index).setState(getState(index));
        }
    }

    /**
     * Derives a cell's look from both players' played lists and the hammer lists. Ownership
     * compares the positions of the last occurrence in each list. For example, with your list [3,
     * 7, 12] and the opponent's [7, 5], index 7 sits at position 1 for you and 0 for them, so it
     * counts as owned by you.
     */
    private BoardButtonState getState(int index) {
        List<Integer> playedIndexesByYou = game.getPlayedIndexesBy(currentPlayerId);
        List<Integer> playedIndexesByOpponent = game.getPlayedIndexesBy(opponent.getId());
        int lastIndexByYou = playedIndexesByYou.lastIndexOf(index);
        int lastIndexByOpponent = playedIndexesByOpponent.lastIndexOf(index);
        boolean ownedByYou = lastIndexByYou > -1 && lastIndexByYou > lastIndexByOpponent;
        boolean ownedByOpponent = lastIndexByOpponent > -1 && lastIndexByYou < lastIndexByOpponent;
        boolean playedByYou = playedIndexesByYou.contains(index);
        boolean playedByOpponent = playedIndexesByOpponent.contains(index);
        boolean hammered = game.getHammeredWithFrequency(1).contains(index);
        // containsAll with the index listed twice is true exactly when the frequency-2 list
        // contains the index.
        boolean destroyed = game.getHammeredWithFrequency(2).containsAll(Arrays.asList(index, index));
        // The first matching condition wins. A cell played by both players and in the frequency-2
        // list goes back to its owner's normal look. Otherwise, frequency-2 gives dust and
        // frequency-1 gives hammered-once, with your cells checked before the opponent's.
        // Unhammered cells show who played them, and everything else is not selected.
        return (playedByYou && playedByOpponent && destroyed && ownedByYou)
                ? BoardButtonState.selected(this) : (playedByOpponent && playedByYou && destroyed && ownedByOpponent)
                ? BoardButtonState.selectedByOpponent(this) : (playedByYou && destroyed)
                ? BoardButtonState.hammeredDust(this) : (playedByYou && hammered)
                ? BoardButtonState.hammeredOnce(this) : (playedByOpponent && hammered)
                ? BoardButtonState.hammeredOnceOpponent(this) : (playedByOpponent && destroyed)
                ? BoardButtonState.hammeredDustOpponent(this) : playedByYou
                ? BoardButtonState.selected(this) : playedByOpponent ? BoardButtonState.selectedByOpponent(this) : BoardButtonState.notSelected();
    }

    public void operatorClicked(View v) {
        Sound.playSound(R.raw.operator);
        // The button tag is uppercased before Operator.parse, so the tags may be in any case.
        move.operator(Operator.parse(v.getTag().toString().toUpperCase()));
        getCalculatorFragment().showCalculator();
    }

    public void removeLast(View calculator) {
        // pop returns null when there is nothing to remove, and then no cell is changed.
        Integer removedIndex = move.pop();
        getCalculatorFragment().showCalculator();
        if (removedIndex != null) boardGridView.getCell(removedIndex).pop();
    }

    public void startNewGameAgainstSameOpponent(View view) {
        // Starts choosing a game type against the current opponent.
        startActivity(IntentUtils.gameType(this, opponent));
    }

    public void hideGameFace(View view) {
        gameFaceOverlay.setVisibility(View.GONE);
    }

    public void shareGameStatus(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        // Only a loss shares the lost text. A win or a tie shares the won text.
        if (game.isWinner(opponent.getId())) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_that_you_lost_text));
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_that_you_won_text));
        }
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
    }

    public void openMessages(View view) {
        // Unlike the menu action, this opens messages without passing a game intent as the return
        // target.
        startActivity(IntentUtils.message(this, game));
    }

    public boolean isActivityDestroyed() {
        // Reports the flag set at the end of onDestroy.
        return destroyed;
    }
}
