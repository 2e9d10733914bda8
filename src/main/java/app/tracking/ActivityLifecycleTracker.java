/*
 * Counts started activities that have not stopped yet: the step from 0 to 1 tracks APP_START and
 * the step from 1 to 0 tracks APP_END, so moving between the app's own activities emits neither.
 */
package app.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.reyun.solar.engine.tracker.TrackEvent;

import app.event.TrackEventType;

/**
 * Tracks "_appStart" when the app's first activity starts and "_appEnd" when its last one stops.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public int startedCount;

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old value: the first start sees 0 and leaves the count at 1.
        if (startedCount++ == 0) {
            track(TrackEventType.APP_START);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives with no matching
        // start, such as for an activity started before this tracker was registered.
        if (startedCount > 0 && --startedCount == 0) {
            track(TrackEventType.APP_END);
        }
    }

    private static void track(TrackEventType type) {
        EventTracker tracker = SdkGlobal.getInstance().getEventTracker();
        // While SdkGlobal has no tracker the event is dropped, not queued.
        if (tracker != null) {
            // The type's reserved name becomes the event name; there are no caller properties.
            tracker.track(new TrackEvent(type, type.getTracker(), null));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
