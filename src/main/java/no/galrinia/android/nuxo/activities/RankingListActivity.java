/*
 * Shows a paged list of player rankings for the ranking type passed in the "ranking_type" intent
 * extra, fetching each page from the player service. onStart asks for page -1 while the list is
 * empty. After that, the endless scroll listener calls getRankinglist with page numbers and a
 * scroll direction. Each successful reply is either appended below the current rows or inserted
 * above them without moving the visible rows. The first reply sets the listener's start page and
 * selects the row of the stored player. The listener's callbacks show or hide the top-ranking
 * view, and tapping that view goes back to the first page.
 */
package no.galrinia.android.nuxo.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.adapter.PlayerRankingArrayAdapter;
import no.galrinia.android.nuxo.listeners.EndlessScrollListener;
import no.galrinia.android.nuxo.listeners.EndlessScrollListener.ScrollDirection;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.PlayerRanking;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RankingListActivity extends ThemeActivity {

    /**
     * Read once in onCreate and reused for every page request, including the scroll loads and the
     * jump to the top; if the extra is missing it is null and is passed on as null.
     */
    private String type;
    private PlayerRankingArrayAdapter playerRankingArrayAdapter;
    private ArrayList<PlayerRanking> playerRankings = new ArrayList<PlayerRanking>();
    private ListView list;
    /**
     * This one listener instance holds the paging state that the success callback and
     * onViewTopRanking read and reset: the start page, the first visible index and whether the
     * first page is loaded.
     */
    private EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore(int page, ScrollDirection scrollDirection) {
            // Scroll loads always pass true for showPlayerPosition, but the jump to the player's
            // row still happens only once, because it is skipped after the listener's start page
            // has been set.
            getRankinglist(type, page, true, scrollDirection);
        }

        @Override
        public void onScrolledPastTop() {
            findViewById(R.id.view_top_ranking).setVisibility(View.VISIBLE);
        }

        @Override
        public void onReachedTop() {
            findViewById(R.id.view_top_ranking).setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because a window feature must be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.player_ranking_list);

        type = getIntent().getStringExtra("ranking_type");

        list = (ListView) findViewById(R.id.ranking_list);
        list.setOnScrollListener(endlessScrollListener);
        playerRankingArrayAdapter = new PlayerRankingArrayAdapter(this, R.id.ranking_list, playerRankings);
        list.setAdapter(playerRankingArrayAdapter);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Loads only while no rows are shown, so a return to the screen keeps the rows it has.
        // Page -1 is sent for the first load, and the page actually served is read back from the
        // first row.
        if (playerRankingArrayAdapter.isEmpty()) {
            getRankinglist(type, -1, true, ScrollDirection.DOWN);
        }
    }

    /**
     * Runs asynchronously: the spinner is shown here and hidden in both success and failure. The
     * parameters are final so the retry listener below can repeat exactly the same request.
     */
    private void getRankinglist(final String rankingType, final int rankingPage, final boolean showPlayerPosition, final ScrollDirection scrollDirection) {
        setProgressBarIndeterminateVisibility(true);
        NuxoApplication nuxoApp = (NuxoApplication) getApplication();
        nuxoApp.playerService().ranking(rankingType, rankingPage, new NuxoCallback<List<PlayerRanking>>(RankingListActivity.this) {

            @Override
            public void success(List<PlayerRanking> newPlayerRankings, Response response) {
                setProgressBarIndeterminateVisibility(false);

                // DOWN appends the new rows in the order they were served; any other direction
                // puts the batch above the rows already shown.
                if (ScrollDirection.DOWN.equals(scrollDirection)) {
                    playerRankingArrayAdapter.addAll(newPlayerRankings);
                } else {
                    int firstVisibleIndex = endlessScrollListener.getFirstVisibleIndex();
                    int currentIndex = 0;
                    // Each row goes in at the next index 0, 1, 2 and so on, so the batch keeps its
                    // served order above the old rows.
                    for (PlayerRanking newPlayerRanking : newPlayerRankings) {
                        playerRankingArrayAdapter.insert(newPlayerRanking, currentIndex++);
                    }
                    playerRankingArrayAdapter.notifyDataSetChanged();
                    // This keeps the same row on screen: if the first visible index was 3 and 20
                    // rows were inserted, that row is now at 23, so 23 is selected.
                    list.setSelection(firstVisibleIndex + newPlayerRankings.size());
                }

                // Runs only on the first load after the start page is unset. The page number is
                // taken from the first row served, which is how the page -1 request from onStart
                // learns its real page.
                if (showPlayerPosition && newPlayerRankings != null && !newPlayerRankings.isEmpty() && !endlessScrollListener.isStartPageSet()) {
                    endlessScrollListener.setStartPage(newPlayerRankings.get(0).getPage());
                    list.setSelection(getPlayerPosition(newPlayerRankings));
                }

                // On the jump-to-top path (false), the start page is always reset to the page of
                // the first row served, and the first row is selected.
                if (!showPlayerPosition) {
                    endlessScrollListener.setStartPage(newPlayerRankings.get(0).getPage());
                    list.setSelection(0);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                setProgressBarIndeterminateVisibility(false);
                super.failure(error);
            }

            @Override
            public String getFailureMessage(RetrofitError error) {
                // The error text is appended directly after the string resource, with no separator
                // added here.
                return getString(R.string.unable_to_get_ranking) + error.getMessage();
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getRankinglist(rankingType, rankingPage, showPlayerPosition, scrollDirection);
                    }
                };
            }
        });
    }

    /**
     * Scans the rows in order, comparing each id with the stored player id, which is read again
     * for every row. It returns the index of the first match, or -1 when no row matches; null rows
     * and null ids are skipped.
     */
    private int getPlayerPosition(List<PlayerRanking> newPlayerRankings) {

        int currentIndex = 0;
        for (PlayerRanking newPlayerRanking : newPlayerRankings) {
            if (newPlayerRanking != null && newPlayerRanking.getId() != null && newPlayerRanking.getId().equals(SharedPreferencesUtils.getString(RankingListActivity.this, R.id.sp_player_id))) {
                return currentIndex;
            }
            currentIndex++;
        }
        return -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpTo(RankingListActivity.this, IntentUtils.ranking(RankingListActivity.this));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onViewTopRanking(View view) {
        // If the first page is already loaded, it scrolls smoothly to the top. Otherwise the rows
        // and the listener state are cleared and page 0 is requested with showPlayerPosition
        // false.
        if (endlessScrollListener.firstPageIsLoaded()) {
            list.smoothScrollToPosition(0);
        } else {
            playerRankingArrayAdapter.clear();
            endlessScrollListener.clear();
            getRankinglist(type, 0, false, ScrollDirection.UP);
        }
    }
}
