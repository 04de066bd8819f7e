/*
 * A started service that tracks the device location through the Google Play services fused
 * provider. onStartCommand connects a GoogleApiClient. Once it is connected, onConnected registers
 * this service for updates if a location permission is granted, and each update arrives in
 * onLocationChanged. There the fix is saved to preferences and forwarded to the single callback
 * that a bound client set through LocationBinder.getService().setListener. The static
 * sendingLocation flag, shared by every instance, switches that handling off, and onDestroy
 * removes the updates and disconnects.
 */
package dvms.glucosemeter.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import dvms.glucosemeter.http.AppUtils;

public class GetCurrentLocation extends Service
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    private GoogleApiClient apiClient;
    private final IBinder binder = new LocationBinder();
    private LocationCallback listener;
    /**
     * Read on each update; when it is false, the update is only logged and is neither stored nor
     * forwarded.
     */
    public static boolean sendingLocation = true;
    public static boolean locationEnabled = true;
    /**
     * Asks for an update about every 60000 ms (one minute) but accepts one as often as every 15000
     * ms (15 seconds), at high accuracy. Because it is static, one request object serves every
     * instance.
     */
    private static final LocationRequest locationRequest = LocationRequest.create()
            .setInterval(60000L).setFastestInterval(15000L)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private long lastSendTime;
    /**
     * Pre-incremented before logging, so the first skipped update logs 2.
     */
    private int sendCount = 1;
    public class LocationBinder extends Binder
    {
        /**
         * Lets a client that bound through onBind reach this instance, so it can call setListener.
         */
        public GetCurrentLocation getService()
        {
            return GetCurrentLocation.this;
        }
    }

    /**
     * Builds the client on first use and registers this service for connection callbacks; later
     * calls return early when the client is connected and otherwise connect it again.
     */
    private void connectApiClient() {
        if (apiClient == null) {
            AppUtils.logInfo("mLocation het null");
            apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                    .build();
        } else {
            if (apiClient.isConnected()) {
                return;
            }
        }
        apiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        AppUtils.logError("connect be suspended cause=" + cause);
        // Reconnects the same client; a failure is logged and the service keeps running.
        try {
            if (apiClient != null)
                apiClient.connect();
        } catch (Exception e) {
            AppUtils.logError("**** loi googleApiClient connect");
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!sendingLocation) {
            AppUtils.logError("-=-=-=-=-= Ket thuc service, that ra la ko gui toa do nua");
            AppUtils.logError("=============/" + ++sendCount + " -- " + AppUtils.toSeconds(System.currentTimeMillis()- lastSendTime) + "s /==========================");
            lastSendTime = System.currentTimeMillis();
            return;
        }
        // Coordinates are stored as decimal strings, so a latitude of 10.5 is saved as "10.5". The
        // preferences are written before the callback fires.
        AppUtils.saveGlucosePref(this, "currlat", location.getLatitude() + "");
        AppUtils.saveGlucosePref(this, "currlng", location.getLongitude() + "");
        if (listener != null) {
            listener.onLocationReceived(location);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Below API 23 permissions are granted at install, so the runtime check runs only from
        // Marshmallow on; either the fine or the coarse permission is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Neither location permission is granted
                return;
            }
        }
        // Passing this service as the listener routes every fix to onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppUtils.logError("Connect to google api client faile");
        if (apiClient != null) {
            // The client is disconnected here only while it is still connecting.
            if (apiClient.isConnecting()) {
                apiClient.disconnect();
            }
        }
    }

    public interface  LocationCallback
    {
        void onLocationReceived(Location location);
    }

    /**
     * Holds one callback; a new call replaces the previous one, and null stops forwarding.
     */
    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppUtils.logError("onBind service");
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Updates are removed only while connected; if apiClient is null, the exception is
            // swallowed so destruction still completes.
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            apiClient.disconnect();
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.logError("Service get current location");
        try {
            // A failure to build or connect the client is printed and does not stop the service
            // from starting.
            connectApiClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed. The restart
        // calls onStartCommand again, which reconnects the client.
        return START_STICKY;
    }
}
