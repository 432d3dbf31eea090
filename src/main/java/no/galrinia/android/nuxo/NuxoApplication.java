/*
 * Sets up the whole process and gives the rest of the app one place to reach shared objects.
 * onCreate starts crash reporting, analytics, sound, image loading, the player database and ads.
 * It then builds one event bus, one Gson with custom adapters for Move, State, Message and
 * Feedback, and the REST service proxies that callers get through the accessor methods.
 * GameCache.init takes that Gson, so it must run after the Gson is built. Two RestAdapters share
 * endpoint, client, header interceptor and converter, but only the second sends failures through
 * RetrofitErrorHandler; the static running flag is switched by resume and pause.
 */
package no.galrinia.android.nuxo;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import no.galrinia.android.nuxo.service.FeedbackService;
import no.galrinia.android.nuxo.service.GameService;
import no.galrinia.android.nuxo.service.GuestCreatorService;
import no.galrinia.android.nuxo.service.ImageService;
import no.galrinia.android.nuxo.service.LoginService;
import no.galrinia.android.nuxo.service.NuxoPicasso;
import no.galrinia.android.nuxo.service.PlayerService;
import no.galrinia.android.nuxo.service.RetrofitErrorHandler;
import no.galrinia.android.nuxo.service.adapter.FeedbackAdapter;
import no.galrinia.android.nuxo.service.adapter.MessageAdapter;
import no.galrinia.android.nuxo.service.adapter.MoveAdapter;
import no.galrinia.android.nuxo.service.adapter.StateAdapter;
import no.galrinia.android.nuxo.service.dto.Feedback;
import no.galrinia.android.nuxo.service.dto.Message;
import no.galrinia.android.nuxo.service.dto.Move;
import no.galrinia.android.nuxo.service.dto.State;
import no.galrinia.android.nuxo.service.interceptor.HeaderRequestInterceptor;
import no.galrinia.android.nuxo.storage.GameCache;
import no.galrinia.android.nuxo.storage.PlayerDatabase;
import no.galrinia.android.nuxo.utils.Ads;
import no.galrinia.android.nuxo.utils.Analytics;
import no.galrinia.android.nuxo.utils.Sound;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

@ReportsCrashes(
		mailTo = "crashreports@mail.example",
		mode = ReportingInteractionMode.DIALOG,
		// mode, or toast, or notification
		resToastText = R.string.crash_toast_text,
		// toast that pops up when you start loading crash data
		resDialogText = R.string.crash_dialog_text,
		resDialogTitle = R.string.crash_dialog_title,
		// dialog title to ask the user to confirm sending crash report
		resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
		// optional, dialog body enter in the comments
		resDialogOkToast = R.string.crash_dialog_ok_toast,
		resDialogIcon = android.R.drawable.ic_dialog_info // optional. default is a warning sign
)

public class NuxoApplication extends MultiDexApplication {
	/**
	 * Static, so it can be read without an application instance; it stays false until resume is
	 * first called, and pause sets it back to false.
	 */
	private static boolean isRunning;
	protected boolean isLoggedIn = false;
	/**
	 * Holds whichever activity last passed itself to setCurrentActivity; it is null until that
	 * happens and nothing here clears it.
	 */
	private Activity currentActivity;
	private Bus bus;
	private Gson gson;
	private GuestCreatorService guestCreatorService;
	private LoginService loginService;
	private ImageService imageService;
	private GameService gameService;
	private PlayerService playerService;
	private FeedbackService feedbackService;

	public static boolean isRunning() {
		return isRunning;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set up crash and error reporting
		ACRA.init(this);
		// Analytics and ads
		Analytics.init(this);
		Sound.init(this);
		NuxoPicasso.init(this);
		PlayerDatabase.init(this);
		Ads.init(this);

		// The wrapped Otto bus uses ThreadEnforcer.MAIN, which throws when register, unregister or
		// post reach it from any thread other than the main one.
		bus = new NuxoBus(new Bus(ThreadEnforcer.MAIN));

		// Http connection
		gson = new GsonBuilder()
			.setPrettyPrinting()
			.registerTypeAdapter(Move.class, new MoveAdapter(gson))
			.registerTypeAdapter(State.class, new StateAdapter())
			.registerTypeAdapter(Message.class, new MessageAdapter())
			.registerTypeAdapter(Feedback.class, new FeedbackAdapter())
			.create();

		// Start cache
		GameCache.init(this, gson);

        // This adapter has no custom error handler, so login and guest-creation failures reach
        // their callbacks as the plain RetrofitError.
        RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder()
                .setEndpoint(getString(R.string.url))
                .setClient(new NuxoHttpClient())
                .setRequestInterceptor(new HeaderRequestInterceptor(this))
                .setConverter(new GsonConverter(gson));
        RestAdapter restAdapter = restAdapterBuilder.build();
        // BASIC logs each request's method and URL plus the response status and elapsed time, but
        // no headers or bodies.
        restAdapter.setLogLevel(RestAdapter.LogLevel.BASIC);

        // Services for login
        loginService = restAdapter.create(LoginService.class);
        guestCreatorService = restAdapter.create(GuestCreatorService.class);

        // Services that use the error handler
        RestAdapter restAdapterErrorHandler = new RestAdapter.Builder()
                .setEndpoint(getString(R.string.url))
                .setClient(new NuxoHttpClient())
                .setRequestInterceptor(new HeaderRequestInterceptor(this))
                .setConverter(new GsonConverter(gson))
                .setErrorHandler(new RetrofitErrorHandler(this))
                .build();

        restAdapterErrorHandler.setLogLevel(RestAdapter.LogLevel.BASIC);
        // Game, player, feedback and image calls share the adapter with RetrofitErrorHandler, so
        // their failures pass through it before callers see them.
        gameService = restAdapterErrorHandler.create(GameService.class);
        playerService = restAdapterErrorHandler.create(PlayerService.class);
        feedbackService = restAdapterErrorHandler.create(FeedbackService.class);
		imageService = restAdapterErrorHandler.create(ImageService.class);

		FacebookSdk.sdkInitialize(this);
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(final Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	/**
	 * Like the other service getters, this returns null if called before onCreate has run, and the
	 * same proxy on every call after that.
	 */
	public GameService gameService() {
		return gameService;
	}

	public GuestCreatorService guestCreatorService() {
		return guestCreatorService;
	}

	public LoginService loginService() {
		return loginService;
	}

	public PlayerService playerService() {
		return playerService;
	}

	public FeedbackService feedbackService() {
		return feedbackService;
	}

	public ImageService imageService() {
		return imageService;
	}

	public Bus getBus() {
		return bus;
	}

	public void setIsLoggedIn(final boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}

	public static void resume() {
		isRunning = true;
	}

	public static void pause() {
		isRunning = false;
	}
}
