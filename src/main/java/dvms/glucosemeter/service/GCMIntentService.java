/*
 * Handles incoming cloud messaging intents on the IntentService worker thread, one intent at a
 * time. The intent's message type picks the branch: send errors and deletions are only logged. A
 * regular message shows a notification built from its "message" extra and then parses that text as
 * JSON. Every path ends by completing the wakeful intent.
 */
package dvms.glucosemeter.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import dvms.glucosemeter.http.AppUtils;

import org.json.JSONObject;

public class GCMIntentService extends IntentService {
    /**
     * onBind hands out this LocalBinder, which declares no members, so a bound client gets no
     * handle to the service.
     */
    private final IBinder binder = new LocalBinder();
    private Handler handler;
    private String message;

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        AppUtils.logInfo("******khoi tao GCMMIntentService*****");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {
            // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                AppUtils.logDebug("Send error");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                String notifyMessage = extras.toString();

                AppUtils.logDebug("this message delete");

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // The raw string is shown as-is, and the notification is posted before parsing, so
                // text that is not JSON still appears.
                message = extras.getString("message");
                //thong bao cac diem nong
                AppUtils.showNotification(getApplicationContext(), message);

                try {
                    AppUtils.logError("Data notify[" + message + "]");
                    JSONObject jsonObject = new JSONObject(message);
                    // Absent or null keys keep these defaults: 0 for id and category, and "" for
                    // sms. A JSON error, or a null message, is caught below and ignored.
                    int id = 0;
                    int category = 0;
                    String name = "";
                    if (!jsonObject.isNull("id")) {
                        id = jsonObject.getInt("id");
                    }
                    if (!jsonObject.isNull("category")) {
                        category = jsonObject.getInt("category");
                    }
                    if (!jsonObject.isNull("sms")) {
                        name = jsonObject.getString("sms");
                    }
                } catch (Exception e) {
                }
            }
        }
        // This sits outside the extras check, so it runs for empty extras and for every message
        // type.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }
}
