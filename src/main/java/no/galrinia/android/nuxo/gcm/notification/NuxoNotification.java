/*
 * Turns a GCM push payload into a typed notification and delivers it either to the running app or
 * to the system notification bar. from() picks a subclass by the payload's notification_type, and
 * the constructor copies the game id, message and type and looks the game up in GameCache.
 * notifyAll() then refetches the game, stores it in the cache and in the game field, and on a
 * background thread calls notifyActivity followed by notifyNotificationbar. The tag and id built
 * from the package name, game id and type decide which earlier bar notification a new one
 * replaces.
 */
package no.galrinia.android.nuxo.gcm.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.gcm.GcmIntentService;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.NuxoPicasso;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.storage.GameCache;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import retrofit.client.Response;

public abstract class NuxoNotification {

    public static final String ALL_NOTIFICATION_TYPES = "";
    public static final String NEW_MESSAGE_NOTIFICATION_TYPE = "new_message";
    /**
     * Kept only for isMessageType; every other value is copied out into fields at construction.
     */
    private final Bundle extras;
    protected final Context context;
    protected String gameId;
    /**
     * Null when the game is not cached yet; notifyAll replaces it with a freshly fetched copy.
     */
    protected Game game;
    protected String message;
    protected String type;
    private static final String GROUP_KEY="nuxo";

    protected NuxoNotification(Bundle extras, Context context) {
        this.extras = extras;
        this.context = context;

        // Null or empty extras leave all fields null, which is the path UnknownNotification takes.
        if (extras != null && !extras.isEmpty()) {
            this.gameId = extras.getString("game_id");
            this.game = GameCache.getGame(gameId);
            this.message = extras.getString("message");
            this.type = extras.getString("notification_type");

            // A payload with content but no game id, or an empty one, makes construction fail, so
            // from() throws instead of returning a notification.
            if (gameId == null || gameId.isEmpty()) {
                throw new IllegalArgumentException(String.format("Game id '%s' was not empty", gameId));
            }
        }
    }

    public static NuxoNotification from(Bundle extras, Context context) {
        NuxoNotification notification;
        // The null check on the type is required because a switch on a null String throws
        // NullPointerException.
        if (extras != null && !extras.isEmpty() && extras.getString("notification_type") != null) {
            Log.i(NuxoNotification.class.getSimpleName(), "Received notification: " + extras.getString("notification_type"));
            switch (extras.getString("notification_type")) {
                case "game_finished": notification = new GameFinishedNotification(extras, context); break;
                case "game_will_expire": notification = new GameWillExpireNotification(extras, context); break;
                case "game_did_expire": notification = new GameDidExpireNotification(extras, context); break;
                case "game_updated": notification = new GameUpdatedNuxoNotification(extras, context); break;
                case "game_created": notification = new GameCreatedNotification(extras, context); break;
                case "game_accepted": notification = new GameAcceptedNotification(extras, context); break;
                case "game_declined": notification = new GameDeclinedNotification(extras, context); break;
                case "new_message": notification = new NewMessageNotification(extras, context); break;
                // Unrecognised types get a notification that never posts anything to the bar.
                default: notification = new UnknownNotification();
            }
        }else{
            Log.i(NuxoNotification.class.getSimpleName(), "Received empty notification");
            notification = new UnknownNotification();
        }
        return notification;
    }

    public abstract String getNotificationTitle();
    public abstract String getNotificationMessage();
    public abstract void notifyActivity();

    /**
     * By default these two are complementary: while the app runs the activity is told, otherwise
     * the bar gets an entry. Subclasses may override either.
     */
    public boolean shouldNotifyActivity(){
        return NuxoApplication.isRunning();
    }

    public boolean shouldAddNotificationToNotificationbar(){
        return !NuxoApplication.isRunning();
    }


    /**
     * Opens the game screen only when both a game id and the game object are present; otherwise it
     * falls back to the games list.
     */
    public Intent onClick() {
        return (gameId != null && !gameId.isEmpty() && game != null) ? IntentUtils.gameFromNotification(context, game) : IntentUtils.gamesFromNotification(context);
    }

