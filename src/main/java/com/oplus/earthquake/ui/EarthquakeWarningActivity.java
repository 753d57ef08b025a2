/*
 * Shows the full-screen earthquake warning card and drives its alert effects. onCreate either
 * forwards the intent to a mini activity on the second display, or builds the card and subscribes
 * to the view model's LiveData, so each WarningInfo update redraws the title, status, intensity,
 * background, details and flash. Voice, vibration and flash start when the alert-visible value
 * changes to true. stopAlerts ends them in onDestroy unless the card is moving to the mini
 * activity. Buttons toggle a help buzzer and a flash signal, or open an SOS helper or a map
 * search. Static EarthquakeInit fields hold the flash choices and card timing across instances,
 * and while the card is visible, Resources are forced to font scale 1.0 with a capped density,
 * then restored in onPause.
 */
package com.oplus.earthquake.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;

import com.garberex.appcompat.scrollview.COUIScrollView;
import com.brivitor.sdk.utils.AudioManagerUtil;
import com.brivitor.sdk.utils.FlashUtils;
import com.brivitor.sdk.utils.Utils;
import com.brivitor.sdk.utils.VibrateUtil;
import com.oplus.earthquake.EarthquakeInit;
import com.oplus.earthquake.EarthquakeWarningManager;
import com.oplus.earthquake.data.EQConstants;
import com.oplus.earthquake.data.WarningInfo;
import com.oplus.earthquake.receiver.HeadsetReceiver;
import com.oplus.earthquake.utils.EQWarningUtils;
import com.oplus.sos.utils.DisplayUtils;
import com.oplus.sos.utils.IntentUtil;
import com.oplus.sos.utils.KeyguardUtil;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.PermissionUtils2;
import com.oplus.sos.utils.ScreenStateUtil;
import com.oplus.sos.utils.StatusBarUtil;

import satellite.BuildFlags;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

import of.Anims;
import of.AppStrings;
import of.Colors;
import of.DeviceInfo;
import of.Drawables;
import of.Ids;
import of.IoFileDao_Impl;
import of.LocationReportData;

import navbar.LegacyNavBarController;

import sos.statistics.SosStatistics;

import earthquake.warning2.LocationGetter;
import earthquake.warning2.SoundPoolManager;
import earthquake.warning2.WgsToGcjConverter;

import app.earthquake.viewmodel.EarthquakeWarningViewModel;

import config.ConfigurationHelper;

import kotlin.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import commonres.CommonAnims;

