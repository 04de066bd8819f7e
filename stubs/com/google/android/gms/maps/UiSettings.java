// Stand-in for Google Maps' UiSettings, a plain stand-in: it keeps the two switches the app sets
// and draws nothing.
package com.google.android.gms.maps;

public class UiSettings {
	private boolean zoomControlsEnabled;
	private boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
