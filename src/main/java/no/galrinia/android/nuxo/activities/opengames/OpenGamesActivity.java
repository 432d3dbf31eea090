/*
 * Shows the player's games as a sectioned list: game requests, your turn, their turn and finished,
 * each sorted newest change first. resetGames rebuilds the list from GameCache, and
 * getGamesFromBackend resets the cache from the server and then calls resetGames. Fetches are
 * triggered by the refresh action, by onStart when opened from a notification, by retry buttons,
 * and by events from the application's Otto bus. The activity joins the bus in onCreate and leaves
 * it in onDestroy.
 */
package no.galrinia.android.nuxo.activities.opengames;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.activities.adapter.GameArrayAdapter;
import no.galrinia.android.nuxo.activities.adapter.Item;
import no.galrinia.android.nuxo.activities.adapter.SectionItem;
import no.galrinia.android.nuxo.activities.adapter.game.FinishedGameItem;
import no.galrinia.android.nuxo.activities.adapter.game.GameItem;
import no.galrinia.android.nuxo.activities.adapter.game.GameRequestSentItem;
import no.galrinia.android.nuxo.activities.adapter.game.NoOpenGamesItem;
import no.galrinia.android.nuxo.activities.adapter.game.PendingApprovalGameRequestItem;
import no.galrinia.android.nuxo.event.ConnectionChangeEvent;
import no.galrinia.android.nuxo.event.GameRequestEvent;
import no.galrinia.android.nuxo.event.GameUpdatedEvent;
import no.galrinia.android.nuxo.event.GamesUpdatedEvent;
import no.galrinia.android.nuxo.event.NewMessageEvent;
import no.galrinia.android.nuxo.service.GameService;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.storage.GameCache;
import no.galrinia.android.nuxo.utils.Analytics;
import no.galrinia.android.nuxo.utils.ConnectivityUtils;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;
import no.galrinia.android.nuxo.utils.ThemeHelper;