public class EarthquakeWarningActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Wrap counts for the two card flows: getFlowMaxElements returns 4 when the default screen
     * width is at least 600, otherwise 2.
     */
    private static final int FLOW_MAX_ELEMENTS_DEFAULT = 2;
    private static final int FLOW_MAX_ELEMENTS_TABLET = 4;
    private static final int TABLET_WIDTH_THRESHOLD = 600;
    /**
     * Timeout passed to acquire, 300000 ms (five minutes), so the screen lock ends by itself even
     * if releaseWakeLock is never reached.
     */
    private static final int WAKE_LOCK_TIMEOUT_MS = 300000;

    private EarthquakeWarningViewModel viewModel;
    private AdaptiveTextSizeTextView titleView;
    private TextView statusView;
    private TextView hintView;
    private TextView epicenterView;
    private TextView intensityView;
    private ImageView handleView;
    private TextView beepingView;
    private TextView flashSignalView;
    private TextView magnitudeView;
    private TextView distanceView;
    private TextView adviceView;
    private View shockBackground;
    private FrameLayout cardContainer;
    /**
     * Copy of the configuration taken before applyFontScale changes it. It is captured once, by
     * whichever of onCreate or applyFontScale runs first, and restoreConfiguration writes it back.
     */
    private Configuration sysConfiguration;
    /**
     * Buzzer state as shown on the button; onClick toggles on it, and stopAlerts stops the sound
     * only while it is true.
     */
    private boolean beepingOn = false;
    /**
     * Flash button state as last set by setFlashViewStatus; onClick and the permission result both
     * invert the flash based on it.
     */
    private boolean flashOn = false;
    private PowerManager.WakeLock wakeLock;
    /**
     * Stream volume to put back when the buzzer stops. It is read in onCreate and again just
     * before each buzzer start, because startBeepingForHelp raises the stream to its maximum.
     */
    private int savedVolume;
    /**
     * Launch source read from the "source_type" extra (default 1); initStateFromIntent uses it to
     * choose the close-handle delay.
     */
    private int sourceType;
    private HeadsetReceiver headsetReceiver;
    private LegacyNavBarController displayHelper;
    /**
     * Request codes whose permission was already permanently denied when requested;
     * onRequestPermissionsResult drains this set to choose between the settings dialog and a plain
     * toast.
     */
    private HashSet<Integer> pendingPermissionCodes = new HashSet<>();
    /**
     * Set by jumpToMiniActivity so that onDestroy, reached through finish, leaves voice, vibration
     * and flash running while the card moves to the mini activity.
     */
    private boolean isFoldChanging = false;

    // 监听紧急电话打开，退出页面，
    private BroadcastReceiver emergencyCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.logDebugTagged("EQWaring_EarthquakeWarningActivity", "mEmergencyCallReceiver  onReceive");
            // Finishing runs onDestroy, which stops the alerts because isFoldChanging is still
            // false on this path. The receiver is registered on the local broadcast manager, so
            // only in-process broadcasts reach it.
            finish();
        }
    };

    // Folding mode changes move the card to the mini activity
    private final ContentObserver foldingModeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Registered in onStart and removed in onStop, so it reacts only while the card is
            // visible. Any change to the watched setting, whatever its new value, moves the card
            // to the mini activity.
            EarthquakeWarningActivity.onFoldingModeChanged(EarthquakeWarningActivity.this);
        }
    };

    /**
     * Observer for the view model's dismissed flag. True makes the close handle visible; false
     * leaves it as it is, so once shown, the handle is not hidden here again.
     */
    private void onShowHandleChanged(Boolean isClosed) {
        if (isClosed) {
            showHandle();
        }
    }

    /**
     * Redraws the card for each emitted WarningInfo. Status 3 or 4 counts as the no-location case:
     * intensity and hint use fixed strings, and the flash and details calls get true for that
     * case. Otherwise intensity is formatted from getIntensity, and the hint comes from the view
     * model's shock-level string resource. The background always follows getCurIntensity, not
     * getIntensity.
     */
    private void updateWarningInfo(WarningInfo warningInfo) {
        boolean isNoLocationWarning =
                warningInfo.getWarningStatus() == 3
                        || warningInfo.getWarningStatus() == 4;
        LogUtil.logDebugTagged("EQWaring_EarthquakeWarningActivity",
                "getWarningInfo() isNoLocationWarning = " + isNoLocationWarning + ", getWarningStatus = " + warningInfo.getWarningStatus());
        updateShockBackground(warningInfo.getCurIntensity());
        if (isNoLocationWarning) {
            intensityView.setText(getString(AppStrings.noLocationIntensity));
            hintView.setText(getString(AppStrings.noLocationHint));
        } else {
            intensityView.setText(getString(AppStrings.intensityFormat, warningInfo.getIntensity()));
            hintView.setText(getString(viewModel.getShockLevelIcon()));
        }

        epicenterView.setText(warningInfo.getEpicenter());
        updateStatusText(warningInfo.getWarningStatus(), warningInfo.getCountDown(), warningInfo.getStartAt(), warningInfo.getCurIntensity());
        updateFlash(warningInfo.getWarningStatus(), warningInfo.getCurIntensity(), isNoLocationWarning);
        updateWarningDetails(warningInfo, isNoLocationWarning);
    }

    /**
     * Rebuilds the title from the stored WarningInfo's status and current intensity, with the
     * emitted number as the countdown text. For example, 12 emitted while the status is 0 gives
     * the countdown title with "12" enlarged. It needs getWarningInfo to already hold a value.
     */
    private void updateCountDownText(Integer countDown) {
        WarningInfo warningInfo = viewModel.getWarningInfo().getValue();
        updateTitleText(warningInfo.getWarningStatus(), String.valueOf(countDown), warningInfo.getCurIntensity());
    }

    /**
     * Uses the emitted status, but the countdown and intensity come from the stored WarningInfo,
     * so the title reflects the status before the next WarningInfo arrives.
     */
    private void updateWarningStatus(Integer status) {
        WarningInfo warningInfo = viewModel.getWarningInfo().getValue();
        updateTitleText(status, String.valueOf(warningInfo.getCountDown()), warningInfo.getCurIntensity());
    }

    /**
     * The buzzer button is enabled when the value is true, and the nav bar controller gets the
     * opposite, so one of the two is enabled at a time. onBackPressed reads the same mediator
     * value to decide whether back acts as the close handle.
     */
    private void updateBeepingView(Boolean isEnable) {
        if (beepingView != null) {
            beepingView.setEnabled(isEnable);
        }
        if (displayHelper != null) {
            displayHelper.setEnabled(!isEnable);
        }
    }

    /**
     * initData feeds this through distinctUntilChanged, so the effects start once per change to
     * true rather than on every repeated true.
     */
    private void onPlayWarningChanged(Boolean isShow) {
        if (isShow) {
            LogUtil.logDebugTagged("EQWaring_EarthquakeWarningActivity", "updatePlayWarning");
            startWarningAlerts();
        }
    }

    /**
     * Shows the divider line only when the scroll sits at the bottom, that is, when the child
     * height equals the visible height plus offset y. For example, a 1800 px child in a 1200 px
     * scroll view at y 600 gives 1800 == 1800 and the line shows; at y 599 it is hidden. The test
     * is exact equality.
     */
    private static void onScrollChanged(COUIScrollView scroll, View line, View view, int x, int y, int oldX, int oldY) {
        View contentView = scroll.getChildAt(0);
        boolean isAtBottom = contentView.getMeasuredHeight() == scroll.getHeight() + y;
        line.setVisibility(isAtBottom ? View.VISIBLE : View.INVISIBLE);
        if (isAtBottom) {
            LogUtil.logDebugTagged("EQWaring_EarthquakeWarningActivity", "setOnScrollChangeListener, Scroll To Botton。");
        }
    }

    /**
     * Builds the log text only when logDebugLazy runs the supplier.
     */
    private static String describeRemapRedirect() {
        return "redirect to remap activity: " + DisplayUtils.isMultiDisplayEnabled();
    }

    private static Integer getBlackColor() {
        return Color.BLACK;
    }

    /**
     * True only when the view model exists and reports the warning as already shown;
     * isAlertedLaunch and shouldFlashOn both depend on it.
     */
    private boolean isViewModelReady() {
        return viewModel != null && viewModel.isWarningShown();
    }

    /**
     * The low-intensity layout applies only to status 2 with a current intensity below 2.0, and
     * only when the launch was not alerted. For example, status 2 with intensity 1.5, no
     * "is_alerted" extra and the warning not yet shown gives true. Title, status and advice then
     * switch to start-aligned text.
     */
    private boolean isLowIntensityWarning(int status, float intensity) {
        return status == 2 && intensity < 2f && !isAlertedLaunch();
    }

    /**
     * Voice, then vibration, then flash; the vibration and flash steps read the current
     * WarningInfo from the view model and return early without it.
     */
    private void startWarningAlerts() {
        startVoiceWarning();
        vibrateIfNeeded();
        refreshWarningFlash();
    }

    /**
     * Raises the stream to the maximum that AudioManagerUtil reports before playing. Callers must
     * save the current volume first, because stopBeepingForHelp restores savedVolume.
     */
    private void startBeepingForHelp() {
        LogUtil.logInfoTagged("EQWaring_EarthquakeWarningActivity", "playBeepingForHelp");
        AudioManagerUtil audioManagerUtil = AudioManagerUtil.INSTANCE;
        int volume = audioManagerUtil.getMaxVolume();
        audioManagerUtil.setStreamVolume(volume);
        SoundPoolManager.getInstance4().play();
    }

    /**
     * Runs first in onCreate. It returns true after finishing and starting the mini activity, but
     * only when folding is supported and this activity already sits on the mini activity's
     * display. onCreate then returns before the view model or any view exists, so no dismissed
     * flag is forwarded.
     */
    private boolean handleFoldRedirect() {
        if (!satellite.BuildFlags.isFoldingSupported()) {
            return false;
        }
        if (!canRedirectToSecondDisplay()) {
            return false;
        }
        LogUtil.logDebugLazy("EQWaring_EarthquakeWarningActivity", () -> describeRemapRedirect());
        jumpToMiniActivity();
        return true;
    }

    /**
     * Uses the local broadcast manager of the application context, the same instance that
     * sendStopEmergencyCall and onDestroy use.
     */
    private void registerEmergencyCallReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("oppo.intent.action.SOS_EMERGENCY_CALL_START");
        LocalBroadcastManager.getInstance(EarthquakeInit.getApplicationContext()).registerReceiver(emergencyCallReceiver,
                filter);
    }

    /**
     * Returns early when the lock was never created or has already been released, for example by
     * its timeout. It is cleared to null after release.
     */
    private void releaseWakeLock() {
        if (wakeLock == null || !wakeLock.isHeld()) {
            return;
        }
        LogUtil.logInfoTagged("EQWaring_EarthquakeWarningActivity", "releaseWakeLock");
        wakeLock.release();
        wakeLock = null;
    }

    /**
     * Undoes applyFontScale by writing the saved system configuration back into Resources, only
     * when the two differ. It runs in onPause and does nothing before sysConfiguration has been
     * captured.
     */
    private void restoreConfiguration() {
        if (sysConfiguration == null) {
            return;
        }
        Resources resources = getResources();
        if (resources == null) {
            return;
        }
        Configuration currentConfig = resources.getConfiguration();
        if (currentConfig == null) {
            return;
        }
        if (!currentConfig.equals(sysConfiguration)) {
            resources.updateConfiguration(sysConfiguration, resources.getDisplayMetrics());
        }
    }

    private void applyDisplaySettings() {
        ScreenStateUtil.INSTANCE.updateOrientation(this);
    }

    /**
     * Sent in onCreate right after this activity's own receiver is registered. The action differs
     * from the one that receiver filters on, so this card is not finished by its own broadcast.
     */
    private void sendStopEmergencyCall() {
        Intent intent = new Intent();
        intent.setAction("oppo.intent.action.SOS_STOP_EMERGENCY_CALL_ACTIVITY");
        LocalBroadcastManager.getInstance(EarthquakeInit.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * The only place beepingOn is assigned; when the view is missing, the flag is left unchanged
     * along with the look. On uses the blue background with highlight text, off uses the black
     * background with normal text.
     */
    private void setBeepingViewStatus(boolean isOpen) {
        if (beepingView == null) {
            LogUtil.logDebugTagged("EQWaring_EarthquakeWarningActivity", "setBeepingViewStatus, mLinearBeeping is null.");
            return;
        }
        beepingOn = isOpen;
        if (isOpen) {
            beepingView.setTextColor(getColor(Colors.highlightText));
            beepingView.setBackgroundResource(Drawables.OT_Bkg_Solid_blue);
        } else {
            beepingView.setTextColor(getColor(Colors.normalText));
            beepingView.setBackgroundResource(Drawables.OT_Bkg_Solid_black_bg);
        }
    }

    /**
     * Decides the torch on each WarningInfo update and on alert start, checking in this order.
     * With no application context, nothing happens. If the flash setting is off or the card came
     * from the second display, the torch closes and the button shows off. Without camera
     * permission, nothing changes. If the user has tapped the flash button, their stored choice
     * wins. Otherwise shouldFlashOn decides. Example: status 0, setting on, permission granted, no
     * tap, warning shown gives torch on.
     */
    private void updateFlash(int status, float intensity, boolean isNoLocationWarning) {
        Application context = EarthquakeInit.getApplicationContext();
        if (context == null) {
            LogUtil.logWarnTagged("EQWaring_EarthquakeWarningActivity", "setFlash context is null.");
            return;
        }
        boolean shouldShowFlash = shouldShowFlash();
        LogUtil.logDebugTagged("EQWaring_EarthquakeWarningActivity", "setFlash shouldShowFlash = " + shouldShowFlash
                + ", sIsClickFlashSignal = " + EarthquakeInit.sIsClickFlashSignal + ", sFlashSignalOpen = " + EarthquakeInit.sFlashSignalOpen
                + ", curIntensity = " + intensity);
        if (!shouldShowFlash) {
            FlashUtils.getInstance(context).close();
            setFlashViewStatus(false);
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.logWarnTagged("EQWaring_EarthquakeWarningActivity", "setFlash, need CAMERA Permission.");
            return;
        }
        // A user tap overrides the status rule until onDestroy clears both static flags.
        if (EarthquakeInit.sIsClickFlashSignal) {
            boolean flashSignalOpen = EarthquakeInit.sFlashSignalOpen;
            FlashUtils.getInstance(context).playOrStopFlash(flashSignalOpen);
            setFlashViewStatus(flashSignalOpen);
        } else {
            boolean result = shouldFlashOn(status, isNoLocationWarning);
            FlashUtils.getInstance(context).playOrStopFlash(result);
            setFlashViewStatus(result);
        }
    }

    /**
     * flashOn is recorded even when the button cannot show it. Asking for on without camera
     * permission leaves the button's look unchanged and shows the settings toast, but flashOn
     * still becomes true.
     */
    private void setFlashViewStatus(boolean isOpen) {
        if (flashSignalView == null) {
            LogUtil.logDebugTagged("EQWaring_EarthquakeWarningActivity", "setFlashViewStatus, mLinearFlashSignal is null.");
            return;
        }
        this.flashOn = isOpen;
        boolean hasCameraPermission = ContextCompat.checkSelfPermission(EarthquakeInit.getApplicationContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        if (isOpen) {
            if (hasCameraPermission){
                flashSignalView.setBackgroundResource(Drawables.OT_Bkg_Solid_blue);
                flashSignalView.setTextColor(getColor(Colors.highlightText));
            } else {
                PermissionUtils2.showSettingsFailedToast(this);
            }
        } else {
            flashSignalView.setBackgroundResource(Drawables.OT_Bkg_Solid_black_bg);
            flashSignalView.setTextColor(getColor(Colors.normalText));
        }
    }

    /**
     * The nav bar controller gets a supplier that always gives black; its enabled state follows
     * the buzzer mediator, and it is updated on focus, resume and pause.
     */
    private void initDisplayHelper() {
        displayHelper = new LegacyNavBarController(this, () -> getBlackColor());
    }

    private void showHandle() {
        LogUtil.logInfoTagged("EQWaring_EarthquakeWarningActivity", "showHandle");
        if (handleView != null) {
            handleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static accessor that the global layout listener in initViews uses to reach the card
     * container.
     */
    static FrameLayout getCardContainer(EarthquakeWarningActivity activity) {
        return activity.cardContainer;
    }

    /**
     * Called from foldingModeObserver on every change of the watched setting.
     */
    static void onFoldingModeChanged(EarthquakeWarningActivity activity) {
        activity.launchFromSecondDisplay();
    }

    /**
     * Turns off everything startWarningAlerts and the buzzer may have started. The buzzer is
     * stopped only when on, so savedVolume is not written back when the volume was never raised.
     */
    private void stopAlerts() {
        EarthquakeWarningManager.getInstance().stopVoice();   // 停止播报
        VibrateUtil.INSTANCE.cancelVibrate();                 // 停止震动
        FlashUtils.getInstance(EarthquakeInit.getApplicationContext()).close(); // 停止闪光灯
        if (beepingOn) {
            stopBeepingForHelp();
        }
    }

    /**
     * Chooses the title text and sizing. The low-intensity check comes first and wins over the
     * status branches. Status 3 or 4 uses the no-location title at a fixed size. Status 0 uses the
     * countdown title at the base size, with the countdown digits styled by a text appearance
     * span. Status 1 or 2 uses the arrived title with autosizing. Any other status leaves the
     * previous text. applyFontScale runs first, so sizes use the overridden configuration.
     */
    private void updateTitleText(int status, String countDown, float intensity) {
        applyFontScale();
        if (isLowIntensityWarning(status, intensity)) {
            String title = getString(AppStrings.lowIntensityTitle);
            titleView.setText(title);
            titleView.setGravity(Gravity.TOP | Gravity.START);
            titleView.setAutoSizeEnabled(true);
            setAdaptiveTitleSize();
            return;
        }
        titleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        if (3 == status || 4 == status) {
            titleView.setAutoSizeEnabled(false);
            setFixedTitleSize();
            titleView.setText(getString(AppStrings.noLocationTitle));
        } else if (0 == status) {
            String title = getString(AppStrings.countdownTitle, countDown);
            SpannableString span = new SpannableString(title);
            int textLength = countDown.length();
            // The span covers the last occurrence of the countdown text in the formatted title.
            // For example, countdown "8" at index 10 styles characters 10 to 11.
            int lastIndex = title.lastIndexOf(countDown);
            titleView.setAutoSizeEnabled(false);
            float baseSize = getTitleBaseSize();
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseSize);
            TextAppearanceSpan bigCountDownSpan = new TextAppearanceSpan(this, getTextAppearanceRes());
            span.setSpan(bigCountDownSpan, lastIndex, textLength + lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(span);
        } else if (1 == status || 2 == status) {
            String title = getString(AppStrings.arrivedTitle);
            titleView.setText(title);
            titleView.setAutoSizeEnabled(true);
            setAdaptiveTitleSize();
        }
    }

    /**
     * Puts back the volume captured before the buzzer started, then stops the looped sound.
     */
    private void stopBeepingForHelp() {
        LogUtil.logInfoTagged("EQWaring_EarthquakeWarningActivity", "stopBeepingForHelp");
        AudioManagerUtil.INSTANCE.setStreamVolume(savedVolume);
        SoundPoolManager.getInstance4().stop();
    }

    @SuppressLint("SimpleDateFormat")
    private void updateStatusText(int status, int countDown, long startTime, float intensity) {
        if (isLowIntensityWarning(status, intensity)) {
            statusView.setText(AppStrings.lowIntensityStatus);
            statusView.setGravity(Gravity.TOP | Gravity.START);
        } else {
            statusView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            if (3 == status || 4 == status) {
                statusView.setText(getString(AppStrings.noLocationStatus));
            } else if (2 == status) {
                String formatTime = EQWarningUtils.formatTime(startTime, "HH:mm:ss");
                String statusText;
                if (countDown > 0) {
                    statusText = getResources().getQuantityString(IoFileDao_Impl.arrivalCountdown, countDown, formatTime, countDown);
                } else {
                    statusText = getString(AppStrings.startTimeStatus, formatTime);
                }
                statusView.setText(statusText);
            } else if (0 == status) {
                String title = getString(AppStrings.comingStatus);
                if (!TextUtils.isEmpty(EQWarningUtils.getCurrentLocation())) {
                    title = getString(AppStrings.comingStatusWithLocation, EQWarningUtils.getCurrentLocation());
                }
                statusView.setText(title);
            } else if (1 == status) {
                String title = getString(AppStrings.arrivedStatus);
                statusView.setText(title);
            }
        }

    }

    /**
     * Reuses this activity's intent, sets source_type 1, copies the dismissed flag into the
     * extra_show_close_handle extra that onCreate reads to show the handle at once, and retargets
     * the class. isFoldChanging is set first so the onDestroy triggered by finish leaves the
     * alerts running. finish comes before the start on the display id from getMiniActivityInfo.
     */
    private void jumpToMiniActivity() {
        isFoldChanging = true;
        Intent newIntent = getIntent();
        newIntent.putExtra("source_type", 1);
        if (viewModel != null) {
            newIntent.putExtra("extra_show_close_handle", (Serializable) viewModel.getDismissedFlag().getValue());
        }
        Pair<Class<?>, Integer> miniActivityInfo = getMiniActivityInfo();
        newIntent.setClass(this, miniActivityInfo.getFirst());
        SosStatistics.trackWhenEnabled(this, "enter_page_roll_out", "earthquake_alert");
        finish();
        IntentUtil.startActivityOnDisplaySafely(this, newIntent, true, miniActivityInfo.getSecond());
    }

    @SuppressLint({"InvalidWakeLockTag"})
    private synchronized void acquireWakeLock() {
        if (wakeLock == null) {
            LogUtil.logInfoTagged("EQWaring_EarthquakeWarningActivity", "createWakeLock.");
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "EQWaring_EarthquakeWarningActivity");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
        }
    }

    /**
     * Maps the current intensity to a shock level with EQWarningUtils, then to a background
     * through the overridable getShockDrawable.
     */
    private void updateShockBackground(float intensity) {
        int shockLevel = EQWarningUtils.getShockLevel(intensity);
        int drawable = getShockDrawable(shockLevel);
        Drawable background = getDrawable(drawable);
        shockBackground.setBackground(background);
    }

    /**
     * The static flag makes shouldShowFlash false for any card that reads it while it is set; this
     * class never clears it.
     */
    private void launchFromSecondDisplay() {
        EarthquakeInit.sIsLaunchEarthquakeFromSecondDisplay = true;
        jumpToMiniActivity();
    }

    /**
     * Applies the same 3-or-4 no-location rule as updateWarningInfo, so an alert start and a data
     * update reach the same flash decision.
     */
    private void refreshWarningFlash() {
        if (viewModel == null) {
            return;
        }
        WarningInfo info = viewModel.getWarningInfo().getValue();
        if (info != null) {
            int status = info.getWarningStatus();
            boolean isNoLocationOrOtherStation = status == 3
                    || status == 4;
            updateFlash(status, info.getCurIntensity(), isNoLocationOrOtherStation);
        }
    }

    private void startVoiceWarning() {
        EarthquakeWarningManager.getInstance().playVoice();
    }

    /**
     * Vibrates only for status 0, 1 or 3; status 2 and 4 start voice and flash without vibration.
     */
    private void vibrateIfNeeded() {
        if (viewModel == null) {
            return;
        }
        WarningInfo info = viewModel.getWarningInfo().getValue();
        if (info == null) {
            return;
        }
        int status = info.getWarningStatus();
        if (status == 0
                || status == 1
                || status == 3) {
            VibrateUtil.INSTANCE.vibrate();
        }
    }

    /**
     * The width is compared as DisplayUtils returns it against the 600 threshold; both flows get
     * the same count in updateFlowWrap.
     */
    private int getFlowMaxElements() {
        int width = DisplayUtils.getDefaultScreenWidth();
        if (width >= TABLET_WIDTH_THRESHOLD) {
            return FLOW_MAX_ELEMENTS_TABLET;
        } else {
            return FLOW_MAX_ELEMENTS_DEFAULT;
        }
    }

    /**
     * Reads the initial density of display 0 by reflection on the window manager service. The
     * static getter is invoked, and its receiver argument is ignored. Any failure in lookup,
     * access or invocation is logged and gives 0, which applyFontScale treats as no cap.
     */
    private static int getDefaultDisplayDensity() {
        try {
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Method getWindowManagerServiceMethod = windowManagerGlobalClass.getMethod("getWindowManagerService");
            getWindowManagerServiceMethod.setAccessible(true);
            Object windowManagerService = getWindowManagerServiceMethod.invoke(windowManagerGlobalClass);
            java.lang.reflect.Method getInitialDisplayDensityMethod = windowManagerService.getClass().getMethod("getInitialDisplayDensity", int.class);
            getInitialDisplayDensityMethod.setAccessible(true);
            return (int) getInitialDisplayDensityMethod.invoke(windowManagerService, 0);
        } catch (Exception e) {
            LogUtil.logErrorTagged("EQWaring_EarthquakeWarningActivity", "getDefaultDisplayDensity error " + e.getMessage());
        }
        return 0;
    }

    /**
     * source_type 1, which is also the default, keeps the view model's default handle delay. Any
     * other value counts as opening from the notification: it logs the seconds since the last card
     * close and shows the handle at once. For example, 90 000 ms after the close it logs "90".
     * Exceptions are logged and not rethrown.
     */
    private void initStateFromIntent() {
        LogUtil.logInfoTagged("EQWaring_EarthquakeWarningActivity", "getDefaultStateData");
        if (getIntent() == null || viewModel == null) {
            return;
        }
        try {
            Intent warningIntent = getIntent();
            sourceType = IntentUtil.getIntExtraSafely(warningIntent, "source_type", 1);
            if (1 == sourceType) {
                viewModel.setHandleVisibleDelay();
            } else {
                long lockTime = (System.currentTimeMillis() - EarthquakeInit.sWarningCardCloseTime) / 1000;
                SosStatistics.trackEventWithIds(EarthquakeInit.getApplicationContext(), "05",
                        "1502", "notification_click", String.valueOf(lockTime));
                viewModel.setHandleVisibleDelay(0);
            }
            viewModel.getDismissedFlag().observe(this, isDismissed -> onShowHandleChanged(isDismissed));
        } catch (Exception exception) {
            LogUtil.logErrorTagged("EQWaring_EarthquakeWarningActivity", "getDefaultStateData,get source.");
        }
    }

    /**
     * Needs a WarningInfo value in the view model. If that value has no info data and the intent
     * carries no parcelable "warning_info", the activity finishes. Otherwise it registers the
     * observers that drive the card; they are bound to this lifecycle, so values arrive only while
     * the activity is started.
     */
    private void initData() {
        if (viewModel == null) {
            return;
        }
        LogUtil.logDebugTagged("EQWaring_EarthquakeWarningActivity", "initData.");
        WarningInfo info = viewModel.getWarningInfo().getValue();
        if (info.getInfoData() == null && !initFromIntentExtra()) {
            LogUtil.logInfoTagged("EQWaring_EarthquakeWarningActivity", "initData,infoData is null.");
            finish();
            return;
        }
        viewModel.getWarningInfo().observe(this, warningInfo -> updateWarningInfo(warningInfo));
        viewModel.getStatus().observe(this, countDown -> updateCountDownText(countDown));
        viewModel.getCountdown().observe(this, status -> updateWarningStatus(status));
        viewModel.getMediator().observe(this, bool -> updateBeepingView(bool));
        Transformations.distinctUntilChanged(viewModel.getAlertVisible()).observe(this, this::onPlayWarningChanged);
    }

    /**
     * Pushes the parcelable extra into the view model and returns true only when both exist. An
     * exception while reading the extra is logged and treated as absent.
     */
    private boolean initFromIntentExtra() {
        try {
            Intent intent = getIntent();
            WarningInfo info = intent.getParcelableExtra("warning_info");
            if (info != null && viewModel != null) {
                viewModel.updateWarning(info);
                LogUtil.logWarnTagged("EQWaring_EarthquakeWarningActivity", "initFormIntentExtra:" + info);
                return true;
            }
        } catch (Exception e) {
            LogUtil.logWarnTagged("EQWaring_EarthquakeWarningActivity", "initFormIntentExtra error:" + e);
        }
        return false;
    }

    /**
     * Must run after setContentView. The overridable initViews binds the remaining controls and
     * uses cardContainer, which onCreate sets before this call.
     */
    private void bindViews() {
        shockBackground = findViewById(Ids.shockBackground);
        titleView = (AdaptiveTextSizeTextView) findViewById(Ids.warningTitle);
        statusView = (TextView) findViewById(Ids.warningStatus);
        hintView = (TextView) findViewById(Ids.warningHint);
        epicenterView = (TextView) findViewById(Ids.epicenter);
        intensityView = (TextView) findViewById(Ids.intensity);
        handleView = (ImageView) findViewById(Ids.closeHandle);
        handleView.setOnClickListener(this);
        initViews();
    }

    /**
     * True when the warning was already shown or the intent carries "is_alerted" true;
     * isLowIntensityWarning uses it to keep already-alerted cards on the normal layout.
     */
    private boolean isAlertedLaunch() {
        Intent intent = getIntent();
        if (isViewModelReady() || intent.getBooleanExtra("is_alerted", false)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Automatic rule, applied only once the warning is shown: status 0 or 1, or status 3 when the
     * no-location flag is set. && binds tighter than ||, so the last clause is (flag && status ==
     * 3). Status 2 and 4 never light the torch through this rule.
     */
    private boolean shouldFlashOn(int status, boolean isNoLocationOrOtherStation) {
        if (!isViewModelReady()) {
            return false;
        }
        return status == 0
                || 1 == status
                || isNoLocationOrOtherStation && status == 3;
    }

    /**
     * Tries two map apps in a fixed order. The first gets a keyword search URI and the second a
     * geocoder URI, both with the localized refuge keyword. The card finishes only when
     * startActivityWithToast reports success. With neither app installed, a toast is shown and the
     * card stays.
     */
    private void searchNearbyRefuge() {
        if (EQWarningUtils.isApkInstalled(this, "com.autonavi.minimap")) {
            LogUtil.logInfoTagged("EQWaring_EarthquakeWarningActivity", "Search for refuge with gaode.");
            String uriString = "androidamap://poi?sourceApplication=sos&keywords=" + getString(AppStrings.refugeKeyword) + "&dev=0";
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(uriString));
            intent.setPackage("com.autonavi.minimap");
            if (IntentUtil.startActivityWithToast(this, intent, true)) {
                finish();
            }
        } else if (EQWarningUtils.isApkInstalled(this, "com.baidu.BaiduMap")) {
            LogUtil.logInfoTagged("EQWaring_EarthquakeWarningActivity", "Search for refuge with baidu.");
            String uriString = "baidumap://map/geocoder?src=" + EQConstants.PACKAGE_NAME + "&address=" + getString(AppStrings.refugeKeyword);
            Intent intent = new Intent();
            intent.setData(Uri.parse(uriString));
            if (IntentUtil.startActivityWithToast(this, intent, true)) {
                finish();
            }
        } else {
            LogUtil.logInfoTagged("EQWaring_EarthquakeWarningActivity", "Search for refuge ,no supported map.");
            String message = getString(AppStrings.noMapSupported);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Skipped while finishing. Otherwise the font and density override is reapplied after a system
     * change, orientation is refreshed, and the flow wrap counts are recomputed for the new width.
     */
    protected void handleConfigurationChange(Configuration newConfig) {
        if (isFinishing()) {
            return;
        }
        applyFontScale();
        ConfigurationHelper.getInstance(this).onConfigurationChanged(newConfig);
        applyDisplaySettings();
        updateFlowWrap();
    }

    /**
     * Both the card flow and the action flow get the same wrap count from getFlowMaxElements.
     */
    protected void updateFlowWrap() {
        EarthquakeWarningCardFlow flow = findViewById(Ids.cardFlow);
        EarthquakeWarningCardFlow flow2 = findViewById(Ids.actionFlow);
        int count = getFlowMaxElements();
        flow.setMaxElementsWrap(count);
        flow2.setMaxElementsWrap(count);
    }

    protected void applyFontScale() {
        //desc: keep the font size unified on phones with different resolutions
        Resources resources = getResources();
        if (resources == null) {
            return;
        }
        Configuration config = resources.getConfiguration();
        if (config == null) {
            return;
        }
        //desc: the system configuration is saved in sysConfiguration, fetched by getResources().getConfiguration()
        if (sysConfiguration == null) {
            sysConfiguration = new Configuration(config);
        }
        //desc: keep the font size same in different resolution phones, need to setting the same font_scale
        config.fontScale = 1.0f;
        // Caps density by screen resolution: 1080 caps at 480 dpi and 1440 at 640. For example, a
        // 1080 device set to 520 dpi is forced to 480, while 440 stays. Other resolutions cap at
        // the initial display density, and the cap is skipped when reflection returned 0.
        if (EQWarningUtils.getCurrentResolution() == 1080) {
            if (config.densityDpi > 480) {
                config.densityDpi = 480;
            }
        } else if (EQWarningUtils.getCurrentResolution() == 1440) {
            if (config.densityDpi > 640) {
                config.densityDpi = 640;
            }
        } else {
            int defaultDisplay = getDefaultDisplayDensity();
            if (defaultDisplay > 0 && config.densityDpi > defaultDisplay) {
                config.densityDpi = defaultDisplay;
            }
        }
        // The comparison is against the saved system copy, so a configuration that still matches
        // the system values skips updateConfiguration.
        if (!config.equals(sysConfiguration)) {
            LogUtil.logDebugTagged("EQWaring_EarthquakeWarningActivity", "fontScale:" + sysConfiguration.fontScale
                    + ", configuration.densityDpi:" + config.densityDpi + ",mSysConfiguration.densityDpi:"
                    + sysConfiguration.densityDpi + ",defaultDisplay=" + getDefaultDisplayDensity());
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /**
     * Magnitude goes through Utils.formateMeihuan with argument 1. Distance is rounded, so 37.6
     * becomes 38, or replaced by the no-location text. Advice text is set only when the view model
     * exists. Alignment follows the same low-intensity rule as the title and status.
     */
    protected void updateWarningDetails(WarningInfo info, boolean isNoLocationOrOtherStation) {
        String magnitude = Utils.INSTANCE.formateMeihuan(info.getMagnitude(), 1);
        magnitudeView.setText(magnitude);

        String distance = isNoLocationOrOtherStation ? getString(AppStrings.noLocationDistance)
                : getString(AppStrings.epicenterDistanceFormat, Math.round(info.getEpicenterDistance()));
        distanceView.setText(distance);

        if (viewModel != null) {
            String advice = getString(AppStrings.signatureFormat, viewModel.getSignatureText());
            adviceView.setText(advice);
        }

        if (isLowIntensityWarning(info.getWarningStatus(), info.getCurIntensity())) {
            adviceView.setGravity(Gravity.TOP | Gravity.START);
        } else {
            adviceView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * Fixed 36 dp, used with autosizing turned off for the no-location title; subclasses may
     * override it.
     */
    protected void setFixedTitleSize() {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
    }

    /**
     * Passes 36 and 20 dp to the title's autosize range; used for the arrived and low-intensity
     * titles with autosizing on.
     */
    protected void setAdaptiveTitleSize() {
        titleView.setAutoSizeRange(TypedValue.COMPLEX_UNIT_DIP, 36, 20);
    }

    /**
     * Calls through finish() use this exit transition; finishAndRemoveTask in the close-handle
     * branch does not go through here.
     */
    @Override
    public void finish() {
        super.finish();
        LogUtil.logInfoTagged("EQWaring_EarthquakeWarningActivity", "finish.");
        overridePendingTransition(Anims.finishEnter, CommonAnims.finishExit);
    }

    /**
     * Base text size in dp for the status-0 countdown title; the span from getTextAppearanceRes
     * styles only the digits.
     */
    protected float getTitleBaseSize() {
        return 16.0f;
    }

    protected int getTextAppearanceRes() {
        return DeviceInfo.countdownTextAppearance;
    }

    protected AdaptiveTextSizeTextView getTitleView() {
        return titleView;
    }

    /**
     * Levels 1 to 4 map to four backgrounds; any other level falls back to the level-1 background.
     */
    protected int getShockDrawable(int shockLevel) {
        if (shockLevel == 1) {
            return Drawables.OT_Level5_bg;
        } else if (shockLevel == 2) {
            return Drawables.OT_Level6_bg;
        } else if (shockLevel == 3) {
            return Drawables.OT_Level7_bg;
        } else if (shockLevel == 4) {
            return Drawables.OT_Other_level8_bg;
        }
        return Drawables.OT_Level5_bg;
    }

    protected int getLayoutRes() {
        return LocationReportData.activityLayout;
    }

    /**
     * Back never leaves the card directly. With a mediator value that is null or false, the press
     * is swallowed. With true, it clicks the close handle, which flags the card closed and removes
     * the task. onCreate also registers this as the back-invoked callback.
     */
    @Override
    public void onBackPressed() {
        if (viewModel == null) {
            LogUtil.logWarnTagged("EQWaring_EarthquakeWarningActivity", "Back button press intercepted, viewModel is null");
            return;
        }
        Boolean status = viewModel.getMediator().getValue();
        // if status == true, open handle and back button can close handle
        if (status == null || !status) {
            LogUtil.logDebugTagged("EQWaring_EarthquakeWarningActivity", "Back button press intercepted");
        } else {
            if (handleView != null) {
                // If back key triggers showing close handle, this is the same as clicking handle
                handleView.performClick();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String from = null;
        String funcDesc = null;
        if (id == Ids.beeping) {
            /*
                desc: save the current volume for recover when stop the buzzer
             */
            from = "buzzer";
            if (beepingOn) {
                setBeepingViewStatus(false);
                stopBeepingForHelp();
                funcDesc = "OFF";
            } else {
                // Captured before setBeepingViewStatus and startBeepingForHelp raise the stream,
                // so turning the buzzer off returns to this level.
                savedVolume = AudioManagerUtil.INSTANCE.getCurrentVolume();
                setBeepingViewStatus(true);
                startBeepingForHelp();
                funcDesc = "ON";
            }
        } else if (id == Ids.flashSignal) {
            /*
                desc: flash signal
             */
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                from = "flashlight";
                // A tap with permission inverts flashOn and records the choice in the static
                // flags, so later updateFlash calls follow the user rather than the status rule.
                if (flashOn) {
                    EarthquakeInit.sFlashSignalOpen = false;
                    EarthquakeInit.sIsClickFlashSignal = true;
                    setFlashViewStatus(false);
                    FlashUtils.getInstance(EarthquakeInit.getApplicationContext()).close();
                    funcDesc = "OFF";
                } else {
                    EarthquakeInit.sFlashSignalOpen = true;
                    EarthquakeInit.sIsClickFlashSignal = true;
                    setFlashViewStatus(true);
                    FlashUtils.getInstance(EarthquakeInit.getApplicationContext()).play();
                    funcDesc = "ON";
                }
            } else {
                // Request code 8 is the flash request. The permanent-denial check right after
                // requesting puts the code in pendingPermissionCodes for the settings dialog in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, PermissionUtils2.cameraPermissions, 8);
                if (PermissionUtils2.hasPermanentlyDeniedPermission(this, 8)) {
                    pendingPermissionCodes.add(8);
                }
            }
        } else if (id == Ids.emergencyCall) {
            /*
                desc: open the SOS helper
             */
            try {
                from = "jump_event";
                funcDesc = "emergency_call";
                // An explicit package plus action opens the SOS helper with a start type marking
                // this button. The card finishes only if startActivity does not throw; an
                // exception is logged and the card stays.
                Intent intent = new Intent();
                intent.setPackage(EQConstants.PACKAGE_NAME);
                intent.setAction("oplus.intent.action.LAUNCH_SOS_HELPER");
                intent.putExtra("start_type", "from_earthquake_button");
                startActivity(intent);
                finish();
            } catch (Exception e) {
                LogUtil.logErrorTagged("EQWaring_EarthquakeWarningActivity", "jump open UsePowerBtnSwitch." + e.getMessage());
            }
        } else if (id == Ids.searchRefuge) {
            /*
                desc: open map for nearby refuge
             */
            from = "jump_event";
            funcDesc = "nearby_emergency_shelters";
            searchNearbyRefuge();
        } else if (id == Ids.closeHandle) {
            LogUtil.logDebugTagged("EQWaring_EarthquakeWarningActivity", "warning_handle");
            // Sets the static closed flag, then removes the whole task; this path does not run the
            // custom finish transition.
            EarthquakeInit.sIsClosedEarthquakeEarningCard = true;
            finishAndRemoveTask();
        }
        SosStatistics.trackEventWithIds(EarthquakeInit.getApplicationContext(), "05",
                "1503", from, funcDesc);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleConfigurationChange(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (handleFoldRedirect()) {
            return;
        }
        if (sysConfiguration == null) {
            Resources resources = getResources();
            if (resources == null) {
                return;
            }
            // save the current system configuration so it can be restored in onPause
            Configuration config = resources.getConfiguration();
            if (config != null) {
                sysConfiguration = new Configuration(config);
            }

        }
        viewModel = new ViewModelProvider(this).get(EarthquakeWarningViewModel.class);
        if (getIntent().getBooleanExtra("extra_show_close_handle", false)) {
            viewModel.setHandleVisibleDelay(0);
        }
        applyFontScale();
        setContentView(getLayoutRes());
        cardContainer = findViewById(Ids.cardContainer);
        // Initial volume to restore; it is read again before each buzzer start in onClick.
        savedVolume = AudioManagerUtil.INSTANCE.getCurrentVolume();
        // Loads the buzzer sound before any tap can play it; onDestroy releases it.
        SoundPoolManager.getInstance4().load2();
        bindViews();
        initStateFromIntent();
        registerEmergencyCallReceiver();
        sendStopEmergencyCall();
        // May call finish when no warning data is available; the remaining setup still runs in
        // that case.
        initData();
        acquireWakeLock();
        // Open time used by onDestroy to log how long the card stayed open.
        EarthquakeInit.sWarningCardOpenTime = System.currentTimeMillis();
        headsetReceiver = new HeadsetReceiver();
        EQWarningUtils.registerHeadsetReceiver(this, headsetReceiver);
        applyDisplaySettings();
        initDisplayHelper();
        StatusBarUtil.setTransparentStatusBar(getWindow(), cardContainer);
        // Volume keys adjust the alarm stream while this card is in front.
        setVolumeControlStream(AudioManager.STREAM_ALARM);
        getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::onBackPressed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.logInfoTagged("EQWaring_EarthquakeWarningActivity", "onDestroy. isFoldChanging =" + isFoldChanging);
        if (!isFoldChanging) {
            stopAlerts();
        }
        SoundPoolManager.getInstance4().release();
        LocalBroadcastManager.getInstance(EarthquakeInit.getApplicationContext()).unregisterReceiver(emergencyCallReceiver);
        releaseWakeLock();

        if (headsetReceiver != null) {
            EQWarningUtils.unRegisterHeadsetReceiver(this, headsetReceiver);
        }
        EarthquakeInit.sWarningCardCloseTime = System.currentTimeMillis();
        long lockTime = (EarthquakeInit.sWarningCardCloseTime - EarthquakeInit.sWarningCardOpenTime) / 1000;
        SosStatistics.trackEventWithIds(EarthquakeInit.getApplicationContext(), "05",
                "1502", "card_close", String.valueOf(lockTime));

        EarthquakeInit.sFlashSignalOpen = false;
        EarthquakeInit.sIsClickFlashSignal = false;
        LocationGetter.getInstance().stopAllLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.logInfoTagged("EQWaring_EarthquakeWarningActivity", "onPause.");
        // Puts the system configuration back so screens shown after this one do not inherit the
        // fixed font scale and density; onResume applies the override again.
        restoreConfiguration();
        if (displayHelper != null) {
            displayHelper.applyForcedEnable();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // isAllGranted is true only if every result is granted, so an empty result array counts as
        // granted. For request 8 with all granted, it performs the same flash toggle and tracking
        // as a tap. Every pending code that is now permanently denied goes into a set for the
        // settings dialog. The pending set is cleared either way, and the dialog takes precedence
        // over the plain denial toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllGranted = true;
        Iterator<Integer> iterator = pendingPermissionCodes.iterator();
        HashSet<Integer> requestedPermissionCodes = new HashSet<>();
        for (int i = 0; i < grantResults.length; i++) {
            LogUtil.logDebugTagged("EQWaring_EarthquakeWarningActivity", "onRequestPermissionsResult: "
                    + permissions[i] + "  " + ": " + grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
        }
        LogUtil.logDebugTagged("EQWaring_EarthquakeWarningActivity", "onRequestPermissionsResult() isGranted:" + isAllGranted + "  requestCode:" + requestCode);
        if (requestCode == 8) {
            if (isAllGranted) {
                String funcDesc = null;
                if (flashOn) {
                    EarthquakeInit.sFlashSignalOpen = false;
                    EarthquakeInit.sIsClickFlashSignal = true;
                    setFlashViewStatus(false);
                    FlashUtils.getInstance(EarthquakeInit.getApplicationContext()).close();
                    funcDesc = "OFF";
                } else {
                    EarthquakeInit.sFlashSignalOpen = true;
                    EarthquakeInit.sIsClickFlashSignal = true;
                    setFlashViewStatus(true);
                    FlashUtils.getInstance(EarthquakeInit.getApplicationContext()).play();
                    funcDesc = "ON";
                }
                SosStatistics.trackEventWithIds(EarthquakeInit.getApplicationContext(), "05",
                        "1503", "flashlight", funcDesc);
            }
        }
        while (iterator.hasNext()) {
            Integer num = iterator.next();
            if (PermissionUtils2.hasPermanentlyDeniedPermission(this, num)) {
                requestedPermissionCodes.add(num);
            }
        }
        pendingPermissionCodes.clear();
        if (requestedPermissionCodes.size() != 0) {
            LogUtil.logDebugTagged("EQWaring_EarthquakeWarningActivity", "need to show dialog");
            PermissionUtils2.createDefaultPermissionDialog(this, requestedPermissionCodes, new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int which) {
                    PermissionUtils2.showPermissionDeniedToast(EarthquakeWarningActivity.this);
                }
            });
        } else if (!isAllGranted) {
            PermissionUtils2.showPermissionDeniedToast(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.logInfoTagged("EQWaring_EarthquakeWarningActivity", "onResume.");
        // Reapplies the override that onPause removed, so returning to the card restores the fixed
        // font scale and density.
        applyFontScale();
        if (displayHelper != null) {
            displayHelper.updateNavBar();
        }
        WgsToGcjConverter.attach(this);
        KeyguardUtil.hideLockScreenPrivacyMask();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; both run only on builds that support folding.
        if (BuildFlags.isFoldingSupported()) {
            getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("oplus_system_folding_mode"),
                    false, foldingModeObserver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.logInfoTagged("EQWaring_EarthquakeWarningActivity", "onStop");
        if (BuildFlags.isFoldingSupported()) {
            try {
                // An unregister failure is logged and not rethrown, so onStop completes.
                getContentResolver().unregisterContentObserver(foldingModeObserver);
            } catch (Exception e) {
                LogUtil.logErrorTagged("EQWaring_EarthquakeWarningActivity", "exception in unregister observer $e");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwards focus so the nav bar controller can update with the window's focus state.
        if (displayHelper != null) {
            displayHelper.setFocused(hasFocus);
        }
    }

    /**
     * Target class and display id for the redirect; canRedirectToSecondDisplay compares this
     * display id with the current display's id.
     */
    protected Pair<Class<?>, Integer> getMiniActivityInfo() {
        return new Pair<>(EarthquakeWarningMiniActivity.class, DisplayUtils.getSecondDisplayId());
    }

    /**
     * The flash button is hidden when no flash is available but still gets its listener. The card
     * container's layout listener sets the flow wrap counts once real sizes are known.
     */
    protected void initViews() {
        beepingView = findViewById(Ids.beeping);
        beepingView.setOnClickListener(this);
        flashSignalView = findViewById(Ids.flashSignal);
        if (!FlashUtils.getInstance(EarthquakeInit.getApplicationContext()).isFlashAvailable()) {
            flashSignalView.setVisibility(View.GONE);
        }
        flashSignalView.setOnClickListener(this);
        magnitudeView = findViewById(Ids.magnitude);
        distanceView = findViewById(Ids.epicenterDistance);
        adviceView = findViewById(Ids.advice);

        TextView emergencyCallView = findViewById(Ids.emergencyCall);
        emergencyCallView.setOnClickListener(this);

        TextView tvSearchRefuge = findViewById(Ids.searchRefuge);
        tvSearchRefuge.setOnClickListener(this);
        COUIScrollView scrollView = findViewById(Ids.scrollView);
        View line = findViewById(Ids.scrollBottomLine);
        scrollView.setOnScrollChangeListener((additionView, x, y, oldX, oldY) ->
                onScrollChanged(scrollView, line, additionView, x, y, oldX, oldY));
        cardContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
            public void onGlobalLayout() {
                // One-shot: the listener removes itself on the first layout pass before updating
                // the flows, so later layouts do not recompute the counts.
                EarthquakeWarningActivity.getCardContainer(EarthquakeWarningActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                EarthquakeWarningActivity.this.updateFlowWrap();
            }
        });
    }

    protected boolean canRedirectToSecondDisplay() {
        // True only when a display and a second-display id exist, multi-display is enabled, and
        // this activity already runs on that second display; the Integer is unboxed for the
        // comparison.
        return getDisplay() != null
                && getMiniActivityInfo().getSecond() != null
                && DisplayUtils.isMultiDisplayEnabled()
                && getDisplay().getDisplayId() == getMiniActivityInfo().getSecond();
    }

    protected boolean shouldShowFlash() {
        // Flash is allowed only when the view model exists, its setting is enabled, and the card
        // was not launched from the second display.
        return viewModel != null && viewModel.isSettingEnabled() && !EarthquakeInit.sIsLaunchEarthquakeFromSecondDisplay;
    }
}
