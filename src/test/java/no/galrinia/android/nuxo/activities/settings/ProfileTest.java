package no.galrinia.android.nuxo.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.RemotePlayer;
import no.galrinia.android.nuxo.activities.MenuTestCase;
import no.galrinia.android.nuxo.activities.ShadowNavigateUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile: what it shows, and changing the city, the country and the pictures. */
@Config(shadows = ShadowNavigateUp.class)
public class ProfileTest extends MenuTestCase {

    @Test
    public void showsThePlayerAndSavesANewCityAndCountry() {
        final ProfileActivity profile = openProfile();
        assertEquals("eve", text(profile, R.id.profile_username));
        assertEquals("eve@nuxo.example", text(profile, R.id.profile_email));
        assertEquals("Bergen", text(profile, R.id.profile_city));
        assertFlag(profile, R.drawable.flag_no);

        click(profile, "onChangeCity");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.city)).setText(" Trondheim ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(profile, R.id.profile_city).equals("Trondheim"));
        assertEquals("Trondheim", server.findPlayerByUsername("eve").getCity());

        click(profile, "onChangeCountry");
        CountryActivity picker = follow(CountryActivity.class);
        ListView countries = (ListView) picker.findViewById(R.id.country_list);
        type(picker, R.id.country_filter, "swe");
        idle();
        assertEquals(1, countries.getCount());
        assertEquals("Sweden", ((TextView) countries.getChildAt(0).findViewById(R.id.country_name)).getText().toString());
        countries.getChildAt(0).performClick();
        ProfileActivity back = follow(ProfileActivity.class);
        assertTrue(picker.isFinishing());
        assertEquals("Sweden", server.findPlayerByUsername("eve").getCountry());
        assertFlag(back, R.drawable.flag_se);
    }

    @Test
    public void uploadsAWinningFacePickedFromTheGallery() throws Exception {
        final ProfileActivity profile = openProfile();
        click(profile, "onChangeWinningFace");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.open_gallery_button).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picture = new File(profile.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        waitUntil(() -> {
            later(100); // Picasso hands over pictures 200 ms apart
            return profile.findViewById(R.id.profile_image_win).getVisibility() == View.VISIBLE;
        });
        String url = server.findPlayerByUsername("eve").getWinnerImageUrl();
        assertNotNull(url);
        assertEquals(url, stored(R.id.sp_player_image_url_winning));
        // Picasso's drawable holds the picture it loaded from the URL.
        assertEquals("PicassoDrawable", ((ImageView) profile.findViewById(R.id.profile_image_win)).getDrawable().getClass().getSimpleName());
    }

    private ProfileActivity openProfile() {
        RemotePlayer.withEmail("eve@nuxo.example", "secret", "eve").update("city", "Bergen").update("country", "Norway");
        return openFromMenu(logIn("eve@nuxo.example", "secret"), R.id.menu_action_user_details, ProfileActivity.class);
    }

    private static void assertFlag(Activity profile, int flag) {
        assertEquals(flag, shadowOf(((ImageView) profile.findViewById(R.id.profile_country)).getDrawable()).getCreatedFromResId());
    }
}
