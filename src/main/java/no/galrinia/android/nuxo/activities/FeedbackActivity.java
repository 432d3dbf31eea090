/*
 * A screen where the user types free-text feedback and sends it through the application's feedback
 * service. sendFeedback turns on the title-bar spinner and posts the text. On success it clears
 * the field, hides the keyboard and shows a confirmation dialog whose OK button navigates up to
 * the parent. On failure it hides the spinner and lets NuxoCallback's inherited handling run. The
 * action-bar up button goes to the intent built by IntentUtils.homeNoUpdate.
 */
package no.galrinia.android.nuxo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Feedback;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.ThemeHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbackActivity extends ThemeActivity {

	private LinearLayout container;
	private ScrollView scrollview;
	private EditText input;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.feedback);

		container = (LinearLayout) findViewById(R.id.feedback_container);
		scrollview = (ScrollView) findViewById(R.id.feedback_scrollview);
		input = (EditText) findViewById(R.id.feedback_input);

		// Keep the soft keyboard hidden when this activity opens
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The target is given explicitly as the intent from IntentUtils.homeNoUpdate and
				// passed to navigateUpTo.
				NavUtils.navigateUpTo(this, IntentUtils.homeNoUpdate(this));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Takes a View so a layout onClick attribute can call it; the text is sent as typed, and
	 * nothing here checks whether it is empty.
	 */
	public void sendFeedback(View view) {
		setProgressBarIndeterminateVisibility(true);

        ((NuxoApplication) getApplication())
		        .feedbackService()
		        .sendFeedback(new Feedback(input.getText().toString()),
				new NuxoCallback<Response> (this) {
            @Override
            public void success(Response response, Response httpResponse) {
                setProgressBarIndeterminateVisibility(false);
                input.setText("");
                ThemeHelper.hideKeyboard(FeedbackActivity.this, input);

                new AlertDialog.Builder(FeedbackActivity.this)
                        .setTitle(getString(R.string.feedback_received_title))
                        .setMessage(getString(R.string.feedback_received_message))
                        .setIcon(R.drawable.ic_new_message_01)
                        .setNeutralButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // This goes to the parent declared for this activity, not
                                        // to the home intent that the up button uses.
                                        NavUtils.navigateUpFromSameTask(FeedbackActivity.this);
                                    }
                                })
                        .create().show();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // The spinner is turned off first so it does not stay visible, whatever the
                // inherited failure handling does next.
                setProgressBarIndeterminateVisibility(false);
                super.failure(retrofitError);
            }
        });
	}
}
