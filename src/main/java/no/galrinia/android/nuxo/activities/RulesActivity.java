/*
 * Shows the rules layout with the action bar's up button enabled. Choosing up goes to the intent
 * built by IntentUtils.homeNoUpdate, and every other menu item is handled by the superclass.
 */
package no.galrinia.android.nuxo.activities;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.Window;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.utils.IntentUtils;

public class RulesActivity extends ThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features must be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.rules);

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpTo(this, IntentUtils.homeNoUpdate(this));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
