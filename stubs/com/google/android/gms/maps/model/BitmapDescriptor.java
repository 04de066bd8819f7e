// Stand-in for Google Maps' BitmapDescriptor, a plain stand-in: it keeps the bitmap (null for a
// default marker, which keeps its hue instead).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final Bitmap bitmap;
	private final float hue;

	BitmapDescriptor(Bitmap bitmap, float hue) {
		this.bitmap = bitmap;
		this.hue = hue;
	}
}
