/*
 * Player row for a Facebook friend. It renders the same layout and friend toggle as PlayerItem,
 * but shows the friend's name rather than a username, at a fixed 15sp. The starting friendship
 * icon and listener come from the local PlayerDatabase, and the toggle listeners inherited from
 * PlayerItem swap between adding and removing as server calls succeed. Tapping the row or its play
 * text triggers a PlayerSelectedClickListener for this friend.
 */
package no.galrinia.android.nuxo.activities.adapter.player;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.listeners.PlayerSelectedClickListener;
import no.galrinia.android.nuxo.service.NuxoPicasso;
import no.galrinia.android.nuxo.service.dto.FacebookFriend;
import no.galrinia.android.nuxo.storage.PlayerDatabase;
import no.galrinia.android.nuxo.utils.AndroidSdkHelper;
import no.galrinia.android.nuxo.utils.ThemeHelper;

public class FacebookPlayerItem extends PlayerItem {
    public FacebookPlayerItem(Activity context, FacebookFriend player) {
        super(context, player);
    }

    public FacebookFriend getPlayer() {
        // The cast holds because the only constructor accepts a FacebookFriend and the field is
        // final.
        return (FacebookFriend) player;
    }

    @Override
    public View getView(ViewGroup parent) {
        View row = getInflater().inflate(R.layout.player_row_item, parent, false);

        // A null player yields the bare inflated row with no text, image or listeners.
        if (player != null) {
            TextView playerNameTextView = (TextView) row.findViewById(R.id.player_row_opponent_name);
            playerNameTextView.setText(getPlayer().getName());

            // The size is in scaled pixels, so it follows the user's font scale setting.
            playerNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            ImageView profileImageView = (ImageView) row.findViewById(R.id.profile_image);
            // Loads the full image url, not the thumbnail, with the theme's avatar attribute as
            // the placeholder while loading.
            NuxoPicasso.load(player.getImageUrl())
                    .placeholder(ThemeHelper.getResourceIdFromAttrs(context, R.attr.avatar))
                    .into(profileImageView);

            final ImageButton toggleFriend = (ImageButton) row.findViewById(R.id.toggle_friend);
            // The starting icon and which listener gets attached depend on the local friend list
            // at render time, not on a server call.
            if (PlayerDatabase.isFriendsWith(getPlayer().getId())) {
                AndroidSdkHelper.setBackground(toggleFriend, context.getResources().getDrawable(R.drawable.ic_confirmed_friend_01));
                addToggleFriendsOffListener(getPlayer(), toggleFriend);
            } else {
                AndroidSdkHelper.setBackground(toggleFriend, context.getResources().getDrawable(R.drawable.ic_add_friend_01));
                addToggleFriendsOnListener(getPlayer(), toggleFriend);
            }

            TextView playButton = (TextView) row.findViewById(R.id.play);
            PlayerSelectedClickListener playerSelectedClickListener = new PlayerSelectedClickListener(context, player);
            playButton.setOnClickListener(playerSelectedClickListener);
            // One listener instance is shared by the play text and the whole row, so both act the
            // same.
            row.setOnClickListener(playerSelectedClickListener);
        }

        return row;
    }
}
