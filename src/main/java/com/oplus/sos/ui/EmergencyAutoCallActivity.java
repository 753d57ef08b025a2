/*
 * Full-screen countdown before an automatic emergency call. onCreate sizes a timer from a saved or
 * configured duration, builds the views and registers the tick listener. Each tick updates the
 * display and, when sound is enabled, plays a warning at raised volume. At zero the tick restores
 * volume and dials the contact supplied by the view model. Cancel, a local stop broadcast, or
 * stopping after the call was placed finish the screen. A folding-mode change saves the remaining
 * time and volume in the intent and restarts on the default display, where onCreate reads them
 * back.
 */
package com.oplus.sos.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.sos.utils.IntentUtil;
import com.oplus.sos.utils.DisplayUtils;
import com.oplus.sos.utils.LocalBroadcastUtils;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.ScreenStateUtil;
import com.oplus.sos.utils.SOSUtils;

import app.sos.alert.SosCountDownTimer;
import app.location.SosSoundPlayer;
import app.autocall.AutoCallSettingRepository;
import app.autocall.ContactEntry;

import satellite.ColorRes;
import satellite.DimenRes;
import resource.IdRes;
import satellite.LayoutRes;

import navbar.LegacyNavBarController;
import navbar.NavBarStrategy;

import viewmodel.ContactLabelUtil;
import viewmodel.AutoCallViewModel;

import config.ConfigurationHelper;
import sos.report.SosCallReporter;
import sos.statistics.SosStatistics;

public class EmergencyAutoCallActivity extends NavigationBaseActivity {
    private AudioManager audioManager;
    private TextView countdownText;
    private LegacyNavBarController navigationHelper;

    /**
     * Music volume saved before raising it, or -1 when not raised. raiseVolume saves only while it
     * is -1, and restoreVolume writes it back only when it is set.
     */
    private int originalVolume = -1;
    /**
     * Level to raise the stream to, taken from the saveCurrentVolume extra; -1 means use the
     * stream maximum.
     */
    private int maxVolume = -1;
    private int callType = 0;

    private boolean autoCallEnabled = true;
    /**
     * Set when the call is placed so that onStop closes this screen once the dialer covers it;
     * cleared in onStart.
     */
    private boolean callStarted = false;
    /**
     * Holds milliseconds, as the setting times 1000 and the tick values show; saved into the
     * intent on a folding change.
     */
    private int countdownSeconds = -1;

    SosCountDownTimer countDownTimer;

    /**
     * Latest contact from the view model; while it is null, reaching zero places no call.
     */
    private ContactEntry currentCall;

