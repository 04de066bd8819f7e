package dvms.glucosemeter.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push messages and hands them to GCMIntentService, holding a wake lock until the service
 * calls completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The explicit component sends the message to GCMIntentService only; setComponent changes
		// and returns this same intent.
		ComponentName service = new ComponentName(context.getPackageName(),
				GCMIntentService.class.getName());
		startWakefulService(context, intent.setComponent(service));
		// Tells the sender of an ordered broadcast that it was handled.
		setResultCode(Activity.RESULT_OK);
	}
}
