// Stand-in for Google Maps' Polyline, a plain stand-in kept in its map's polyline list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;
	private final float width;
	private final int color;
	private final List<Polyline> owner;

	// Made by GoogleMap.addPolyline; owner is the map's list that remove() takes it out of.
	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.width = options.getWidth();
		this.color = options.getColor();
		this.owner = owner;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public void remove() {
		owner.remove(this);
	}
}
