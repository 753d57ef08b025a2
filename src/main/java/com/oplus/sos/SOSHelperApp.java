/*
 * Application class that starts the SOS app's shared services and tracks phone-call state to
 * decide what happens after a call ends. attachBaseContext publishes the singleton and settings
 * before onCreate runs the remaining initialisation, which relies on that singleton.
 * setPhoneStateListener installs an EmergencyPhoneStateListener per subscription key in a lazily
 * created registry. When that listener's call state returns to 0, it removes itself and clears
 * callInProgress. It then either offers to send emergency messages or broadcasts that the call
 * detail screen should finish. The memory and termination callbacks release cached data and
 * players.
 */
package com.oplus.sos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import app.alarm.EsAssistantManager;
import app.boot.IdentityKeyMapper;
import app.config.ConsulateProtectionNumberConfigParser;
import app.config2.ConfigAccessor;
import app.config2.FallbackPrefs;
import app.location.SosContact;
import app.location.SosMessageSender;
import app.location.SosSoundPlayer;
import process.ProcessManager;
import app.sync.CloudSyncManager2;

import com.oplus.earthquake.EarthquakeInit;
import com.oplus.sos.feature.SpecialFunction;
import com.oplus.sos.romupdate.AppConfUpdateReceiver;
import com.oplus.sos.ui.MessageSendConfirmActivity;
import com.oplus.sos.utils.AddonSupportApiManager;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.LocalBroadcastUtils;
import com.oplus.sos.utils.PermissionUtils2;
import com.oplus.sos.utils.ScreenStateUtil;
import com.oplus.sos.utils.SosSettingsUtils;
import com.oplus.sos.utils.SOSUtils;
import com.oplus.sos.workmode.WorkConfig;
import com.oplus.sos.workmode.WorkModeManager;

import device.ListenerRegistry;
import device.SignalStateListener;

import app.sos.alert.WorkModeHelper;
import app.sos.alert.WorkModeSosListener;

import satellite.AppContextHolder;
import common.GlobalSettings;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import sos.location.ShareLocationManager;
import sos.message.SosMessage;
import sos.statistics.SosStatistics;

public class SOSHelperApp extends Application {
    private static final String TAG = "SOSHelperApp";
    /**
     * Updated in onCreate and onConfigurationChanged; getLayoutDirectionFromLocale returns 1 for
     * right-to-left locales.
     */
    public static boolean isLayoutRtl = false;
    /**
     * Set when a listener is installed for a non-emergency-call request, and cleared only when a
     * listener sees its call state return to 0.
     */
    private boolean callInProgress = false;
    private ListenerRegistry phoneStateManager;
    /**
     * Counts activities that have started but not yet stopped across the app, driving the enter
     * and exit statistics events.
     */
    private AtomicInteger startedActivityCount = new AtomicInteger(0);

    /**
     * Uses inherited fields as call bookkeeping. level holds the last nonzero call state, and
     * minLevel the subscription key the listener is registered under. roaming marks whether
     * messages may still be offered for this call, and inService holds the emergency-call flag
     * passed on to EsAssistantManager.
     */
    private class EmergencyPhoneStateListener extends SignalStateListener {
        private EmergencyPhoneStateListener() {
        }

        private void retrySendEmergency() {
            // Passes the listener's own subscription key and marks the retry as an emergency call;
            // nothing is sent if the send switch is off by then.
            SOSHelperApp.getInstance().startEmergencyIfEnabled(SOSHelperApp.getInstance(), true, getMinLevel());
        }

