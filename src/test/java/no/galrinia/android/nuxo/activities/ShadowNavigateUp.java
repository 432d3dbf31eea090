package no.galrinia.android.nuxo.activities;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host keeps no task stack, so up navigation does nothing there. As the system does for a
 * parent in the task, this finishes the screen and brings back the parent, cleared to the top.
 */
@Implements(Activity.class)
public class ShadowNavigateUp extends ShadowActivity {

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        realActivity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        realActivity.finish();
        return true;
    }
}
