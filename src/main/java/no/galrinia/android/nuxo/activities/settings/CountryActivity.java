package no.galrinia.android.nuxo.activities.settings;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.activities.adapter.CountryArrayAdapter;
import no.galrinia.android.nuxo.domain.Country;

/**
 * Lists every country, narrowed by the text typed above the list. Tapping a row is handled by
 * CountryArrayAdapter: it saves the country on the server, stores it and navigates up to the
 * profile.
 */
public class CountryActivity extends ThemeActivity {

    private CountryArrayAdapter countryArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter shows the progress spinner while a country is saved, and the feature must be
        // requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.country);

        // The adapter filters this list in place, so it gets a mutable copy.
        List<Country> countries = new ArrayList<Country>(Country.all());
        ListView list = (ListView) findViewById(R.id.country_list);
        countryArrayAdapter = new CountryArrayAdapter(this, R.id.country_list, countries);
        list.setAdapter(countryArrayAdapter);

        EditText filter = (EditText) findViewById(R.id.country_filter);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countryArrayAdapter.filter(s.toString());
            }
        });

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The same way back as after a tapped row: the parent declared in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
