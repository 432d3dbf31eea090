// Stand-in for the Facebook SDK's ProfileTracker: while tracking, it is told each change of the
// current Profile.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Facebook SDK, whose constructor starts tracking, a tracker here is told nothing until
 * startTracking is called.
 */
public abstract class ProfileTracker {

    private static final List<ProfileTracker> trackers = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        synchronized (trackers) {
            if (!trackers.contains(this)) {
                trackers.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (trackers) {
            trackers.remove(this);
        }
    }

    public boolean isTracking() {
        synchronized (trackers) {
            return trackers.contains(this);
        }
    }

    static void currentProfileChanged(Profile oldProfile, Profile currentProfile) {
        List<ProfileTracker> tracking;
        synchronized (trackers) {
            tracking = new ArrayList<>(trackers);
        }
        for (ProfileTracker tracker : tracking) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
