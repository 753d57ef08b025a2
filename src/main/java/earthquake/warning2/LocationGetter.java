/*
 * Finds the device location for an earthquake warning flow, attaches place names to it, and passes
 * a result to one registered callback, recording each step in OperationStatistics. startLocation
 * stores the callback and schedules RequireLocationTask in the background. That task tries, in
 * order, the address held by EarthquakeStateHolder, the phone-status address from
 * getSmartSceneAddress, the last known network and GPS fixes, and finally live network and GPS
 * updates registered on the main thread with timeouts. Every fix or timeout goes through
 * dispatchLocationResult to onLocationResult, which retries once with a longer timeout, geocodes
 * missing names, drops provinces listed by EarthquakeStateHolder.getCityNames, and otherwise calls
 * the callback. The fields operationFlow, operation and retryPending tie the live request to its
 * flow and are shared by listeners, timeout tasks and background work.
 */
package earthquake.warning2;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.coloros.sceneservice.dataprovider.bean.PhoneStatusInfo;
import com.google.gson.JsonSyntaxException;
import com.oplus.earthquake.EarthquakeInit;
import com.oplus.earthquake.data.EarthquakeAddress;
import com.oplus.earthquake.data.EarthquakeAddressKt;
import com.oplus.earthquake.data.Operation;
import com.oplus.earthquake.data.OperationFlow;
import com.oplus.earthquake.data.SmartSceneLocationData;
import com.oplus.earthquake.utils.EQWarningUtils;
import com.oplus.sos.utils.BackgroundTaskUtils;
import com.oplus.sos.utils.LocationServiceUtil;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.MainHandler;

import java.io.IOException;
import java.util.List;

import app.earthquake2.EarthquakeTestManager;
import earthquake.EarthquakeStateHolder;
import report.LocationSwitchReporter;

public class LocationGetter {

    public static final String TAG = "EQWaring_LocationGetter";
    private static final long REQUIRE_LOCATION_DELAY_VALUE = 0L;
    private static final int REQUIRE_LOCATION_OUT_SECOND = 2000;
    private static final int LOCATION_EXPIRE_TIME = 60000;
    private static final int LOCATION_OUTING_TIME = 6000;
    private static final float MIN_DISTANCE_VALUE = 0.0f;
    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance never hands
     * out a partly built object.
     */
    private static volatile LocationGetter instance = null;
    /**
     * With a 1000 ms interval and a minimum distance of 0, providers may report every second
     * whether or not the device moved.
     */
    private final long updateIntervalMs = 1000;
    private final float minDistance = MIN_DISTANCE_VALUE;
    private LocationManager locationManager;
    private LocationListener networkListener = null;
    private LocationListener gpsListener = null;
    private LocationNameCallback callback;
    private String locationName;
    private Handler mainHandler = null;
    /**
     * Statistics operation of the live updates request, paired with operationFlow; both are read
     * by the listeners and timeout tasks and cleared once the request ends.
     */
    private Operation operation = null;

    /**
     * Flow that owns the live updates currently registered on locationManager; null when no live
     * request is pending.
     */
    private OperationFlow operationFlow = null;

    // true while the second (retry) location attempt is running
    private boolean retryPending = false;

    /**
     * Kept as fixed Runnable instances so that Handler.hasCallbacks and removeCallbacks can match
     * the exact object that was posted.
     */
    private Runnable networkTimeoutTask = () -> onNetworkLocationTimeout();
    private Runnable gpsTimeoutTask = () -> onGpsLocationTimeout();

    /**
     * Both listeners are built once and reused, so each removeUpdates call unregisters the same
     * object that requestLocationUpdates registered.
     */
    private LocationGetter() {
        Context context = EarthquakeInit.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        networkListener = new EqLocationListener();
        gpsListener = new EqLocationListener();
    }

    /**
     * Malformed JSON yields an empty SmartSceneLocationData instead of an exception, so
     * getSmartSceneAddress still builds an address with that object's default names.
     */
    private static SmartSceneLocationData parseLocationData(String resultJson) {
        try {
            return EQWarningUtils.changeGsonToBean(resultJson, SmartSceneLocationData.class);
        } catch (JsonSyntaxException jsonException) {
            return new SmartSceneLocationData();
        }
    }

    /**
     * The first check skips locking once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from each building one.
     */
    public static LocationGetter getInstance() {
        LogUtil.logDebugTagged(TAG, "LocationGetter getInstance");
        if (instance == null) {
            synchronized (LocationGetter.class) {
                if (instance == null) {
                    instance = new LocationGetter();
                }
            }
        }
        return instance;
    }

