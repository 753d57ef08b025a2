/*
 * Obtains a device location for several SOS flows picked by a type code, using the platform
 * LocationManager with one GPS listener and one network listener, then routes each accepted fix by
 * type. Depending on the type, a fix is saved to file, queued as a ContactMatch request, uploaded
 * as a LocationRecord, or used to send SMS or a notification. startLocation may switch on the
 * location service or mobile data, and defers work through a main-looper handler (message 11
 * restarts updates, message 10 requests GPS), so Timer threads never call LocationManager
 * directly. Network updates are tried first, with a 6 s check that falls back to a GPS timer, and
 * each GPS request arms a timeout runnable that decides what to do without a fix. Listener
 * callbacks, timers and the handler all share the instance fields, and release() tears every
 * schedule and listener down.
 */
package com.oplus.sos.data;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.sos.feature.SpecialFunction;
import com.oplus.sos.service.EmergencyCallService;
import com.oplus.sos.utils.AddonSupportApiManager;
import com.oplus.sos.utils.ArtificialCustomerAlarmHelper;
import com.oplus.sos.utils.CoordinateTransformUtils;
import com.oplus.sos.utils.LocationServiceUtil;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.LowBatteryUtils;
import com.oplus.sos.utils.NetUtil;
import com.oplus.sos.utils.SOSUtils;

import satellite.AppContextHolder;
import satellite.BuildFlags;

import app.location.ContactMatch;
import app.location.LatLng;
import app.location.LocationRecord;
import app.location.SosLocationReporter;
import app.location.SosMessageQueue;

import alarmreport.ResultReportType;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import sos.location.ShareLocationManager;

import sos.notification.LowBatteryNotifier;
import sos.notification.SosNotificationHelper;

import sos.statistics.SosStatistics;