        public void onCallStateChanged(int currentState, String ignored) {
            LogUtil.logDebugTagged(SOSHelperApp.TAG, "onCallStateChanged currentState=" + currentState + ",oldState=" + getLevel() + ",ignored=" + ignored + ", subId=" + getMinLevel() + ", isCanSendMessage=" + isRoaming());
            // Any nonzero state is only remembered; the end-of-call branch runs only on a change
            // to 0 after a nonzero state. For example, 2 then 0 runs it once, and a further 0 is
            // ignored because level is already 0.
            if (currentState != 0) {
                setLevel(currentState);
            } else if (getLevel() != 0) {
                LogUtil.logDebugTagged(SOSHelperApp.TAG, "onCallStateChanged remove mPhoneStateListener.");
                setLevel(0);
                // The listener unregisters itself, so the next call needs setPhoneStateListener to
                // install one again.
                SOSHelperApp.getPhoneStateManagerOf(SOSHelperApp.this).removeListener(getMinLevel());
                SOSHelperApp context = SOSHelperApp.getInstance();
                List emergencyContactsList = SOSUtils.getMyEmergencyContacts();
                SOSHelperApp.this.callInProgress = false;
                EsAssistantManager.INSTANCE.onEmergencyCall(context, isInService());
                if (SosSettingsUtils.isSendMessageSwitchOn() && emergencyContactsList.size() > 0 && isRoaming()) {
                    // Clearing the flag first keeps a second end-of-call pass from offering the
                    // messages again.
                    setRoaming(false);
                    // When SMS permissions are missing, the flow ends with a toast and the finish
                    // broadcast rather than attempting to send.
                    if (PermissionUtils2.getDeniedPermissions(context, PermissionUtils2.smsPermissions).size() > 0) {
                        PermissionUtils2.showSettingsFailedToast(SOSHelperApp.peekInstance());
                        LocalBroadcastUtils.sendLocalBroadcast("current_display_id", "oppo.intent.action.SOS_FINISH_EMERGENCY_CALL_DETAIL_ACTIVITY");
                    } else if (!SosSettingsUtils.isInEmergencyMode(context)) {
                        // Outside emergency mode the user confirms first and the callback restarts
                        // the message flow; in emergency mode nothing is sent here and the detail
                        // screen is told to finish.
                        MessageSendConfirmActivity.start(context, () -> retrySendEmergency());
                    } else {
                        LocalBroadcastUtils.sendLocalBroadcast("current_display_id", "oppo.intent.action.SOS_FINISH_EMERGENCY_CALL_DETAIL_ACTIVITY");
                    }
                } else {
                    LocalBroadcastUtils.sendLocalBroadcast("current_display_id", "oppo.intent.action.SOS_FINISH_EMERGENCY_CALL_DETAIL_ACTIVITY");
                }
            }
        }
    }

    @SuppressLint({"WrongConstant"})
    public void onCreate() {
        super.onCreate();
        LogUtil.logInfoTagged(TAG, "onCreate---------- start");
        new AppConfUpdateReceiver.ConsulateNumberUpdateTask().execute(this);
        new AppConfUpdateReceiver.EmergencyNumberUpdateTask().execute(this);
        isLayoutRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
        SosContact.initialize(this);
        if (!EarthquakeInit.isEarthQuakeWarningDisable()) {
            EarthquakeInit.init(this, GlobalSettings.EARTHQUAKE_CONFIG);
        }
        if (SpecialFunction.INSTANCE.isSupportLowBattery()) {
            SosSettingsUtils.ensureLowBatteryLevel(this);
        }
        // registerActivityCallbacks goes through the static instance, which attachBaseContext has
        // already set by this point.
        registerActivityCallbacks();
        CloudSyncManager2.getInstance().init(this);
        WorkModeHelper.INSTANCE.init();
        ProcessManager.INSTANCE.attach(this);
        LogUtil.logInfoTagged(TAG, "onCreate---------- finish");
    }

    public static SOSHelperApp getInstance() {
        return instance;
    }

    private static SOSHelperApp instance;

    public SOSHelperApp() {
    }

    static SOSHelperApp peekInstance() {
        return instance;
    }

    private ListenerRegistry getPhoneStateManager() {
        if (this.phoneStateManager == null) {
            // Created on first use and reused for every subscription key, so all listeners live in
            // one registry.
            this.phoneStateManager = new WorkModeSosListener(TAG);
        }
        return this.phoneStateManager;
    }

    static ListenerRegistry getPhoneStateManagerOf(SOSHelperApp sOSHelperApp) {
        return sOSHelperApp.getPhoneStateManager();
    }

    private void initHooks() {
    }

