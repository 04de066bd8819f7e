// Stand-in for Google Maps' Marker, a plain stand-in kept in its map's marker list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final String id;
	private final List<Marker> owner;
	private final String title;
	private final String snippet;
	private LatLng position;
	private BitmapDescriptor icon;
	private boolean visible = true;

	// Made by GoogleMap.addMarker; owner is the map's list that remove() takes it out of.
	public Marker(String id, MarkerOptions options, List<Marker> owner) {
		this.id = id;
		this.owner = owner;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.icon = options.getIcon();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		owner.remove(this);
	}
}