import org.joda.time.DateTime;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class OpenGamesActivity extends ThemeActivity {

    private ArrayAdapter<Item> adapter;

    /**
     * Backing list owned by this activity; resetGames clears and refills it in place and then
     * notifies the adapter.
     */
    private final List<Item> items = new ArrayList<>();

    /**
     * Set at the end of onDestroy and never reset; the handlers for requests, messages, game
     * updates and connection changes check it before acting.
     */
    private boolean destroyed = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView; it enables the spinner shown while games are fetched.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.open_games);
        ListView gamesList = (ListView) findViewById(R.id.games);
        adapter = new GameArrayAdapter(this, R.id.games, items);
        gamesList.setAdapter(adapter);
        // Registers the list so a long press on a game row can open a context menu.
        registerForContextMenu(gamesList); 
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ((NuxoApplication) getApplication()).getBus().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.active_games, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Respond to the action bar's Up/Home button
                Intent upIntent = IntentUtils.homeNoUpdate(this);
                // When this activity is the task's root there is nothing beneath it to return to,
                // so home is started first and navigateUpTo then finishes this activity.
                if (isTaskRoot()) {
                    // If this is the root of the task there is no history -> create it
                    startActivity(upIntent);
                }
                NavUtils.navigateUpTo(this, upIntent);
                ret = true;
                break;
            }
            case R.id.menu_action_refresh:
                // Records a refresh event under the open games category before fetching.
                Analytics.sendEvent(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.ga_cat_open_games))
                                    .setAction(getString(R.string.ga_act_refresh)).build());
                getGamesFromBackend();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        } 
        return ret;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cached games are shown at once; the server is asked only when the
        // started_from_notification extra is true, and it defaults to false.
        resetGames();
        if (getIntent().getBooleanExtra("started_from_notification", false)) {
            getGamesFromBackend();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("debug", "Destroying " + getClass().getSimpleName());
        super.onDestroy();
        ((NuxoApplication)getApplication()).getBus().unregister(this);
        destroyed = true;
    }

    public void getGamesFromBackend() {
        setProgressBarIndeterminateVisibility(true);
        gameService().games(new NuxoCallback<List<Game>>(this) {
            @Override
            public void success(List<Game> games, Response response) {
                // The cache is reset with the server's list before resetGames reads it back, so
                // the screen shows what the cache then holds.
                GameCache.resetCacheWith(games);
                resetGames();
                setProgressBarIndeterminateVisibility(false);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // The inherited failure handling runs first, and only then is the spinner hidden.
                super.failure(retrofitError);
                setProgressBarIndeterminateVisibility(false);
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                // Retrying from the failure message runs the same fetch again, spinner included.
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getGamesFromBackend();
                    }
                };
            }
        });
    }

    private GameService gameService() {
        return  ((NuxoApplication) getApplication()).gameService();
    }

    @Subscribe
    public void gamesUpdated(GamesUpdatedEvent gamesUpdatedEvent) {
        Log.d(HomeActivity.class.getSimpleName(), "Got GamesUpdatedEvent");
        setProgressBarIndeterminateVisibility(false);
        getGamesFromBackend();
    }

    @Subscribe
    public void gameRequest(GameRequestEvent gameRequestEvent) {
        if (!destroyed) {
            // The fetch is asynchronous, so the dialog below uses the game as GameCache holds it
            // before the response arrives.
            getGamesFromBackend();
            ThemeHelper.showGameRequestDialog(this, GameCache.getGame(gameRequestEvent.getGameId()), getString(R.string.game_updated), gameRequestEvent.getMessage());
        }
    }

    @Subscribe
    public void newMessage(NewMessageEvent newMessageEvent) {
        if (!destroyed) {
            getGamesFromBackend();
        }
    }

    @Subscribe
    public void gameUpdated(GameUpdatedEvent gameUpdatedEvent) {
        if (!destroyed) {
            getGamesFromBackend();
            ThemeHelper.showGameUpdatedDialog(this, GameCache.getGame(gameUpdatedEvent.getGameId()), getString(R.string.game_updated), gameUpdatedEvent.getMessage());
        }
    }

    @Subscribe
    public void connectionChange(ConnectionChangeEvent connectionChangeEvent) {
        if (!destroyed) {
            Log.d(OpenGamesActivity.class.getSimpleName(), "Got ConnectionChangeEvent " + connectionChangeEvent.getMessage());
            // Messages are matched ignoring case: "disconnected" shows a connection error whose
            // button retries the fetch, "connected" fetches at once, and any other message is
            // ignored.
            if ("disconnected".equalsIgnoreCase(connectionChangeEvent.getMessage())) {
                ConnectivityUtils.showErrorConnectingToBackend(this, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getGamesFromBackend();
                    }
                });
            } else if ("connected".equalsIgnoreCase(connectionChangeEvent.getMessage())) {
                getGamesFromBackend();
            }
        }
    }
    
    /**
     * Orders items by their game's last update, newest first; a game updated at 10:00 sorts before
     * one updated at 09:00 because compare returns -1. It casts both items to GameItem and is used
     * only on the per-section groups built in resetGames, never on section headers.
     */
    private final Comparator<Item> latestChangeFirstComparator = new Comparator<Item>() {
        
        @Override
        public int compare(Item a, Item b) {
            DateTime dateTimeA = ((GameItem) a).getGame().getLastUpdated();
            DateTime dateTimeB = ((GameItem) b).getGame().getLastUpdated();
            if (dateTimeA.isAfter(dateTimeB)) {
                return -1;
            } else if (dateTimeB.isAfter(dateTimeA)) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    private void resetGames() {
        items.clear();
       
        List<Item> pendingApproval = new ArrayList<Item>();
        List<Item> yourTurn = new ArrayList<Item>();
        List<Item> theirTurn = new ArrayList<Item>();
        List<Item> finished = new ArrayList<Item>();

        String currentPlayerId = SharedPreferencesUtils.getString(this, R.id.sp_player_id);
        // Each cached game goes into at most one group, tested in order: pending approval, then
        // finished, then whose turn it is.
        for (Game game : GameCache.getCachedGames()) {
            boolean isYourTurn = game.isPlayersTurn(currentPlayerId);
            if (game.isPendingApproval()) {
                if (isYourTurn) {
                    // A pending game whose turn belongs to this player is shown as a request
                    // awaiting approval; otherwise it is shown as a request already sent.
                    pendingApproval.add(new PendingApprovalGameRequestItem(this, game));
                } else {
                    pendingApproval.add(new GameRequestSentItem(this, game));
                }
            } else if (game.isFinished()) {
                // Finished games that were declined are left out of the list entirely.
                if (!game.isDeclined()) {
                    finished.add(new FinishedGameItem(this, game));
                }
            } else if (isYourTurn) {
                yourTurn.add(new GameItem(this, game));
            } else {
                theirTurn.add(new GameItem(this, game));
            }
        }
        // Sections are appended in this fixed order, and a group with no games adds no header.
        addSortedListToList(getString(R.string.game_requests), pendingApproval);
        addSortedListToList(getString(R.string.your_turn), yourTurn);
        addSortedListToList(getString(R.string.their_turn), theirTurn);
        addSortedListToList(getString(R.string.finished), finished);
        
        // If no section added anything, a single NoOpenGamesItem placeholder is shown instead of
        // an empty list.
        if (items.size() == 0) {
            items.add(new NoOpenGamesItem(this));
        }
        adapter.notifyDataSetChanged();
    }

    private void addSortedListToList(String headline, List<Item> group) {
        // The header is added before sorting, and sorting touches only the group, so the header
        // stays first in its section; three games yield one header followed by three rows.
        if(group.size() > 0) {
            items.add(new SectionItem(this, headline));
            Collections.sort(group, latestChangeFirstComparator);
            items.addAll(group);
        }
    }

}