    public boolean isMessageType(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);
        // True only when the payload has content and GCM classifies the intent as an ordinary
        // message, not a deleted-messages or send-error notice.
        return !extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType);
    }

    public String getGameId() {
        return gameId;
    }

    public String getImageUrl() {
        String imageUrl = null;
        if (game != null) {
            // The opponent is resolved against the player id stored in shared preferences; the
            // result stays null when the game or the opponent is missing.
            Player opponent = game.getOpponentFor(SharedPreferencesUtils.getString(context, R.id.sp_player_id));
            if (opponent != null) {
                imageUrl = opponent.getThumbnailImageUrl();
            }
        }
        return imageUrl;
    }

    public void notifyNotificationbar(IntentService intentService) {
        if (shouldAddNotificationToNotificationbar()) {
            Bitmap bmp;
            try {
                // get() fetches the image synchronously, so this method blocks, which is why
                // notifyAll runs it on its own thread. An IOException falls back to the launcher
                // icon.
                bmp = NuxoPicasso.load(getImageUrl())
                        .resizeDimen(R.dimen.icon_width, R.dimen.icon_height)
                        .centerCrop()
                        .get();
            } catch (IOException e) {
                e.printStackTrace();
                bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            }

            // The random request code below keeps each PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT does not overwrite the click intent of another notification
            // still in the bar.
            NotificationManager mNotificationManager = (NotificationManager) intentService.getSystemService(Context.NOTIFICATION_SERVICE);
            // Put the message into a notification and post it.
            PendingIntent pendingIntent  =
                    PendingIntent.getActivity(intentService, new Random().nextInt(),
                    onClick(), PendingIntent.FLAG_UPDATE_CURRENT);

            // Title and text come from the subclass; auto-cancel removes the entry when tapped,
            // and GROUP_KEY bundles all of the app's notifications together.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(intentService)
                            .setAutoCancel(true)
                            .setLargeIcon(bmp)
                            .setSmallIcon(R.drawable.ic_notifications_icon)
                            .setContentTitle(getNotificationTitle())
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_SYSTEM)
                            .setVibrate(new long[]{2L})
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getNotificationMessage()))
                            .setContentText(getNotificationMessage())
                            .setContentIntent(pendingIntent)
                            .setGroup(GROUP_KEY);

            // Android identifies a notification by tag plus id, so posting again with the same
            // pair replaces the earlier entry instead of adding a new one.
            String tag = getTag(context, getGameId(), type);
            mNotificationManager.notify(tag, getIdFromTag(tag), mBuilder.build());
        }
    }

    /**
     * Example: tag "ab" gives 7*31+97=314, then 314*31+98=9832. Overflow wraps, so long tags can
     * yield negative ids, but equal tags always map to the same id.
     */
    public static int getIdFromTag(String tag){
        // Simple polynomial string hash
        int hash = 7;
        for (int i = 0; i < tag.length(); i++) {
            hash = hash * 31 + tag.charAt(i);
        }
        Log.d(NuxoNotification.class.getSimpleName(), String.format("Tag '%s' became id %s", tag, hash));
        return hash;
    }

    public static String getTag(Context context, String gameId, String type) {
        String tag;
        // Messages get their own slot per game, e.g. "pkg.42.new_message", while every other type
        // shares "pkg.42" and replaces the previous one. A null type takes the shorter form.
        if (NEW_MESSAGE_NOTIFICATION_TYPE.equalsIgnoreCase(type)) {
            Log.d("Notificationtag", context.getPackageName() + "." + gameId + "." + type);
            tag = context.getPackageName() + "." + gameId + "." + type;
        } else {
            Log.d("Notificationtag", context.getPackageName() + "." + gameId);
            tag = context.getPackageName() + "." + gameId;
        }
        return tag;
    }

    public void notifyAll(final GcmIntentService service) {
        ((NuxoApplication) context.getApplicationContext()).gameService().game(this.gameId, new NuxoCallback<Game>(context) {
            @Override
            public void success(final Game game, final Response response) {
                // The cache is updated first so later GameCache lookups see the fetched game.
                GameCache.updateCacheWith(Arrays.asList(game));
                NuxoNotification.this.game = game;
                // A separate thread is used because notifyNotificationbar blocks while loading the
                // image; the activity is told before the bar entry is posted.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NuxoNotification.this.notifyActivity();
                        NuxoNotification.this.notifyNotificationbar(service);
                    }
                }).start();
            }
        });
    }
}
