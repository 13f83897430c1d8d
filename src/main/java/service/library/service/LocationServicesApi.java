/*
 * Obtains one latitude and longitude fix and reports it through LocationCallback. create builds
 * the Play services client. connect then starts it after 500 ms, and connectWithoutDelay starts it
 * at once; both also arm a 2-second watchdog. The fused provider delivers high-accuracy updates,
 * and the first one that is neither mocked nor zero is reported before everything is torn down by
 * disconnect. If fused location is unavailable, the client fails, the watchdog fires or the fix is
 * zero, the code falls back to GPSTracker, which reads the last known location from
 * LocationManager. When that also gives zero, the whole cycle restarts; when no provider is
 * enabled, onLocationConnectionFailed ends it. Timers share one handler on the main looper, and
 * disconnect clears the handler, client and tracker together.
 */
package service.library.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import service.library.R;
import service.library.app.Dialog;

public class LocationServicesApi implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code for the location settings screen opened by showSettingsAlert, so the caller's
     * onActivityResult can recognise the return.
     */
    public final static int REQUEST_SETTING = 900;

    private GoogleApiClient googleApiClient;
    private Context mContext;

    /**
     * Fallback tracker; it is non-null only between startGpsTracker and the next disconnect.
     */
    private GPSTracker gpsTracker;
    private LocationCallback locationCallback;

    /**
     * Created lazily on the main looper and set to null by disconnect, which is why the posted
     * runnables check it for null.
     */
    private Handler handlerLocationRefresh;
    /**
     * Stops the settings dialog from being shown again until its button has been pressed.
     */
    private boolean isAlertShow = false;

    public LocationServicesApi(Context context, LocationCallback callback) {
        this.mContext = context;
        this.locationCallback = callback;
    }

    /**
     * Must run before connect or connectWithoutDelay, which call methods on googleApiClient.
     */
    public LocationServicesApi create() {
        googleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        return this;
    }

    /**
     * The client connects 500 ms from now and the watchdog fires 2000 ms from now, so the fused
     * provider has about 1.5 s after connecting to deliver a fix.
     */
    public void connect() {
        delayConnect();
        reService();
    }

    public void connectWithoutDelay() {
        googleApiClient.connect();
        reService();
    }

    // จะทำงาน ถ้าทำงานไม่เสร็จใน2วิ
    private boolean isConnect = false;
    /**
     * Watchdog: if no fix arrived by the time it fires (isConnect still false), it tears
     * everything down and falls back to GPSTracker. disconnect nulls the handler, hence the null
     * check before it removes itself.
     */
    private Runnable reConnect = new Runnable() {
        @Override
        public void run() {
            if (!isConnect) {
                disconnect();
                startGpsTracker();
            }

            if (handlerLocationRefresh != null)
                handlerLocationRefresh.removeCallbacks(this);
        }
    };


    /**
     * Marks that a fix arrived and cancels the pending watchdog; both the fused path and the GPS
     * path call it before acting on a location.
     */
    private void connectSuccess() {
        try {
            isConnect = true;
            if (handlerLocationRefresh != null)
                handlerLocationRefresh.removeCallbacks(reConnect);
        } catch (Exception ex) {

        }
    }

    // จะทำงาน ถ้าทำงานไม่เสร็จใน2วิ
    private void reService() {
        // Resets the flag and arms the watchdog. Posting to the main looper means the runnable
        // runs on the main thread whatever thread called this.
        try {
            isConnect = false;
            if (handlerLocationRefresh == null)
                handlerLocationRefresh = new Handler(Looper.getMainLooper());

            handlerLocationRefresh.postDelayed(reConnect, 2000);
        } catch (Exception ex) {

        }
    }

    /**
     * removeCallbacksAndMessages(null) cancels both a pending delayed connect and the watchdog.
     * Each step checks for null or state, so a second call does nothing more, and the next connect
     * creates a fresh handler.
     */
    public void disconnect() {

        if (handlerLocationRefresh != null) {
            handlerLocationRefresh.removeCallbacksAndMessages(null);
            handlerLocationRefresh = null;
        }

        if (googleApiClient != null && googleApiClient.isConnected())
            googleApiClient.disconnect();


        if (gpsTracker != null) {
            // Removes the LocationManager listener that GPSTracker registered in getLocation.
            getGpsTracker().stopUsingGPS();
            gpsTracker = null;
        }

    }


    /**
     * The dialog cannot be cancelled. Its button clears the flag, tears down location work,
     * notifies the callback and opens the system location settings, which requires mContext to be
     * an Activity for the cast.
     */
    public void showSettingsAlert() {

        if (isAlertShow == false) {
            isAlertShow = true;
            Dialog dialog = new Dialog(mContext);
            dialog.setDialogCancelable(false)
                    .setMessage("เครื่องยังไม่ได้เปิดใช้งานแสดงตำแหน่ง กรุณาเปิดการใช้งาน")
                    .setOKButtonTextColor(R.color.colorRedUnSelect)
                    .setOKButton("ตั้งค่า", new Dialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            isAlertShow = false;
                            disconnect();
                            locationCallback.onSettingAllowLocationClick();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            ((Activity) mContext).startActivityForResult(intent, REQUEST_SETTING);
                        }
                    }).showError();
        }


    }


    @Override
    public void onConnected(Bundle bundle) {


        // getLocationAvailability may return null; both null and not-available go straight to the
        // GPS fallback.
        LocationAvailability locationAvailability = LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient);
        if (locationAvailability != null && locationAvailability.isLocationAvailable()) {
            // Updates arrive every 5000 ms, and never faster than every 1000 ms; they are
            // delivered to this class's onLocationChanged.
            LocationRequest locationRequest = new LocationRequest()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(5000) // 5 วินาที
                    .setFastestInterval(1000); // 1 วิน

            LocationServices.FusedLocationApi
                    .requestLocationUpdates(googleApiClient, locationRequest, this);
        } else {
            startGpsTracker();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Any connection failure switches to the GPS fallback.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        startGpsTracker();
    }

    @Override
    public void onLocationChanged(Location location) {

        // Cancels the watchdog first so that it cannot start a fallback while this fix is handled.
        connectSuccess();


        if (isMockLocations(location)) {
            locationCallback.onMockLocation();
            disconnect();
        } else {
            // A zero in either coordinate counts as no fix: latitude 13.7 with longitude 0.0 goes
            // to the GPS fallback.
            if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                locationCallback.onLocationConnect(location.getLatitude(), location.getLongitude());
                disconnect();
            } else {
                startGpsTracker();
            }
        }

    }


    /**
     * The tracker reads its location in its constructor. canGetLocation is true when the GPS or
     * network provider is enabled, even with no known location. With zero coordinates the cycle
     * restarts through connect, with a new 500 ms delay and a new watchdog, and repeats until a
     * fix arrives or providers are switched off.
     */
    private void startGpsTracker() {
        gpsTracker = new LocationServicesApi.GPSTracker(mContext);
        if (getGpsTracker().canGetLocation()) {
            connectSuccess();
            if (getGpsTracker().getLatitude() != 0.0 && getGpsTracker().getLongitude() != 0.0) {
                locationCallback.onLocationConnect(getGpsTracker().getLatitude(), getGpsTracker().getLongitude());
                disconnect();
            } else {
                disconnect();
                connect();
            }
        } else {
            // No provider is enabled, or reading the location threw, so the failure is reported
            // after teardown.
            disconnect();
            locationCallback.onLocationConnectionFailed();
        }
    }

    public GPSTracker getGpsTracker() {
        return gpsTracker;
    }


    /**
     * Posts googleApiClient.connect 500 ms later; disconnect cancels it if it has not yet run.
     */
    private void delayConnect() {
        if (handlerLocationRefresh == null)
            handlerLocationRefresh = new Handler(Looper.getMainLooper());

        handlerLocationRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                googleApiClient.connect();
                if (handlerLocationRefresh != null)
                    handlerLocationRefresh.removeCallbacks(this);
            }
        }, 500);
    }


    /**
     * Below API 18 this checks the global mock-location setting, so any value other than "0"
     * counts as mock whatever the location is. From API 18 it asks the location itself through
     * isFromMockProvider.
     */
    public boolean isMockLocations(Location location) {
        if (Build.VERSION.SDK_INT < 18) {
            return !Settings.Secure.getString(
                    mContext.getContentResolver(),
                    Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
        } else {
            if (Build.VERSION.SDK_INT >= 18 && location.isFromMockProvider() == true)
                return true;

            return false;
        }

    }


    /**
     * Inner helper built directly with new by startGpsTracker and used as a plain object; it reads
     * locations from LocationManager.
     */
    public class GPSTracker extends Service implements android.location.LocationListener {

        /**
         * Same value, 900, as the outer class's REQUEST_SETTING.
         */
        public static final int REQUEST_SETTING = 900;

        private final Context mContext;

        // flag for GPS status
        boolean isGPSEnabled = false;

        // flag for network status
        boolean isNetworkEnabled = false;

        // flag for GPS or network provider availability
        boolean canGetLocation = false;

        Location location; // location
        double latitude; // latitude
        double longitude; // longitude

        // The minimum distance to change Updates in meters
        private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

        // The minimum time between updates in milliseconds
        private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

        // Declaring a Location Manager
        protected LocationManager locationManager;

        /**
         * Reads the location right away, so the fields are filled by the time the constructor
         * returns.
         */
        public GPSTracker(Context context) {
            this.mContext = context;
            getLocation();
        }

        /**
         * Tries the network provider first and asks GPS only when the network gave no last known
         * location. The updates registered with this listener reach the empty onLocationChanged,
         * so the fields change only here. With no known location, latitude and longitude stay 0.0,
         * which startGpsTracker treats as no fix. The updates are limited to one per 60000 ms and
         * 10 m.
         */
        public Location getLocation() {
            try {
                locationManager = (LocationManager) mContext
                        .getSystemService(LOCATION_SERVICE);

                // getting GPS status
                isGPSEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);

                // getting network status
                isNetworkEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // Set as soon as either provider is enabled, whether or not a location was found.
                if (isGPSEnabled || isNetworkEnabled) {
                    this.canGetLocation = true;
                    // First get location from Network Provider
                    if (isNetworkEnabled) {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);


                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                    // If GPS enabled, get latitude/longitude using GPS Services
                    if (isGPSEnabled) {
                        if (location == null) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this);


                            if (locationManager != null) {
                                location = locationManager
                                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Without the location permission the request throws: no location can be had.
                canGetLocation = false;
                e.printStackTrace();
            }

            return location;
        }


        /**
         * Stop using GPS listener
         * Calling this function will stop using GPS in your app
         */
        public void stopUsingGPS() {
            if (locationManager != null) {
                locationManager.removeUpdates(GPSTracker.this);
            }
        }

        /**
         * Function to get latitude
         */
        public double getLatitude() {
            // location is assigned only in getLocation, so repeated calls return the value read at
            // construction.
            if (location != null) {
                latitude = location.getLatitude();
            }

            // return latitude
            return latitude;
        }

        /**
         * Function to get longitude
         */
        public double getLongitude() {
            if (location != null) {
                longitude = location.getLongitude();
            }

            // return longitude
            return longitude;
        }

        /**
         * Function to check GPS/wifi enabled
         *
         * @return boolean
         */
        public boolean canGetLocation() {
            return this.canGetLocation;
        }


        @Override
        public IBinder onBind(Intent arg0) {
            return null;
        }


        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }


    /**
     * onLocationConnect, onMockLocation and onLocationConnectionFailed each end a cycle alongside
     * a disconnect. onSettingAllowLocationClick is called just before the settings screen opens.
     */
    public interface LocationCallback {
        void onLocationConnect(double lat, double lng);

        void onLocationConnectionFailed();

        void onSettingAllowLocationClick();

        void onMockLocation();
    }

}
