package no.galrinia.android.nuxo.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Ranking;
import no.galrinia.android.nuxo.utils.IntentUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The player's position in the world, among friends, in the city and in the country. Each row
 * opens RankingListActivity for that ranking type.
 */
public class RankingActivity extends ThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, or Android throws when the window feature is
        // requested.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.ranking);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the positions are current after returning from a list.
        getRanking();
    }

    private void getRanking() {
        setProgressBarIndeterminateVisibility(true);
        ((NuxoApplication) getApplication()).playerService().ranking(new NuxoCallback<Ranking>(this) {
            @Override
            public void success(Ranking ranking, Response response) {
                setProgressBarIndeterminateVisibility(false);
                showPosition(R.id.ranking_world_position, ranking.getWorld());
                showPosition(R.id.ranking_friends_position, ranking.getFriends());
                showPosition(R.id.ranking_city_position, ranking.getCity());
                showPosition(R.id.ranking_country_position, ranking.getCountry());
            }

            @Override
            public void failure(RetrofitError error) {
                setProgressBarIndeterminateVisibility(false);
                super.failure(error);
            }

            @Override
            public String getFailureMessage(RetrofitError error) {
                return getString(R.string.unable_to_get_ranking) + error.getMessage();
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getRanking();
                    }
                };
            }
        });
    }

    /**
     * Position 3 is shown as "#3", as in the ranking list. A scope without a position (for
     * example no city set) is shown as not ranked.
     */
    private void showPosition(int textViewId, Integer position) {
        TextView positionView = (TextView) findViewById(textViewId);
        if (position == null) {
            positionView.setText(getString(R.string.ranking_not_ranked));
        } else {
            positionView.setText(String.format("#%s", position));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to the intent built by IntentUtils.homeNoUpdate, as from the other
                // screens of the home menu.
                NavUtils.navigateUpTo(this, IntentUtils.homeNoUpdate(this));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void openWorldRanking(View view) {
        openRankingList("world");
    }

    public void openFriendsRanking(View view) {
        openRankingList("friends");
    }

    public void openCityRanking(View view) {
        openRankingList("city");
    }

    public void openCountryRanking(View view) {
        openRankingList("country");
    }

    /**
     * The type is sent as is in the list's request path, /api/player/ranking/{type}/{page}.
     */
    private void openRankingList(String rankingType) {
        Intent intent = new Intent(this, RankingListActivity.class);
        intent.putExtra("ranking_type", rankingType);
        startActivity(intent);
    }
}