    /**
     * Closes the screen on the local SOS_STOP_EMERGENCY_CALL_ACTIVITY broadcast.
     */
    private BroadcastReceiver earthquakeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.logDebugTagged("EmergencyAutoCallActivity", "mEarthquakeReceiver  onReceive");
            finish();
        }
    };
    private AutoCallViewModel viewModel = null;

    private void styleTitleText() {
        TextView titleText = findViewById(IdRes.autoCallTitle);
        DisplayUtils.adaptTextSize(titleText);
        DisplayUtils.styleTextView(titleText, 0,
                getResources().getDimensionPixelSize(DimenRes.autoCallTitleSpacing), getColor(ColorRes.autoCallTitleColor), 14f);
    }

    private void setupCancelButton() {
        COUIButton cancelButton = findViewById(IdRes.cancelButton);
        DisplayUtils.adaptTextSize(cancelButton);
        DisplayUtils.setViewMargin(cancelButton, 1,
                getResources().getDimensionPixelSize(DimenRes.cancelButtonMargin));
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void setupBackground() {
        View rootView = findViewById(IdRes.rootLayout);
        if (DisplayUtils.isMultiDisplayEnabled() && rootView != null) {
            rootView.setForceDarkAllowed(false);
            rootView.setBackgroundColor(getColor(ColorRes.autoCallBackground));
        }
    }

    private void setupCountdownView() {
        countdownText = findViewById(IdRes.countdownText);
        DisplayUtils.adaptTextSize(countdownText);
        int countdownTextSize = getResources().getDimensionPixelSize(DimenRes.countdownViewSize);
        DisplayUtils.setViewSize(countdownText, countdownTextSize, countdownTextSize);
        if (DisplayUtils.isMultiDisplayEnabled()) {
            // Fixed 30 sp text only when multiple displays are enabled.
            countdownText.setTextSize(2, 30.0f);
        }
    }

    private void setupCountdownText() {
        TextView countdownTextView = findViewById(IdRes.contactName);
        DisplayUtils.adaptTextSize(countdownTextView);
        DisplayUtils.styleTextView(countdownTextView, 0,
                getResources().getDimensionPixelSize(DimenRes.contactNameSpacing), getColor(ColorRes.contactNameColor), 20.0f);
        // Observer bound to this activity's lifecycle; each update replaces currentCall and
        // relabels the view.
        viewModel.getContact().observe(this, calls -> {
            showCallerName(countdownTextView, calls);
        });
    }

    /**
     * The tick listener is registered last, after the views it writes to have been looked up.
     */
    private void initViews() {
        setupBackground();
        styleTitleText();
        setupCountdownView();
        setupCountdownText();
        setupCancelButton();
        startCountdown();
    }

    /**
     * With a wired or Bluetooth headset on, raiseVolume leaves the volume alone.
     */
    private boolean isHeadsetConnected() {
        return this.audioManager.isWiredHeadsetOn() || this.audioManager.isBluetoothA2dpOn();
    }

    /**
     * Besides finishing, broadcasts a request to close the emergency call detail screen.
     */
    private void onCancelClicked(View v) {
        finish();
        LocalBroadcastUtils.sendLocalBroadcast("current_display_id", "oppo.intent.action.SOS_FINISH_EMERGENCY_CALL_DETAIL_ACTIVITY");
    }

    private void showCallerName(TextView nameView, ContactEntry call) {
        currentCall = call;
        if (call != null) {
            nameView.setText(ContactLabelUtil.buildContactLabel(this, call));
        }
    }

    private static void logBackPressed() {
        LogUtil.logDebugTagged("EmergencyAutoCallActivity", "Back button press intercepted");
    }

    /**
     * The argument is remaining milliseconds, shown as whole seconds plus one: 2999 shows "3" and
     * 0 shows "1". Sound is replayed on each tick above zero while enabled, and a null setting
     * counts as off. At zero, volume is restored before dialing. The null return satisfies the
     * Kotlin Unit listener.
     */
    private kotlin.Unit onCountdownTick(Integer seconds) {
        countdownSeconds = seconds;
        countdownText.setText(String.valueOf(seconds / 1000 + 1));
        Boolean enabled = viewModel.getSoundEnabled().getValue();
        if (enabled == null) enabled = false;
        if (enabled && seconds > 0) {
            startAutoCallAudio();
        }
        if (seconds == 0) {
            restoreVolume();
            placeEmergencyCall();
        }
        return null;
    }

    private void placeEmergencyCall() {
        if (currentCall != null && autoCallEnabled) {
            // Makes onStop finish this screen once the call UI takes over.
            callStarted = true;
            SOSUtils.makeEmergencyCall(
                    this,
                    currentCall.getNumber2(),
                    true,
                    callType,
                    null,
                    true
            );
            // Reports the contact name with the intent's start_type extra.
            SosCallReporter.reportCallNumber(
                    currentCall.getName(),
                    IntentUtil.getStringExtraSafely(getIntent(), "start_type")
            );
        }
    }

    private void applyWindowStyle() {
        ScreenStateUtil.updateOrientation(this);
    }

    private void startAutoCallAudio() {
        raiseVolume();
        // Transient focus is requested again on every sounding tick.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        SosSoundPlayer.getInstance(getApplicationContext()).playWarning();
    }

    private void startCountdown() {
        countDownTimer.setListener(this::onCountdownTick);
    }

    private void restoreVolume() {
        LogUtil.logDebugTagged("EmergencyAutoCallActivity", "setOriginalVolume mOriginalVolume=" + this.originalVolume);
        if (originalVolume != -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 4);
        }
        // Reset so a later raise saves the current level afresh.
        originalVolume = -1;
        audioManager.abandonAudioFocus(null);
    }

    private void raiseVolume() {
        if (!isHeadsetConnected() && originalVolume == -1) {
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    maxVolume == -1 ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : maxVolume,
                    4);
            LogUtil.logDebugTagged("EmergencyAutoCallActivity", "setMaxVolume mOriginalVolume=" + originalVolume);
        }
    }

    @Override
    public void onFoldingModeChanged() {
        // Stores remaining milliseconds and the current volume in this activity's own intent, then
        // relaunches on the default display. onCreate reads both extras so the countdown resumes
        // and the volume matches.
        Intent intent = getIntent();
        intent.putExtra("saveCountdownTime", countdownSeconds);
        intent.putExtra("saveCurrentVolume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        IntentUtil.startActivityOnDefaultDisplay(this, intent);
        SosStatistics.trackWhenEnabled(this, "enter_page_roll_out", "automatic_dialing_countdown");
    }

    @Override
    protected NavBarStrategy createNavigationController() {
        this.navigationHelper = new LegacyNavBarController(this);
        return this.navigationHelper;
    }

    @Override
    public boolean shouldWrapContent() {
        // Wraps content except when multiple displays are enabled.
        return !DisplayUtils.isMultiDisplayEnabled();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ConfigurationHelper.getInstance(this).onConfigurationChanged(newConfig);
        applyWindowStyle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebugTagged("EmergencyAutoCallActivity", "onCreate---------------");
        super.onCreate(savedInstanceState);
        DisplayUtils.setFullscreen(this);
        // Setting in seconds to milliseconds; 5 becomes 5000.
        int countdownMs = AutoCallSettingRepository.getInstance().getCountDownBeforeDial() * 1000;
        countdownSeconds = IntentUtil.getIntExtraSafely(getIntent(), "saveCountdownTime", countdownMs);
        // A negative saved time falls back to the configured duration.
        countDownTimer = new SosCountDownTimer(this, countdownSeconds >= 0 ? countdownSeconds : countdownMs, 1000L);
        viewModel = new ViewModelProvider(this).get(AutoCallViewModel.class);
        setContentView(LayoutRes.activityEmergencyAutoCall);
        registerEarthquakeReceiver();
        // Obtained before initViews, because the tick listener registered there uses it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        maxVolume = IntentUtil.getIntExtraSafely(getIntent(), "saveCurrentVolume", -1);
        initViews();
        applyWindowStyle();
        // The callback only logs, so back does not leave the countdown.
        getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                EmergencyAutoCallActivity::logBackPressed
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores any raised volume and gives up audio focus before unregistering the receiver.
        restoreVolume();
        audioManager.abandonAudioFocus(null);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(earthquakeReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (navigationHelper != null) {
            navigationHelper.applyForcedEnable();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        callStarted = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes only when a call was placed since the last onStart.
        if (callStarted) {
            finish();
            callStarted = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (navigationHelper != null) {
            navigationHelper.setFocused(hasFocus);
        }
    }

    /**
     * Registered with the app-local broadcast manager; onDestroy unregisters it.
     */
    public void registerEarthquakeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("oppo.intent.action.SOS_STOP_EMERGENCY_CALL_ACTIVITY");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(earthquakeReceiver, filter);
    }
}
