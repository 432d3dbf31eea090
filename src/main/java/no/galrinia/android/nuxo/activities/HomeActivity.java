/*
 * Serves as the signed-in player's main screen. It shows the number of open games, the won, lost
 * and tied totals, and a chart drawn by JavaScript in a WebView, and it opens other screens from
 * its menu and click handlers. onCreate sends the user to startup when no username is stored;
 * otherwise it builds the view and subscribes to the application bus, and in both cases it binds
 * the Play billing service. Game data goes from gameService into GameCache, and then updateView
 * rebuilds openGames and refreshes the text and the chart. onStart, bus events and the chart's
 * page load all end in that path.
 */
package no.galrinia.android.nuxo.activities;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.jirbo.adcolony.AdColony;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.signup.facebook.FacebookAuthenticationActivity;
import no.galrinia.android.nuxo.event.ConnectionChangeEvent;
import no.galrinia.android.nuxo.event.GameRequestEvent;
import no.galrinia.android.nuxo.event.GameUpdatedEvent;
import no.galrinia.android.nuxo.event.GamesUpdatedEvent;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.NuxoPicasso;
import no.galrinia.android.nuxo.service.dto.Device;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.storage.GameCache;
import no.galrinia.android.nuxo.storage.PlayerDatabase;
import no.galrinia.android.nuxo.utils.AndroidSdkHelper;
import no.galrinia.android.nuxo.utils.ConnectivityUtils;
import no.galrinia.android.nuxo.utils.Filehelper;
import no.galrinia.android.nuxo.utils.GameUtils;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;
import no.galrinia.android.nuxo.utils.ThemeHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeActivity extends ThemeActivity {

    /**
     * Chart view: setUpStatisticsChart loads chart.html into it once, and updateStatistics later
     * sends it javascript: URLs.
     */
    private WebView webView;

    /**
     * Rebuilt from GameCache on every updateView; only its size is displayed, in updateText.
     */
    private List<Game> openGames = new ArrayList<>();

    private String username;

    private boolean destroyed = false;

    /**
     * Read from the launching intent and true when the extra is absent. It gates both the fetch in
     * onStart and the purchase check in onServiceConnected.
     */
    private boolean getGamesOnStartup;

    /**
     * Sent as the last argument of the chart's show call; true when the extra is missing.
     */
    private boolean animateStatistics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView. This one enables the
        // title-bar spinner that setProgressBarIndeterminateVisibility toggles.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getGamesOnStartup = getIntent().getBooleanExtra("force_update_games_on_startup", true);
        animateStatistics = getIntent().getBooleanExtra("animate_statistics", true);
        SharedPreferencesUtils.print(this);
        username = SharedPreferencesUtils.getString(this, R.id.sp_player_username);
        // An empty stored username means no player is set up, so StartupActivity opens in a fresh
        // task. The bus is not registered on this path, which is why onDestroy tolerates a failed
        // unregister.
        if (username.isEmpty()) {
            Log.d(HomeActivity.class.getSimpleName(), "Found no stored username. Redirecting to startup.");
            Intent intent = new Intent(this, StartupActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // This may finish the activity and open Facebook authentication; the setup below still
            // runs in that case.
            redirectToLoginWhenSessionIsInactive();
            setContentView(R.layout.home);
            ((NuxoApplication) getApplication()).getBus().register(this);
            setUpStatisticsChart();
            // On first login or after an upgrade, the first-login flag is cleared and the current
            // app version is stored before registering for push notifications.
            if (SharedPreferencesUtils.isFirstLogin(this) || SharedPreferencesUtils.appIsUpgraded(this)) {
                SharedPreferencesUtils.updateBoolean(this, R.id.is_first_login, false);
                SharedPreferencesUtils.updateSetting(this, R.id.sp_notification_device_app_version, String.valueOf(AndroidSdkHelper.getAppVersion(this)));
                ConnectivityUtils.registerForNotifications(this);
            }
            setRankingVisibility();
        }

        // Runs on both branches above. inAppBillingService stays null until onServiceConnected is
        // called.
        Intent serviceIntent =
                new Intent ("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Configures AdColony with the app id and the full-screen ad zone, then tags the session
        // with the stored player id.
        AdColony.configure(this, "version:1.2.14,store:google", getString(R.string.adcolony_id), getString(R.string.adcolony_fullscreen_ad_for_one_hammer_zone_id));
        AdColony.setCustomID(SharedPreferencesUtils.getString(this, R.id.sp_player_id));

    }

    private void setRankingVisibility() {

        try {
            // Shows the ranking button once at least five games are finished, and the how-to-play
            // button otherwise. For example, 3 won, 1 lost and 1 tied add up to 5, so ranking is
            // shown. If any stored count is not a parsable integer, NumberFormatException skips
            // both changes and the layout keeps its defaults.
            int wonGames = Integer.parseInt(SharedPreferencesUtils.getString(this, R.id.sp_player_games_won));
            int lostGames = Integer.parseInt(SharedPreferencesUtils.getString(this, R.id.sp_player_games_lost));
            int tieGames = Integer.parseInt(SharedPreferencesUtils.getString(this, R.id.sp_player_games_tie));
            int numGamesFinished = wonGames + lostGames + tieGames;

            LinearLayout rankingButton = (LinearLayout) findViewById(R.id.home_ranking);
            LinearLayout howToPlayButton = (LinearLayout) findViewById(R.id.home_how_to_play);

            if (numGamesFinished >= 5) {
                rankingButton.setVisibility(View.VISIBLE);
                howToPlayButton.setVisibility(View.GONE);
            }
            else {
                rankingButton.setVisibility(View.GONE);
                howToPlayButton.setVisibility(View.VISIBLE);
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

/* public
    ======================================================================================================================== */

    @Override
    protected void onStart() {
        super.onStart();
        // Refetches games each time the activity becomes visible, unless the launching intent
        // turned this off.
        if (getGamesOnStartup) {
            getGamesFromBackend();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(HomeActivity.class.getSimpleName(), "Destroying " + HomeActivity.class.getSimpleName());
        // Registration only happens on the non-redirect path of onCreate, so unregistering can
        // throw here; the exception is swallowed.
        try {
            ((NuxoApplication) getApplication()).getBus().unregister(this);
        } catch (Exception e) {
            Log.d(HomeActivity.class.getSimpleName(), "Could not unregister because HomeActivity was never registered");
        }

        if (serviceConnection != null) {
            // Releases the billing binding made in onCreate.
            unbindService(serviceConnection);
        }

        destroyed = true;
    }

    @Subscribe
    public void gameUpdated(final GameUpdatedEvent gameUpdatedEvent) {
        if (!destroyed) {
            getGamesFromBackend();
            // The dialog looks the game up in GameCache as it stands now. The fetch started above
            // is asynchronous, so the cache has not yet been refreshed at this point.
            ThemeHelper.showGameUpdatedDialog(HomeActivity.this, GameCache.getGame(gameUpdatedEvent.getGameId()), getString(R.string.game_updated), gameUpdatedEvent.getMessage());
        }
    }

    @Subscribe
    public void gameRequest(final GameRequestEvent gameRequestEvent) {
        if (!destroyed) {
            getGamesFromBackend();
            // Same pattern as gameUpdated, but it shows the game-request dialog.
            ThemeHelper.showGameRequestDialog(HomeActivity.this, GameCache.getGame(gameRequestEvent.getGameId()), getString(R.string.game_request_received_title), gameRequestEvent.getMessage());
        }
    }

    @Subscribe
    public void gamesUpdated(final GamesUpdatedEvent gamesUpdatedEvent) {
        if (!destroyed) {
            Log.d(HomeActivity.class.getSimpleName(), "Got GamesUpdatedEvent");
            // The spinner is hidden here, but the refetch shows it again until updateView or the
            // failure path hides it.
            setProgressBarIndeterminateVisibility(false);
            getGamesFromBackend();
        }
    }

    @Subscribe
    public void connectionChange(final ConnectionChangeEvent connectionChangeEvent) {
        if (!destroyed) {
            Log.d(HomeActivity.class.getSimpleName(), "Got ConnectionChangeEvent " + connectionChangeEvent.getMessage());
            // A disconnect shows the backend-error dialog, whose button retries the fetch; a
            // connect refetches directly. Messages are compared ignoring case, and any other
            // message is ignored.
            if ("disconnected".equalsIgnoreCase(connectionChangeEvent.getMessage())) {
                ConnectivityUtils.showErrorConnectingToBackend(this, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getGamesFromBackend();
                    }
                });
            } else if ("connected".equalsIgnoreCase(connectionChangeEvent.getMessage())) {
                getGamesFromBackend();
            }
        }
    }

/* private
    ======================================================================================================================== */

    private void setUpStatisticsChart() {
        // JavaScript is enabled because updateStatistics drives the chart by loading javascript:
        // URLs into this view.
        webView = (WebView) findViewById(R.id.menu_statistics_webview);
        AndroidSdkHelper.allowFileAccess(webView);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Consuming every touch keeps the chart static, so it ignores taps and drags.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // When the page finishes loading, updateView pushes the cached numbers into the chart,
        // even before the first fetch returns.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateView();
            }
        });
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        Log.d(getClass().getSimpleName(), "Loading chart.html");
        // With the asset base URL, relative references inside chart.html resolve against the app's
        // assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", Filehelper.with(this).getAssetFile("chart.html"), "text/html", "utf-8", null);
    }

    private void updateStatistics() {
        // Builds a call such as javascript:show(3, 1, 2, 'light', true); from the stored won, lost
        // and tied counts, the theme name and animateStatistics. The counts are inserted as raw
        // text, so they must be numeric for the script to parse.
        String url = "javascript:show(" +
                SharedPreferencesUtils.getString(this, R.id.sp_player_games_won) + ", " +
                SharedPreferencesUtils.getString(this, R.id.sp_player_games_lost) + ", " +
                SharedPreferencesUtils.getString(this, R.id.sp_player_games_tie) +
                ", '" + getActivityTheme().getThemeName() + "', " + animateStatistics + ");";
        Log.e(HomeActivity.class.getSimpleName(), String.format("Updating statistics: %s", url));
        webView.loadUrl(url);
    }

    private void updateText() {
        // The open-game count comes from openGames, which updateView fills before calling this;
        // the other three labels show the stored strings as they are.
        TextView numOpenGames = (TextView) findViewById(R.id.menu_num_open_games);
        numOpenGames.setText(Integer.toString(openGames.size()));
        TextView won = (TextView) findViewById(R.id.menu_num_won_games);
        won.setText(SharedPreferencesUtils.getString(this, R.id.sp_player_games_won));
        TextView lost = (TextView) findViewById(R.id.menu_num_lost_games);
        lost.setText(SharedPreferencesUtils.getString(this, R.id.sp_player_games_lost));
        TextView tie = (TextView) findViewById(R.id.menu_num_tie_games);
        tie.setText(SharedPreferencesUtils.getString(this, R.id.sp_player_games_tie));
    }

    private void redirectToLoginWhenSessionIsInactive() {
        // Only Facebook logins are checked. With no current access token, the user is sent to
        // FacebookAuthenticationActivity in a fresh task, told which activity to return to, and
        // this activity finishes.
        if (SharedPreferencesUtils.loggedInWithFacebook(this)) {
            Log.d(getClass().getSimpleName(), String.format("Facebook session is active: %s", AccessToken.getCurrentAccessToken() != null));
            Log.d(HomeActivity.class.getSimpleName(), "Facebook AccessToken present: " + (AccessToken.getCurrentAccessToken() != null));
            if (AccessToken.getCurrentAccessToken() == null) {
                Log.d(HomeActivity.class.getSimpleName(), "Found no active session. Redirecting to FacebookAuthenticationActivity.");
                Intent intent = new Intent(this, FacebookAuthenticationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("lastActivityClass", HomeActivity.class.getSimpleName());
                startActivity(intent);
                finish();
            }
        }
    }

    /* menu
        ======================================================================================================================== */

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        // The share action is attached to its item here, so selecting that item needs no handling
        // in onOptionsItemSelected.
        AndroidSdkHelper.addShareActionToMenu(this, menu, R.id.menu_action_share);

        MenuItem menuItem = menu.findItem(R.id.menu_action_go_premium);
        // Premium players don't see the go-premium item; the flag is updated by the purchase check
        // in onServiceConnected.
        if (SharedPreferencesUtils.getBoolean(this, R.id.sp_player_is_premium)) {
            menuItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; unknown ids go to the base class.
        boolean ret = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_action_settings:
                startActivity(IntentUtils.settings(this));
                break;
            case R.id.menu_action_user_details:
                startActivity(IntentUtils.profile(this));
                break;
            case R.id.menu_action_rewards:
                startActivity(IntentUtils.rewards(this));
                break;
            case R.id.menu_action_ranking:
                startActivity(IntentUtils.ranking(this));
                break;
            case R.id.menu_action_go_premium:
                performBuyPremium();
                break;
            case R.id.menu_action_rules:
                startActivity(IntentUtils.rules(this));
                break;
            case R.id.menu_action_feedback:
                startActivity(IntentUtils.feedback(this));
                break;
            case R.id.menu_action_rating:
                try {
                    // Opens the store app through the market scheme. If that launch throws, for
                    // example when no app handles the scheme, the store web page opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                }
                catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.menu_action_share:
                break; // Note: Shared in onCreateOptionsMenu
            case R.id.menu_action_log_out:
                logOutUser();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Go back to the Android home screen instead of leaving this activity.

            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.d(ConnectivityUtils.class.getSimpleName(), "Backing out of application");
            startActivity(startMain);
            // Returning true consumes the key, so the base class's back handling never finishes
            // this activity.
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Tells the backend to log out this device, identified by its stored notification registration
     * id. On success, local player data is wiped and StartupActivity opens. On failure, the
     * spinner is hidden and the error dialog's button calls performLogout again as a retry.
     */
    private void performLogout() {
        setProgressBarIndeterminateVisibility(true);
        Device device = Device.fromRegistrationId(SharedPreferencesUtils.getString(this, R.id.sp_notification_device_registration_id));
        ((NuxoApplication) getApplication()).playerService().logout(device, new NuxoCallback<Response>(this) {
            @Override
            public void success(Response response, Response httpResponse) {
                Log.d(ConnectivityUtils.class.getSimpleName(), "User is logged out");
                // Runs before StartupActivity opens, so no stored player is left behind.
                clearLoggedInPlayer();
                setProgressBarIndeterminateVisibility(false);
                startActivity(new Intent(HomeActivity.this, StartupActivity.class));
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(ConnectivityUtils.class.getSimpleName(), "Failed while logging out: " + error.getMessage());
                super.failure(error);
                setProgressBarIndeterminateVisibility(false);
            }

            @Override
            public String getFailureMessage(RetrofitError error) {
                // The error message is formatted into the localized logout-failure text.
                return String.format(getString(R.string.failed_while_logging_out), error.getMessage());
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performLogout();
                    }
                };
            }
        });
    }

    /**
     * Guest accounts get a confirmation dialog first, since it warns that their profile will be
     * lost; cancelling does nothing. Other accounts log out at once.
     */
    private void logOutUser() {
        if ("guest".equalsIgnoreCase(SharedPreferencesUtils.getString(this, R.id.sp_player_authentication_service))) {
            ThemeHelper.showTextDialog(this, getString(R.string.are_you_sure), getString(R.string.your_profile_will_be_lost_forever),
                    getString(R.string.log_out), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            performLogout();
                        }
                    }, getString(R.string.cancel), ThemeHelper.doNothingListener());
        } else {
            performLogout();
        }

    }

    /**
     * The Facebook check runs before clearSharedPreferences, so it still sees this player's saved
     * login state. After that, the game cache, the image cache and the friends table are emptied
     * and the application is marked as logged out.
     */
    public void clearLoggedInPlayer() {
        if (SharedPreferencesUtils.loggedInWithFacebook(this)) {
            LoginManager.getInstance().logOut();
        }
        GameCache.clearGameCache();
        NuxoPicasso.evictCache();
        PlayerDatabase.deleteAllFriends();
        ((NuxoApplication) getApplication()).setIsLoggedIn(false);
        SharedPreferencesUtils.clearSharedPreferences(this);
    }

    /* backend
        ======================================================================================================================== */

    public void getGamesFromBackend() {
        // Shows the spinner and fetches all games. Success replaces the whole GameCache and
        // redraws through updateView, which hides the spinner. Failure hides the spinner and
        // reports through NuxoCallback, whose retry button calls this method again.
        setProgressBarIndeterminateVisibility(true);
        ((NuxoApplication) getApplication()).gameService().games(new NuxoCallback<List<Game>>(this) {

            @Override
            public void success(List<Game> games, Response response) {
                GameCache.resetCacheWith(games);
                updateView();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                setProgressBarIndeterminateVisibility(false);
                super.failure(retrofitError);
            }

            @Override
            public String getFailureMessage(RetrofitError error) {
                // The error text is appended directly after the localized prefix, with no
                // separator.
                return getString(R.string.could_not_get_games) + error.getMessage();
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getGamesFromBackend();
                    }
                };
            }
        });
    }

    private void updateView() {
        // Shared refresh for the fetch callback and the chart's page load. openGames must be
        // rebuilt before updateText reads its size.
        openGames.clear();
        openGames.addAll(GameUtils.getOpenGames(GameCache.getCachedGames()));
        updateText();
        updateStatistics();
        setProgressBarIndeterminateVisibility(false);
    }