    private void registerActivityCallbacks() {
        instance.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
                // getAndIncrement returns the old count, so only the first started activity
                // records the enter event; decrementAndGet below returns the new count, so only
                // the last stopped one records exit. For example: A starts (0 to 1, enter), B
                // starts (1 to 2), A stops (2 to 1), B stops (1 to 0, exit).
                if (SOSHelperApp.this.startedActivityCount.getAndIncrement() == 0) {
                    SosStatistics.trackEvent(SOSHelperApp.peekInstance(), "1001", "enter_page", "enter");
                }
                LogUtil.logDebugTagged(SOSHelperApp.TAG, "ActivityLifecycleCallbacks : onActivityStarted , mActivityStartedcount = " + SOSHelperApp.this.startedActivityCount);
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
                if (SOSHelperApp.this.startedActivityCount.decrementAndGet() == 0) {
                    SosStatistics.trackEvent(SOSHelperApp.peekInstance(), "1002", "exit_page", "exit");
                }
                LogUtil.logDebugTagged(SOSHelperApp.TAG, "ActivityLifecycleCallbacks : onActivityStopped, mActivityStartedcount = " + SOSHelperApp.this.startedActivityCount);
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void listenPhoneState(boolean isRoaming, boolean isEmergencyCall) {
        int subId;
        WorkConfig mWorkConfigBean = WorkModeManager.INSTANCE.getWorkConfig();
        if (mWorkConfigBean != null) {
            subId = mWorkConfigBean.getDefaultSubId();
        } else {
            // Without a work configuration, Integer.MAX_VALUE becomes the subscription key, the
            // same key used when -1 is passed to setPhoneStateListener or when startEmergency is
            // called.
            subId = Integer.MAX_VALUE;
        }
        setPhoneStateListener(isRoaming, isEmergencyCall, subId);
    }

    public void setPhoneStateListener(boolean isRoaming, boolean isEmergencyCall, int subscriptionId) {
        SignalStateListener listener;
        int subId;
        // -1 is folded into Integer.MAX_VALUE so it shares one registry slot with the no-config
        // case.
        if (subscriptionId == -1) {
            LogUtil.logWarnTagged(TAG, "setPhoneStateListener subscriptionId = " + subscriptionId);
            subId = Integer.MAX_VALUE;
        } else {
            subId = subscriptionId;
        }
        if (!isEmergencyCall) {
            this.callInProgress = true;
        }
        SignalStateListener signalStateListener = getPhoneStateManager().getListener(subId);
        // Stays 0 when no listener exists or the registered one is of another type, which lets
        // installation go ahead.
        int oldPhoneState = 0;
        if (signalStateListener instanceof EmergencyPhoneStateListener) {
            oldPhoneState = ((EmergencyPhoneStateListener) signalStateListener).getLevel();
        }
        LogUtil.logDebugTagged(TAG, "setPhoneStateListener mOldPhoneState=" + oldPhoneState + "; isEmergencyCallBroadcast = " + isEmergencyCall + "; subId = " + subscriptionId);
        // While a registered listener holds a nonzero state, a non-emergency-call request leaves
        // its flags untouched; an emergency-call request always overwrites them.
        if (oldPhoneState == 0 || isEmergencyCall) {
            if (signalStateListener == null) {
                // New listeners record the subscription key so they can later remove themselves
                // and retry sending on that key.
                EmergencyPhoneStateListener newListener = new EmergencyPhoneStateListener();
                newListener.setMinLevel(subId);
                listener = newListener;
            } else {
                listener = signalStateListener;
            }
            listener.setInService(isEmergencyCall);
            listener.setRoaming(isRoaming);
            if (isEmergencyCall) {
                // Forcing a nonzero level means the next state-0 report runs the end-of-call
                // branch even if no nonzero state reached the listener.
                listener.setLevel(2);
            }
            getPhoneStateManager().setListener(subId, listener);
        }
    }

    public void startEmergencyFlow(Context context, boolean isEmergencyCall, int subscriptionId) {
        // The sent-message counter is reset before location sharing starts, so each run counts
        // from zero.
        SosMessage.setSentCount(0);
        ShareLocationManager.startShareLocation(context, isEmergencyCall, subscriptionId);
    }

    public void startEmergency(Context context, boolean isEmergencyCall) {
        startEmergencyIfEnabled(context, isEmergencyCall, Integer.MAX_VALUE);
    }

    public void startEmergencyIfEnabled(Context context, boolean isEmergencyCall, int subscriptionId) {
        // With the send-message switch off the whole flow is skipped, including the retry from the
        // confirm screen.
        if (SosSettingsUtils.isSendMessageSwitchOn()) {
            startEmergencyFlow(context, isEmergencyCall, subscriptionId);
        }
    }

    public boolean isCallInProgress() {
        return this.callInProgress;
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LogUtil.logInfoTagged(TAG, "attachBaseContext----------");
        // Set before the other initialisers run, so they and onCreate can reach the app through
        // getInstance.
        instance = this;
        AddonSupportApiManager.initAddonSupport(this);
        AppContextHolder.init(this);
        GlobalSettings.initSettings(this, false, 1);
        ConfigAccessor.Holder.setInst(new IdentityKeyMapper());
        FallbackPrefs.INSTANCE.init(this);
        initHooks();
    }

    public void onLowMemory() {
        super.onLowMemory();
        // Drops the cached consulate numbers only when a list has been loaded.
        if (ConsulateProtectionNumberConfigParser.getConsulateNumbers() != null) {
            ConsulateProtectionNumberConfigParser.getConsulateNumbers().clear();
        }
    }

    public void onTerminate() {
        super.onTerminate();
        LogUtil.logDebugTagged(TAG, "onTerminate----------");
        SosContact.clearListeners();
        SosMessageSender.getInstance().stopSending();
        SosSoundPlayer.getInstance(this).release();
        // Re-enables screenshots as part of shutdown cleanup, after contacts, message sending and
        // sound playback are stopped.
        ScreenStateUtil.setScreenshotEnabled(this, true);
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtil.logDebugTagged(TAG, "onTrimMemory level = " + level);
        // 80 is ComponentCallbacks2.TRIM_MEMORY_COMPLETE, the highest trim level, at which the
        // cached numbers and SQLite caches are also released.
        if (level >= 80) {
            onLowMemory();
            SQLiteDatabase.releaseMemory();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputed here so that a locale change while the process is alive updates the static
        // flag.
        isLayoutRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }
}
