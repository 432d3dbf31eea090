package no.galrinia.android.nuxo.activities;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.event.NewMessageEvent;
import no.galrinia.android.nuxo.gcm.notification.NuxoNotification;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.Message;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.storage.GameCache;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;
import no.galrinia.android.nuxo.utils.ThemeHelper;
import no.galrinia.android.nuxo.utils.ViewCreatorUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The chat of the game named by the "game_id" extra. It shows every cached message exchanged with
 * the game's opponent, fetches this game's messages from the server, and sends the typed ones.
 * Opening the chat marks the game's messages as read.
 */
public class MessageActivity extends ThemeActivity {

    /**
     * A sent message is drawn faded until the server has answered with the updated message list.
     */
    private static final float SENDING_ALPHA = 0.5f;
    private static final float SENT_ALPHA = 1f;

    private String gameId;
    private Game game;
    private Player opponent;
    private String currentPlayerId;
    private LinearLayout container;
    private ScrollView scrollview;
    private EditText input;
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.message);

        gameId = getIntent().getStringExtra("game_id");
        game = GameCache.getGame(gameId);
        currentPlayerId = SharedPreferencesUtils.getString(this, R.id.sp_player_id);
        opponent = game.getOpponentFor(currentPlayerId);

        container = (LinearLayout) findViewById(R.id.message_container);
        scrollview = (ScrollView) findViewById(R.id.message_scrollview);
        input = (EditText) findViewById(R.id.message_input);

        // The keyboard opens only when the player taps the input, and then shrinks the list rather
        // than covering it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setTitle(opponent.getUsername());
        getActionBar().setDisplayHomeAsUpEnabled(true);

        ((NuxoApplication) getApplication()).getBus().register(this);

        // The cached messages are shown at once; onStart fetches the current ones.
        clearUnreadMessages();
        showMessages();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The chat is open, so a new-message notification for this game is no longer needed.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String tag = NuxoNotification.getTag(this, gameId, NuxoNotification.NEW_MESSAGE_NOTIFICATION_TYPE);
        notificationManager.cancel(tag, NuxoNotification.getIdFromTag(tag));

        getMessagesFromServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((NuxoApplication) getApplication()).getBus().unregister(this);
        // Set after unregistering; NewMessageNotification and newMessage check it.
        destroyed = true;
    }

    @Subscribe
    public void newMessage(NewMessageEvent newMessageEvent) {
        // Only messages for this game trigger a refetch. Ids are compared ignoring case.
        if (!destroyed && game.getId().equalsIgnoreCase(newMessageEvent.getGameId())) {
            getMessagesFromServer();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * Goes to the intent passed as "lastActivity", or else to the game of this chat. Started from
     * a notification the chat is alone in its task, so the target is started first to give Up a
     * place to land.
     */
    private void navigateBack() {
        Intent upIntent = IntentUtils.hasLastActivity(this) ? IntentUtils.lastActivity(this) : IntentUtils.game(this, game);
        if (isTaskRoot()) {
            startActivity(upIntent);
        }
        NavUtils.navigateUpTo(this, upIntent);
    }

    /**
     * It is public with a single View parameter, the shape a layout onClick attribute requires.
     * Blank input sends nothing.
     */
    public void sendMessage(View view) {
        final String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        input.setText("");
        ThemeHelper.hideKeyboard(this, input);

        final View sendingView = ViewCreatorUtils.createMessage(this, text, true, getPlayerImageUrl(), SENDING_ALPHA);
        container.addView(sendingView);
        scrollToLastMessage();

        setProgressBarIndeterminateVisibility(true);
        ((NuxoApplication) getApplication()).gameService().sendMessage(game.getId(), new Message(text), new NuxoCallback<List<Message>>(this) {
            @Override
            public void success(List<Message> messages, Response response) {
                setProgressBarIndeterminateVisibility(false);
                // The answer holds every message of the game, the sent one included, so the whole
                // chat is redrawn from it and the faded copy disappears.
                updateMessages(messages);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                setProgressBarIndeterminateVisibility(false);
                // The unsent message leaves the chat and goes back into the input, so it can be
                // sent again.
                container.removeView(sendingView);
                if (input.getText().toString().isEmpty()) {
                    input.setText(text);
                }
                super.failure(retrofitError);
            }

            @Override
            public String getFailureMessage(RetrofitError retrofitError) {
                return getString(R.string.unable_to_send_message) + retrofitError.getMessage();
            }
        });
    }

    private void getMessagesFromServer() {
        setProgressBarIndeterminateVisibility(true);
        ((NuxoApplication) getApplication()).gameService().getMessages(gameId, new NuxoCallback<List<Message>>(this) {
            @Override
            public void success(List<Message> messages, Response response) {
                setProgressBarIndeterminateVisibility(false);
                updateMessages(messages);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                setProgressBarIndeterminateVisibility(false);
                super.failure(retrofitError);
            }

            @Override
            public String getFailureMessage(RetrofitError retrofitError) {
                return getString(R.string.unable_to_get_messages) + retrofitError.getMessage();
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        getMessagesFromServer();
                    }
                };
            }
        });
    }

    /**
     * Stores the server's messages on the cached game and redraws the chat. The cached copy is
     * read again first, since a notification may have replaced it while the request was running.
     */
    private void updateMessages(List<Message> messages) {
        Game cachedGame = GameCache.getGame(gameId);
        if (cachedGame != null) {
            game = cachedGame;
        }
        game.setMessages(messages);
        clearUnreadMessages();
        showMessages();
    }

    /**
     * The messages are on screen, so none of them count as unread any more. The cache is written
     * with the same game object it holds, so updateCacheWith keeps the zero count.
     */
    private void clearUnreadMessages() {
        game.setNumUnreadMessages(0);
        GameCache.updateCacheWith(Arrays.asList(game));
    }

    /**
     * Draws every cached message with this game's opponent, oldest first.
     */
    private void showMessages() {
        container.removeAllViews();
        String playerImageUrl = getPlayerImageUrl();
        for (Message message : GameCache.getAllCachedMessagesWith(opponent)) {
            boolean isThisPlayer = message.getSender() != null && currentPlayerId.equals(message.getSender().getId());
            container.addView(ViewCreatorUtils.createMessage(this,
                    message.getText(),
                    isThisPlayer,
                    isThisPlayer ? playerImageUrl : opponent.getThumbnailImageUrl(),
                    SENT_ALPHA));
        }
        scrollToLastMessage();
    }

    private String getPlayerImageUrl() {
        return SharedPreferencesUtils.getNullableString(this, R.id.sp_player_image_thumbnail_url);
    }

    private void scrollToLastMessage() {
        // Posted so the scroll happens after the new rows have been laid out.
        scrollview.post(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    public Game getGame() {
        return game;
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }
}
