package no.galrinia.android.nuxo.activities.howtoplay;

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
 * fragment is added. Both values are kept in its arguments, which the fragment manager hands back
 * when it recreates the page, and read in onCreateView.
 */
public class HowToPlayFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.how_to_play_fragment, container, false);

        ImageView imageView = (ImageView) root.findViewById(R.id.how_to_play_imageview);
        imageView.setImageDrawable(getResources().getDrawable(getArguments().getInt("drawableId")));

        Button okButton = (Button) root.findViewById(R.id.how_to_play_ok_button);
        okButton.setVisibility(getArguments().getBoolean("showOkButton") ? View.VISIBLE : View.GONE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment is detached, when there is no activity.
                if (getActivity() != null) {
                    // OK starts the Intent the host activity received under "lastActivity".
                    startActivity(getActivity().getIntent().getParcelableExtra("lastActivity"));
                }
            }
        });

        return root;
    }

    public void setDrawable(int drawableId) {
        arguments().putInt("drawableId", drawableId);
    }

    public void setShowOkButton(boolean showOkButton) {
        arguments().putBoolean("showOkButton", showOkButton);
    }

    private Bundle arguments() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }
}
