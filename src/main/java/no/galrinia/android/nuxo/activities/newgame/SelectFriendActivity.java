/*
 * Lists the player's friends so one can be picked as opponent in the new-game flow. onStart first
 * fills the list from friends stored in PlayerDatabase, then getFriendsFromBackend fetches the
 * current list, writes it back to PlayerDatabase and redraws it. Both paths go through sort and
 * then resetFriends, which rebuilds the shared items list that playerArrayAdapter displays. A
 * failed fetch can be retried from the click listener attached to the failure message.
 */
package no.galrinia.android.nuxo.activities.newgame;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.activities.adapter.Item;
import no.galrinia.android.nuxo.activities.adapter.PlayerArrayAdapter;
import no.galrinia.android.nuxo.activities.adapter.SectionItem;
import no.galrinia.android.nuxo.activities.adapter.player.PlayerItem;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.storage.PlayerDatabase;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.NewGameUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelectFriendActivity extends ThemeActivity {

    private PlayerArrayAdapter playerArrayAdapter;

    /**
     * Backing list owned by this activity and shared with playerArrayAdapter; it is changed in
     * place and the adapter is notified, never replaced by a new list.
     */
    private final List<Item> items = new ArrayList<>();

    private ListView searchResult;

    private LinearLayout noFriendsLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android accepts window features only before
        // content is added; it enables the title-bar spinner used while friends load.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.select_friend);
        searchResult = (ListView) findViewById(R.id.search_result);
        playerArrayAdapter = new PlayerArrayAdapter(this, R.id.search_result, items);
        searchResult.setAdapter(playerArrayAdapter);
        noFriendsLayout = (LinearLayout) findViewById(R.id.no_nuxo_friends_layout);
        NewGameUtils.updateProgressbarWithStep(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_with_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void resetFriends(Collection<Player> friends) {
        // On an empty collection only the visibility of the two views is swapped; items and the
        // adapter are left as they were.
        if (friends.isEmpty()) {
            noFriendsLayout.setVisibility(View.VISIBLE);
            searchResult.setVisibility(View.GONE);
        } else {
            noFriendsLayout.setVisibility(View.GONE);
            searchResult.setVisibility(View.VISIBLE);
            items.clear();
            // The list starts with one header row followed by one row per friend, so three friends
            // give four items.
            items.add(new SectionItem(this, getString(R.string.nuxo_friends)));
            for (Player friend : friends) {
                items.add(new PlayerItem(this, friend));
            }
            playerArrayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setProgressBarIndeterminate(true);
        // values() is copied into a new ArrayList because sort needs a List it can reorder in
        // place.
        resetFriends(sort(new ArrayList<>(PlayerDatabase.getAllFriends().values())));
        getFriendsFromBackend();
    }

    private void getFriendsFromBackend() {
        setProgressBarIndeterminateVisibility(true);
        ((NuxoApplication) getApplication()).playerService().friends(new NuxoCallback<List<Player>>(this){
            @Override
            public void success(List<Player> friends, Response response) {
                setProgressBarIndeterminateVisibility(false);
                // The database is updated with the list in server order; sorting happens
                // afterwards, in place, on the same list object.
                PlayerDatabase.updateWith(friends);
                resetFriends(sort(friends));
                setProgressBarIndeterminateVisibility(false);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                setProgressBarIndeterminateVisibility(false);
                setProgressBarIndeterminateVisibility(false);
                super.failure(retrofitError);
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                // Handed to NuxoCallback for its failure message; clicking it repeats the whole
                // fetch, including showing the spinner again.
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getFriendsFromBackend();
                    }
                };
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search action opens player search, and Up returns to the parent activity within the
        // same task.
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(IntentUtils.searchPlayer(this));
                return true;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sorts in place, in NewGameUtils.BY_USERNAME_DESCENDING order, and returns the same list.
     */
    private List<Player> sort(List<Player> players) {
        Collections.sort(players, NewGameUtils.BY_USERNAME_DESCENDING);
        return players;
    }

}
