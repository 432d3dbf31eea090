package no.galrinia.android.nuxo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import gameserver.GameServer;
import no.galrinia.android.nuxo.activities.GameActivity;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.newgame.GameDifficultyActivity;
import no.galrinia.android.nuxo.activities.newgame.GameTypeActivity;
import no.galrinia.android.nuxo.activities.newgame.SelectRobotActivity;
import no.galrinia.android.nuxo.activities.newgame.StartNewGameActivity;
import no.galrinia.android.nuxo.activities.opengames.OpenGamesActivity;
import no.galrinia.android.nuxo.activities.signup.CreateUserActivity;
import no.galrinia.android.nuxo.activities.signup.LogInWithEmailActivity;
import no.galrinia.android.nuxo.activities.signup.SignUpAsGuestActivity;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the game server stand-in, which it empties before each
 * test. The app's singletons keep the Application they were first given, so they are cleared after
 * each test for the next test's Application to build them again.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class NuxoTestCase {
    protected GameServer server;
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Before
    public void startServer() {
        server = GameServer.shared();
        server.reset();
    }

    @After
    public void clearSingletons() throws Exception {
        // Requests still running are answered first, while the singletons their callbacks use
        // stand; an answer left for later would reach the next test.
        waitUntil(() -> !requestRunning());
        Thread.sleep(20);
        idle();
        clear("no.galrinia.android.nuxo.storage.GameCache", "instance");
        clear("no.galrinia.android.nuxo.storage.PlayerDatabase", "instance");
        clear("no.galrinia.android.nuxo.service.NuxoPicasso", "picasso");
        clear("no.galrinia.android.nuxo.service.NuxoPicasso", "picassoCache");
        clear("no.galrinia.android.nuxo.utils.Ads", "instance");
        clear("no.galrinia.android.nuxo.utils.Analytics", "instance");
        LoginManager.getInstance().logOut();
    }

    /** Retrofit names its thread after the request while it runs one. */
    private static boolean requestRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Retrofit-") && !thread.getName().equals("Retrofit-Idle")) {
                return true;
            }
        }
        return false;
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected NuxoApplication app() {
        return (NuxoApplication) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    protected void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /** Gives requests the app may have sent half a second to be answered, idling meanwhile. */
    protected void settle() {
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper. */
    protected static void later(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The user leaves the screen, which stops, and comes back to it. */
    protected void leaveAndReturn(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
        idle();
    }

    /** The system destroys the screen, as when the user leaves it for good. */
    protected void destroy(Activity activity) {
        controllers.get(activity).pause().stop().destroy();
        idle();
    }

    /** The system rebuilds the screen from its saved state, as on a rotation; returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = (ActivityController<T>) controllers.remove(activity);
        controller.recreate();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /**
     * Waits for the app to start the given screen and opens it. Robolectric hands the started screens
     * back newest first, so those started after it are dropped and earlier ones stay queued.
     */
    protected <T extends Activity> T follow(final Class<T> type) {
        final Intent[] found = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return launch(type, found[0]);
    }

    /** Signs up as a guest and picks a username through the app's own screens; ends on Home. */
    protected HomeActivity signInAsGuest(String username) {
        launch(SignUpAsGuestActivity.class);
        createUser(username);
        return follow(HomeActivity.class);
    }

    /** Types the username on the screen a sign-up opens and presses create. */
    protected CreateUserActivity createUser(String username) {
        CreateUserActivity createUser = follow(CreateUserActivity.class);
        type(createUser, R.id.create_username, username);
        click(createUser, "createUser");
        return createUser;
    }

    /** Fills the email log-in form and presses log in. */
    protected void logIn(LogInWithEmailActivity logIn, String email, String password) {
        type(logIn, R.id.input_email, email);
        type(logIn, R.id.input_password, password);
        click(logIn, "logIn");
    }

    /** Home, new game, robot, rookie, + and -, easy: the game screen on the new game. */
    protected GameActivity robotGame(HomeActivity home) {
        click(home, "openStartNewGameView");
        click(follow(StartNewGameActivity.class), "selectRookieAndOpenGameType");
        click(follow(SelectRobotActivity.class), "selectRookie");
        click(follow(GameTypeActivity.class), "selectAdditionAndSubtraction");
        click(follow(GameDifficultyActivity.class), "selectEasy");
        return follow(GameActivity.class);
    }

    /** Taps "open games" on Home and then the list's refresh menu item. */
    protected OpenGamesActivity openGames(HomeActivity home) {
        click(home, "openActiveGamesView");
        OpenGamesActivity games = follow(OpenGamesActivity.class);
        menu(games, R.id.menu_action_refresh);
        return games;
    }

    /** Taps the item of the screen's options menu, as the user does. */
    protected void menu(Activity activity, int itemId) {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(itemId);
        if (item == null) {
            throw new AssertionError("no menu item " + activity.getResources().getResourceEntryName(itemId));
        }
        activity.onOptionsItemSelected(item);
        idle();
    }

    protected String stored(int id) {
        return SharedPreferencesUtils.getString(app(), id);
    }

    protected boolean storedFlag(int id) {
        return SharedPreferencesUtils.getBoolean(app(), id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The error the field shows, or null. */
    protected static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** Every text the view shows, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The texts of each row of the list, as its adapter makes the rows. */
    protected static List<List<String>> rowTexts(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The first row of the list that shows the given text, scrolled to as the user does. */
    protected View row(Activity activity, int listId, String text) {
        ListView list = (ListView) activity.findViewById(listId);
        List<List<String>> rows = rowTexts(activity, listId);
        for (int position = 0; position < rows.size(); position++) {
            if (rows.get(position).contains(text)) {
                list.setSelection(position);
                idle();
                View row = list.getChildAt(position - list.getFirstVisiblePosition());
                if (row != null) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row shows " + text + " in " + rows);
    }

    /** Waits for an alert dialog to show, and returns it. */
    protected AlertDialog waitForDialog() {
        return waitForDialog(null);
    }

    /** Waits for an alert dialog with this title, or any when it is null, to show, and returns it. */
    protected AlertDialog waitForDialog(final String title) {
        waitUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing()
                    && (title == null || title.equals(String.valueOf(shadowOf(dialog).getTitle())));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Clicks the view whose android:onClick names the handler, as the user taps it. */
    protected void click(Activity activity, String handler) {
        View view = find(activity.getWindow().getDecorView(), v -> {
            View.OnClickListener listener = shadowOf(v).getOnClickListener();
            return listener != null && handler.equals(declaredMethodName(listener));
        });
        if (view == null) {
            throw new AssertionError("no view calls " + handler);
        }
        view.performClick();
        idle();
    }

    /** The first view of the tree, in layout order, that matches; null if none does. */
    protected static View find(View view, Predicate<View> matches) {
        if (matches.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), matches);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String declaredMethodName(View.OnClickListener listener) {
        try {
            Field field = listener.getClass().getDeclaredField("mMethodName");
            field.setAccessible(true);
            return (String) field.get(listener);
        } catch (NoSuchFieldException e) {
            return null;
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    protected static void assertScreen(Class<?> expected, Activity actual) {
        assertEquals(expected, actual.getClass());
    }
}
