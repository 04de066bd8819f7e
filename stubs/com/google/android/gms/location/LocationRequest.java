// Stand-in for Google Play services' LocationRequest, a plain stand-in that keeps what the app
// sets: the interval, the fastest interval and the priority.
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval = 3600000L;
	long fastestInterval = 600000L;
	/**
	 * Play services defaults to balanced power accuracy instead.
	 */
	int priority = PRIORITY_HIGH_ACCURACY;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long intervalMillis) {
		interval = intervalMillis;
		return this;
	}

	public LocationRequest setFastestInterval(long fastestIntervalMillis) {
		fastestInterval = fastestIntervalMillis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
