package no.galrinia.android.nuxo.activities.howtoplay;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import no.galrinia.android.nuxo.R;

/**
 * One page of the how-to-play guide. setDrawable and setShowOkButton must be called before the
 * view is created, since both values are read only in onCreateView.
 */
public class HowToPlayFragment extends Fragment {

    private Drawable drawable;
    private boolean showOkButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.how_to_play_fragment, container, false);

        ImageView imageView = (ImageView) root.findViewById(R.id.how_to_play_imageview);
        imageView.setImageDrawable(drawable);

        Button okButton = (Button) root.findViewById(R.id.how_to_play_ok_button);
        okButton.setVisibility(showOkButton ? View.VISIBLE : View.GONE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment is detached, when there is no activity.
                if (getActivity() != null) {
                    // OK starts the Intent the host activity received under "lastActivity".
                    startActivity((Intent) getActivity().getIntent().getParcelableExtra("lastActivity"));
                }
            }
        });

        return root;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setShowOkButton(boolean showOkButton) {
        this.showOkButton = showOkButton;
    }
}
