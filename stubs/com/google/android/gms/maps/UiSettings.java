// Stand-in for Google Maps' UiSettings, a plain stand-in: it keeps the two switches the app sets,
// a(boolean) and b(boolean), and draws nothing.
package com.google.android.gms.maps;

public class UiSettings {
	private boolean a;
	private boolean b;

	UiSettings() {
	}

	public void a(boolean enabled) {
		a = enabled;
	}

	public void b(boolean enabled) {
		b = enabled;
	}
}
