/*
 * Drives the game's central panel, which shows either a full message over a colored background or
 * the running calculation with an undo button. updateWith stores the move and picks the screen: a
 * result message for a finished game, a waiting message when the opponent is to play, and
 * otherwise the calculator. showInfo and showCalculator each set the visibility of every child
 * view, so whichever of them ran last decides what is on screen. A correct or incorrect answer
 * flashes a themed transition background for 400 ms, and delayed callbacks then return the panel
 * to the calculator. Methods that read the stored move need updateWith to have run first.
 */
package no.galrinia.android.nuxo.activities.game;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.customView.AutoResizeTextView;
import no.galrinia.android.nuxo.service.dto.MoveType;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.service.dto.StateType;
import no.galrinia.android.nuxo.utils.AndroidSdkHelper;
import no.galrinia.android.nuxo.utils.MoveHelper;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;
import no.galrinia.android.nuxo.utils.ThemeHelper;

public class GameCalculatorFragment extends Fragment {

    private View container;
    private TextView info;
    private AutoResizeTextView centeredText;
    /**
     * Set by updateWith. showCalculator and showHammertime write its move type, so they change the
     * caller's object.
     */
    private MoveHelper move;
    private TextView calculator;
    private ImageButton undoButton;
    /**
     * Drawable resource ids resolved from theme attributes in onCreateView. performTransition
     * needs both of them to be transition drawables.
     */
    private int incorrectTransition;
    private int correctTransition;
    private int textColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = inflater.inflate(R.layout.game_calculator_layout, container, false);
        centeredText = (AutoResizeTextView) this.container.findViewById(R.id.game_calculator_centered_text);
        info = (TextView) this.container.findViewById(R.id.game_calculator_info);
        calculator = (TextView) this.container.findViewById(R.id.game_calculator_textview);
        undoButton = (ImageButton) this.container.findViewById(R.id.game_calculator_undo);

        textColor = getActivity().getResources().getColor(
                ThemeHelper.getResourceIdFromAttrs(getActivity(),
                        R.attr.menuButtonSelectedTextColor));

        // Casting the host means this fragment works only inside a ThemeActivity; any other host
        // throws ClassCastException here.
        incorrectTransition = ((ThemeActivity) getActivity()).getResourceIdFromAttributeId(R.attr.calculationIncorrectBlinkBackgroundTransition);
        correctTransition =  ((ThemeActivity) getActivity()).getResourceIdFromAttributeId(R.attr.calculationCorrectBlinkBackgroundTransition);

