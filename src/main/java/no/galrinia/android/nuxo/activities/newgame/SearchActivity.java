/*
 * Finds players by name and lists them. A search starts when the search text reaches three
 * characters, or when an ACTION_SEARCH intent arrives at creation or later through onNewIntent.
 * Both go through performSearch, which records the query, shows a spinner and asks the player
 * service. An answer fills the items list the adapter was built over, or shows a no-result
 * message. Typing can send several requests, so only the answer for the most recent query is
 * applied.
 */
package no.galrinia.android.nuxo.activities.newgame;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.activities.adapter.Item;
import no.galrinia.android.nuxo.activities.adapter.PlayerArrayAdapter;
import no.galrinia.android.nuxo.activities.adapter.player.PlayerItem;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Player;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchActivity extends ThemeActivity {

    private TextView searchQuery;
    private ProgressBar progressBar;
    private PlayerArrayAdapter playerArrayAdapter;
    /**
     * Cleared and refilled in place by each applied answer; the adapter holds this same list.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * Stops only the intent path from starting a search while one is running; typing does not
     * check it.
     */
    private boolean isSearching = false;
    /**
     * The query of the last search sent. Only its answer changes the list, the spinner and the
     * flag, so an older answer that arrives later is dropped.
     */
    private String latestQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        searchQuery = (TextView) findViewById(R.id.search_query);
        progressBar = (ProgressBar) findViewById(R.id.search_player_progressbar);
        ListView searchResult = (ListView) findViewById(R.id.search_result);
        playerArrayAdapter = new PlayerArrayAdapter(this,
                R.id.search_result, items);
        searchResult.setAdapter(playerArrayAdapter);

        // A launch with ACTION_SEARCH runs its query right away. Other launches show an empty list
        // until the user types.
        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        // Get the SearchView and set the searchable configuration
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by
        // default
        searchView.requestFocusFromTouch();
        // Returning false from submit lets the SearchView handle the submission itself by
        // launching the search intent, which arrives through onNewIntent and handleIntent.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Queries under three characters are ignored, and each longer change sends its own
                // request. Typing "abcd" therefore sends "abc" and then "abcd".
                if (query.length() >= 3) {
                    performSearch(query);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // NavUtils goes up to the parent activity instead of using plain back navigation.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A search intent is ignored while isSearching is true, so a query submitted during a
        // pending request is dropped.
        if (!isSearching && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            performSearch(query);
        }
    }

    /**
     * Shows the spinner and sets isSearching. Both callback paths of the latest query reset the two.
     */
    private void performSearch(final String query) {

        isSearching = true;
        latestQuery = query;
        progressBar.setVisibility(View.VISIBLE);

        ((NuxoApplication) getApplication()).playerService()
                .find(query, new NuxoCallback<List<Player>>(SearchActivity.this) {

            @Override
            public void success(List<Player> result, Response response) {
                // If the answer for "abc" arrives after "abcd" was sent, query is "abc" but
                // latestQuery is "abcd". The answer is skipped, and the spinner stays on for the
                // newer request.
                if (!query.equals(latestQuery)) {
                    return;
                }

                items.clear();
                // The adapter is notified in both branches. On an empty result this redraws the
                // cleared list alongside the "No result for" message naming the query.
                if (result.size() > 0) {
                    searchQuery.setVisibility(View.GONE);
                    for (Player player : result) {
                        items.add(new PlayerItem(SearchActivity.this, player));
                    }
                    playerArrayAdapter.notifyDataSetChanged();
                } else {
                    playerArrayAdapter.notifyDataSetChanged();
                    searchQuery.setVisibility(View.VISIBLE);
                    searchQuery.setText(String.format("No result for %s", query));
                }

                isSearching = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Same check as in success. A failure for the latest query leaves the list as it
                // was and shows the no-result message before NuxoCallback's own failure handling.
                if (!query.equals(latestQuery)) {
                    return;
                }
                Log.e(this.getClass().getSimpleName(), String.format("Error while searching for friend: %s", retrofitError.getMessage()));
                retrofitError.printStackTrace();

                searchQuery.setVisibility(View.VISIBLE);
                searchQuery.setText(String.format("No result for %s", query));
                isSearching = false;
                progressBar.setVisibility(View.GONE);
                super.failure(retrofitError);
            }

            @Override
            public String getFailureMessage(RetrofitError retrofitError) {
                // The resource string is a format whose one argument is the Retrofit error
                // message.
                return String.format(
                        getString(R.string.error_while_searching_for_friend),
                        retrofitError.getMessage());
            }
        });
    }
}
