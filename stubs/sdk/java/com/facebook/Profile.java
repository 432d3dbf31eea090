// Stand-in for the Facebook SDK's Profile: the signed-in user's public profile, kept in memory.
// Setting a different current profile tells the tracking ProfileTrackers.
package com.facebook;

import android.net.Uri;

public final class Profile {

    /** The name the stand-in gives the device's user. */
    private static final String DEVICE_USER_NAME = "Device User";

    private static Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile;
        synchronized (Profile.class) {
            oldProfile = currentProfile;
            currentProfile = profile;
        }
        if (oldProfile == null ? profile != null : !oldProfile.equals(profile)) {
            ProfileTracker.currentProfileChanged(oldProfile, profile);
        }
    }

    /** Makes the profile of the current token's user current, or none without a token. */
    public static void fetchProfileForCurrentAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        setCurrentProfile(accessToken == null ? null : new Profile(accessToken.getUserId(), DEVICE_USER_NAME));
    }

    /**
     * A file: Uri naming the picture at the asked size. The stand-in keeps no pictures, so
     * loading it fails at once (the app then shows its placeholder).
     */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("file:///facebook/" + Uri.encode(id) + "/picture_" + width + "x" + height + ".jpg");
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Profile)) {
            return false;
        }
        Profile profile = (Profile) other;
        return id.equals(profile.id) && name.equals(profile.name);
    }

    @Override
    public int hashCode() {
        return 31 * id.hashCode() + name.hashCode();
    }
}
