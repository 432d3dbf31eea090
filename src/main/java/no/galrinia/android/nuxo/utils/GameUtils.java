/*
 * Static helpers for lists of games and for game-row display. They filter unfinished games and
 * load avatars through NuxoPicasso with a themed fallback. They also turn a game's last-update
 * time into an expiry text or a coloured elapsed-time badge, measuring spans in whole units with
 * Joda-Time.
 */
package no.galrinia.android.nuxo.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.service.NuxoPicasso;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.Player;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;

public class GameUtils {

    /**
     * Returns a new list in input order; the input list is left as it was.
     */
    public static List<Game> getOpenGames(List<Game> games) {
        List<Game> result = new ArrayList<>();
        for (Game game : games) {
            if (!game.isFinished()) {
                result.add(game);
            }
        }
        return result;
    }

    public static List<Game> getOpenGameAgainstOpponent(List<Game> games, String currentPlayerId, Player opponent) {
        List<Game> result = new ArrayList<>();
        for (Game game : games) {
            // Compares opponents by player id, so the opponent argument need not be the same
            // object the game holds.
            if (!game.isFinished() && game.getOpponentFor(currentPlayerId).getId().equals(opponent.getId())) {
                result.add(game);
            }
        }
        return result;
    }

    /**
     * A null or empty URL loads the theme's avatar drawable directly; otherwise that drawable is
     * the placeholder while the URL loads.
     */
    public static void setImageFrom(Context context, final ImageView imageView, String imageUrl) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            NuxoPicasso.load(imageUrl).placeholder(ThemeHelper.getResourceIdFromAttrs(context, R.attr.avatar)).into(imageView);
        } else {
            NuxoPicasso.load(ThemeHelper.getResourceIdFromAttrs(context, R.attr.avatar)).into(imageView);
        }
    }

    /**
     * Counts whole days since the last update against a three-day limit.
     */
    public static String getStatusText(Context context, Game game) {
        String statusText;

        DateTime now = new DateTime();
        DateTime lastUpdated = game.getLastUpdated();
        // Exactly two elapsed days gives the "expires tomorrow" text. Otherwise the remaining
        // count is 3 minus elapsed days, floored at 0: one day elapsed shows 2, four days show 0.
        if (Days.daysBetween(lastUpdated, now).getDays() == 2) {
            statusText = context.getString(R.string.game_expires_tomorrow);
        } else {
            final Days days = Days.daysBetween(lastUpdated, now);
            int daysUntilGameExpires = 3 - days.getDays();

            String expiresInXDaysText = context.getString(R.string.game_expires_in_x_days);
            statusText = String.format(expiresInXDaysText, Integer.toString(daysUntilGameExpires < 0 ? 0 : daysUntilGameExpires));
        }

        return statusText;
    }

    /**
     * Shows the largest non-zero unit, each truncated to whole units. For example, 30 hours shows
     * "1d" on red, 90 minutes "1h" on yellow, 5 minutes "5m" on green. Under one minute it shows
     * the "now" text on blue.
     */
    public static void setLastUpdated(Context context, Game game, TextView lastUpdatedTextView) {
        // Both times are converted to UTC before the spans are measured.
        DateTime lastUpdatedTime = game.getLastUpdated().toDateTime(DateTimeZone.UTC);
        DateTime now = DateTime.now(DateTimeZone.UTC).toDateTime();
        Minutes minutes = Minutes.minutesBetween(lastUpdatedTime, now);
        Hours hours = Hours.hoursBetween(lastUpdatedTime, now);
        Days days = Days.daysBetween(lastUpdatedTime, now);

        if (days.getDays() > 0) {
            AndroidSdkHelper.setBackground(lastUpdatedTextView, context.getResources().getDrawable(R.drawable.red_circle));
            lastUpdatedTextView.setText(days.getDays() + "d");
        } else if (hours.getHours() > 0) {
            AndroidSdkHelper.setBackground(lastUpdatedTextView, context.getResources().getDrawable(R.drawable.yellow_circle));
            lastUpdatedTextView.setText(hours.getHours() + "h");
        } else if (minutes.getMinutes() > 0) {
            AndroidSdkHelper.setBackground(lastUpdatedTextView, context.getResources().getDrawable(R.drawable.green_circle));
            lastUpdatedTextView.setText(minutes.getMinutes() + "m");
        } else {
            AndroidSdkHelper.setBackground(lastUpdatedTextView, context.getResources().getDrawable(R.drawable.blue_circle));
            lastUpdatedTextView.setText(context.getString(R.string.now));
        }
    }
}
