/*
 * One step of choosing a new game: the player picks a game type. The chosen type and the opponent
 * received from the launching intent are passed on to the difficulty screen.
 */
package no.galrinia.android.nuxo.activities.newgame;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.domain.GameType;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.NewGameUtils;

public class GameTypeActivity extends ThemeActivity {

    /**
     * Set by each selection handler just before openGameDifficultyView reads it. It stays null
     * until a type is chosen.
     */
    private GameType selectedGametype;
    private Player opponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.game_type);

        Intent intent = getIntent();
        // The opponent is only forwarded to the next step and is never read here.
        opponent = (Player) intent.getSerializableExtra("potential_recently_played_opponent");

        NewGameUtils.updateProgressbarWithStep(this);

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()
                ) {
            case android.R.id.home:
                // Return "back-navigation" behaviour.
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each handler stores its type and then opens the difficulty step. The intent is passed
     * through NewGameUtils.addNewGameStepsToNextIntent before it starts.
     */
    public void selectAdditionAndSubtraction(View v) {
        selectedGametype = GameType.ADDITION_SUBTRACTION;
        openGameDifficultyView();
    }

    public void selectMultiplicatinoAndDivision(View v) {
        selectedGametype = GameType.MULTIPLICATION_DIVISION;
        openGameDifficultyView();
    }

    private void openGameDifficultyView() {
        startActivity(NewGameUtils.addNewGameStepsToNextIntent(this, IntentUtils.gameDifficulty(this, opponent, selectedGametype)));
    }
}
