package no.galrinia.android.nuxo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import gameserver.GameServer;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.signup.CreateUserActivity;
import no.galrinia.android.nuxo.activities.signup.SignUpAsGuestActivity;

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

    @Before
    public void startServer() {
        server = GameServer.shared();
        server.reset();
    }

    @After
    public void clearSingletons() throws Exception {
        clear("no.galrinia.android.nuxo.storage.GameCache", "instance");
        clear("no.galrinia.android.nuxo.storage.PlayerDatabase", "instance");
        clear("no.galrinia.android.nuxo.service.NuxoPicasso", "picasso");
        clear("no.galrinia.android.nuxo.service.NuxoPicasso", "picassoCache");
        clear("no.galrinia.android.nuxo.utils.Ads", "instance");
        clear("no.galrinia.android.nuxo.utils.Analytics", "instance");
        LoginManager.getInstance().logOut();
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

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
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
        CreateUserActivity createUser = follow(CreateUserActivity.class);
        type(createUser, R.id.create_username, username);
        click(createUser, "createUser");
        return follow(HomeActivity.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view whose android:onClick names the handler, as the user taps it. */
    protected void click(Activity activity, String handler) {
        View view = findWired(activity.getWindow().getDecorView(), handler);
        if (view == null) {
            throw new AssertionError("no view calls " + handler);
        }
        view.performClick();
        idle();
    }

    private static View findWired(View view, String handler) {
        View.OnClickListener listener = shadowOf(view).getOnClickListener();
        if (listener != null && handler.equals(declaredMethodName(listener))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findWired(((ViewGroup) view).getChildAt(i), handler);
                if (found != null) {
                    return found;
                }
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
