// Stand-in for Google Maps' LocationSource, a plain stand-in: only the listener interface the app
// implements.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