import app.sms.LongTimeUnusedSmsSender;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LocationManagerHelper {

    /**
     * Static, so one counter is shared by every instance; handleFirstLocation increments it for
     * type 0 and any release() resets it to 0.
     */
    public static int locationReceiveCount = 0;
    private static final String TAG = "LocationManagerHelper";
    /**
     * A minimum distance of 0 means updates are throttled only by the time interval, never by
     * movement.
     */
    private static final long MIN_DISTANCE = 0;
    /**
     * Types 0 and 1 are continuous modes and every other value (including the -1 default) is
     * one-shot, as decided by isOneShotMode; 2 to 5 take the low-battery path when supported, and
     * 6 and 7 have their own branches in the listener and in the GPS timeout.
     */
    private final int locationType;
    private Context context = null;
    private LocationManager locationManager = null;
    /**
     * pollTimer and pollTask send message 11 every 15 s for type 1; gpsTimer and gpsTask send
     * message 10 every 60 s; networkTimer and updateTask hold the one-time 60 s schedule from
     * initFirstLocationSchedule.
     */
    private Timer pollTimer;
    private TimerTask pollTask;
    private Timer gpsTimer;
    private TimerTask gpsTask;
    private Timer networkTimer;
    private TimerTask updateTask;
    /**
     * Epoch milliseconds of the last fix accepted in a continuous mode; it starts at 0, so the
     * first startLocation call always finds it older than 10 minutes and invalidates both
     * listeners.
     */
    private long LAST_LOCATION_TIME = 0L;

    /**
     * Update interval passed to requestLocationUpdates: 120000 ms by default, 15000 ms for type 1,
     * and 60000 ms once the type-1 first-minute schedule fires.
     */
    private int intervalMs = 2 * 60 * 1000;
    /**
     * Shared by both listeners: each ProviderLocationListener constructor replaces it, so after
     * construction it is the object created for the network listener, and later fixes are copied
     * into it with set().
     */
    private Location lastLocation;
    private LocationCallback callback;
    /**
     * When true, isOneShotMode returns true whatever the type, so only the first non-zero fix is
     * delivered before release().
     */
    private boolean isCallbackSet;
    private Runnable networkTimeoutTask = null;
    private Runnable gpsTimeoutTask = null;
    private boolean isFirstLocation = true;
    /**
     * Set by the first GPS timeout of a type-1 session; if the next timeout happens while no call
     * is active, the emergency service is stopped. Each type-1 upload clears it.
     */
    private boolean isReTryForAlarm = false;
    /**
     * Volatile because it is read in listener callbacks; it is set by the first accepted one-shot
     * fix so later callbacks return early, and startLocation clears it.
     */
    private volatile boolean mLocationRequireSuccess = false;

    private final NetUtil networkState = new NetUtil();

    public interface LocationCallback {
        void onLocationReceived(LatLng latLng);
    }

    /**
     * Code addresses these by index: 0 is GPS and 1 is network, so the order here must not change.
     */
    private ProviderLocationListener[] listeners = new ProviderLocationListener[]{
            new ProviderLocationListener(LocationManager.GPS_PROVIDER),
            new ProviderLocationListener(LocationManager.NETWORK_PROVIDER)
    };
    /**
     * Integer.MAX_VALUE is the "not set" marker; sendLocationRequest only copies the priority onto
     * a request when it differs.
     */
    private int requestPriority = Integer.MAX_VALUE;
    // 10 polls the GPS provider, 11 (re)starts receiving location updates
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages arrive from Timer threads through this main-looper handler, so location
            // requests and listener registration run on the main thread.
            int what = msg.what;
            LogUtil.logInfoTagged(TAG, "mHandler handleMessage: " + what);
            switch (what) {
                case 10:
                    requestGpsLocation();
                    break;
                case 11:
                    startReceivingLocationUpdates();
                    break;
            }
        }
    };

    public LocationManagerHelper(Context context) {
        // The -1 type falls outside 0 and 1, so an instance built this way runs in one-shot mode.
        this(context, -1);
    }

    public LocationManagerHelper(Context context, int type) {
        this.isCallbackSet = false;
        this.context = context;
        locationType = type;
        // Both timeout runnables are created once per instance so that postDelayed and
        // removeCallbacksAndMessages act on the same objects.
        networkTimeoutTask = new LocationCheckRunnable();
        gpsTimeoutTask = new GpsTimeoutRunnable();
        if (locationType == 1) {
            intervalMs = 15000;
        }
    }

    /**
     * Applies only to requests built by sendLocationRequest; the static initLocationRequest path
     * never sets a priority.
     */
    public void setRequestPriority(int priority) {
        this.requestPriority = priority;
    }

    public static void initLocationRequest(Context context) {
        // Enqueues a ContactMatch with match count 0 and complete set to true (sendRequest type
        // 2), then stops location sharing and cancels the SOS notification.
        sendRequest(new ContactMatch(), 2);
        initSdkComponents(context);
    }

    public void startLocation() {
        LogUtil.logDebugTagged(TAG, "startLocation : mLocationType = " + locationType);

        // Clears the one-shot lock so that a restarted instance accepts a fix again.
        mLocationRequireSuccess = false;
        initFirstLocationSchedule();

        // Example: if the last accepted fix was 11 minutes ago, both listeners become invalid,
        // getCurrentLocation returns null, and the 6 s network check falls back to GPS instead of
        // trusting the old fix.
        if (System.currentTimeMillis() - LAST_LOCATION_TIME >= 10 * 60 * 1000L) {
            ProviderLocationListener gpsListener = listeners[0];
            if (gpsListener != null) {
                gpsListener.setValid(false);
            }
            ProviderLocationListener networkListener = listeners[1];
            if (networkListener != null) {
                networkListener.setValid(false);
            }
        }

        // Only types 0 and 1 in non-overseas builds get here; if a switch had to be turned on, the
        // start is deferred 2 s through message 11 and the rest of the method is skipped.
        if (shouldRequestLocation()) {
            boolean service = openLocationOrDataIfNeeded();
            if (handler != null && service) {
                handler.sendEmptyMessageDelayed(11, 2000);
                return;
            }
        }
        // With a network, type 1 starts the 15 s poll whose ticks send message 11, while other
        // types start at once; without a network the start is retried through message 11 after 2
        // s.
        if (networkState.isNetworkAvailable()) {
            if (locationType == 1) {
                schedulePollTask();
            } else {
                startReceivingLocationUpdates();
            }
        } else if (handler != null) {
            handler.sendEmptyMessageDelayed(11, 2000);
        } else {
            startReceivingLocationUpdates();
        }
    }

    public void startLocationWithCallback(LocationCallback callback) {
        // A set callback makes isOneShotMode true, so the callback receives at most one fix before
        // release() clears it.
        this.callback = callback;
        this.isCallbackSet = true;
        startLocation();
    }

    private boolean openLocationOrDataIfNeeded() {
        LogUtil.logInfoTagged(TAG, "openLocationOrDataServiceIfNeed");

        boolean locOn = false;
        boolean locInterrupted = false;
        boolean dataInterrupted = false;
        locOn = LocationServiceUtil.isLocationServiceOn(context);
        if (locOn) {
            locInterrupted = false;
        } else {
            locInterrupted = true;
            LocationServiceUtil.openLocationService();
        }

        boolean mobileData = isDataEnabled();
        if (mobileData || networkState.isNetworkAvailable()) {
            dataInterrupted = false;
        } else {
            dataInterrupted = true;
            enableData();
        }
        reportSwitchState(locInterrupted, dataInterrupted);
        return locInterrupted || dataInterrupted;
    }

    private void reportSwitchState(final boolean locInterrupted, final boolean dataInterrupted) {
        // The detail records which switches were off: "Both", "Location", "Data" or "None".
        String detail;
        if (locInterrupted && dataInterrupted) {
            detail = "Both";
        } else if (locInterrupted) {
            detail = "Location";
        } else if (dataInterrupted) {
            detail = "Data";
        } else {
            detail = "None";
        }
        // The key is left null for types other than 0 and 1; the callers shown only reach here for
        // those two types.
        String key = null;
        if (locationType == 1) {
            key = "2105";
        } else if (locationType == 0) {
            key = "2106";
        }
        SosStatistics.report(context, "04", key, "switch_on", detail);
    }

    private void ensureShowingNotification() {
        LogUtil.logInfoTagged(TAG, "ensureShowingNotification");
        Intent intent = new Intent("action_ensure_notification");
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(intent);
    }

    private void enableData() {
        LogUtil.logInfoTagged(TAG, "setDataEnabled");
        AddonSupportApiManager.enableMobileData(context);
    }

    public void release() {
        LogUtil.logInfoTagged(TAG, "FunctionAlarmAssistance release---->Type=" + locationType);
        // Resets per-session state and stops every source of callbacks; LAST_LOCATION_TIME,
        // intervalMs and the listeners' valid flags are not reset here.
        isFirstLocation = true;
        locationReceiveCount = 0;
        removeHandlerCallbacks();
        stopReceivingLocationUpdates();
        cancelGpsSchedule();
        cancelPollTimer();
        cancelUpdateSchedule();
        callback = null;
        isCallbackSet = false;
    }

    private void releaseAndStopEmergencyService() {
        // Used by the type-1 paths when no call is active: local updates stop first, then the
        // emergency call service is asked to stop.
        release();
        EmergencyCallService.sendStopIntent(context);
    }

    private void cancelPollTimer() {
        try {
            // A cancelled Timer cannot be scheduled again; schedulePollTask builds a new Timer
            // each time, so cancelling here does not block a later restart.
            if (pollTimer != null && pollTask != null) {
                pollTimer.cancel();
            }
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "release has an error." + e.getMessage());
        }
    }

    private void cancelGpsSchedule() {
        try {
            if (gpsTimer != null && gpsTask != null) {
                LogUtil.logInfoTagged(TAG, "cancel gps location schedule.");
                gpsTimer.cancel();
            }
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "release has an error." + e.getMessage());
        }
    }

    private void cancelUpdateSchedule() {
        try {
            if (networkTimer != null && updateTask != null) {
                LogUtil.logInfoTagged(TAG, "cancel update time schedule.");
                networkTimer.cancel();
            }
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "release has an error." + e.getMessage());
        }
    }

    private void removeHandlerCallbacks() {
        if (handler != null) {
            // Passing null removes every pending message 10 and 11 and every posted runnable,
            // including the network check, the GPS timeout and the delayed network stop.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void startReceivingLocationUpdates() {
        // The LocationManager is obtained lazily; requestGpsLocation relies on this field being
        // set by this method or startGpsReceivingLocationUpdates.
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager != null) {
            LogUtil.logInfoTagged(TAG, "startReceivingLocationUpdates, mLocationType = " + locationType);
            boolean isNetworkAvailable = networkState.isNetworkAvailable();
            LogUtil.logInfoTagged(TAG, "startReceivingLocationUpdates, isNetworkAvailable: " + isNetworkAvailable);
            // One-shot mode requests both providers at once; continuous modes try the network
            // provider when a network is available and otherwise go straight to the GPS timer.
            if (isOneShotMode()) {
                requestLocationForEmergencyCall();
            } else if (isNetworkAvailable) {
                LogUtil.logInfoTagged(TAG, "begin request network location.");
                try {
                    // On Android, registering the same listener again replaces its earlier
                    // request, so the 15 s type-1 poll re-requests without stacking registrations.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            intervalMs,
                            MIN_DISTANCE,
                            listeners[1]);
                } catch (SecurityException e) {
                    LogUtil.logErrorTagged(TAG, "startReceivingLocationUpdates, fail to request location update" + e);
                } catch (IllegalArgumentException e) {
                    LogUtil.logErrorTagged(TAG, "startReceivingLocationUpdates, provider does not exist" + e.getMessage());
                }
                if (handler != null) {
                    // Six seconds later LocationCheckRunnable switches to GPS if neither listener
                    // holds a valid fix; each pass through this branch posts another check.
                    handler.postDelayed(networkTimeoutTask, 6000L);
                }
            } else {
                startGpsReceivingLocationUpdates();
            }
        }
    }

    private void startGpsReceivingLocationUpdates() {
        // Stops network updates so that only GPS is used, then cancels any running GPS timer so
        // that no more than one is active.
        stopNetworkReceivingLocationUpdates();
        if (context == null) {
            return;
        }
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        LogUtil.logInfoTagged(TAG, "startGpsReceivingLocationUpdates.");
        cancelGpsSchedule();
        scheduleGpsTimer();
    }

    private void scheduleGpsTimer() {
        gpsTask = new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(10);
                }
            }
        };
        gpsTimer = new Timer();
        // The first tick comes after 10 ms, then every 60 s; the task runs on the Timer thread, so
        // it only sends message 10 to the main-looper handler.
        gpsTimer.schedule(gpsTask, 10L, 60000L);
    }

    private void schedulePollTask() {
        pollTask = new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(11);
                }
            }
        };
        pollTimer = new Timer();
        // The first tick comes after 10 ms, then every 15 s; each tick only sends message 11.
        pollTimer.schedule(pollTask, 10L, 15000L);
    }

    private void requestGpsLocation() {
        LogUtil.logInfoTagged(TAG, "requestGpsLocation.");
        try {
            // Requires locationManager to be set by the caller; each request arms a fresh GPS
            // timeout.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    intervalMs, MIN_DISTANCE,
                    listeners[0]);
        } catch (SecurityException e) {
            LogUtil.logErrorTagged(TAG, "requestGpsLocation, fail to request location update :" + e);
        } catch (IllegalArgumentException e) {
            LogUtil.logErrorTagged(TAG, "requestGpsLocation, provider does not exist :" + e);
        }
        // Example in continuous mode: a GPS tick at 0 s arms the 45 s timeout, whose handling
        // stops GPS and clears handler callbacks, and the next tick at 60 s requests again;
        // one-shot mode waits 60 s instead.
        if (handler != null) {
            if (isOneShotMode()) {
                handler.postDelayed(gpsTimeoutTask, 60000L);
            } else {
                handler.postDelayed(gpsTimeoutTask, 45000L);
            }
        }
    }

    private void requestLocationForEmergencyCall() {
        // Clears any earlier registrations and GPS timer so that this one-shot request starts from
        // a clean state.
        stopReceivingLocationUpdates();
        cancelGpsSchedule();
        LogUtil.logInfoTagged(TAG, "requestLocationForEmergencyCall.");
        try {
            // Uses a fixed 120000 ms interval rather than intervalMs.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 2 * 60 * 1000,
                    MIN_DISTANCE,
                    listeners[1]);
        } catch (SecurityException e) {
            LogUtil.logErrorTagged(TAG, "requestLocationForEmergencyCall, fail to request location update" + e);
        } catch (IllegalArgumentException e) {
            LogUtil.logErrorTagged(TAG, "requestLocationForEmergencyCall, provider does not exist" + e.getMessage());
        }

        // GPS is requested alongside the network provider and arms the 60 s one-shot timeout.
        requestGpsLocation();
        if (handler != null) {
            // After 6 s only GPS remains registered; release() or stopGpsReceivingLocationUpdates
            // removes this pending stop along with every other callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopNetworkReceivingLocationUpdates();
                }
            }, 6000L);
        }
    }

    private void stopReceivingLocationUpdates() {
        if (locationManager != null) {
            for (LocationListener listener : listeners) {
                // Each removal has its own try block, so a failure on one listener still lets the
                // other be removed.
                try {
                    locationManager.removeUpdates(listener);

                } catch (Exception e) {
                    LogUtil.logErrorTagged(TAG, "stopReceivingLocationUpdates, fail to remove location listeners :" + e);
                }
            }
            LogUtil.logDebugTagged(TAG, "stopReceivingLocationUpdates");
        }
    }

    private void stopGpsReceivingLocationUpdates() {
        // Besides removing the GPS listener, this clears all pending handler messages and
        // runnables, including the GPS timeout and the network check; the Timer-driven GPS and
        // poll ticks keep running.
        removeHandlerCallbacks();
        if (locationManager != null) {
            ProviderLocationListener gpsListener = listeners[0];
            if (gpsListener != null) {
                try {
                    locationManager.removeUpdates(gpsListener);
                } catch (Exception e) {
                    LogUtil.logErrorWithThrowable(TAG, "stopGpsReceivingLocationUpdates, fail to remove location listeners", e);
                }
                LogUtil.logDebugTagged(TAG, "stopGpsReceivingLocationUpdates");
            }
        }
    }

    private void stopNetworkReceivingLocationUpdates() {
        if (locationManager != null) {
            ProviderLocationListener networkListener = listeners[1];
            if (networkListener != null) {
                try {
                    locationManager.removeUpdates(networkListener);
                } catch (Exception e) {
                    LogUtil.logErrorTagged(TAG, "stopNetworkReceivingLocationUpdates, fail to remove location listeners :" + e);
                }
                LogUtil.logDebugTagged(TAG, "stopNetworkReceivingLocationUpdates");
            }
        }
    }

    private static void initSdkComponents(Context context) {
        ShareLocationManager.stopShareLocation(context);
        SosNotificationHelper.cancelSosNotification(context);
    }

    // 1 keeps the provider's coordinates, 2 converts them before they are stored and uploaded
    private static int resolveLocationMode() {
        // onLocationChanged and uploadLocationIfNeeded only act when the value is 2, which
        // non-overseas builds get.
        return BuildFlags.isOverseasBuild ? 1 : 2;
    }

    private boolean shouldRequestLocation() {
        // Only the continuous types in non-overseas builds may switch the location service or
        // mobile data on.
        return (locationType == 1 || locationType == 0) && !BuildFlags.isOverseasBuild;
    }

    private boolean isLocationChanged(Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        boolean isNeedToAction = false;
        double judgedDistance = 0.;

        // A latitude or longitude of exactly 0 skips the comparison and returns false.
        if (lat != 0 && lon != 0) {
            HashMap<String, Double> lastLocation = SOSUtils.getLastLocationFormFile(context);
            double lastLat = lastLocation.get("last_location_latitude");
            double lastLon = lastLocation.get("last_location_longitude");

            // A stored value of -1000.0 is treated as "no last location", which also returns
            // false.
            if (lastLat != -1000.0 && lastLon != -1000.0) {
                judgedDistance = computeDistance(lastLat, lastLon, lat, lon);

                // Type 1 uses a 50 m threshold and other types 100 m; for example, a 70 m move
                // counts for type 1 but not for type 0.
                if (locationType == 1) {
                    isNeedToAction = judgedDistance >= 50d;
                } else {
                    isNeedToAction = judgedDistance >= 100;
                }
            }
        }

        LogUtil.logInfoTagged(TAG, "Location is changed, isNeedToAction=" + isNeedToAction + " ,distance=" + judgedDistance
                + " FunctionAlarmAssistance type=" + locationType);
        return isNeedToAction;
    }

    private double computeDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        // Location.distanceBetween writes the distance in meters into results[0].
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    private void initFirstLocationSchedule() {
        // Only the first start of a type-1 session arms this one-time 60 s task, so polling runs
        // every 15 s for the first minute.
        if (isFirstLocation && locationType == 1) {
            updateTask = new TimerTask() {
                @Override
                public void run() {
                    // The Timer thread posts to the main looper, which then sets a 60 s interval,
                    // stops the 15 s poll and restarts updates once.
                    handler.post(() -> {
                        intervalMs = 60 * 1000;
                        cancelPollTimer();
                        startReceivingLocationUpdates();
                    });
                }
            };
            networkTimer = new Timer();
            networkTimer.schedule(updateTask, 60 * 1000L);
        }
    }

    private boolean isOneShotMode() {
        // Continuous modes are only types 0 and 1 without a callback; everything else stops after
        // one fix.
        return isCallbackSet || (locationType != 0 && locationType != 1);
    }

    private Location getCurrentLocation() {
        // GPS is checked before network; both listeners return the same shared lastLocation object
        // when valid.
        for (ProviderLocationListener listener : listeners) {
            Location location = listener.getValidLocation();
            if (location != null) {
                return location;
            }
        }
        LogUtil.logDebugTagged(TAG, "getCurrentLocation, No location received yet.");
        return null;
    }

    private void sendLocationRequest(int type) {
        ContactMatch request = new ContactMatch();
        if (requestPriority != Integer.MAX_VALUE) {
            request.setPriority(requestPriority);
        }
        sendRequest(request, type);
    }

    private static void sendRequest(ContactMatch request, int type) {
        // The match count is reset to 0; type 0 sets found, 1 sets complete to false, 2 sets
        // complete to true, and any other value leaves the flags untouched.
        request.setMatchCount(0);
        switch (type) {
            case 0:
                request.setFound(true);
                break;
            case 1:
                request.setComplete(false);
                break;
            case 2:
                request.setComplete(true);
                break;
            default:
                break;
        }
        SosMessageQueue.getInstance().enqueue(request);
    }

    private boolean isDataEnabled() {
        return AddonSupportApiManager.isDataEnabled(context);
    }

    /**
     * Tracks, per provider, whether the shared lastLocation may be trusted (valid), and dispatches
     * each fix according to the outer locationType.
     */
    private class ProviderLocationListener implements LocationListener {
        private String provider;
        private boolean valid = false;

        public ProviderLocationListener(String name) {
            provider = name;
            // Side effect on the outer instance: each construction replaces the shared
            // lastLocation field.
            lastLocation = new Location(provider);
        }

        public Location getValidLocation() {
            return valid ? lastLocation : null;
        }

        public void setValid(boolean v) {
            valid = v;
        }

        @Override
        public void onLocationChanged(Location location) {
            LogUtil.logInfoTagged(TAG, "onLocationChanged, mLocationRequireSuccess = " + mLocationRequireSuccess);
            if (mLocationRequireSuccess) return;

            // Works on a copy so that coordinate conversion never alters the Location passed in by
            // the platform; the callback and the upload record still read the original.
            Location copied = new Location(location);
            // A fix at exactly 0,0 is dropped as if no fix had arrived.
            if (copied.getLatitude() == 0 && copied.getLongitude() == 0) {
                return;
            }

            if (isOneShotMode()) {
                mLocationRequireSuccess = true;
            }
            LogUtil.logInfoTagged(TAG, "LocationListener success, onLocationChanged, mProvider: " + provider
                    + ", mValid: " + valid + ", mIsFirstLocation = " + isFirstLocation
                    + ", mLocationType: " + locationType);

            // The callback receives the provider's raw coordinates, with an empty provider name
            // when none is set and NaN when no accuracy is reported.
            if (callback != null) {
                LatLng latLng;
                String providerName = location.getProvider();
                if (providerName == null) {
                    providerName = "";
                }
                float accuracy = location.hasAccuracy() ? location.getAccuracy() : Float.NaN;
                latLng = new LatLng(location.getLatitude(), location.getLongitude(), providerName, accuracy, 1);
                callback.onLocationReceived(latLng);
            }

            int strategy = resolveLocationMode();
            // Under strategy 2 only the copy is converted from WGS84 to GCJ-02, and that converted
            // copy is what gets saved to file.
            if (strategy == 2) {
                LatLng wgs84 = new LatLng(copied.getLatitude(), copied.getLongitude());
                LatLng gcj02 = CoordinateTransformUtils.wgs84ToGcj02(wgs84);
                copied.setLatitude(gcj02.getLatitude());
                copied.setLongitude(gcj02.getLongitude());
            }

            // On low-battery devices types 2 to 5 save the first location: type 2 posts a
            // notification, 4 and 5 send SMS, and 3 only saves; then the session ends.
            if (SpecialFunction.INSTANCE.isSupportLowBattery() &&
                    (locationType == 2 ||
                            locationType == 3 ||
                            locationType == 4 ||
                            locationType == 5)) {

                SOSUtils.saveFirstLocationToFile(context, copied);
                if (locationType == 2) {
                    LowBatteryNotifier.sendLowBatteryNotification(context);
                }
                if (locationType == 4) {
                    LowBatteryUtils.sendSosSms(context, 0);
                }
                if (locationType == 5) {
                    LowBatteryUtils.sendSmsAndMaybeClear(context, 0, true, true);
                }
                valid = true;
                release();
            } else if (locationType == 7) {
                LogUtil.logInfoTagged(TAG, "get location, type = LOCATION_GET_HELP_FIRST");
                SOSUtils.saveFirstLocationToFile(context, copied);
                valid = true;
                release();
            } else if (locationType == 6) {
                // Type 6 releases first, then saves the location and sends the long-time-unused
                // SMS.
                release();
                SOSUtils.saveFirstLocationToFile(context, copied);
                LongTimeUnusedSmsSender.sendLongTimeUnusedSms(locationType);
                LogUtil.logInfoTagged(TAG, "get location, send sms form here");
                valid = true;
            } else {
                // Here are types 0 and 1, plus types 2 to 5 when low battery is unsupported and
                // any other one-shot type; those extra types only release.
                if (locationType == 1) {
                    uploadLocationIfNeeded(location, copied);
                } else if (locationType == 0) {
                    handleFirstLocation(copied);
                }
                if (isOneShotMode()) {
                    release();
                }
            }
        }

        private void uploadLocationIfNeeded(Location original, Location processed) {
            boolean isCall = SosLocationReporter.getInstance().telephonyInterfaceManager.isInCall();
            // Uploads when this is the first fix, the device moved at least 50 m, or no call is
            // active; during a call later fixes closer than 50 m are not uploaded.
            if (isFirstLocation || isLocationChanged(processed) || !isCall) {
                LogUtil.logInfoTagged(TAG, "isFirstUpLoad = " + isFirstLocation +
                        ", isCall = " + isCall + ", FunctionAlarmAssistance to upload data!");
                LocationRecord record = LocationRecord.fromLocation(original);
                int strategy = resolveLocationMode();
                // The record is built from the raw fix and, under strategy 2, its point is
                // overwritten with the converted coordinates.
                if (strategy == 2) {
                    record.setPoint(2, processed.getLatitude(), processed.getLongitude());
                }

                SosLocationReporter.getInstance().reportLocationAsync(record);
            }
            isReTryForAlarm = false;
            // Without an active call the session ends right after upload, so the state updates
            // below are skipped.
            if (!isCall) {
                releaseAndStopEmergencyService();
                return;
            }
            SOSUtils.saveLastLocationToFile(context, processed);
            lastLocation.set(processed);
            isFirstLocation = false;
            LAST_LOCATION_TIME = System.currentTimeMillis();
            valid = true;
            // Only GPS is stopped, so network updates and the poll timer keep delivering fixes
            // while the call lasts.
            stopGpsReceivingLocationUpdates();
        }

        private void handleFirstLocation(Location copied) {
            // The first fix saves the first location and enqueues request type 0; later fixes
            // enqueue type 1 only after a move of at least 100 m.
            if (isFirstLocation) {
                LogUtil.logInfoTagged(TAG, "Get location for the first time and push it into MessageQueue.");
                SOSUtils.saveFirstLocationToFile(context, copied);
                sendLocationRequest(0);
            } else if (isLocationChanged(copied)) {
                sendLocationRequest(1);
            }
            locationReceiveCount++;

            SOSUtils.saveLastLocationToFile(context, copied);
            lastLocation.set(copied);
            isFirstLocation = false;
            LAST_LOCATION_TIME = System.currentTimeMillis();
            valid = true;
            stopGpsReceivingLocationUpdates();
            ensureShowingNotification();
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtil.logWarnTagged(TAG, "onProviderDisabled, mValid: " + valid);
            // Type 1 tries to switch the location service or data back on and reports the switch
            // state; every type invalidates this listener.
            if (locationType == 1) {
                openLocationOrDataIfNeeded();
            }
            valid = false;
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtil.logInfoTagged(TAG, "onProviderEnabled : provider = " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.logDebugTagged(TAG, "onStatusChanged, status: " + status + ", mValid: " + valid);
            // Status 0 is LocationProvider.OUT_OF_SERVICE, which invalidates this listener's fix.
            if (status == 0) {
                valid = false;
            }
        }
    }

    public class LocationCheckRunnable implements Runnable {
        @Override
        public void run() {
            ProviderLocationListener[] listenerCopy = listeners;
            // If neither listener holds a valid fix 6 s after the network request, the helper
            // falls back to the GPS timer.
            if (listenerCopy != null && getCurrentLocation() == null) {
                startGpsReceivingLocationUpdates();
            }
        }
    }

    public class GpsTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            LogUtil.logInfoTagged(TAG, "get gps location time out!");
            stopGpsReceivingLocationUpdates();
            // Low-battery types 2 to 5 on supporting devices take the final else branch;
            // everything else goes through the type 6, type 7 and alarm handling below.
            if (!SpecialFunction.INSTANCE.isSupportLowBattery() ||
                    locationType != 2 &&
                            locationType != 3 &&
                            locationType != 4 &&
                            locationType != 5) {
                if (locationType == 6) {
                    LogUtil.logInfoTagged(TAG, "sendSmsToAllContacts sms form here GPSTimeoutRunnable");
                    LongTimeUnusedSmsSender.sendLongTimeUnusedSms(locationType);
                    release();
                } else if (locationType == 7) {
                    LogUtil.logInfoTagged(TAG, "GPSTimeoutRunnable, type = LOCATION_GET_HELP_FIRST");
                    // Saving null records that the first location attempt ended without a fix
                    // before the session is released.
                    SOSUtils.saveFirstLocationToFile(context, null);
                    release();
                } else {
                    final boolean notInCall = !SosLocationReporter.getInstance().telephonyInterfaceManager.isInCall();
                    // Example for type 1 with no active call: the first timeout sets
                    // isReTryForAlarm, and if the next GPS tick also times out, this is true, so a
                    // timeout result is reported and the service is stopped.
                    final boolean shouldRetry = isReTryForAlarm && notInCall;
                    if (shouldRetry) {
                        ArtificialCustomerAlarmHelper.putReportResult("alarm", ResultReportType.RESULT_REPORT_ALARM_ASSIST_LOCATION_TIMEOUT);
                        releaseAndStopEmergencyService();
                    } else {
                        // During a call after a fix was already taken, a GPS timeout just ends the
                        // session.
                        final boolean shouldRelease = !notInCall && !isFirstLocation;
                        if (shouldRelease) {
                            release();
                        } else {
                            // Only the first timeout is acted on here; later timeouts outside a
                            // call and without the retry flag leave the GPS timer running.
                            if (isFirstLocation) {
                                isFirstLocation = false;
                                SOSUtils.saveFirstLocationToFile(context, null);
                                if (locationType == 1) {
                                    LogUtil.logInfoTagged(TAG, "Get location time out isReTryForAlarm=" + isReTryForAlarm);
                                    isReTryForAlarm = true;
                                } else if (locationType == 0) {
                                    LogUtil.logInfoTagged(TAG, "Get location time out and push it into MessageQueue.");
                                    // Type 0 enqueues the same request type as a first fix, so it
                                    // proceeds without coordinates.
                                    sendLocationRequest(0);
                                }
                            }
                        }
                    }
                }
            } else {
                // Low-battery path without a fix: saves null, sends the type-4 or type-5 SMS with
                // the flag shown, then releases.
                SOSUtils.saveFirstLocationToFile(context, null);
                if (locationType == 4) {
                    LowBatteryUtils.sendSmsWithOptionalLocation(context, false);
                }
                if (locationType == 5) {
                    LowBatteryUtils.sendSmsWithOptionalLocation(context, true);
                }
                LogUtil.logInfoTagged(TAG, "lowbattery sms form here GPSTimeoutRunnable");
                release();
            }
        }
    }

    /**
     * The most location messages one sharing session sends, one a minute: 30, so sharing lasts at
     * most 30 minutes.
     */
    public static final int LOCATION_MAX_TIME_LIMIT = 30;
}
