/*
 * Shows the signed-in player's Facebook friends as a list headed by one section title, or a
 * placeholder layout when there are none. Each onStart loads them. If the local PlayerDatabase
 * holds no friends, the backend friend list is fetched and stored first, and only then are
 * Facebook friends requested with the current access token. The Facebook answer is sorted in place
 * and copied into the items list the adapter was built over, so the adapter is told to redraw
 * rather than replaced. Each request has a retry that repeats the same step.
 */
package no.galrinia.android.nuxo.activities.newgame;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.AccessToken;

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
import no.galrinia.android.nuxo.activities.adapter.player.FacebookPlayerItem;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.FacebookAuth;
import no.galrinia.android.nuxo.service.dto.FacebookFriend;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.storage.PlayerDatabase;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.NewGameUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FacebookFriendsActivity extends ThemeActivity {

    private ListView searchResult;
    private PlayerArrayAdapter playerArrayAdapter;
    /**
     * Handed to the adapter when it is created, and only cleared and refilled after that. Being
     * final, it is never reassigned, so the adapter always sees the same list.
     */
    private final List<Item> items = new ArrayList<>();
    private LinearLayout noFriendsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required. It
        // turns on the title-bar spinner that is shown while requests are pending.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.facebook_friends);

        searchResult = (ListView) findViewById(R.id.search_result);
        playerArrayAdapter = new PlayerArrayAdapter(this,
                R.id.search_result, items);
        searchResult.setAdapter(playerArrayAdapter);
        noFriendsLayout = (LinearLayout) findViewById(R.id.no_facebook_friends_layout);

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Chooses between the placeholder and the list by whether the collection is empty. A non-empty
     * collection rebuilds the items as one SectionItem followed by one FacebookPlayerItem per
     * friend, in the order given, so three friends make four rows.
     */
    private void resetFriends(Collection<FacebookFriend> friends) {
        if (friends.isEmpty()) {
            noFriendsLayout.setVisibility(View.VISIBLE);
            searchResult.setVisibility(View.GONE);
        } else {
            noFriendsLayout.setVisibility(View.GONE);
            searchResult.setVisibility(View.VISIBLE);
            items.clear();
            items.add(new SectionItem(this,
                    getString(R.string.facebook_friends)));
            for (FacebookFriend friend : friends) {
                items.add(new FacebookPlayerItem(this, friend));
            }
            playerArrayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setProgressBarIndeterminate(true);
        // With no friends stored locally, the backend list is loaded and saved first. Otherwise
        // the stored table is reused and only the Facebook request runs.
        if (PlayerDatabase.getAllFriends().isEmpty()) {
            getFriendsFromBackend();
        } else {
            getFriendsFromFacebook();
        }
    }

    private void getFriendsFromBackend() {
        setProgressBarIndeterminateVisibility(true);
        NuxoApplication application = ((NuxoApplication) getApplication());
        application.playerService().friends(new NuxoCallback<List<Player>>(this) {

            @Override
            public void success(List<Player> friends, Response response) {
                setProgressBarIndeterminateVisibility(false);
                // Stores the backend friends before the Facebook call starts, so that call runs
                // only after the local table is updated.
                PlayerDatabase.updateWith(friends);
                getFriendsFromFacebook();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                setProgressBarIndeterminateVisibility(false);
                setProgressBarIndeterminateVisibility(false);
                super.failure(retrofitError);
            }

            // The listener returned here calls getFriendsFromBackend again, so a retry repeats the
            // whole backend-then-Facebook chain.
            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                return new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getFriendsFromBackend();
                    }
                };
            }
        });
    }

    private void getFriendsFromFacebook() {
        setProgressBarIndeterminateVisibility(true);
        // Requires a current Facebook access token. Its user id and token string are wrapped in a
        // FacebookAuth and sent to the player service's facebookfriends call.
        final FacebookAuth auth = new FacebookAuth(AccessToken
                .getCurrentAccessToken().getUserId(), AccessToken
                .getCurrentAccessToken().getToken());
        ((NuxoApplication) getApplication()).playerService()
                .facebookfriends(auth, new NuxoCallback<List<FacebookFriend>>(FacebookFriendsActivity.this) {

            @Override
            public void success(
                    List<FacebookFriend> facebookFriends,
                    Response response) {
                setProgressBarIndeterminateVisibility(false);
                // The answer is sorted in place by sort and then shown. An empty answer shows the
                // no-friends layout instead of the list.
                resetFriends(sort(facebookFriends));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                setProgressBarIndeterminateVisibility(false);
                setProgressBarIndeterminateVisibility(false);
                super.failure(retrofitError);
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                return new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getFriendsFromFacebook();
                    }
                };
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens player search. The up arrow starts the new-game screen as a new activity
        // rather than finishing this one.
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(IntentUtils.searchPlayer(this));
                return true;
            case android.R.id.home:
                startActivity(IntentUtils.newGame(this));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sorts the given list in place, in NewGameUtils.BY_USERNAME_DESCENDING order, and returns the
     * same instance: "bob" comes before "alice".
     */
    private List<FacebookFriend> sort(List<FacebookFriend> facebookFriends) {
        Collections.sort(facebookFriends, NewGameUtils.BY_USERNAME_DESCENDING);
        return facebookFriends;
    }

}
