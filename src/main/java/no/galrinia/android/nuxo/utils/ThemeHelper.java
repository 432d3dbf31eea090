/*
 * Static UI helpers for the app: they resolve a theme attribute to a resource id, show a
 * full-screen custom toast, build alert dialogs with fixed icons and button sets, and hide the
 * soft keyboard. The only shared state is the static toast field. showToast reads it to decide
 * whether a toast is still on screen, and the toast's click listener cancels whatever the field
 * holds. The dialog builders take caller-supplied click listeners. doNothingListener fills in
 * buttons that should only close the dialog, since AlertDialog dismisses itself on any button
 * click.
 */
package no.galrinia.android.nuxo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.service.dto.Game;

public class ThemeHelper {
    public static final int TOAST_MEDIUM = 3000;
    public static final int TOAST_LONG = 5000;
    /**
     * Holds one toast for all calls; it is replaced only once the previous toast's view is no
     * longer shown.
     */
    private static Toast toast;

    /**
     * Returns the resource id that attrId points to in the context's theme. It returns 0 when the
     * context or theme is null, when no TypedArray comes back, or when the attribute is not a
     * resource reference (the default given to getResourceId), so callers must treat 0 as not
     * found.
     */
    public static int getResourceIdFromAttrs(Context context, int attrId) {
        int resourceId = 0;
        if (context == null || context.getTheme() == null) {
            Log.d(ThemeHelper.class.getSimpleName(), String.format("Could not get themed attribute id for context %s and attrId %s", (context == null ? "unknown class" : context.getClass().getSimpleName()), attrId));
        } else {
            // A one-element attribute array, so the value is read at index 0.
            TypedArray value = context.getTheme().obtainStyledAttributes(new int[]{attrId});
            if (value == null) {
                Log.d(ThemeHelper.class.getSimpleName(), String.format("Could not get themed attribute id for context %s and attrId %s", context.getClass().getSimpleName(), attrId));
            } else {
                resourceId = value.getResourceId(0, 0);
                // The TypedArray goes back to the pool only after the id has been read from it.
                value.recycle();
            }
        }
        return resourceId;
    }

    /**
     * The layout is inflated on every call, but it is shown only when no toast is visible. A call
     * made while a toast is on screen drops its text instead of queueing it.
     */
    public static void showToast(Context context, String text, int duration) {
        View toastLayout = LayoutInflater.from(context).inflate(R.layout.overlay_toast, null);
        TextView textView = (TextView) toastLayout.findViewById(R.id.text);
        textView.setText(text);

        // For example, the first call finds toast null and creates one. A second call made while
        // that view is shown skips the block. A later call, after it has gone, builds a fresh
        // toast.
        if (toast == null || !toast.getView().isShown()) {
            toast = new Toast(context);
            toast.setView(toastLayout);
            // FILL with zero offsets stretches the overlay across the whole window.
            toast.setGravity(Gravity.FILL, 0, 0);
            // Toast knows only LENGTH_SHORT and LENGTH_LONG, so a duration in milliseconds, such
            // as TOAST_MEDIUM or TOAST_LONG, is shown long.
            toast.setDuration(duration > Toast.LENGTH_LONG ? Toast.LENGTH_LONG : duration);
            // A tap on the overlay closes the toast early; the listener reads the static field at
            // click time.
            toast.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toast.cancel();
                }
            });
            toast.show();
        }
    }

    /**
     * The Done button runs the caller's listener, and Cancel only closes the dialog. The caller
     * supplies cityLayout, which becomes the dialog body.
     */
    public static void openTypeInCity(Activity activity, View cityLayout, DialogInterface.OnClickListener onPositiveButtonClickListener) {
        new AlertDialog.Builder(activity)
                .setView(cityLayout)
                .setTitle(activity.getString(R.string.your_city))
                .setPositiveButton(R.string.done, onPositiveButtonClickListener)
                .setNegativeButton(R.string.cancel, doNothingListener())
                .setIcon(R.drawable.ic_town_01).create().show();
    }

    /**
     * Shortcut that shows a single OK button which just closes the dialog.
     */
    public static void showTextDialog(Context context, String title, String message) {
        showTextDialog(context, title, message, doNothingListener());
    }

    public static void showTextDialog(Context context, String title, String message, String negativeText, DialogInterface.OnClickListener negativeClickListener,
                                      String positiveText, DialogInterface.OnClickListener positiveClickListener) {
        // The dialog is shown only for an Activity context that is not finishing. Any other
        // context returns without showing anything.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveText, positiveClickListener)
                    .setNegativeButton(negativeText, negativeClickListener)
                    .setIcon(R.drawable.ic_launcher)
                    .create()
                    .show();
        }
    }

    public static void showTextDialog(Context context, String title, String message, DialogInterface.OnClickListener neutralClickListener) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setNeutralButton(R.string.ok, neutralClickListener)
                    .setIcon(R.drawable.ic_launcher)
                    .create()
                    .show();
        }
    }

    /**
     * The window token is taken from editText, so that view must be attached to a window for the
     * keyboard to close.
     */
    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * context and game are final because the anonymous listener captures them. The positive button
     * starts the game screen built by IntentUtils for that game.
     */
    public static void showGameUpdatedDialog(final Context context, final Game game, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.go_to_game, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(IntentUtils.game(context, game));
                    }
                })
                .setNegativeButton(R.string.ok_got_it, doNothingListener())
                .setIcon(R.drawable.ic_launcher)
                .create()
                .show();
    }

    /**
     * The neutral button is the only button; it opens the games list with a refresh and does not
     * use game.
     */
    public static void showGameRequestDialog(final Context context, final Game game, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(R.string.view_request, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(IntentUtils.gamesAndRefreshGames(context));
                    }
                })
                .setIcon(R.drawable.ic_launcher)
                .create()
                .show();
    }

    /**
     * Returns a new listener on each call; its empty body leaves the button with only
     * AlertDialog's own dismiss.
     */
    public static DialogInterface.OnClickListener doNothingListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        };
    }
}
