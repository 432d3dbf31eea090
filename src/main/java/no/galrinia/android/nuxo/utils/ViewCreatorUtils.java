/*
 * Builds one chat message row. It inflates the player or opponent layout depending on who sent the
 * message, fills in the text and a circle-cropped avatar from imageUrl, and fades the bubble
 * background and avatar by the same alpha.
 */
package no.galrinia.android.nuxo.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import no.galrinia.android.nuxo.R;

public class ViewCreatorUtils {

	/**
	 * alpha is a fraction from 0 to 1. For example, 0.5 gives a background alpha of (int)127.5 =
	 * 127, and an image alpha of 0.5.
	 */
	public static View createMessage(Activity context, String message, boolean isThisPlayer, String imageUrl, float alpha) {
		View view;
		if (isThisPlayer) {
			view = LayoutInflater.from(context).inflate(R.layout.player_message, null);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.opponent_message, null);
		}
        ((TextView) view.findViewById(R.id.message)).setText(message);
        ImageUtils.setImageFrom(context, (ImageView) view.findViewById(R.id.image), imageUrl, new CircleTransformation());		    			
        ImageUtils.setImageFrom(context, (ImageView) view.findViewById(R.id.image), imageUrl, new CircleTransformation());
		// mutate gives this view its own drawable state, so the alpha change does not fade other
		// bubbles that share the background.
		view.findViewById(R.id.message).getBackground().mutate().setAlpha((int)(255 * alpha));
		view.findViewById(R.id.image).setAlpha(alpha);
		
		return view;
	}

}