        return this.container;
    }

    public void updateWith(MoveHelper move) {
        this.move = move;
        final String currentPlayerId = SharedPreferencesUtils.getString(getActivity(), R.id.sp_player_id);
        final Player opponent = move.getGame().getOpponentFor(currentPlayerId);

        // This check comes first, so a finished game never shows the calculator, even if the game
        // still reports this player's turn.
        if (this.move.getGame().isFinished()) {

            // Finished game: declined, tie, won or lost
            if (move.hasGameState(StateType.DECLINED)) {
                showInfo(getActivity().getString(R.string.game_request_declined),
                        getResources().getDrawable(R.color.red),
                        getResources().getColor(R.color.textcolor_on_red));
            } else if (move.hasGameState(StateType.TIE)) {
                showInfo(getActivity().getString(R.string.damn_a_tie),
                        getResources().getDrawable(R.color.yellow),
                        getResources().getColor(R.color.textcolor_on_yellow));
            } else if (!move.getGame().isWinner(opponent.getId())) {
                showInfo(getActivity().getString(R.string.you_won),
                        getResources().getDrawable(R.color.green),
                        getResources().getColor(R.color.textcolor_on_green));
            } else if (move.getGame().isWinner(opponent.getId())) {
                showInfo(getActivity().getString(R.string.you_lost),
                        getResources().getDrawable(R.color.red),
                        getResources().getColor(R.color.textcolor_on_red));
            }
        } else if (!move.getGame().isPlayersTurn(currentPlayerId)) {
            showItsOpponentsTurn();
        } else {
            showCalculator();
        }
    }

    public void showItsOpponentsTurn() {
        final String currentPlayerId = SharedPreferencesUtils.getString(getActivity(), R.id.sp_player_id);
        final Player opponent = move.getGame().getOpponentFor(currentPlayerId);
        // The null background clears any color left by an earlier message or transition.
        showInfo(String.format(getString(R.string.waiting_for_format), opponent.getUsername()), null, textColor);
    }

    public void showCalculator() {
        // Sets the type to CALCULATED, which replaces a HAMMER type set earlier by showHammertime.
        move.setMoveType(MoveType.CALCULATED);

        AndroidSdkHelper.setBackground(container, null);

        info.setTextColor(textColor);
        calculator.setTextColor(textColor);
        calculator.setText(move.toCalculationString());

        centeredText.setVisibility(View.GONE);

        // The your-turn prompt shows only while the move is not in progress; once it is, the info
        // line is hidden.
        if (!move.isInProgress()) {
            info.setText(getString(R.string.its_your_turn));
            info.setVisibility(View.VISIBLE);
        } else {
            info.setVisibility(View.GONE);
        }
        calculator.setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.VISIBLE);
    }

    public void showCalculationError() {
        info.setText(getString(R.string.incorrect));
        info.setVisibility(View.VISIBLE);
        // Example: "incorrect" shows during the 400 ms flash. performTransition then calls
        // showCalculator, which replaces it with the your-turn prompt or hides it.
        performTransition(incorrectTransition, 400);
    }

    public void showCalculationSuccessful() {
        info.setVisibility(View.GONE);
        // Two callbacks follow with the same 400 ms delay. The one posted by performTransition
        // runs first and restores the calculator, then this one replaces it with the waiting
        // message, which stays on screen.
        performTransition(correctTransition, 400);
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The screen may have been left meanwhile, and then there is nothing to show.
                if (getActivity() != null) {
                    info.setVisibility(View.VISIBLE);
                    showItsOpponentsTurn();
                }
            }
        }, 400);
    }

    public void showHammertime() {
        // Records the HAMMER type and covers the calculator and undo button with a blue message.
        move.setMoveType(MoveType.HAMMER);

        showInfo(getActivity().getString(R.string.hammertime),
                getActivity().getResources().getDrawable(R.color.blue),
                getActivity().getResources().getColor(R.color.textcolor_on_blue));
    }

    /**
     * The fragment sets no click handling on this button; callers attach their own.
     */
    public ImageButton getUndoButton() {
        return undoButton;
    }

    private void performTransition(int transition, int duration) {
        container.setBackgroundResource(transition);
        // The cast throws ClassCastException unless the themed resource is a transition drawable.
        // startTransition fades from its first layer to its second over duration ms.
        TransitionDrawable transitionDrawable = (TransitionDrawable) container.getBackground();
        transitionDrawable.startTransition(duration);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped once the fragment is detached, because getString in showCalculator needs
                // an attached fragment.
                if (getActivity() != null) {
                    showCalculator();
                }
            }
        }, duration);
    }

    /**
     * The centered text fills the panel, and the info line, calculation and undo button are all
     * hidden. A null background removes the previous one.
     */
    private void showInfo(String text, Drawable background, int textColor) {
        centeredText.setText(text);
        centeredText.setVisibility(View.VISIBLE);
        centeredText.setTextColor(textColor);
        AndroidSdkHelper.setBackground(container, background);
        info.setVisibility(View.GONE);
        calculator.setVisibility(View.GONE);
        undoButton.setVisibility(View.GONE);
    }

    public void setItsStillYourTurn(){
        // Changes only the text; whether the line is visible still depends on the last
        // showCalculator or showInfo call.
        info.setText(getString(R.string.its_still_your_turn));
    }
}
