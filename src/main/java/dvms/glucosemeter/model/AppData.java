/*
 * The application object creates analytics trackers on demand and reuses one for each TrackerType.
 */
package dvms.glucosemeter.model;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: keeps one analytics tracker per type.
 */
public class AppData extends Application {
	public enum TrackerType {
		APP_TRACKER
	}

	private HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

	/**
	 * Synchronized so two threads cannot both create a tracker for the same type. The enum name,
	 * for example "APP_TRACKER", is passed to newTracker.
	 */
	public synchronized Tracker getTracker(TrackerType type) {
		if (!trackers.containsKey(type)) {
			trackers.put(type, GoogleAnalytics.getInstance(this).newTracker(type.name()));
		}
		return trackers.get(type);
	}
}
