// Stand-in for Google Play services' Api, a plain stand-in: a named token that a client adds.
package com.google.android.gms.common.api;

public class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
