/*
 * Tests a logged-in player's profile screen: the details shown, editing the city and country, and
 * setting the winning face from the gallery or the camera. Each test begins with openProfile,
 * which creates the player on the test server with a city and country and opens the screen from
 * the menu. The gallery and camera are simulated with Robolectric shadows. The pick intent the
 * screen starts is captured and answered with receiveResult, and the package manager or content
 * resolver are given what the app asks of them.
 */
package no.galrinia.android.nuxo.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.RemotePlayer;
import no.galrinia.android.nuxo.activities.MenuTestCase;
import no.galrinia.android.nuxo.activities.ShadowNavigateUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
        // The flag is checked by the resource its drawable was created from, and Norway gives
        // flag_no.
        assertFlag(profile, R.drawable.flag_no);

        click(profile, "onChangeCity");
        // The city is typed with spaces around it, and both the screen and the server must show it
        // trimmed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.city)).setText(" Trondheim ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(profile, R.id.profile_city).equals("Trondheim"));
        assertEquals("Trondheim", server.findPlayerByUsername("eve").getCity());

        click(profile, "onChangeCountry");
        CountryActivity picker = follow(CountryActivity.class);
        ListView countries = (ListView) picker.findViewById(R.id.country_list);
        // Filtering on "swe" leaves Sweden as the single row; idle lets the filter run before the
        // count is read.
        type(picker, R.id.country_filter, "swe");
        idle();
        assertEquals(1, countries.getCount());
        assertEquals("Sweden", ((TextView) countries.getChildAt(0).findViewById(R.id.country_name)).getText().toString());
        // Picking a country finishes the picker and goes back to a profile screen, with the server
        // and the flag updated.
        countries.getChildAt(0).performClick();
        ProfileActivity back = follow(ProfileActivity.class);
        assertTrue(picker.isFinishing());
        assertEquals("Sweden", server.findPlayerByUsername("eve").getCountry());
        assertFlag(back, R.drawable.flag_se);
    }

    @Test
    public void uploadsAWinningFacePickedFromTheGalleryThoughTheScreenWasRebuiltMeanwhile() throws Exception {
        ProfileActivity before = openProfile();
        click(before, "onChangeWinningFace");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.open_gallery_button).performClick();
        // The gallery button starts a pick for a result; its intent is kept so the result can be
        // delivered later.
        Intent pick = shadowOf(before).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picture = new File(before.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        // An 8 x 8 PNG written to the cache serves as the picked picture and is passed on as a
        // file Uri.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The screen is rebuilt, as on a rotation, while the gallery is in front.
        final ProfileActivity profile = recreate(before);
        // The result goes to the rebuilt screen, not the one that asked, so the upload has to
        // carry on in the new instance.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Each attempt moves the clock on 100 ms, until the winning face becomes visible.
        waitUntil(() -> {
            later(100); // Picasso hands over pictures 200 ms apart
            return profile.findViewById(R.id.profile_image_win).getVisibility() == View.VISIBLE;
        });
        // After the upload, the server holds the URL, and stored must report the same URL under
        // the winning-image key.
        String url = server.findPlayerByUsername("eve").getWinnerImageUrl();
        assertNotNull(url);
        assertEquals(url, stored(R.id.sp_player_image_url_winning));
        // Picasso's drawable holds the picture it loaded from the URL.
        assertEquals("PicassoDrawable", ((ImageView) profile.findViewById(R.id.profile_image_win)).getDrawable().getClass().getSimpleName());
    }

    @Test
    public void theCameraIsNotOpenedWhenThePhotoHasNowhereToGo() throws IOException {
        ProfileActivity profile = openProfile();
        // A camera app is registered so that the capture intent finds something to open.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "camera.example.Camera";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Storage that takes no new file: the pictures folder leads into /proc.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Deleting the directory succeeds only if it exists and is empty, so the assert also
        // checks that starting point.
        assertTrue(pictures.delete());
        Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc/self"));

        // Drains the for-result intents started so far, so the assert below sees only what the
        // camera button starts.
        while (shadowOf(profile).getNextStartedActivityForResult() != null) {
            continue; // the screens opened on the way here
        }
        click(profile, "onChangeWinningFace");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.open_camera_button).performClick();
        // No capture intent is started when the photo file cannot be made.
        assertNull(shadowOf(profile).getNextStartedActivityForResult());
    }

    @Test
    public void aTurnedGalleryPhotoIsTurnedUprightAndShownAgainWhenItsUploadFails() throws Exception {
        final ProfileActivity profile = openProfile();
        click(profile, "onChangeWinningFace");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.open_gallery_button).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;

        // An 8 x 4 photo taken with the phone turned, as the gallery hands it over.
        final File photo = new File(profile.getCacheDir(), "turned.jpg");
        // ImageIO writes the JPEG, and ExifInterface then tags it as rotated 90 degrees.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Uri content = Uri.parse("content://media/external/images/media/7");
        // A gallery-style content Uri is served by the shadowed resolver, which opens a new stream
        // on the photo each time it is asked; an IOException fails the test.
        shadowOf(profile.getContentResolver()).registerInputStreamSupplier(content, () -> {
            try {
                return new FileInputStream(photo);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });

        // With the server stopped, the upload that follows the pick fails.
        server.stop();
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));
        ImageView face = (ImageView) profile.findViewById(R.id.profile_image_win);
        // The picture is shown before any upload and already upright: the 8 x 4 source turned 90
        // degrees becomes 4 wide and 8 high.
        Bitmap shown = ((BitmapDrawable) face.getDrawable()).getBitmap();
        assertEquals(4, shown.getWidth());
        assertEquals(8, shown.getHeight());

        // Once a dialog appears, the face must still be visible and its progress bar hidden.
        waitForDialog();
        assertEquals(View.VISIBLE, face.getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_image_win_progress_bar).getVisibility());
    }

    private ProfileActivity openProfile() {
        // eve is created with an email login and a city and country, which the first test expects
        // to see.
        RemotePlayer.withEmail("eve@nuxo.example", "secret", "eve").update("city", "Bergen").update("country", "Norway");
        return openFromMenu(logIn("eve@nuxo.example", "secret"), R.id.menu_action_user_details, ProfileActivity.class);
    }

    private static void assertFlag(Activity profile, int flag) {
        // The country image's drawable is read through its Robolectric shadow to get the resource
        // id it was created from.
        assertEquals(flag, shadowOf(((ImageView) profile.findViewById(R.id.profile_country)).getDrawable()).getCreatedFromResId());
    }
}
