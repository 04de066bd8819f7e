// Stand-in for Google Play services' FusedLocationProviderApi, a plain stand-in: it registers the
// request's interval on every enabled provider of the client's android.location.LocationManager,
// with the main looper, and hands each new position on to the app's listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
	private final Map<LocationListener, Registration> registrations = new HashMap<LocationListener, Registration>();

	FusedLocationProviderApi() {
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		removeLocationUpdates(client, listener);
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		Registration registration = new Registration(manager, listener);
		registrations.put(listener, registration);
		for (String provider : manager.getProviders(true)) {
			// Only the interval is used; the fastest interval and priority are ignored, and
			// providers enabled later are never registered.
			manager.requestLocationUpdates(provider, request.interval, 0f, registration, Looper.getMainLooper());
		}
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		Registration registration = registrations.remove(listener);
		if (registration != null) {
			registration.manager.removeUpdates(registration);
		}
	}

	// One framework listener per app listener, on all providers. The passive provider also hears
	// every other provider's positions, so a position equal to the last one handed on is dropped.
	private static final class Registration implements android.location.LocationListener {
		final LocationManager manager;
		final LocationListener listener;
		private Location last;

		Registration(LocationManager manager, LocationListener listener) {
			this.manager = manager;
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (last != null && last.getTime() == location.getTime()
					&& last.getElapsedRealtimeNanos() == location.getElapsedRealtimeNanos()
					&& last.getLatitude() == location.getLatitude()
					&& last.getLongitude() == location.getLongitude()) {
				return;
			}
			last = new Location(location);
			listener.onLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
