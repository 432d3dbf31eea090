/*
 * Decides when to ask the user to rate the app, using counters and a flag stored in shared
 * preferences. onStart sets the threshold to 20 whenever it reads 0.
 * showPromptIfCriteriaIsSatisfied opens a non-cancelable dialog when prompts are enabled and the
 * opened-games count is above the threshold. "Rate now" opens the store page and turns prompts
 * off, "Maybe later" doubles the threshold, and "No thanks" turns prompts off. Each answer sends
 * an analytics event.
 */
package no.galrinia.android.nuxo.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.HitBuilders;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.utils.Analytics;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

public class RateMe {


    /**
     * Static, so it is shared by every caller. It holds the last dialog built, so a second call
     * cannot stack another dialog over one that is still showing.
     */
    private static AlertDialog alertDialog;

    public static void onStart(Context context) {
        // A stored threshold of 0 is replaced with 20, so the first prompt needs an opened-games
        // count above 20.
        if (SharedPreferencesUtils.getInt(context, R.id.num_games_viewed_until_next_prompt) == 0) {
            SharedPreferencesUtils.updateSetting(context, R.id.num_games_viewed_until_next_prompt, 20);
        }
    }


    public static void showPromptIfCriteriaIsSatisfied(final Context context) {
        // Prompts stay on unless this flag was stored as false, which only the "Rate now" and "No
        // thanks" answers do.
        boolean showPrompt = SharedPreferencesUtils.getBoolean(context, R.id.show_prompts_rate_me, true);
        int numGamesBeforePrompt = SharedPreferencesUtils.getInt(context, R.id.num_games_viewed_until_next_prompt);
        int numGamesOpened = SharedPreferencesUtils.getInt(context, R.id.num_games_opened, 0);

        // The comparison is strict: with a threshold of 20, the dialog first appears once the
        // opened count reaches 21.
        if (showPrompt && numGamesOpened > numGamesBeforePrompt) {
            if (!(alertDialog != null && alertDialog.isShowing()))  {
                AlertDialog.Builder builder = new AlertDialog.Builder(context)

                        .setTitle(R.string.rate_me_title)
                        .setMessage(R.string.rate_me_message)

                                // Rate now, never ask again
                        .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Analytics.sendEvent(new HitBuilders.EventBuilder()
                                        .setCategory(context.getString(R.string.ga_cat_rate_me_answer))
                                        .setAction(context.getString(R.string.ga_act_rate_me_answer_rate_now))
                                        .build());

                                // Try Google play
                                try {
                                    // If starting the market link throws, for example because no
                                    // app can handle it, the catch opens the web store page for
                                    // the same package name.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                                } catch (Exception e) {
                                    // Market (Google play) app seems not installed, let's try to open a webbrowser
                                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                                }

                                // Besides closing the dialog, the flag below stops every later
                                // call from showing it again.
                                alertDialog.cancel();
                                SharedPreferencesUtils.updateBoolean(context, R.id.show_prompts_rate_me, false);
                            }
                        })

                                // ask again after viewing twice as many games as we have last time
                        .setNeutralButton(R.string.maybe_later, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The current threshold is read and doubled, 20 to 40 to 80 and so
                                // on, so each "later" answer needs more opened games before the
                                // next prompt.
                                SharedPreferencesUtils.updateSetting(context, R.id.num_games_viewed_until_next_prompt, SharedPreferencesUtils.getInt(context, R.id.num_games_viewed_until_next_prompt) * 2);
                                Analytics.sendEvent(new HitBuilders.EventBuilder()
                                        .setCategory(context.getString(R.string.ga_cat_rate_me_answer))
                                        .setAction(context.getString(R.string.ga_act_rate_me_answer_maybe_later))
                                        .build());
                            }
                        })

                                // never ask again
                        .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferencesUtils.updateBoolean(context, R.id.show_prompts_rate_me, false);
                                Analytics.sendEvent(new HitBuilders.EventBuilder()
                                        .setCategory(context.getString(R.string.ga_cat_rate_me_answer))
                                        .setAction(context.getString(R.string.ga_act_rate_me_answer_no_thanks))
                                        .build());
                            }
                        })

                        .setIcon(R.drawable.ic_launcher)
                        .setCancelable(false);
                // Because the dialog is non-cancelable, it can only be closed through one of its
                // three buttons, and each button records an answer.
                alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }
}
