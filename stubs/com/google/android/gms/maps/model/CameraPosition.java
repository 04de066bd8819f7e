// Stand-in for Google Maps' CameraPosition, a plain stand-in: public fields target, b (zoom) and
// c (tilt); the Builder's short names are a(float) zoom and c(float) tilt.
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float b;
	public final float c;

	public CameraPosition(LatLng target, float zoom, float tilt) {
		this.target = target;
		this.b = zoom;
		this.c = tilt;
	}

	public static final class Builder {
		private LatLng target;
		private float zoom;
		private float tilt;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder a(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder c(float tilt) {
			this.tilt = tilt;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom, tilt);
		}
	}
}
