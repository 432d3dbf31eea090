/*
 * List row for a player. It shows the username and image, a friend toggle, and makes the row and
 * its play text trigger a PlayerSelectedClickListener. The toggle is a two-state switch built from
 * two listener installers that replace each other. A tap changes the icon at once and calls the
 * player service. On success it records the change in PlayerDatabase, shows a dialog and installs
 * the opposite listener. On failure the icon is put back and base NuxoCallback failure handling
 * runs, except that a 404 on removal counts as done.
 */
package no.galrinia.android.nuxo.activities.adapter.player;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.adapter.Item;
import no.galrinia.android.nuxo.listeners.PlayerSelectedClickListener;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.NuxoPicasso;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.storage.PlayerDatabase;
import no.galrinia.android.nuxo.utils.AndroidSdkHelper;
import no.galrinia.android.nuxo.utils.ThemeHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlayerItem extends Item {
    /**
     * Kept as an Activity because the callbacks call getApplication() and NuxoCallback is
     * constructed with it.
     */
    protected final Activity context;
    /**
     * May be null; getView then returns the empty inflated row.
     */
    protected final Player player;

    public PlayerItem(Activity context, Player player) {
        super(context);
        this.context = context;
        this.player = player;
    }

    @Override
    public View getView(ViewGroup parent) {
        View row = getInflater().inflate(R.layout.player_row_item, parent, false);

        if (player != null) {
            TextView playerNameTextView = (TextView) row.findViewById(R.id.player_row_opponent_name);
            playerNameTextView.setText(player.getUsername());

            ImageView profileImageView = (ImageView) row.findViewById(R.id.profile_image);
            String url = player.getImageUrl();
            NuxoPicasso.load(url)
                    .placeholder(ThemeHelper.getResourceIdFromAttrs(context, R.attr.avatar))
                    .into(profileImageView);

            final ImageButton toggleFriend = (ImageButton) row.findViewById(R.id.toggle_friend);
            // The local database, not the server, decides the starting icon and listener.
            if (PlayerDatabase.isFriendsWith(player.getId())) {
                AndroidSdkHelper.setBackground(toggleFriend, context.getResources().getDrawable(R.drawable.ic_confirmed_friend_01));
                addToggleFriendsOffListener(player, toggleFriend);
            } else {
                AndroidSdkHelper.setBackground(toggleFriend, context.getResources().getDrawable(R.drawable.ic_add_friend_01));
                addToggleFriendsOnListener(player, toggleFriend);
            }

            // One listener instance is shared by the play text and the row, so both open the same
            // player.
            PlayerSelectedClickListener playerSelectedClickListener = new PlayerSelectedClickListener(context, player);

            TextView playButton = (TextView) row.findViewById(R.id.play);
            playButton.setOnClickListener(playerSelectedClickListener);
            row.setOnClickListener(playerSelectedClickListener);
        }

        return row;
    }

    /**
     * Installs the add action. The icon is switched to confirmed before the request returns, and a
     * failure switches it back.
     */
    protected void addToggleFriendsOnListener(final Player player, final ImageButton toggleFriend) {
        toggleFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidSdkHelper.setBackground(toggleFriend,
                        context.getResources().getDrawable(R.drawable.ic_confirmed_friend_01));
                ((NuxoApplication) context.getApplication()).playerService().addFriend(player.getId(),
                        new NuxoCallback<Player>(context) {
                            @Override
                            public void success(Player newFriend, Response response) {
                                Log.d(PlayerItem.class.getSimpleName(), "Player added as friend");
                                ThemeHelper.showTextDialog(context, context.getString(R.string.success), context.getString(R.string.you_are_now_friends));
                                // The local record takes its id, username and thumbnail url from
                                // this row's player, not from the returned newFriend.
                                PlayerDatabase.addFriend(player.getId(), player.getUsername(), player.getThumbnailImageUrl());
                                // The listener swaps only after success, so a failed add leaves
                                // the add listener in place for another tap.
                                addToggleFriendsOffListener(player, toggleFriend);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Log.d(PlayerItem.class.getSimpleName(), "Failed while adding player as friend: "
                                        + error.getMessage());
                                AndroidSdkHelper.setBackground(toggleFriend,
                                        context.getResources().getDrawable(R.drawable.ic_add_friend_01));
                                // Base NuxoCallback failure handling runs after the add icon has
                                // been restored.
                                super.failure(error);
                            }

                            @Override
                            public String getFailureMessage(RetrofitError error) {
                                // Built from literal text followed directly by the error's
                                // message.
                                return "Failed while adding player as friend: " + error.getMessage();
                            }
                        });
            }
        });
    }

    /**
     * Mirror of the add installer: the add icon shows at once, and the listener flips back to
     * adding only after the server confirms or answers 404.
     */
    protected void addToggleFriendsOffListener(final Player player, final ImageButton toggleFriend) {
        toggleFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidSdkHelper.setBackground(toggleFriend,
                        context.getResources().getDrawable(R.drawable.ic_add_friend_01));
                ((NuxoApplication) context.getApplication()).playerService().deleteFriend(player.getId(),
                        new NuxoCallback<Player>(context) {
                            @Override
                            public void success(Player player, Response response) {
                                Log.d(PlayerItem.class.getSimpleName(), "Player removed as friend");
                                // The dialog appears before the local record is removed and the
                                // listener is swapped.
                                ThemeHelper.showTextDialog(context, context.getString(R.string.success), context
                                        .getString(R.string.you_are_no_longer_friends));
                                PlayerDatabase.removeFriend(player.getId());
                                addToggleFriendsOnListener(player, toggleFriend);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A 404 is treated as the friendship already being gone
                                if (error.getResponse() != null && error.getResponse().getStatus() == 404) {
                                    // On 404 the local record is dropped, the listener flips to
                                    // adding and the add icon stays. Every other failure restores
                                    // the confirmed icon and runs base handling.
                                    PlayerDatabase.removeFriend(player.getId());

                                    // Here player is the row's own player, since failure has no
                                    // shadowing parameter; no success dialog is shown on this
                                    // path.
                                    addToggleFriendsOnListener(player, toggleFriend);
                                    return;
                                }

                                Log.d(PlayerItem.class.getSimpleName(), "Failed while removing player as friend: "
                                        + error.getMessage());
                                // Any non-404 failure, including one with no response at all,
                                // lands here and restores the confirmed icon.
                                AndroidSdkHelper.setBackground(toggleFriend,
                                        context.getResources().getDrawable(R.drawable.ic_confirmed_friend_01));
                                super.failure(error);
                            }

                            @Override
                            public String getFailureMessage(RetrofitError error) {
                                // Resource text followed directly by the error's message.
                                return context.getString(R.string.error_while_removing_as_friend) + error.getMessage();
                            }
                        });
            }
        });
    }
}
