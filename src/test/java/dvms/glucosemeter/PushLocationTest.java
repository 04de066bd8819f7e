/*
 * Checks two background paths. In the first, a push broadcast starts GCMIntentService under a wake
 * lock; the service posts a notification that opens MainActivity and then releases the lock. In
 * the second, a GPS fix received by the GetCurrentLocation service is saved as the last location,
 * unless location permission is denied. report feeds the fixes in through the LocationManager
 * shadow.
 */
package dvms.glucosemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.service.GCMIntentService;
import dvms.glucosemeter.service.GetCurrentLocation;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushLocationTest {

	private Application app;

	@Before
	public void setUp() {
		app = AppHost.prepare();
	}

	@Test
	public void pushMessageShowsANotificationThatOpensMainActivity() {
		// Robolectric registers the manifest's receivers by their actions.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "Time to check your glucose"));
		AppHost.idle();
		// The receiver passes the message on by starting the service and holds a wake lock until
		// the service is done.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		assertEquals(true, ShadowPowerManager.getLatestWakeLock().isHeld());

		// The service is built from the recorded intent and run synchronously through
		// handleIntent.
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("Time to check your glucose", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// getSavedIntent gives the intent wrapped inside the notification's PendingIntent.
		Intent target = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
		// The lock is released once the message has been handled.
		assertFalse("wake lock released", ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void positionFromTheAlarmStartedServiceIsStoredAsTheLastLocation() {
		// the host fires the alarm at launch, which starts the service
		AppHost.launch();
		report(10.7769, 106.7009);

		Location last = AppUtils.getLastLocation(app);
		assertEquals(10.7769, last.getLatitude(), 1e-9);
		assertEquals(106.7009, last.getLongitude(), 1e-9);
	}

	@Test
	public void withoutLocationPermissionNoPositionIsStored() {
		// Both location permissions are denied before the service starts, so the fix reported
		// afterwards must not be stored.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// Starts the service directly with flags 0 and start id 1.
		Robolectric.buildService(GetCurrentLocation.class).create().startCommand(0, 1);
		AppHost.idle();
		report(21.0285, 105.8542);
		assertNull(AppUtils.getLastLocation(app));
	}

	/** Reports a GPS position as the device would. */
	private void report(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// The fix gets the current wall-clock and elapsed times, as a real fix would carry.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		// Idles so the fix is delivered to listeners and stored before the caller checks.
		AppHost.idle();
	}
}
