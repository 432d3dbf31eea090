/*
 * Lets the player choose one of three computer opponents. Each button handler builds the matching
 * ComputerPlayer and passes it to selectAndOpenGameType, which opens the game type screen with the
 * new-game step extras carried forward by NewGameUtils.
 */
package no.galrinia.android.nuxo.activities.newgame;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.domain.ComputerPlayer;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.NewGameUtils;

public class SelectRobotActivity extends ThemeActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_robot);
        // StartNewGameActivity.selectRookieAndOpenGameType opens this screen with step 1 of 4 in
        // its extras.
        NewGameUtils.updateProgressbarWithStep(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        } 
        return ret;
    }

    /**
     * The View parameter is unused; the signature matches what Android requires for click handlers
     * named in a layout.
     */
    public void selectRookie(View view) {
        selectAndOpenGameType(ComputerPlayer.rookie());
    }

    public void selectIntermediate(View view) {
        selectAndOpenGameType(ComputerPlayer.intermediate());
    }

    public void selectSuperGenius(View view) {
        selectAndOpenGameType(ComputerPlayer.superGenius());
    }
    
    /**
     * addNewGameStepsToNextIntent receives both this activity and the next intent, so step
     * information travels on to the game type screen.
     */
    private void selectAndOpenGameType(Player computerPlayer) {
        startActivity(NewGameUtils.addNewGameStepsToNextIntent(this, IntentUtils.gameType(
                this, computerPlayer)));
    }
    
}
