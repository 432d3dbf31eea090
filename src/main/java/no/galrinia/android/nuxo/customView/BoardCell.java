/*
 * Draws one board cell as three stacked layers on a themed background: a bottom image for the dust
 * of a destroyed mark, a single-line number text, and a top image for the current mark. setState
 * chooses which layers to fill by matching the new BoardButtonState against each factory state for
 * the current preference. It then stores the state so that is and pop can compare against it
 * later. A click marks the cell for the player, touch events are left unconsumed, and animations
 * run only on the top image.
 */
package no.galrinia.android.nuxo.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.Theme;
import no.galrinia.android.nuxo.utils.AndroidSdkHelper;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;
import no.galrinia.android.nuxo.utils.ThemeHelper;

public class BoardCell extends RelativeLayout implements View.OnClickListener {
    /**
     * Padding in unscaled units; init passes it through AndroidSdkHelper.getWidthToScale before
     * applying it to both images.
     */
    public final static int PADDING = 3;
    private BoardButtonState state;
    /**
     * Label shown in the text layer for every handled state except the plain selected ones, which
     * clear it.
     */
    private String number;
    private TextView textView;
    private ImageView topImage;
    private ImageView bottomImage;

    public BoardCell(Context context) {
        super(context);
        init(context);
    }

    public BoardCell(Context context, AttributeSet attrs, int buttonCellResourceId) {
        super(context, attrs);
        init(context);
    }

    public BoardCell(Context context, AttributeSet attrs, int defStyle, int buttonCellResourceId) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Lets the children draw beyond the cell's bounds and its padding.
        setClipChildren(false);
        setClipToPadding(false);

        // The unselected icon is an attribute id, so it is resolved against the current theme
        // before being used as the background.
        AndroidSdkHelper.setBackground(this, getResources().getDrawable(ThemeHelper.getResourceIdFromAttrs(getContext(), BoardButtonState.notSelected().getIconResource())));
        bottomImage = new ImageView(context);
        bottomImage.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        int padding = AndroidSdkHelper.getWidthToScale(context, PADDING);
        bottomImage.setPadding(padding, padding, padding, padding);

        textView = new TextView(context);
        textView.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        textView.setSingleLine();
        textView.setTextSize(22f);
        textView.setGravity(Gravity.CENTER);

        topImage = new ImageView(context);
        topImage.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        topImage.setPadding(padding, padding, padding, padding);

        // The order of adding sets the drawing order: the dust image lies under the number, and
        // the mark image is drawn over both.
        addView(bottomImage);
        addView(textView);
        addView(topImage);
        // Must run after the three views exist, since setState writes to them; it also ensures
        // state is not null once construction ends.
        setState(BoardButtonState.notSelected());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        Log.d(getClass().getSimpleName(), String.format("Button %s was clicked", getId()));
        // Marks the cell with the player's own letter, whatever state it had before.
        setState(BoardButtonState.selected(getContext()));
    }

    public boolean is(BoardButtonState state) {
        return this.state.equals(state);
    }

    public void setState(BoardButtonState newState) {
        // Each flag rebuilds a factory state from the current preference, and because equals
        // compares icon ids only, a state matches by its drawable alone. A state that matches none
        // of them changes no view but is still stored.
        boolean notSelected = newState.equals(BoardButtonState.notSelected());
        boolean selected = newState.equals(BoardButtonState.selected(getContext()));
        boolean selectedOpponent = newState.equals(BoardButtonState.selectedByOpponent(getContext()));
        boolean hammered = newState.equals(BoardButtonState.hammeredOnce(getContext()));
        boolean hammeredOpponent = newState.equals(BoardButtonState.hammeredOnceOpponent(getContext()));
        boolean destroyed = newState.equals(BoardButtonState.hammeredDust(getContext()));
        boolean destroyedOpponent = newState.equals(BoardButtonState.hammeredDustOpponent(getContext()));

        if (notSelected) {
            textView.setText(number);
            topImage.setImageDrawable(null);
        } else if (selected || selectedOpponent) {
            textView.setText("");
            // A fresh mark hides the number so only the icon shows.
            topImage.setImageDrawable(getBitmapDrawable(newState.getIconResource()));
        } else if (hammered || hammeredOpponent) {
            textView.setText(number);
            topImage.setImageDrawable(getBitmapDrawable(newState.getIconResource()));
        } else if (destroyed || destroyedOpponent) {
            // Dust is tinted with SRC_IN, which keeps the icon's shape but paints it in one color:
            // the dark-theme background color on the light theme, black otherwise.
            BitmapDrawable bitmapDrawable = getBitmapDrawable(newState.getIconResource());

            if (isBrightTheme(getContext())) {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.background_color_dark_theme), PorterDuff.Mode.SRC_IN);
            } else {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
            }

            bottomImage.setImageDrawable(bitmapDrawable);
            textView.setText(number);
            topImage.setImageDrawable(null);
        }

        state = newState;
    }

    private static boolean isBrightTheme(Context context) {
        // The light theme is detected by comparing the saved theme name, ignoring case, with
        // Theme.LIGHT.
        return SharedPreferencesUtils.getString(context, R.id.sp_player_preference_saved_theme).equalsIgnoreCase(Theme.LIGHT.getThemeName());
    }

    private BitmapDrawable getBitmapDrawable(int icon) {
        // The cast requires the icon to be a bitmap drawable; the copy is scaled to 67 by 67
        // pixels with filtering.
        return new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(icon)).getBitmap(), 67, 67, true));
    }

    public void pop() {
        // Only plain marks are cleared; hammered or dust states and an empty cell stay as they
        // are.
        if (state.equals(BoardButtonState.selected(getContext())) || state.equals(BoardButtonState.selectedByOpponent(getContext()))) {
            setState(BoardButtonState.notSelected());
        }
    }

    public void setNumber(String number) {
        this.number = number;
        // The label appears at once, whatever the current state.
        this.textView.setText(this.number);
    }

    public void animate(Animation animation) {
        // Only the top image is animated, so the background, number and dust stay still.
        topImage.startAnimation(animation);
    }

    public void stopAnimation() {
        // The running animation is cancelled and reset before being detached, so the same
        // Animation object can later start again from its beginning.
        if (topImage.getAnimation() != null) {
            topImage.getAnimation().cancel();
            topImage.getAnimation().reset();
        }

        topImage.setAnimation(null);
    }
}
