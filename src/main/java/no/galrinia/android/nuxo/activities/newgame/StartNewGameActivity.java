/*
 * Starting screen of the new-game flow, offering a computer opponent, a friend, a random player,
 * or friends found through Facebook. The first three handlers open the next screen with extras
 * giving the total number of steps and the current step. The Facebook handler checks the stored
 * Facebook id and the current AccessToken. It then opens FacebookFriendsActivity, asks the user to
 * link their account, or goes straight to linking through FacebookAuthenticationActivity.
 */
package no.galrinia.android.nuxo.activities.newgame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.facebook.AccessToken;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.activities.signup.facebook.FacebookAuthenticationActivity;
import no.galrinia.android.nuxo.domain.RandomPlayer;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

public class StartNewGameActivity extends ThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since window features are only accepted before content is
        // added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.new_game);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_game, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to the home screen through IntentUtils.homeNoUpdate rather than to a
                // parent declared for this activity.
                NavUtils.navigateUpTo(this, IntentUtils.homeNoUpdate(this));
                ret = true;
                break;
            case R.id.action_search:
                startActivity(IntentUtils.searchPlayer(this));
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        } 
        return ret;
    }
    
    public void selectRookieAndOpenGameType(View view) {
        Intent nextIntent = IntentUtils.selectRobot(this);
        // The robot and friend paths count four steps because they pass through a selection screen
        // before game type; the random player path below skips it and counts three.
        nextIntent.putExtra("new_game_num_steps", 4);
        nextIntent.putExtra("new_game_current_step", 1);
        startActivity(nextIntent);
    }
    
    public void selectNuxoFriendAndOpenGameType(View view) {
        Intent nextIntent = IntentUtils.selectFriend(this);
        nextIntent.putExtra("new_game_num_steps", 4);
        nextIntent.putExtra("new_game_current_step", 1);
        startActivity(nextIntent);
    }

    public void selectRandomPlayerAndOpenGameType(View view) {
        // Goes straight to game type with a new RandomPlayer, so no selection screen is counted.
        Intent nextIntent = IntentUtils.gameType(this, new RandomPlayer());
        nextIntent.putExtra("new_game_num_steps", 3);
        nextIntent.putExtra("new_game_current_step", 1);
        startActivity(nextIntent);
    }

    public void openLinkNuxoWithFacebookView(View view) {
       if (hasFacebookAccountWithProperPermissions()) {
           Log.d(StartNewGameActivity.class.getSimpleName(), "User is already linked with facebook and has granted to see friends in Nuxo");
           startActivity(new Intent(this, FacebookFriendsActivity.class));
           // Finishing removes this screen from the back stack, so Back from
           // FacebookFriendsActivity leads to whatever was below it.
           finish();//kill this activity
       } else if (hasNotConnectedAccountWithFacebook()) {
           Log.d(StartNewGameActivity.class.getSimpleName(), "User has not connected their account to facebook. Suggesting they do so");
           AlertDialog adb = new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher)
                   .setTitle("Link with Facebook")
                   .setMessage("Your account is not linked with Facebook. You need this to view your friends playing Nuxo.")
                   .setPositiveButton(R.string.log_in, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int whichButton) {
                           linkAccount();
                       }
                   })
                   .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int whichButton) {

                       }
                   }).create();
           adb.show();
       } else { //access token or user_friend permission has been revoked. Let them try again
           Log.d(StartNewGameActivity.class.getSimpleName(), "Account is connected but no access token or correct permissions has been granted");
           linkAccount();
       }
    }

    private boolean hasNotConnectedAccountWithFacebook() {
        // True only when no Facebook id is stored and a current token exists whose token string is
        // null; any other case that also fails the permissions check goes to the final branch of
        // openLinkNuxoWithFacebookView.
        return SharedPreferencesUtils.getString(this, R.id.sp_player_facebook_id).isEmpty()
               && AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getToken() == null;
    }

    private boolean hasFacebookAccountWithProperPermissions() {
        // All four conditions must hold: a stored Facebook id, a current token, a non-null token
        // string, and the user_friends permission. The null check on getCurrentAccessToken comes
        // first, so the later calls are never made on null.
        return !SharedPreferencesUtils.getString(this, R.id.sp_player_facebook_id).isEmpty() && 
                AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getToken() != null &&
                AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends");
    }

    private void linkAccount() {
        Intent i = new Intent(this, FacebookAuthenticationActivity.class);
        // The extras carry simple class names rather than classes, naming where
        // FacebookAuthenticationActivity should go next and which screen started it.
        i.putExtra("next_activity_class", FacebookFriendsActivity.class.getSimpleName());
        i.putExtra("lastActivityClass", StartNewGameActivity.class.getSimpleName());
        startActivity(i);
    }
    
}