/* ui
    ======================================================================================================================== */

    public void openStartNewGameView(final View view) {
        // The View parameter lets these methods act as click handlers; each one only launches the
        // matching screen.
        startActivity(IntentUtils.newGame(this));
    }

    public void openActiveGamesView(final View view) {
        startActivity(IntentUtils.games(this));
    }

    public void openHowToPlay(final View view) {
        startActivity(IntentUtils.howToPlay(this, IntentUtils.home(this)));
    }

    public void openRanking(final View view) {
        startActivity(IntentUtils.ranking(this));
    }

    /* In-app-billing
     ======================================================================================================================== */

    private IInAppBillingService inAppBillingService;

    /**
     * Asks the billing service, using API version 3, for a buy intent for the in-app product
     * premium_upgrade, with the player id as the developer payload, and launches it for result. If
     * the service isn't bound, the null inAppBillingService, like any unexpected exception, leads
     * to the could-not-connect dialog. Remote and send failures are only printed.
     */
    private void performBuyPremium() {

        try {
            Bundle buyIntentBundle = inAppBillingService.getBuyIntent(3, getPackageName(), "premium_upgrade", "inapp", SharedPreferencesUtils.getString(this, R.id.sp_player_id));
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            // Request code 1001, an empty fill-in intent, and zero flag mask, flag values and
            // extra flags, so the pending intent is launched unchanged.
            startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.an_error_occured)
                    .setMessage(R.string.could_not_connect_to_google_play_app)
                    .setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setIcon(R.drawable.ic_launcher)
                    .create();

            alertDialog.show();
        }
    }

    /**
     * Connecting stores the service interface and disconnecting clears it, so later buy attempts
     * fall into performBuyPremium's error dialog.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            inAppBillingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            inAppBillingService = IInAppBillingService.Stub.asInterface(service);

            // The purchase check only runs when this launch also fetches games on startup.
            boolean checkedIfUserIsPremium = getGamesOnStartup;

            if (checkedIfUserIsPremium) {
                try {

                    Bundle ownedItems = inAppBillingService.getPurchases(3, getPackageName(), "inapp", null);
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    // 0 is the billing API's success code; any other code leaves the stored
                    // premium flag unchanged.
                    if (response == 0) {
                        ArrayList<String> ownedSkus =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                        // No owned items clears the premium flag. Otherwise the flag is set when
                        // any SKU equals premium_upgrade ignoring case, and a list without that
                        // SKU leaves the flag unchanged.
                        if (ownedSkus.isEmpty()) {
                            SharedPreferencesUtils.updateBoolean(HomeActivity.this, R.id.sp_player_is_premium, false);
                        }
                        else {
                            for (int i = 0; i < ownedSkus.size(); ++i) {
                                if ("premium_upgrade".equalsIgnoreCase(ownedSkus.get(i))) {
                                    SharedPreferencesUtils.updateBoolean(HomeActivity.this, R.id.sp_player_is_premium, true);
                                }
                            }
                        }
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
