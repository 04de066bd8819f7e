package dvms.glucosemeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ads.lib.AdsHttp;
import dvms.glucosemeter.database.GlucoseDatabase;
import dvms.glucosemeter.http.HttpRequester;
import dvms.glucosemeter.searchview.PlaceProvider;
import dvms.glucosemeter.service.GetCurrentLocation;
import dvms.glucosemeter.task.PlaceDetailTask;
import dvms.glucosemeter.task.RouteLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/** The phone the app runs on under Robolectric: network, location permission, the stub server. */
public final class AppHost {
	private AppHost() {
	}

	/**
	 * Points the app's server URLs at the stub server, connects Wi-Fi and grants location. The
	 * database singleton is dropped, since each test has a new application and its own files.
	 */
	public static Application prepare() {
		ReflectionHelpers.setStaticField(GlucoseDatabase.class, "instance", null);
		// Each test gets its own stub server base URL, and every server URL below is set from it.
		String base = StubServer.start();
		HttpRequester.baseUrl = base + "/Glucosemeternew.php";
		AdsHttp.serverUrl = base + "/ads/Glucosemeternew.php";
		PlaceProvider.searchUrl = base + "/place/textsearch/json";
		PlaceDetailTask.detailsUrl = base + "/place/details/json";
		RouteLoader.directionsUrl = base + "/directions/json";
		setNetwork(true);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		return app;
	}

	public static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// Set by reflection so that getTypeName() answers "WIFI" for this network.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).clearAllNetworks();
		// also drops Robolectric's default mobile network, which has no type name
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
		// Disconnected leaves no active network at all, not just a Wi-Fi entry in the disconnected
		// state.
		shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
	}

	/**
	 * Starts the launcher activity as the phone's home screen would and lets Dexter ask. The
	 * location alarm then fires at once, as on the phone: its service starts, and bindService
	 * reaches that service.
	 */
	public static ActivityController<MainActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class, launcher).setup();
		// Only peeked, so that a first started activity other than Dexter's stays queued for the
		// test.
		Intent dexter = shadowOf(controller.get()).peekNextStartedActivity();
		if (dexter != null && dexter.getComponent().getClassName().endsWith("DexterActivity")) {
			shadowOf(controller.get()).getNextStartedActivity();
			// Building Dexter's activity completes its request. The permissions granted in prepare
			// make it answer granted.
			Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, dexter).setup();
		}
		idle();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Only the next scheduled alarm is fired, and its PendingIntent's saved intent starts the
		// service.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		if (alarm != null) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			GetCurrentLocation service = Robolectric.buildService(GetCurrentLocation.class, intent)
					.create().startCommand(0, 1).get();
			// Registers this service's binder, so bindService on its component connects to this
			// same instance.
			shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
					service.onBind(intent));
			idle();
		}
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background tasks work. */
	public static void waitFor(BooleanSupplier condition) {
		// A 15-second wall-clock limit. The 20 ms sleeps let AsyncTask threads and the stub server
		// run between passes of the looper.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts of the visible text views under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is gone or invisible hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Text views with empty text add nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}
