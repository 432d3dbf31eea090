package no.galrinia.android.nuxo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import no.galrinia.android.nuxo.R;

/**
 * Calls that differ between Android versions, or that several screens share.
 */
public class AndroidSdkHelper {

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Converts dp to px, rounded to the nearest pixel: at density 1.5, 50 dp gives 75 px.
     */
    public static int getWidthToScale(Context context, float width) {
        final float density = context.getResources().getDisplayMetrics().density;
        return (int) (width * density + 0.5f);
    }

    /**
     * Version code of this app's own package. A lookup failure is rethrown unchecked.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Lets a page loaded from file:///android_asset/ read the other asset files.
     */
    public static void allowFileAccess(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
        }
    }

    /**
     * Makes the menu item share a link to the app in the store: a tap opens the share chooser.
     * The item's own click listener runs before the activity's onOptionsItemSelected.
     */
    public static void addShareActionToMenu(final Activity activity, Menu menu, int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            return;
        }
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + activity.getPackageName());

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                activity.startActivity(Intent.createChooser(shareIntent, activity.getText(R.string.share)));
                return true;
            }
        });
    }
}