    /**
     * One-shot refresh of the held address: it returns at once if the current address is already
     * valid or if neither location permission is granted (0 is PERMISSION_GRANTED), and otherwise
     * listens on the fused provider.
     */
    public static void requestLocationToCache() {
        EarthquakeAddress currentAddress = EarthquakeStateHolder.getInstance().getAddress();
        if (EarthquakeAddressKt.isValid(currentAddress.getLocation())) {
            LogUtil.logDebugTagged(TAG, "requestLocationToCache current address is valid");
            return;
        }
        Context context = EarthquakeInit.getApplicationContext();
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0
                && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            LogUtil.logWarnTagged(TAG, "requestLocationToCache location permission denied");
            return;
        }
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // On the first fix the listener hands geocoding and saving to a background thread and
        // unregisters itself, so at most one fix is handled per call.
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LogUtil.logInfoTagged(TAG, "requestLocationToCache onLocationChanged:" + location.getTime());
                geocodeInBackground(new EarthquakeAddress(location));
                locationManager.removeUpdates(this);
            }
        };
        locationManager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, 0L,
                0.0f, locationListener);
        // give up on the one-shot request if no fix arrives in time
        BackgroundTaskUtils.getInstance().runOnUiThreadDelayed(
                () -> removeLocationUpdates(locationManager, locationListener), LOCATION_EXPIRE_TIME);
    }

    /**
     * Single place where static code writes the held address into EarthquakeStateHolder.
     */
    private static void saveAddressToCache(EarthquakeAddress currentAccurateAddress) {
        EarthquakeStateHolder.getInstance().setAddress(currentAccurateAddress);
    }

    /**
     * Updates newestAddress in place and saves nothing. A newer phone-status address replaces it
     * first; only if the result is still invalid are the last known network and GPS fixes checked.
     */
    public static void requestLastLocation(EarthquakeAddress newestAddress) {
        LogUtil.logInfoTagged(TAG, "requestLastLocation start");
        EarthquakeAddress smartSceneAddress = getSmartSceneAddress();
        if (smartSceneAddress != null) {
            updateAddressIfNewer(newestAddress, smartSceneAddress);
        }
        EarthquakeAddress currentAddress = newestAddress;
        // A phone-status address adopted above can make this test pass, which skips the permission
        // check and the LocationManager queries.
        if (!EarthquakeAddressKt.isValid(currentAddress.getLocation())) {
            Context context = EarthquakeInit.getApplicationContext();
            LocationManager locationManager = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0
                    && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                LogUtil.logWarnTagged(TAG, "request return: no permission");
                return;
            }
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The GPS fix is passed first, so when both fixes carry the same time the network fix
            // is kept.
            chooseNewestLocation(currentAddress, gpsLocation, networkLocation);
        }
    }

    /**
     * Reverse-geocodes the address's coordinates and copies the first match's admin area, locality
     * and sub-locality into province, city and county. Returns false with the names untouched when
     * there is no match. Geocoder throws IOException on a service failure and
     * IllegalArgumentException for out-of-range latitude or longitude; callers catch both.
     */
    private static boolean fillAddressFromGeocoder(EarthquakeAddress address) throws IOException {
        Geocoder geocoder = new Geocoder(EarthquakeInit.getApplicationContext());
        double latitude = address.getLocation().getLatitude();
        double longitude = address.getLocation().getLongitude();
        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
        if (addresses == null || addresses.isEmpty()) {
            return false;
        }
        String areaName = addresses.get(0).getAdminArea();
        String localName = addresses.get(0).getLocality();
        String subLocality = addresses.get(0).getSubLocality();
        address.setProvince(areaName);
        address.setCity(localName);
        address.setCounty(subLocality);
        return true;
    }

    /**
     * Copies newAddress into oldAddress only when the new location passes isGpsValid and is
     * strictly newer. For example, old time 1000 and new time 2000 copies it, while equal times
     * keep the old one.
     */
    private static void updateAddressIfNewer(EarthquakeAddress oldAddress, EarthquakeAddress newAddress) {
        if (EarthquakeAddressKt.isGpsValid(newAddress.getLocation())
                && newAddress.getLocation().getTime() > oldAddress.getLocation().getTime()) {
            LogUtil.logDebugTagged(TAG, "update closer time:" + newAddress.getLocation().getTime());
            oldAddress.setAddress(newAddress.getProvince(), newAddress.getCity(),
                    newAddress.getCounty(), newAddress.getLocation());
        }
    }

    /**
     * When location is off it asks LocationServiceUtil to turn it on and delays the request by
     * 2000 ms; otherwise the task is scheduled with no delay.
     */
    public synchronized void startLocation(String name, LocationNameCallback callback, OperationFlow opFlow) {
        LogUtil.logInfoTagged(TAG, "startLocation");
        boolean isLocationOn = LocationServiceUtil.isLocationOn();
        OperationStatistics.startOperation201Or202(opFlow, isLocationOn);
        long delayTime = REQUIRE_LOCATION_DELAY_VALUE;
        if (!isLocationOn) {
            // wait a little for the location service to come up
            LocationServiceUtil.openLocationService();
            delayTime = REQUIRE_LOCATION_OUT_SECOND;
        }
        requestLocation(name, callback, delayTime, opFlow);
        LocationSwitchReporter.report(isLocationOn);
    }

    /**
     * Runs 60 s after requestLocationToCache registers its listener, whether or not a fix came in.
     */
    private static void removeLocationUpdates(LocationManager locationManager,
            LocationListener locationListener) {
        LogUtil.logWarnTagged(TAG, "requestLocationToCache time out:" + LOCATION_EXPIRE_TIME);
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Builds an address from the phone-status query: coordinates and last update time come from
     * the status fields, and province and city come from the parsed JSON. The county is set to an
     * empty string. Returns null when the query returns null.
     */
    private static EarthquakeAddress getSmartSceneAddress() {
        Context context = EarthquakeInit.getApplicationContext();
        EarthquakeAddress smartSceneLocationAddr = null;

        PhoneStatusInfo statusInfo = DataAbilityApiHelper.queryPhoneStatus(context);
        if (statusInfo != null) {
            // The provider name is empty because this fix comes from the status query rather than
            // a LocationManager provider.
            Location smartSceneLocation = new Location("");
            smartSceneLocation.setLatitude(statusInfo.mCurrentLatitude);
            smartSceneLocation.setLongitude(statusInfo.mCurrentLongitude);
            smartSceneLocation.setTime(statusInfo.mLastSuccessfulUpdateLocationTime);

            SmartSceneLocationData sceneLocationData = parseLocationData(
                    statusInfo.mCurrentLocationInfo);
            if (sceneLocationData == null) {
                return null;
            }
            smartSceneLocationAddr = new EarthquakeAddress();
            smartSceneLocationAddr.setAddress(sceneLocationData.getAdmin(),
                    sceneLocationData.getSubAdmin(), "", smartSceneLocation);
        }
        return smartSceneLocationAddr;
    }

    private static void geocodeInBackground(EarthquakeAddress address) {
        BackgroundTaskUtils.getInstance().runInBackground(() -> geocodeAndSave(address));
    }

    /**
     * The address is saved even when geocoding fails or throws, so the cache still gets the new
     * coordinates, only without names.
     */
    private static void geocodeAndSave(EarthquakeAddress address) {
        try {
            boolean success = fillAddressFromGeocoder(address);
            LogUtil.logDebugTagged(TAG, "requestLocationToCache getGeocoderLocation result:" + success);
        } catch (IOException | IllegalArgumentException io) {
            LogUtil.logWarnTagged(TAG, "getGeocoderLocation error: " + io);
        }
        saveAddressToCache(address);
    }

    /**
     * Keeps whichever of the two fixes is newer and offers it to updateAddressIfNewer. If one fix
     * is null the other is used; if both are null nothing changes. On equal times the second
     * argument wins. For example, times 5000 and 3000 pick the first argument.
     */
    private static void chooseNewestLocation(EarthquakeAddress address, Location location, Location location1) {
        if (location == null || location1 == null ? location != null :
                location.getTime() > location1.getTime()) {
            location1 = location;
        }
        if (location1 != null) {
            updateAddressIfNewer(address, new EarthquakeAddress(location1));
        }
    }

    /**
     * Stores the callback and name in shared fields, so a later call replaces them and results of
     * earlier flows are then delivered to the newer callback.
     */
    private void requestLocation(String locationName, LocationNameCallback callBack,
            long delayedTime, OperationFlow opFlow) {
        synchronized (this) {
            // The branch uses the value returned by EarthquakeTestManager.resolveBooleanFlag, not
            // the raw null test.
            boolean isCallbackNull = EarthquakeTestManager.resolveBooleanFlag(callBack == null);

            OperationStatistics.startOperation203(opFlow, isCallbackNull);
            if (isCallbackNull) {
                LogUtil.logErrorTagged(TAG, "getLocation callBack is null");
                return;
            } else {
                callback = callBack;
                this.locationName = locationName;
                BackgroundTaskUtils.getInstance()
                        .runInBackgroundDelayed(new RequireLocationTask(opFlow), delayedTime);
            }
        }
    }

    /**
     * Records the save step against the flow before writing to EarthquakeStateHolder.
     */
    private void saveAddressForFlow(EarthquakeAddress address, OperationFlow flow) {
        OperationStatistics.startOperation209(flow);
        saveAddressToCache(address);
    }

    /**
     * Statistics receive the flag after EarthquakeTestManager.resolveEnabledFlag, but whether the
     * callback is called depends only on the real field.
     */
    private void notifyCallback(OperationFlow opFlow, boolean isRetry) {
        LogUtil.logDebugTagged(TAG, "setResultToCallBack");
        boolean isCallbackNull = callback == null;
        isCallbackNull = EarthquakeTestManager.resolveEnabledFlag(isCallbackNull);
        OperationStatistics.startOperation213(opFlow, isCallbackNull);
        if (callback != null) {
            callback.onLocationNameResult(locationName, opFlow, isRetry);
        }
    }

    /**
     * Runs on a background thread. A null flow ends here, so results of a cleared request are
     * dropped. An invalid result on the first attempt schedules one retry; on the retry it
     * finishes the flow as failed. A valid result gets place names if needed and reaches the
     * callback unless its province is listed.
     */
    private void onLocationResult(OperationFlow flow, boolean isRetry, EarthquakeAddress earthquakeAddress) {
        if (flow == null) {
            return;
        }
        LogUtil.logDebugTagged(TAG, "onLocationResult: opFlow " + flow.getOpFlowID());

        Operation onLocationOperation = OperationStatistics.startOperation210Or217(flow, isRetry);

        if (earthquakeAddress == null || !EarthquakeAddressKt.isValid(earthquakeAddress.getLocation())) {
            OperationStatistics.addFailedOperation2102Or2103(
                    flow, onLocationOperation, earthquakeAddress == null);
            LogUtil.logInfoTagged(TAG, "onLocationResult : pos is null or invalid");
            if (isRetry) {
                LogUtil.logWarnTagged(TAG, "onLocationResult : tryLocationAagin and fail, return.");
                // Clearing retryPending lets the next flow start again with a first attempt.
                retryPending = false;
                OperationStatistics.finishFailed(flow);
                return;
            }
            EarthquakeTestManager.resetTestNumbers();
            // The retry task carries its own isRetry flag; retryPending is set so that later
            // timeouts and fixes for this flow are reported as retries.
            retryLocation(flow);
            retryPending = true;
        } else {
            // A valid fix uses the shared flag rather than the argument, so a success that arrives
            // during the retry is reported to the callback as a retry.
            isRetry = retryPending;
            retryPending = false;
            EarthquakeAddress addressWithCityNameSet = earthquakeAddress;
            // Geocoding runs only when EarthquakeStateHolder.isDisplayEnabled is true; otherwise
            // the address keeps empty names. Either way it is saved before the province check.
            if (EarthquakeAddressKt.isCountyCityNameEmpty(earthquakeAddress)) {
                boolean isNeedParse = EarthquakeStateHolder.getInstance().isDisplayEnabled();
                addressWithCityNameSet = parseCityNameFromLocation(
                        earthquakeAddress.getLocation(), isNeedParse, flow);
                saveAddressForFlow(addressWithCityNameSet, flow);
            }
            // A listed province ends the flow here without calling the callback, and a user action
            // statistic is sent only when a location name was given.
            if (isProvinceForbidden(addressWithCityNameSet.getProvince())) {
                Operation operation211 = OperationStatistics.startOperation211(flow);
                OperationStatistics.endOperation2111(flow, operation211);
                if (!TextUtils.isEmpty(locationName)) {
                    EQWarningUtils.sendUserActionStatisticsReceiveNoWarning(locationName, "1505");
                }
                return;
            }
        }
        notifyCallback(flow, isRetry);
    }

    /**
     * Returns true only when the province is non-empty and appears in
     * EarthquakeStateHolder.getCityNames. For example, the list ["A", "B"] and province "B" gives
     * true; a null or empty province gives false.
     */
    private boolean isProvinceForbidden(String provinceName) {
        boolean isPositionForbidToWarning = false;
        if (provinceName != null && !provinceName.isEmpty()) {
            List<String> displayCities = EarthquakeStateHolder.getInstance().getCityNames();
            if (!displayCities.isEmpty() && displayCities.contains(provinceName)) {
                LogUtil.logWarnTagged(TAG, "This province is not allow to warn the earthquake");
                isPositionForbidToWarning = true;
            } else {
                LogUtil.logDebugTagged(TAG, "isPositionForbidToWarning = " + isPositionForbidToWarning);
            }
        } else {
            LogUtil.logWarnTagged(TAG, "isPositionForbidToWarning, provinceName is null.");
        }
        return isPositionForbidToWarning;
    }

    /**
     * Always returns a new address built from the location. Its names stay empty when parsing is
     * off, when the geocoder has no match, or when it throws; each of these outcomes is recorded
     * as a separate failure in the statistics.
     */
    private EarthquakeAddress parseCityNameFromLocation(
            Location location, boolean isNeedParse, OperationFlow flow) {
        Operation opParseLocation = OperationStatistics.startOperation215(flow);
        EarthquakeAddress addressParams = new EarthquakeAddress("", "", "", location);
        if (!isNeedParse) {
            LogUtil.logDebugTagged(TAG, "parseCityNameFromLocation, isNeedParse = " + isNeedParse);
            OperationStatistics.addFailedOperation2151(flow, opParseLocation);
            return addressParams;
        }
        try {
            boolean result = fillAddressFromGeocoder(addressParams);
            if (result) {
                OperationStatistics.recordOperationTime(flow, opParseLocation);
            } else {
                OperationStatistics.addFailedOperation2152(flow, opParseLocation);
                LogUtil.logWarnTagged(TAG, "parseCityNameFromLocation failed, list is empty.");
            }
        } catch (IOException e) {
            OperationStatistics.addFailedOperation2153(flow, opParseLocation);
            LogUtil.logWarnTagged(TAG, "parseCityNameFromLocation failed, IOException = " + e);
        } catch (IllegalArgumentException e) {
            OperationStatistics.addFailedOperation2154(flow, opParseLocation);
            LogUtil.logWarnTagged(TAG, "parseCityNameFromLocation failed, IllegalArgumentException = " + e);
        }
        return addressParams;
    }

    /**
     * Fires after the request's timeout (6000 ms first, 60000 ms on retry). It reports a failed
     * result but stops only network updates, so GPS keeps listening until its own 60 s timeout.
     */
    private void onNetworkLocationTimeout() {
        LogUtil.logWarnTagged(TAG, "Network location timeout");
        OperationStatistics.addFailedOperation2073(operationFlow, operation);
        dispatchLocationResult(null, operationFlow, retryPending);
        cancelNetworkLocationTimeout();
        stopNetworkLocation();
    }

    private void onGpsLocationTimeout() {
        LogUtil.logWarnTagged(TAG, "GPS location timeout");
        OperationStatistics.addFailedOperation2074(operationFlow, operation);
        // The flow is passed as an argument before the fields are cleared below; the posted lambda
        // keeps that value.
        dispatchLocationResult(null, operationFlow, retryPending);
        cancelGpsLocationTimeout();
        stopGpsLocation();
        operationFlow = null;
        operation = null;
    }

    /**
     * Posting to a background thread keeps onLocationResult, which may geocode, off the main
     * thread where listeners and timeouts run.
     */
    private synchronized void dispatchLocationResult(EarthquakeAddress address,
            OperationFlow flow, boolean isRetry) {
        BackgroundTaskUtils.getInstance().runInBackground(
                () -> onLocationResult(flow, isRetry, address));
    }

    private void stopGpsLocation() {
        try {
            LogUtil.logInfoTagged(TAG, "stopGpsLocation");
            locationManager.removeUpdates(gpsListener);
        } catch (SecurityException e1) {
            LogUtil.logErrorTagged(TAG, "stopGpsLocation, e = " + e1);
        } catch (RuntimeException e2) {
            LogUtil.logErrorTagged(TAG, "stopGpsLocation, e = " + e2);
        }
    }

    /**
     * The flow and operation fields are cleared only after both removeUpdates calls return without
     * throwing.
     */
    private void stopLocation() {
        try {
            locationManager.removeUpdates(networkListener);
            locationManager.removeUpdates(gpsListener);
            operationFlow = null;
            operation = null;
        } catch (SecurityException e1) {
            LogUtil.logErrorTagged(TAG, "stopLocation, e = " + e1);
        } catch (RuntimeException e0) {
            LogUtil.logErrorTagged(TAG, "stopLocation, e = " + e0);
        }
    }

    private void stopNetworkLocation() {
        try {
            locationManager.removeUpdates(networkListener);
        } catch (SecurityException e1) {
            LogUtil.logErrorTagged(TAG, "stopNetworkLocation, e = " + e1);
        } catch (RuntimeException e0) {
            LogUtil.logErrorTagged(TAG, "stopNetworkLocation, e = " + e0);
        }
    }

    /**
     * The retry runs with no delay and a 60000 ms network timeout instead of the default 6000 ms.
     */
    private void retryLocation(OperationFlow flow) {
        LogUtil.logInfoTagged(TAG, "tryLocationAagin");
        OperationStatistics.startOperation216(flow);
        BackgroundTaskUtils.getInstance().runInBackgroundDelayed(
                new RequireLocationTask(flow, LOCATION_EXPIRE_TIME, true), 0L);
    }

    /**
     * Fresh means an age under expiredTime seconds; the age is truncated to whole seconds. For
     * example, a fix taken 45,800 ms ago has an age of 45 s, which is fresh for a threshold of 60
     * and stale for 45. A null location counts as not fresh.
     */
    @TargetApi(17)
    private boolean isLocationFresh(Location location, int expiredTime, String provider, Operation operation, OperationFlow opFlow) {
        if (location == null) {
            LogUtil.logDebugTagged(TAG, "Location is null");
            OperationStatistics.addFailedOperation2061Or2063(opFlow, operation, provider);
            return false;
        }
        long gpsDisTime = System.currentTimeMillis() - location.getTime();
        long gpsDisTimeSec = gpsDisTime / 1000L;
        LogUtil.logDebugTagged(TAG, "LocationManagerLocation，provider: " + provider + "isLocationValid location age : " + gpsDisTimeSec);
        if (gpsDisTimeSec < expiredTime) {
            return true;
        }
        OperationStatistics.addFailedOperation2062Or2064(opFlow, operation, provider);
        return false;
    }

    @TargetApi(29)
    private void cancelGpsLocationTimeout() {
        if (mainHandler != null && mainHandler.hasCallbacks(gpsTimeoutTask)) {
            LogUtil.logDebugTagged(TAG, "cancelGpsLocationTimeout");
            mainHandler.removeCallbacks(gpsTimeoutTask);
        }
    }

    @TargetApi(29)
    private void cancelNetworkLocationTimeout() {
        if (mainHandler != null && mainHandler.hasCallbacks(networkTimeoutTask)) {
            LogUtil.logDebugTagged(TAG, "cancelNetworkLocationTimeout");
            mainHandler.removeCallbacks(networkTimeoutTask);
        }
    }

    // network fix times out after the given delay, GPS fix after a fixed minute
    private void scheduleLocationTimeout(long timeout) {
        // Without a handler, set by requireFromLocationService, no timeout can be posted, so the
        // request would end only by a valid fix.
        if (mainHandler == null) {
            LogUtil.logErrorTagged(TAG, "scheduleLocationTimeout mMainHandler is null.");
            return;
        }
        // Earlier timeouts are removed first, so a new request never leaves a timer behind that
        // still points at the previous flow.
        if (mainHandler.hasCallbacks(networkTimeoutTask)) {
            cancelNetworkLocationTimeout();
        }
        if (mainHandler.hasCallbacks(gpsTimeoutTask)) {
            cancelGpsLocationTimeout();
        }
        mainHandler.postDelayed(networkTimeoutTask, timeout);
        mainHandler.postDelayed(gpsTimeoutTask, LOCATION_EXPIRE_TIME);
    }

    /**
     * Timers are cancelled before listeners are removed and the flow fields are cleared, so no
     * timeout fires for a request that already has a result.
     */
    public void stopAllLocation() {
        cancelNetworkLocationTimeout();
        cancelGpsLocationTimeout();
        stopLocation();
    }

    /**
     * Called at most once per result that passes onLocationResult, with the name given to
     * startLocation and whether the result came from the retry.
     */
    public interface LocationNameCallback {
        void onLocationNameResult(String locationName, OperationFlow opFlow, boolean isRetry);
    }

    /**
     * Shared by the network and GPS registrations. Fixes that fail isGpsValid are ignored, so the
     * request keeps listening until a valid fix or a timeout.
     */
    private class EqLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            LogUtil.logInfoTagged(TAG, "EQLocationListener, onLocationChanged, provider = " + location.getProvider());
            OperationStatistics.recordOperation208Time(operationFlow, operation);
            Location filterLocation = EarthquakeTestManager.filterProviderLocationAlt(location);
            EarthquakeAddress addressParams = new EarthquakeAddress();
            addressParams.setAddress(filterLocation);
            if (EarthquakeAddressKt.isGpsValid(addressParams.getLocation())) {
                saveAddressForFlow(addressParams, operationFlow);
                // Dispatch must come before stopAllLocation, because stopping clears
                // operationFlow; the argument is read at call time, so the result keeps its flow.
                dispatchLocationResult(addressParams, operationFlow, retryPending);
                stopAllLocation();
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            LogUtil.logDebugTagged(TAG, "onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtil.logDebugTagged(TAG, "onProviderEnabled provider = " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtil.logDebugTagged(TAG, "onProviderDisabled provider = " + provider);
            OperationStatistics.addFailedOperation2075(operationFlow, operation);
        }
    }

    /**
     * One lookup attempt for a flow. The first attempt uses the 6000 ms default network timeout,
     * and the retry constructor sets 60000 ms and isRetry to true.
     */
    private class RequireLocationTask implements Runnable {
        OperationFlow flow;
        long timeoutMs = LOCATION_OUTING_TIME;
        boolean isRetry = false;

        RequireLocationTask(OperationFlow opFlow) {
            flow = opFlow;
        }

        RequireLocationTask(OperationFlow opFlow, long taskTimeoutMs, boolean isTaskRetry) {
            flow = opFlow;
            timeoutMs = taskTimeoutMs;
            isRetry = isTaskRetry;
        }

        // tries the cached address, then smart scene, then last known locations, then live updates
        @Override
        public void run() {
            // The threshold from getLevel is passed both to isValid and to isLocationFresh, where
            // it is read as a maximum age in seconds.
            EarthquakeStateHolder holder = EarthquakeStateHolder.getInstance();
            EarthquakeAddress address = holder.getAddress();
            int threshold = holder.getLevel();

            Operation operation204 = OperationStatistics.startOperation204(flow);

            // The original timestamp is kept so that, after the fallback steps, the task can tell
            // whether one of them changed the address.
            long time = address.getLocation().getTime();

            if (EarthquakeAddressKt.isValid(address.getLocation(), threshold)) {
                OperationStatistics.recordOperationTime(flow, operation204);
                saveAddressForFlow(address, flow);
                dispatchLocationResult(address, flow, isRetry);
                return;
            } else {
                LogUtil.logWarnTagged(TAG, "sp cache location invalid");
                OperationStatistics.addFailedOperation2042(flow, operation204);
                // Each require method returns true while a live request is still needed and false
                // once it has stored a usable address in the passed address.
                boolean isRequiresUpdate = requireFromSmartScene(threshold, address, flow);
                if (isRequiresUpdate) {
                    isRequiresUpdate = requireFromLastLocation(threshold, address, flow);
                    LogUtil.logInfoTagged(TAG, "requirePositionInLastKnowLocation, result = " + !isRequiresUpdate);
                }
                if (isRequiresUpdate) {
                    // A stale but newer fix taken over by updateAddressIfNewer or
                    // chooseNewestLocation is saved before the live request starts.
                    if (time != address.getLocation().getTime()) {
                        saveAddressForFlow(address, flow);
                    }
                    requireFromLocationService(flow, timeoutMs, isRetry);
                } else {
                    dispatchLocationResult(address, flow, isRetry);
                }
            }
            LogUtil.logDebugTagged(TAG, "requireLocation end");
        }

        /**
         * Adopts the phone-status address when it is valid for the threshold. Otherwise the
         * address takes it only if it is newer, and true is returned. Any exception, including one
         * from the query, also returns true.
         */
        private boolean requireFromSmartScene(
                int threshold, EarthquakeAddress address, OperationFlow flow) {
            EarthquakeAddress addressSS;
            Operation operation205 = OperationStatistics.startOperation205(flow);
            try {
                addressSS = getSmartSceneAddress();
                addressSS = EarthquakeTestManager.resolveAddress(addressSS);
                if (addressSS == null) {
                    LogUtil.logDebugTagged(TAG, "getAddressFromSmartScene null");
                    OperationStatistics.addFailedOperation2056(flow, operation205);
                    return true;
                }
                long ssAge = System.currentTimeMillis() - addressSS.getLocation().getTime();
                long smartSceneDisTime = ssAge / 1000L;
                boolean isssValid = EarthquakeAddressKt.isValid(addressSS.getLocation(), threshold);
                LogUtil.logDebugTagged(TAG, "RequireLocationTask : get the location from smart scene" + ", age from query = " + smartSceneDisTime + ", locateExpire = " + threshold + ", isValid:" + isssValid);

                if (isssValid) {
                    address.setAddress(
                            addressSS.getProvince(), addressSS.getCity(), addressSS.getCounty(),
                            addressSS.getLocation());
                    saveAddressForFlow(address, flow);
                    OperationStatistics.recordOperationTime(flow, operation205);
                    return false;
                } else {
                    LogUtil.logDebugTagged(TAG, "getAddressFromSmartScene invalid");
                    updateAddressIfNewer(address, addressSS);
                    OperationStatistics.addFailedOperation2054Or2055(flow, operation205, EarthquakeAddressKt.isGpsValid(addressSS.getLocation()));
                }
            } catch (Exception e) {
                OperationStatistics.addFailedOperation2051(flow, operation205);
                LogUtil.logErrorTagged(TAG, "RequireLocationTask doInBackground e = " + e);
            }
            return true;
        }

        /**
         * Network is checked before GPS, and the first fresh fix is adopted. When neither is
         * fresh, the newer of the two is offered to the address as a fallback. Security or runtime
         * errors are recorded and return true.
         */
        private boolean requireFromLastLocation(int threshold, EarthquakeAddress address, OperationFlow flow) {
            Operation operation206 = OperationStatistics.startOperation206(flow);
            try {
                EarthquakeTestManager.triggerLocationManagerSecurityError();
                EarthquakeTestManager.triggerLocationManagerRuntimeError();
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                LogUtil.logDebugTagged(TAG, "get location from network provider");
                location = EarthquakeTestManager.filterProviderLocation(location);

                boolean isValidSmart = isLocationFresh(location, threshold, LocationManager.NETWORK_PROVIDER, operation206, flow);
                if (isValidSmart) {
                    OperationStatistics.recordOperationTime(flow, operation206);
                    address.setAddress(location);
                    saveAddressForFlow(address, flow);
                    return false;
                }

                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                LogUtil.logDebugTagged(TAG, "get location from GPS provider");
                gpsLocation = EarthquakeTestManager.filterProviderLocation(gpsLocation);

                boolean isGPSValidSmart = isLocationFresh(gpsLocation, threshold, LocationManager.GPS_PROVIDER, operation206, flow);
                if (isGPSValidSmart) {
                    OperationStatistics.recordOperationTime(flow, operation206);
                    address.setAddress(gpsLocation);
                    saveAddressForFlow(address, flow);
                    return false;
                }

                chooseNewestLocation(address, location, gpsLocation);
            } catch (SecurityException e) {
                OperationStatistics.addFailedOperation2065(flow, operation206);
                LogUtil.logErrorWithThrowable(TAG, "getLastLocation:", e);
            } catch (RuntimeException e) {
                OperationStatistics.addFailedOperation2066(flow, operation206);
                LogUtil.logErrorWithThrowable(TAG, "getLastLocation:", e);
            }
            return true;
        }

        /**
         * The updates are registered on the main thread, but the timeouts are scheduled right away
         * from this thread, so the clock starts before registration has run.
         */
        private void requireFromLocationService(OperationFlow flow, long timeoutMs, boolean isRetry) {
            LogUtil.logInfoTagged(TAG, "requirePositionInLocationService start location by sos.");

            Operation operation207 = OperationStatistics.startOperation207(flow);
            mainHandler = MainHandler.getMainHandler();
            mainHandler.post(() -> requestLocationUpdates2(flow, isRetry, operation207));
            scheduleLocationTimeout(timeoutMs);
        }

        /**
         * Runs on the main thread: the listener-only requestLocationUpdates overload delivers
         * callbacks on the calling thread's Looper, which the main thread always has.
         */
        private void requestLocationUpdates2(OperationFlow flow, boolean isRetry, Operation operation207) {
            try {
                EarthquakeTestManager.triggerLocationUpdatesSecurityError();
                EarthquakeTestManager.triggerLocationUpdatesRuntimeError();
                LogUtil.logInfoTagged(TAG, "mLocationManager.requestLocationUpdates" + "-------------- OpFlow" + flow.getOpFlowID());
                // a request of another flow is still pending: end it as failed first
                if (operationFlow != null && operationFlow != flow && operation != null) {
                    LogUtil.logWarnTagged(TAG, "mLocationManager.requestLocationUpdates addLocationUpdatesTerminateFail");
                    OperationStatistics.addFailedOperation2076(operationFlow, operation);
                    dispatchLocationResult(null, operationFlow, retryPending);
                }
                // From here on, fixes and timeouts are reported against this flow, its operation
                // and its retry flag.
                operationFlow = flow;
                operation = operation207;
                retryPending = isRetry;
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        updateIntervalMs, minDistance, networkListener);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        updateIntervalMs, minDistance, gpsListener);
            } catch (IllegalArgumentException e0) {
                OperationStatistics.endOperation2077(flow, operation207);
                LogUtil.logErrorTagged(TAG, "requestLocationUpdates, IllegalArgumentException :" + " e = " + e0);
            } catch (SecurityException e1) {
                OperationStatistics.endOperation2071(flow, operation207);
                LogUtil.logErrorTagged(TAG, "requestLocationUpdates, SecurityException :" + " e = " + e1);
            } catch (RuntimeException e2) {
                OperationStatistics.endOperation2072(flow, operation207);
                LogUtil.logErrorTagged(TAG, "requestLocationUpdates, RuntimeException :" + " e = " + e2);
            }
        }
    }
}
