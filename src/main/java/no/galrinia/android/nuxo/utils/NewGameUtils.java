package no.galrinia.android.nuxo.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;

import java.util.Comparator;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.newgame.GameTypeActivity;
import no.galrinia.android.nuxo.service.dto.Player;

/**
 * The new-game screens share a progress bar. StartNewGameActivity gives the first screen of the
 * flow its step (1) and the number of steps; each screen passes them on one step further.
 */
public class NewGameUtils {

    private static final String CURRENT_STEP = "new_game_current_step";
    private static final String NUM_STEPS = "new_game_num_steps";

    /**
     * A flow opened at game type (a rematch from a game) has game type, difficulty and the game.
     */
    private static final int NUM_STEPS_FROM_GAME_TYPE = 3;

    /**
     * A flow opened at a player list (search, Facebook friends) has that list in front of them.
     */
    private static final int NUM_STEPS_FROM_PLAYER_SELECTION = 4;

    /**
     * The order of the friend lists. Usernames are compared right against left, so the order is
     * descending: "zoe" comes before "adam". Null players and null usernames come last, equal
     * among themselves.
     */
    public static final Comparator<Player> BY_USERNAME_DESCENDING = new Comparator<Player>() {
        @Override
        public int compare(Player lhs, Player rhs) {
            boolean lhsHasNoName = lhs == null || lhs.getUsername() == null;
            boolean rhsHasNoName = rhs == null || rhs.getUsername() == null;
            if (lhsHasNoName || rhsHasNoName) {
                return Boolean.compare(lhsHasNoName, rhsHasNoName);
            }
            return rhs.getUsername().compareTo(lhs.getUsername());
        }
    };

    public static void updateProgressbarWithStep(Activity activity) {
        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressbar);
        progressBar.setMax(getNumSteps(activity));
        progressBar.setProgress(getCurrentStep(activity));
    }

    public static Intent addNewGameStepsToNextIntent(Activity activity, Intent intent) {
        intent.putExtra(NUM_STEPS, getNumSteps(activity));
        intent.putExtra(CURRENT_STEP, getCurrentStep(activity) + 1);
        return intent;
    }

    /**
     * A screen opened without steps is the first step of its flow.
     */
    private static int getCurrentStep(Activity activity) {
        return activity.getIntent().getIntExtra(CURRENT_STEP, 1);
    }

    private static int getNumSteps(Activity activity) {
        int numStepsOfFlowStartingHere = activity instanceof GameTypeActivity ? NUM_STEPS_FROM_GAME_TYPE : NUM_STEPS_FROM_PLAYER_SELECTION;
        return activity.getIntent().getIntExtra(NUM_STEPS, numStepsOfFlowStartingHere);
    }
}
