/*
 * Shows the emergency call detail screen: cards for emergency numbers, personal contacts, embassy
 * numbers, first aid and a satellite tip, each bound to LiveData in one shared view model. Taps
 * become permission-checking operations set on the view model. Once the operation LiveData is
 * observed, the lazily created handler runs each operation and answers through operationCallback.
 * The callback either dials at once or shows a slide-to-call control that a 4-second timer turns
 * back into a plain row. Broadcast receivers refresh SIM info and close the screen on a stop
 * broadcast or on a finish broadcast naming another display. A fold change relaunches the screen
 * on another display, carrying the pending operation in the intent.
 */
package com.oplus.sos.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import attrres.ThemeAttrs;

import base.Dimens;
import base.Drawables;
import base.FeatureOption;
import base.Ids;
import base.Layouts;
import base.Strings;

import app.autocall.AutoCallSettingRepository;
import app.autocall.ContactEntry;
import app.autocall.EmergencyNumberRepository;
import app.location.PackageNameHolder;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.floatingactionbutton.COUIFloatingButton;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.sos.ui.calldetail.CallParam;
import com.oplus.sos.ui.calldetail.Operation;
import com.oplus.sos.ui.customview.SlideActionView;
import com.oplus.sos.utils.AccessibilityUtils;
import com.oplus.sos.utils.ClickFilter;
import com.oplus.sos.utils.DisplayUtils;
import com.oplus.sos.utils.HealthyCareUtils;
import com.oplus.sos.utils.IntentUtil;
import com.oplus.sos.utils.KeyguardUtil;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.FlexibleWindowUtils;
import com.oplus.sos.utils.MbaUtils;
import com.oplus.sos.utils.PermissionUtils2;
import com.oplus.sos.utils.ReceiverCompat;
import com.oplus.sos.utils.SOSCommonUtil;
import com.oplus.sos.utils.SOSUtils;
import com.oplus.sos.utils.ScreenStateUtil;
import com.oplus.sos.utils.SosSettingsUtils;
import com.oplus.sos.utils.StatusBarUtil;

import kotlin.Pair;

import config.ConfigurationHelper;

import databinding.FirstAidCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import navbar.ActivityNavBarController;
import navbar.LegacyNavBarController;
import navbar.NavBarStrategy;

import operation.handler.OperationCallback;
import operation.handler.OperationFactory;
import operation.handler.OperationHandler;
import operation.handler.PrimaryOperationHandler;

import sos.report.SosCallReporter;

import app.satellite.SatelliteModule;

import sos.statistics.SosStatistics;

import uikit.UiDimens;
import uikit.UiStrings;
import uikit.UiStyles;

import viewmodel.EmergencyCallDetailViewModel;

import widgetres.WidgetDrawables;

public class EmergencyCallDetailActivity extends NavigationBaseActivity {
    /**
     * Tick interval of slideTimer; onTick does nothing, so only the total duration matters.
     */
    private static final long MILLS = 1000;
    /**
     * How long a slide-to-call prompt stays up without a slide before slideTimer's onFinish turns
     * it back into a plain number row.
     */
    private static final long SLIDE_TIME_COUNT = 4000;
    /**
     * Local broadcast that finishes this screen when it carries a display id other than the one
     * recorded in onCreate; registered only when the finish-on-display-change feature is on.
     */
    private static final String SOS_FINISH_EMERGENCY_CALL_DETAIL_ACTIVITY = "oppo.intent.action.SOS_FINISH_EMERGENCY_CALL_DETAIL_ACTIVITY";
    /**
     * Local broadcast received by earthquakeReceiver, which finishes this screen whatever the
     * intent holds.
     */
    protected static final String SOS_STOP_EMERGENCY_CALL_ACTIVITY = "oppo.intent.action.SOS_STOP_EMERGENCY_CALL_ACTIVITY";
    private static final String TAG = "EmergencyCallDetailActivity";
    /**
     * Senders of the SIM and subscription broadcasts must hold this permission for subInfoReceiver
     * to receive them.
     */
    private static final String SOS_BROADCAST_PERMISSION = "oplus.permission.OPLUS_COMPONENT_SAFE";
    private static final String SYSTEM_EMERGENCY_DIALER = "com.android.phone";
    /**
     * Intent extra read by finishReceiver; -1 stands for absent.
     */
    private static final String EXTRA_CURRENT_DISPLAY_ID = "current_display_id";
    /**
     * Set by onFoldingModeChanged on the relaunch intent; when true, shouldStartAutoCall refuses,
     * so a relaunch never reopens the auto-call page.
     */
    protected static final String EXTRA_CREATE_FROM_FOLD_CHANGE = "create_from_fold_change";

    private ActivityNavBarController activityNavBar;
    private ViewOutlineProvider outlineProvider;
    /**
     * Reset to true each time subInfoReceiver is registered, so the first ACTION_SIM_STATE_CHANGED
     * with a reason other than PLUGIN or PLUGOUT is skipped.
     */
    private boolean firstSimStateChange;
    /**
     * Statistics labels filled by startFirstAidInfo and sent by onFirstAidClick.
     */
    private String medicalFrom;
    private String medicalCategory;
    private View embassyDivider;
    private LinearLayout firstAidContainer;
    private EmergencyCallDetailViewModel viewModel;
    /**
     * Registered on the back dispatcher only while TalkBack is off; it only logs, so a back press
     * does not close the screen in that state.
     */
    private final OnBackInvokedCallback backCallback = EmergencyCallDetailActivity::logBackPressed;
    /**
     * Switches back handling and nav bar hiding whenever the accessibility state changes; added in
     * onCreate and removed in onDestroy.
     */
    private final AccessibilityManager.AccessibilityStateChangeListener accessibilityListener = this::updateBackCallbackState;
    /**
     * SIM count cached by onCanCallChanged and passed to both dialing helpers.
     */
    private int emergencyNumberCount = 0;
    /**
     * Mirrors the latest valid SIM state; false stops contact and embassy calls with a toast.
     */
    private boolean canCall = false;
    private boolean createFromFoldChange = false;
    /**
     * Display this instance was created on, taken in onCreate and compared by finishReceiver.
     */
    private int displayId = -1;
    /**
     * True once a fold relaunch starts; permission and activity results that arrive afterwards are
     * dropped, because the operation has been written into the relaunch intent.
     */
    protected boolean foldChanging = false;
    private final BroadcastReceiver subInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.logInfoTagged(TAG, "mSubInfoUpdatedReceiver action = " + action);
            if ("android.intent.action.ACTION_SIM_STATE_CHANGED".equals(action)
                    || (FeatureOption.hasSubInfoContentChange() && "android.intent.action.ACTION_SUBINFO_CONTENT_CHANGE".equals(action))) {
                String reason = IntentUtil.getStringExtraSafely(intent, "reason");
                LogUtil.logInfoTagged(TAG, "mSubInfoUpdatedReceiver reason = " + reason + ", mIsFirstSimStateChangeBroadcast = " + EmergencyCallDetailActivity.this.firstSimStateChange);
                // Plug reasons always refresh. For other reasons the first broadcast after
                // registration only clears the flag. Example: register, then reason LOADED skips
                // the refresh; a second LOADED refreshes.
                if ("PLUGIN".equals(reason) || "PLUGOUT".equals(reason)) {
                    EmergencyCallDetailActivity.this.viewModel.updateSubInfoDelay();
                    return;
                } else {
                    if (EmergencyCallDetailActivity.this.firstSimStateChange) {
                        EmergencyCallDetailActivity.this.firstSimStateChange = false;
                        return;
                    }
                    EmergencyCallDetailActivity.this.viewModel.updateSubInfoDelay();
                    return;
                }
            }
            // These two actions refresh every time and leave the first-broadcast flag untouched.
            if ("android.intent.action.SIM_STATE_CHANGED".equals(action)
                    || "oppo.intent.action.SUBINFO_STATE_CHANGE".equals(action)) {
                EmergencyCallDetailActivity.this.viewModel.updateSubInfoDelay();
            }
        }
    };
    private BroadcastReceiver earthquakeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.logDebugTagged(TAG, "mEarthquakeReceiver  onReceive");
            EmergencyCallDetailActivity.this.finish();
        }
    };
    private boolean fromKeyGuard = false;
    private View slideView = null;
    /**
     * Emergency type of the last tapped number row, read by triggerSlideCall to decide whether the
     * slider shows the number; -1 before any tap.
     */
    private int pendingEmergencyType = -1;
    /**
     * Started when a slider appears and restarted when a slide is let go; on finish the current
     * slide row goes back to NORMAL.
     */
    private CountDownTimer slideTimer = new CountDownTimer(SLIDE_TIME_COUNT, MILLS) {
        @Override
        public void onFinish() {
            LogUtil.logDebugTagged(TAG, "SlideCallStatusTimer onFinish.");
            applySliderState(slideView, ViewStatus.NORMAL);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };
    private OperationFactory operationFactory = OperationFactory.INSTANCE;
    private OperationHandler operationHandler = null;
    /**
     * onCallReady routes by emergency type: 0 and 1 go to dialing over the tapped row, 2 and 3 go
     * to the embassy sliders, and any other type is dropped.
     */
    private OperationCallback operationCallback = new OperationCallback() {
        @Override
        public void onCallReady(CallParam callParam) {
            int type = callParam.getEmergencyType();
            if (type != 0 && type != 1) {
                if (type == 2 || type == 3) {
                    bindSliderContact(callParam);
                }
            } else {
                startDialerAction(callParam);
            }
        }

        @Override
        public void onPermissionDenied() {
            // A denied permission clears the pending operation, so the chain stops there.
            viewModel.setOperation(null);
        }

        @Override
        public void onComplete() {
            // Moves the view model to its next operation, which onOperationChanged then hands back
            // to the handler.
            viewModel.advanceOperation();
        }
    };
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int currentDisplayId = IntentUtil.getIntExtraSafely(intent, EXTRA_CURRENT_DISPLAY_ID, -1);
            // An extra of -1 means no display was named and the screen stays; naming this
            // instance's own display also keeps it open. E.g. displayId 0 with extra 1 finishes,
            // extra 0 or absent does not.
            if (currentDisplayId != -1 && EmergencyCallDetailActivity.this.displayId != currentDisplayId) {
                EmergencyCallDetailActivity.this.finish();
            }
        }
    };

    /**
     * Each non-null operation emitted by the view model goes to the single handler from
     * getOperationHandler; null means nothing is pending.
     */
    private void onOperationChanged(Operation operation) {
        if (operation != null) {
            LogUtil.logDebugTagged(TAG, "operation changed :" + operation.getType());
            getOperationHandler().handleOperation(operation);
        } else {
            LogUtil.logDebugTagged(TAG, "operation changed to null");
        }
    }

    // Idle handler: returning false removes it after the first run.
    private boolean observeOperation() {
        // LiveData replays its current value to a new active observer, so an operation set during
        // onCreate is still delivered when this runs.
        viewModel.getOperationData().observe(this, this::onOperationChanged);
        return false;
    }

    /**
     * Both branches wrap the dial step in a permission check with the default flag set and tag it
     * with emergency type 2; one number dials directly, several use the multi-number operation.
     */
    private void onEmbassyNumbersClick(String[] numbers, View view) {
        if (!canCall) {
            showPermissionDeniedToast();
        } else {
            Set<Integer> flags = buildDefaultEmergencyFlags();
            if (numbers.length == 1) {
                viewModel.setOperation(operationFactory.createCheckAndRequestPermissionsOp(this, flags, operationFactory.createDialWithPermissionsOp(flags, numbers[0], 2)));
            } else {
                viewModel.setOperation(operationFactory.createCheckAndRequestPermissionsOp(this, flags, operationFactory.createDialNumbersOp(numbers, 2)));
            }
        }
    }

    /**
     * Disabled rows are dimmed to getDisabledAlpha and made unclickable; enabled rows are fully
     * opaque.
     */
    private void updateEmbassyNumbersState(View view, Boolean isCanCall) {
        if (isCanCall) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(getDisabledAlpha());
        }
        view.setClickable(isCanCall);
    }

    private void onCanCallChanged(Boolean isCanCall) {
        LogUtil.logDebugTagged(TAG, "initData: isCanCall = " + isCanCall);
        canCall = isCanCall;
        // Refreshed together with canCall so the dialing helpers get the count that matches the
        // latest SIM state.
        emergencyNumberCount = viewModel.getSimCount();
    }

    private void onEmbassyNumberChanged(View view, String number) {
        bindNumberView(view, number);
    }

    private void onEmbassyNumbersChanged(View numbersView, View phoneView, String[] numbers) {
        bindEmbassyNumbersView(numbersView, phoneView, numbers);
    }

    /**
     * Rows here are built as emergency type 1, the contact style. Views are cleared first so a
     * repeated emission does not stack a second card; an empty list hides the container.
     */
    private void onContactNumbersChanged(LinearLayout container, ArrayList numbers) {
        if (numbers.size() > 0) {
            container.removeAllViews();
            addNumberItemView(container, createContainer(true), numbers, 1);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    // position: index in the list, -1 for the last item, -2 for the only item
    private void addEmergencyNumberItemView(LinearLayout container, ContactEntry number, int emergencyType, int position) {
        // Type 1 picks the contact layout; every other type uses the emergency number layout.
        boolean isContact = emergencyType == 1;
        View itemView = getLayoutInflater().inflate(getNumberItemLayout(isContact), container, false);
        View divider = itemView.findViewById(Ids.item_divider);
        // First of several rows drops its bottom padding. The last row drops its top padding,
        // takes the card margin as bottom padding and hides its divider. A lone row only hides its
        // divider, and middle rows stay as inflated. E.g. three numbers give positions 0, 1 and
        // -1.
        if (position == 0) {
            itemView.setPadding(itemView.getPaddingStart(), itemView.getPaddingTop(), itemView.getPaddingEnd(), 0);
        } else if (position == -1) {
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
            itemView.setPadding(itemView.getPaddingStart(), 0, itemView.getPaddingEnd(),
                    getResources().getDimensionPixelSize(UiDimens.card_margin_vertical));
        } else if (position == -2 && divider != null) {
            divider.setVisibility(View.GONE);
        }
        TextView nameView = (TextView) itemView.findViewById(Ids.item_name);
        TextView numberView = (TextView) itemView.findViewById(Ids.item_number);
        ImageView iconView = (ImageView) itemView.findViewById(Ids.item_icon);
        setItemBackground(itemView, nameView, numberView, emergencyType);
        View callIcon = itemView.findViewById(Ids.item_call_icon);
        String name;
        String phoneNumber;
        if (emergencyType == 1) {
            // In FBE mode the contact name is blanked, so the row falls back to showing the number
            // as its title.
            if (!SOSUtils.isCurFbeMode(this)) {
                name = number.getName();
            } else {
                name = "";
            }
            phoneNumber = number.getNumber2();
        } else {
            name = number.getName();
            phoneNumber = number.getNumber2();
        }
        // The tag lets findNumberView find this row by number when the slider must be shown over
        // it.
        itemView.setTag(number.getNumber2());
        itemView.setOnClickListener(view -> onNumberItemClick(emergencyType, number, view));
        if (emergencyType == 1) {
            // Contact rows follow the SIM state live, unlike the emergency number rows.
            viewModel.getValidSimState().observe(this, isCanCall -> updateItemEnabledState(nameView, numberView, callIcon, itemView, isCanCall));
            if (nameView != null) {
                // With no name, the number moves into the name slot and the number line is hidden;
                // numberView still gets the text below but stays gone.
                if (TextUtils.isEmpty(name)) {
                    nameView.setText(phoneNumber);
                    numberView.setVisibility(View.GONE);
                } else {
                    nameView.setText(name);
                }
            }
        } else {
            // If the layout has a separate label, the number goes there and the name takes the
            // number line. Otherwise the name is prefixed, e.g. name Police and number 123 give
            // "Police 123".
            TextView numberLabel = (TextView) itemView.findViewById(Ids.item_number_label);
            if (numberLabel != null) {
                numberLabel.setText(phoneNumber);
                phoneNumber = name;
            } else if (!TextUtils.isEmpty(name)) {
                phoneNumber = name + " " + phoneNumber;
            }
            // The icon comes from the repository's index for the entry's name, mapped by
            // getNumberTypeIcon.
            int numberType = EmergencyNumberRepository.getInstance().getNumberIndex(name);
            if (iconView != null) {
                iconView.setImageResource(getNumberTypeIcon(numberType));
            }
        }
        numberView.setText(phoneNumber);
        container.addView(itemView);
    }

    private void dispatchEmbassyCall(String phoneNumber, View view) {
        LogUtil.logDebugTagged(TAG, "clicked embassy number");
        if (!canCall) {
            showPermissionDeniedToast();
            return;
        }
        // A single embassy phone number dials with emergency type 3 behind a permission check that
        // uses the default flags.
        viewModel.setOperation(operationFactory.createCheckAndRequestPermissionsOp(this, buildDefaultEmergencyFlags(), operationFactory.createDialOp(phoneNumber, 3)));
    }

    private void applyCallActionState(View callActionView, Boolean isCanCall) {
        if (isCanCall) {
            callActionView.setAlpha(1.0f);
        } else {
            callActionView.setAlpha(getDisabledAlpha());
        }
        callActionView.setClickable(isCanCall);
    }

    /**
     * Returns false here only when the build feature is off and the runtime check also refuses.
     * Past that, all four must hold: auto call on in the view model, no slide panel, not a fold
     * relaunch, and start type from_power_button.
     */
    private boolean shouldStartAutoCall(String startType) {
        if (!FeatureOption.autoCallEnabled && !SOSCommonUtil.isAutoCallAllowed(this)) {
            return false;
        }
        return viewModel.isAutoCallEnabled() && !isBottomPanelEnabled() && !createFromFoldChange && "from_power_button".equals(startType);
    }

    private void onFirstAidClick(View view) {
        // startFirstAidInfo fills medicalFrom and medicalCategory first, so the statistics event
        // carries both labels.
        startFirstAidInfo();
        if (!TextUtils.isEmpty(medicalFrom)) {
            SosStatistics.trackEvent(this, "04", "2104", medicalFrom, medicalCategory);
        }
        LogUtil.logInfoTagged(TAG, "MedicalInfo on click");
    }

    /**
     * Runs on every onStart. With the platform unavailable, a dialog operation is attached. Once
     * it is available while the handler waits, the default permission-group operation is inserted
     * and waiting is cleared.
     */
    private void checkMbaState() {
        if (!MbaUtils.isAppPlatformAvailable(this)) {
            LogUtil.logDebugTagged(TAG, "MBA not available insert mba opt");
            viewModel.attachOperation(operationFactory.createShowDialogOp());
        } else if (getOperationHandler().isWaiting()) {
            LogUtil.logDebugTagged(TAG, "MBA change to available");
            insertDefaultOperation();
            getOperationHandler().setWaiting(false);
        }
    }

    private void onShowFirstAidChanged(Boolean show) {
        LogUtil.logDebugTagged(TAG, "showFirstAid change: " + show);
        if (show) {
            firstAidContainer.setVisibility(View.VISIBLE);
        } else {
            firstAidContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Rows here are built as emergency type 0 under the emergency numbers header; the clearing and
     * hiding rules match the contact list.
     */
    private void onEmergencyNumbersChanged(LinearLayout container, ArrayList numbers) {
        if (numbers.size() > 0) {
            container.removeAllViews();
            addNumberItemView(container, createContainer(false), numbers, 0);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Only a tip marked as shown is bound; otherwise the container is left as it was.
     */
    private void onSatelliteTipChanged(LinearLayout container, SatelliteModule tip) {
        LogUtil.logDebugTagged("satellite.EmergencyCallDetailActivity", "SatelliteTipShow changed:" + tip);
        if (tip.isShow()) {
            container.setVisibility(View.VISIBLE);
            bindFirstAidCard(container, tip);
        }
    }

    /**
     * Searches the numbers root for the row tagged with this number; returns null if no row
     * carries it.
     */
    private View findNumberView(String number) {
        return findViewById(Ids.numbers_root).findViewWithTag(number);
    }

    private void onCancelClick(View view) {
        LogUtil.logInfoTagged(TAG, "cancelButton: finish = " + view.getClass().getSimpleName());
        finish();
    }

    private void onShowEmbassyChanged(Boolean show) {
        if (show) {
            showEmbassyViews();
        } else {
            clearEmbassyViews();
        }
    }

    private static void logBackPressed() {
        LogUtil.logDebugTagged(TAG, "Back button press intercepted");
    }

    /**
     * A new set on each call, since buildEmergencyFlags adds to the returned set.
     */
    private static Set<Integer> buildDefaultEmergencyFlags() {
        Set<Integer> flags = new HashSet<>();
        flags.add(3);
        return flags;
    }

    /**
     * While accessibility is on, back goes to the system and the nav bar hidden flag follows;
     * while it is off, backCallback intercepts back again.
     */
    private void updateBackCallbackState(boolean enabled) {
        ActivityNavBarController controller = this.activityNavBar;
        if (controller != null) {
            controller.setNavBarHidden(enabled);
        }
        if (enabled) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
        } else {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, backCallback);
        }
    }

    private void runAfterKeyguard(SatelliteModule config) {
        KeyguardUtil.dismissKeyguard(this, () -> runAfterKidsCheck(config));
    }

    /**
     * Starts from the default flag 3 and adds 10, 11 and 15 when the send-message switch is on. It
     * also adds them when SOS and emergency mode are on and the number counts as an SOS emergency
     * call.
     */
    private Set<Integer> buildEmergencyFlags(String number) {
        boolean sosEmergencyCall = isExtendedFlagsEnabled() && SOSUtils.isSOSEmergencyCall(this, number);
        boolean extendedOperation = SosSettingsUtils.isSendMessageSwitchOn();
        Set<Integer> flags = buildDefaultEmergencyFlags();
        if (extendedOperation || sosEmergencyCall) {
            flags.add(11);
            flags.add(10);
            flags.add(15);
        }
        return flags;
    }

    /**
     * Kids mode is exited first with request code 10; onActivityResult opens the satellite
     * settings after an OK result.
     */
    private void runAfterKidsCheck(SatelliteModule config) {
        if (HealthyCareUtils.isInKidsMode()) {
            HealthyCareUtils.launchExitKidsMode(this, 10);
        } else {
            config.openSettings(this);
        }
    }

    /**
     * Click chain: leave zen mode, then dismiss the keyguard, then the kids mode check, then open
     * settings.
     */
    private void onSatelliteTipClick(SatelliteModule config, View view) {
        runAfterZenExit(config);
    }

    /**
     * Maps the repository's number index to an icon; 6 and 7 share one icon and any unlisted index
     * gets the default icon.
     */
    private int getNumberTypeIcon(int numberType) {
        switch (numberType) {
            case 1:
                return Drawables.ic_number_police;
            case 2:
                return Drawables.ic_number_ambulance;
            case 3:
                return Drawables.ic_number_fire;
            case 4:
                return Drawables.ic_number_traffic;
            case 5:
                return Drawables.ic_number_rescue;
            case 6:
            case 7:
                return Drawables.ic_number_other;
            default:
                return Drawables.ic_number_default;
        }
    }

    private void runAfterZenExit(SatelliteModule config) {
        HealthyCareUtils.runAfterExitingZenMode(this, () -> runAfterKeyguard(config));
    }

    /**
     * Returns 0.36, the alpha used for disabled rows and call buttons.
     */
    private float getDisabledAlpha() {
        COUIDarkModeUtil.isNightMode(this);
        return 0.36f;
    }

    /**
     * Registers only when the feature is on; onDestroy checks the same flag before unregistering.
     */
    private void registerFinishReceiver(Context context) {
        if (FeatureOption.isFinishOnDisplayChangeEnabled()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(SOS_FINISH_EMERGENCY_CALL_DETAIL_ACTIVITY);
            LocalBroadcastManager.getInstance(context).registerReceiver(finishReceiver, filter);
        }
    }

    private String getStartType() {
        return IntentUtil.getStringExtraSafely(getIntent(), "start_type");
    }

    /**
     * The content-change action is added only where the feature supports it, the same check the
     * receiver makes. firstSimStateChange is reset before registering, so the first eligible
     * broadcast is skipped.
     */
    private void registerSubInfoReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.ACTION_SIM_STATE_CHANGED");
        filter.addAction("oppo.intent.action.SUBINFO_STATE_CHANGE");
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        if (FeatureOption.hasSubInfoContentChange()) {
            filter.addAction("android.intent.action.ACTION_SUBINFO_CONTENT_CHANGE");
        }
        firstSimStateChange = true;
        ReceiverCompat.registerReceiverWithPermission(context, subInfoReceiver, filter, SOS_BROADCAST_PERMISSION, null, true);
    }

    private void clearEmbassyViews() {
        ((LinearLayout) findViewById(Ids.embassy_container)).removeAllViews();
    }

    /**
     * Type 3 uses the embassy slider and any other type the general slide_to_call view;
     * triggerSlide passes no number, so the slider shows none.
     */
    private void bindSliderContact(CallParam request) {
        boolean fromEmbassy = request.getEmergencyType() == 3;
        View clickView = findViewById(fromEmbassy ? Ids.slide_to_call_embassy : Ids.slide_to_call);
        triggerSlide(slideConfirmed -> onEmbassySlideResult(request, fromEmbassy, slideConfirmed), clickView);
    }

    private void updateOrientation() {
        ScreenStateUtil.updateOrientation(this);
    }

    /**
     * Types 0 and 1 put the slider over the tapped row, found by its number tag; a missing row
     * means no slider.
     */
    private void startDialerAction(CallParam request) {
        View clickView = findNumberView(request.getDialNumber());
        triggerSlideCall(slideConfirmed -> onEmergencySlideResult(request, slideConfirmed), clickView, request.getDialNumber());
    }

    private void startFirstAidInfo() {
        Intent intent = new Intent().setClassName(this, "com.oplus.sos.eldetor.EldeTorDisplayActivity");
        intent.setFlags(335544320);
        intent.putExtra("start_type", "from_sos_emergency_call");
        IntentUtil.startActivitySafely(this, intent);
        medicalFrom = "entry";
        medicalCategory = "emergency_info";
        // Records call step 4 for the call report; the first-aid screen opens before the labels
        // are set.
        SosCallReporter.recordCallStep(4);
    }

    /**
     * Deferred until the main queue first goes idle; observeOperation returns false, so it runs
     * once.
     */
    private void observeOperationWhenIdle() {
        Looper.myQueue().addIdleHandler(this::observeOperation);
    }

    /**
     * NORMAL shows the number and restores clicks. SLIDE hides the number with INVISIBLE so it
     * keeps its space, shows the slider centred and blocks row clicks. A null view or missing
     * child is logged and ignored.
     */
    private void applySliderState(View view, ViewStatus state) {
        if (view == null) {
            LogUtil.logDebugTagged(TAG, "setEmergencyCallViewStatus setStatusView is null.");
            return;
        }
        LogUtil.logInfoTagged(TAG, "setEmergencyCallViewStatus setStatusView:" + state);
        SlideActionView slideActionView = (SlideActionView) view.findViewById(Ids.slide_to_call_content);
        View currentNumber = view.findViewById(Ids.current_number);
        if (slideActionView != null && currentNumber != null) {
            if (state == ViewStatus.NORMAL) {
                currentNumber.setVisibility(View.VISIBLE);
                view.setClickable(true);
                slideActionView.setVisibility(View.GONE);
            } else {
                currentNumber.setVisibility(View.INVISIBLE);
                slideActionView.setVisibility(View.VISIBLE);
                view.setClickable(false);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(slideActionView.getLayoutParams());
                layoutParams.gravity = 17;
                slideActionView.setLayoutParams(layoutParams);
            }
        } else {
            LogUtil.logDebugTagged(TAG, "setEmergencyCallViewStatus view is null.");
        }
    }

    /**
     * Wraps getDefaultOperationFlags in a permission-group check and replaces whatever operation
     * is current.
     */
    private void insertDefaultOperation() {
        HashSet<Integer> flags = getDefaultOperationFlags();
        Operation operation = operationFactory.createCheckPermissionGroupOp(this, flags);
        viewModel.setOperation(operation);
    }

    /**
     * One outline provider is created on first use and shared by every card; it reads the corner
     * radius from resources each time an outline is computed.
     */
    private void applyRoundedCorners(View container) {
        if (outlineProvider == null) {
            outlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                            getResources().getDimensionPixelSize(UiDimens.card_radius));
                }
            };
        }
        container.setOutlineProvider(outlineProvider);
    }

    /**
     * Null or empty arrays hide the numbers row. Otherwise the row shows, and the divider appears
     * only if the phone row is already visible, that is, a phone number was bound.
     */
    private void bindEmbassyNumbersView(View numbersView, View phoneView, String[] numbers) {
        if (numbers != null && numbers.length != 0) {
            if (numbers.length > 0) {
                numbersView.setVisibility(View.VISIBLE);
                if (phoneView.getVisibility() == View.VISIBLE) {
                    View divider = embassyDivider;
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                }
                ((TextView) numbersView.findViewById(Ids.embassy_numbers_text)).setVisibility(View.VISIBLE);
                numbersView.setBackground(getDrawable(Drawables.item_background));
                numbersView.setOnClickListener(view -> onEmbassyNumbersClick(numbers, view));
                viewModel.getValidSimState().observe(this, isCanCall -> updateEmbassyNumbersState(numbersView, isCanCall));
            }
            return;
        }
        numbersView.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the card on each emission so it holds exactly one tip view; a click starts the
     * satellite settings chain.
     */
    private void bindFirstAidCard(LinearLayout container, SatelliteModule config) {
        container.removeAllViews();
        ViewGroup card = createContainer(true);
        container.addView(card);
        FirstAidCard firstAidCard = FirstAidCard.inflate(getLayoutInflater());
        firstAidCard.bind(config);
        View cardView = firstAidCard.getView();
        cardView.setBackground(getDrawable(Drawables.item_background));
        card.addView(cardView);
        cardView.setOnClickListener(view -> onSatelliteTipClick(config, view));
    }

    /**
     * The view model must exist before setupViews, which registers its observers on it.
     */
    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(EmergencyCallDetailViewModel.class);
        viewModel.getValidSimState().observe(this, this::onCanCallChanged);
        observeOperationWhenIdle();
    }

    /**
     * Builds one card with the embassy header and the phone row above the numbers row.
     * embassyDivider is saved so bindEmbassyNumbersView can show it when both rows are visible.
     */
    private void showEmbassyViews() {
        ViewGroup embassyContainer = (LinearLayout) findViewById(Ids.embassy_container);
        embassyContainer.removeAllViews();
        LinearLayout card = createContainer(true);
        appendSectionHeader(card, 2);
        View numbersView = getLayoutInflater().inflate(getEmbassyNumbersLayout(), card, false);
        View phoneView = getLayoutInflater().inflate(getEmbassyPhoneLayout(), card, false);
        embassyDivider = phoneView.findViewById(Ids.embassy_divider);
        card.addView(phoneView);
        card.addView(numbersView);
        viewModel.getEmergencyNumberText().observe(this, number -> onEmbassyNumberChanged(phoneView, number));
        viewModel.getNumberArray().observe(this, numbers -> onEmbassyNumbersChanged(numbersView, phoneView, numbers));
        embassyContainer.addView(card);
    }

    /**
     * Any other row still in slide state is reset first, so only one slider shows at a time. A
     * confirmed slide resets the row, stops the timer, calls onSlideDone with TRUE and clears the
     * slider. Starting a slide stops the timer, and letting go restarts the 4-second timeout.
     */
    private void showSlideCall(Function<Boolean, Void> onSlideDone, View view, String content) {
        if (view == null) {
            LogUtil.logWarnTagged(TAG, "showSlideEmergencyCallView clickView is null.");
            return;
        }
        View previousView = slideView;
        if (previousView != null && previousView != view) {
            applySliderState(previousView, ViewStatus.NORMAL);
        }
        slideView = view;
        applySliderState(view, ViewStatus.SLIDE);
        SosCallReporter.recordCallStep(1);
        SlideActionView slideActionView = (SlideActionView) view.findViewById(Ids.slide_to_call_content);
        if (slideActionView != null) {
            slideActionView.setContent(content);
            slideActionView.setSlideCallback(new SlideActionView.SlideCallback() {
                @Override
                public void onSlideConfirm() {
                    applySliderState(slideView, ViewStatus.NORMAL);
                    slideTimer.cancel();
                    onSlideDone.apply(Boolean.TRUE);
                    slideActionView.resetSlide();
                }

                @Override
                public void onSlideStart() {
                    slideTimer.cancel();
                }

                @Override
                public void onSlideReset() {
                    slideTimer.cancel();
                    slideTimer.start();
                }
            });
        } else {
            LogUtil.logDebugTagged(TAG, "isNeedShowSlideView slideCallView is null.");
        }
    }

    private void setupContactNumbers() {
        LinearLayout container = (LinearLayout) findViewById(Ids.contacts_container);
        viewModel.getEmergencyNumbers().observe(this, numbers -> onContactNumbersChanged(container, numbers));
    }

    /**
     * With the slide panel, the timeout starts and the slider appears; the number shows on it only
     * after a type 0 tap. Without the panel, onSlideDone runs at once with FALSE. E.g. started
     * from the keyguard with TalkBack off: 360dp wide shows a slider, 700dp dials directly.
     */
    private void triggerSlideCall(Function<Boolean, Void> onSlideDone, View view, String number) {
        if (isBottomPanelEnabled()) {
            if (view == null) {
                LogUtil.logWarnTagged(TAG, "clickView is null");
                return;
            }
            slideTimer.cancel();
            slideTimer.start();
            showSlideCall(onSlideDone, view, pendingEmergencyType != 0 ? null : number);
        } else {
            onSlideDone.apply(Boolean.FALSE);
        }
    }

    /**
     * A null parent or empty list adds nothing. A single entry gets position -2; several get their
     * index, with -1 for the last.
     */
    private void addNumberItemView(LinearLayout parent, LinearLayout container, List<ContactEntry> numbers, int emergencyType) {
        if (parent == null) {
            return;
        }
        if (numbers.size() > 0) {
            parent.setVisibility(View.VISIBLE);
            appendSectionHeader(container, emergencyType);
            parent.addView(container);
            List<ContactEntry> items = numbers;
            if (items.size() == 1) {
                addEmergencyNumberItemView(container, items.get(0), emergencyType, -2);
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                addEmergencyNumberItemView(container, items.get(i), emergencyType, i == items.size() - 1 ? -1 : i);
            }
        }
    }

    private void triggerSlide(Function<Boolean, Void> onSlideDone, View view) {
        triggerSlideCall(onSlideDone, view, null);
    }

    /**
     * Visible only when started from the keyguard; taps inside the fast-click window are dropped,
     * and both paths return false to the listener.
     */
    private void setupFloatingButton() {
        COUIFloatingButton button = (COUIFloatingButton) findViewById(Ids.dialer_floating_button);
        if (button == null) {
            return;
        }
        if (fromKeyGuard) {
            button.setVisibility(View.VISIBLE);
            button.getMainFloatingButton().setContentDescription(getString(Strings.emergency_dialer));
            button.setContentDescription(getString(Strings.emergency_dialer));
            button.setOnChangeListener(new COUIFloatingButton.OnChangeListener() {
                @Override
                public boolean onMainActionSelected() {
                    if (ClickFilter.INSTANCE.isFastClick()) {
                        LogUtil.logDebugTagged(TAG, "click too fast.");
                        return false;
                    }
                    intentToEmergencyDialer();
                    return false;
                }

                @Override
                public void onToggleChanged(boolean expanded) {
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void refreshEmergencySnapshot() {
        viewModel.updateShowFirstAidState();
    }

    /**
     * An empty number hides the phone row; otherwise the row is filled, clickable, and dimmed
     * along with the SIM state.
     */
    private void bindNumberView(View numberView, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            numberView.setVisibility(View.GONE);
            return;
        }
        numberView.setVisibility(View.VISIBLE);
        TextView numberTitle = (TextView) numberView.findViewById(Ids.embassy_phone_number_text);
        TextView numberText = (TextView) numberView.findViewById(Ids.embassy_phone_number);
        numberTitle.setVisibility(View.VISIBLE);
        if (numberText != null) {
            numberText.setText(phoneNumber);
        }
        numberView.setBackground(getDrawable(Drawables.item_background));
        numberView.setOnClickListener(view -> dispatchEmbassyCall(phoneNumber, view));
        viewModel.getValidSimState().observe(this, isCanCall -> applyCallActionState(numberView, isCanCall));
    }

    private void reportEmergencyDialerEntry() {
        SosStatistics.trackEvent(this, "04", "2104", "entry", "emergency_dialer");
        SosCallReporter.recordCallStep(3);
    }

    /**
     * Builds the card only once, and later calls return early. If the layout has no first-aid
     * container, the field stays null and no observer is registered.
     */
    private void setupFirstAid() {
        if (firstAidContainer != null) {
            return;
        }
        LinearLayout container = (LinearLayout) findViewById(Ids.first_aid_container);
        firstAidContainer = container;
        if (container != null) {
            container.removeAllViews();
            ViewGroup card = createContainer(true);
            firstAidContainer.addView(card);
            View itemView = getLayoutInflater().inflate(Layouts.first_aid_item, card, false);
            itemView.setBackground(getDrawable(Drawables.item_background));
            card.addView(itemView);
            itemView.setOnClickListener(this::onFirstAidClick);
            viewModel.getShowFirstAidStateData().observe(this, this::onShowFirstAidChanged);
        }
    }

    /**
     * Only fills an empty operation slot, so an operation kept in the view model survives
     * recreation. An operation from the intent wins. Otherwise the default operation runs only
     * when the platform is available, and checkMbaState handles the other case.
     */
    private void handleInitialOperation(Operation operation) {
        if (!viewModel.hasOperation()) {
            if (operation != null) {
                viewModel.setOperation(operation);
            } else if (MbaUtils.isAppPlatformAvailable(this)) {
                insertDefaultOperation();
            }
        }
    }

    private void setupEmergencyNumbers() {
        LinearLayout container = (LinearLayout) findViewById(Ids.emergency_numbers_container);
        viewModel.getContactNumbers().observe(this, numbers -> onEmergencyNumbersChanged(container, numbers));
    }

    private void setupSatelliteTip() {
        LinearLayout container = (LinearLayout) findViewById(Ids.satellite_tip_container);
        if (container == null) {
            return;
        }
        viewModel.getSatellitePrefLazy().observe(this, tip -> onSatelliteTipChanged(container, tip));
    }

    /**
     * Each section registers its own LiveData observer; the embassy card is built or cleared
     * whenever its flag changes.
     */
    private void setupViews() {
        View cancelButton = findViewById(Ids.cancel_button);
        cancelButton.setOnClickListener(this::onCancelClick);
        cancelButton.setBackground(getDrawable(WidgetDrawables.button_background));
        cancelButton.setContentDescription(getString(UiStrings.cancel));
        setupSatelliteTip();
        setupContactNumbers();
        setupEmergencyNumbers();
        setupFirstAid();
        viewModel.getNeedShowEmbassyNumbers().observe(this, this::onShowEmbassyChanged);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(Ids.coordinator_layout);
        if (coordinatorLayout != null) {
            coordinatorLayout.setStatusBarBackgroundColor(COUIContextUtil.getAttrColor(this, ThemeAttrs.status_bar_color));
        }
    }

    /**
     * Opens the emergency dialer in the system phone package and records the entry for statistics.
     */
    private void intentToEmergencyDialer() {
        LogUtil.logDebugTagged(TAG, "intentToEmergencyDialer");
        Intent intent = new Intent("android.intent.action.DIAL_EMERGENCY");
        intent.putExtra("start_type", "from_sos_emergency_call");
        intent.addFlags(1073741824);
        intent.setPackage(SYSTEM_EMERGENCY_DIALER);
        IntentUtil.startActivitySafely(this, intent);
        reportEmergencyDialerEntry();
    }

    /**
     * True only when SOS is enabled and emergency mode is on.
     */
    private boolean isExtendedFlagsEnabled() {
        if (!SOSCommonUtil.isSosEnabled()) {
            return false;
        }
        return SosSettingsUtils.isInEmergencyMode(this);
    }

    /**
     * Without CALL_PHONE, a permission dialog for flag 3 is shown and the page stays closed.
     * Otherwise the default emergency number data is refreshed before the page starts.
     */
    private void startAutoCallPage() {
        if (!PermissionUtils2.hasPermission(this, "android.permission.CALL_PHONE")) {
            PermissionUtils2.createDefaultPermissionDialog(this, new HashSet<>(Collections.singleton(3)), null);
            return;
        }
        AutoCallSettingRepository.getInstance().refreshDefaultEmergencyNumLiveData();
        Intent intent = new Intent(this, EmergencyAutoCallActivity.class);
        intent.setPackage(PackageNameHolder.packageName);
        intent.setFlags(268435456);
        intent.putExtra("start_type", getStartType());
        SOSCommonUtil.startActivitySafely(this, intent);
        SosStatistics.trackEnterPage(this, "enter_page_directly", "automatic_dialing_countdown");
    }

    /**
     * Contact rows need a callable SIM, and other rows go ahead. pendingEmergencyType is stored
     * here for triggerSlideCall, and the flags depend on the number, as built by
     * buildEmergencyFlags.
     */
    private void onNumberItemClick(int emergencyType, ContactEntry number, View view) {
        LogUtil.logInfoTagged(TAG, "addEmergencyNumberItemView: itemView on click, emergencyType = " + emergencyType);
        if (emergencyType == 1 && !canCall) {
            showPermissionDeniedToast();
            return;
        }
        String phoneNumber = number.getNumber2();
        this.pendingEmergencyType = emergencyType;
        Set<Integer> flags = buildEmergencyFlags(phoneNumber);
        viewModel.setOperation(operationFactory.createCheckAndRequestPermissionsOp(this, flags, operationFactory.createCallParamOp(flags, phoneNumber, number.getName(), emergencyType)));
    }

    /**
     * numberView and callIcon are used without null checks, so every contact row layout needs
     * both.
     */
    private static void updateItemEnabledState(TextView nameView, TextView numberView, View callIcon, View itemView, Boolean enabled) {
        if (nameView != null) {
            nameView.setEnabled(enabled);
        }
        numberView.setEnabled(enabled);
        callIcon.setEnabled(enabled);
        itemView.setClickable(enabled);
    }

    /**
     * Both slide handlers return null to fit Function<Boolean, Void>. slideConfirmed is TRUE after
     * a slide and FALSE when no panel was used, and it goes only to the report.
     */
    private Void onEmbassySlideResult(CallParam request, boolean fromEmbassy, Boolean slideConfirmed) {
        SOSUtils.startSafeActivity(this, 0, request.getDialNumber(), emergencyNumberCount, false);
        SosCallReporter.reportEmergencyCall(fromEmbassy, slideConfirmed, getStartType());
        return null;
    }

    /**
     * Type 1 marks the call as a contact call for both the dial helper and the report.
     */
    private Void onEmergencySlideResult(CallParam request, Boolean slideConfirmed) {
        SOSUtils.makeEmergencyCall(this, request.getDialNumber(), canCall, emergencyNumberCount, null, request.getEmergencyType() == 1);
        SosCallReporter.reportNamedCall(request.getEmergencyType() == 1, request.getName(), slideConfirmed, getStartType());
        return null;
    }

    /**
     * Values 0, 1 and 2 pick the emergency numbers, contacts and embassy titles; any other value
     * keeps the layout's own text.
     */
    protected void appendSectionHeader(LinearLayout container, int sectionType) {
        if (container == null) {
            return;
        }
        View header = getLayoutInflater().inflate(Layouts.section_header, null);
        TextView title = (TextView) header.findViewById(Ids.section_title);
        if (sectionType != 0) {
            if (sectionType != 1) {
                if (sectionType == 2) {
                    title.setText(Strings.embassy_section_title);
                }
            } else {
                title.setText(Strings.contacts_section_title);
            }
        } else {
            title.setText(Strings.emergency_numbers_section_title);
        }
        container.addView(header);
    }

    /**
     * Vertical, non-clickable card clipped to the shared rounded outline, with width, height and
     * margins set through configureContainerParams.
     */
    protected LinearLayout createContainer(boolean grouped) {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setClickable(false);
        container.setClipToOutline(true);
        applyRoundedCorners(container);
        container.setBackground(getDrawable(getContainerBackground()));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        configureContainerParams(layoutParams, grouped);
        container.setLayoutParams(layoutParams);
        return container;
    }

    protected OperationHandler createOperationHandler(OperationCallback callback) {
        return new PrimaryOperationHandler(this, callback);
    }

    /**
     * Adds 10, 11 and 15 like buildEmergencyFlags, but without a number check, and adds flag 1
     * when at least one emergency contact exists; the set absorbs duplicate adds. E.g. switch on,
     * no contacts: {3, 10, 11, 15}.
     */
    public HashSet<Integer> getDefaultOperationFlags() {
        HashSet<Integer> flags = new HashSet<>();
        flags.add(3);
        if (SosSettingsUtils.isSendMessageSwitchOn()) {
            flags.add(11);
            flags.add(10);
            flags.add(15);
        }
        if (isExtendedFlagsEnabled()) {
            flags.add(11);
            flags.add(10);
            flags.add(15);
        }
        if (SOSUtils.getMyEmergencyContacts().size() != 0) {
            flags.add(1);
        }
        return flags;
    }

    protected int getContentLayoutRes() {
        return Layouts.activity_emergency_call_detail;
    }

    protected int getEmbassyNumbersLayout() {
        return Layouts.embassy_numbers_item;
    }

    /**
     * Order matters. foldChanging is set first so late results are dropped, then the dialog is
     * dismissed. The current operation and fold flag go into this intent, and the screen finishes
     * before the target class opens on the target display.
     */
    @Override
    public void onFoldingModeChanged() {
        LogUtil.logDebugTagged(TAG, "dealFoldOnChange " + this);
        foldChanging = true;
        getOperationHandler().dismissDialog();
        Intent intent = getIntent();
        intent.putExtra(EXTRA_CREATE_FROM_FOLD_CHANGE, true);
        intent.putExtra("extra_operation", viewModel.getOperation());
        Pair<Class<?>, Integer> target = getFoldTarget();
        intent.setClass(this, target.getFirst());
        SosStatistics.trackEnterPage(this, "enter_page_roll_out", "emergency_sos");
        finish();
        IntentUtil.startActivityOnDisplaySafely(this, intent, true, target.getSecond());
    }

    @Override
    protected NavBarStrategy createNavigationController() {
        return activityNavBar = new ActivityNavBarController(this);
    }

    protected int getNumberItemLayout(boolean isContact) {
        if (isContact) {
            return Layouts.contact_number_item;
        }
        return Layouts.emergency_number_item;
    }

    /**
     * Always true in this class.
     */
    public boolean isFoldChangeSupported() {
        return true;
    }

    protected int getEmbassyPhoneLayout() {
        return Layouts.embassy_phone_item;
    }

    protected void setItemBackground(View itemView, TextView nameView, TextView numberView, int emergencyType) {
        if (itemView != null) {
            itemView.setBackground(getDrawable(Drawables.item_background));
        }
    }

    /**
     * Vertical and horizontal card margins are the same for both values of grouped.
     */
    protected void configureContainerParams(LinearLayout.LayoutParams layoutParams, boolean grouped) {
        layoutParams.topMargin = getResources().getDimensionPixelSize(UiDimens.card_margin_vertical);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(UiDimens.card_margin_vertical);
        int horizontalMargin = getResources().getDimensionPixelSize(Dimens.card_margin_horizontal);
        layoutParams.setMarginStart(horizontalMargin);
        layoutParams.setMarginEnd(horizontalMargin);
    }

    /**
     * Created on first use with operationCallback, so all operations run on one handler.
     */
    protected OperationHandler getOperationHandler() {
        if (operationHandler == null) {
            operationHandler = createOperationHandler(operationCallback);
        }
        return operationHandler;
    }

    public void registerStopReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SOS_STOP_EMERGENCY_CALL_ACTIVITY);
        LocalBroadcastManager.getInstance(context).registerReceiver(earthquakeReceiver, filter);
    }

    protected int getContainerBackground() {
        return Drawables.card_background;
    }

    /**
     * The default fold target is the mini variant on the second display.
     */
    protected Pair<Class<?>, Integer> getFoldTarget() {
        return new Pair<>(EmergencyCallDetailMiniActivity.class, DisplayUtils.getSecondDisplayId());
    }

    /**
     * Applies the flexible-window close animation after every finish, fold relaunches included.
     */
    @Override
    public void finish() {
        super.finish();
        FlexibleWindowUtils.overrideCloseAnimation(this);
    }

    protected void showPermissionDeniedToast() {
        Toast.makeText(this, getResources().getString(Strings.permission_denied_tips), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logDebugTagged(TAG, " onActivityResult: " + requestCode + "," + resultCode + " ," + foldChanging);
        if (foldChanging) {
            return;
        }
        if (requestCode == 200) {
            viewModel.resetOperation();
        } else if (requestCode == 10) {
            SatelliteModule config = viewModel.getSatellitePrefLazy().getValue();
            if (config != null && resultCode == Activity.RESULT_OK) {
                LogUtil.logDebugTagged(TAG, "isInKidsMode:" + HealthyCareUtils.isInKidsMode());
                config.openSettings(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applySliderState(slideView, ViewStatus.NORMAL);
        ConfigurationHelper.getInstance(this).onConfigurationChanged(newConfig);
        updateOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme overlays and the theme are set before super.onCreate so the first inflation uses
        // them.
        COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        setTheme(UiStyles.app_theme);
        super.onCreate(savedInstanceState);
        LogUtil.logInfoTagged(TAG, "onCreate: " + getClass().getSimpleName());
        setContentView(getContentLayoutRes());
        this.displayId = DisplayUtils.getCurrentDisplayId();
        AccessibilityUtils.addStateChangeListener(accessibilityListener);
        StatusBarUtil.applyImmersiveStatusBar(this);
        initViewModel();
        createFromFoldChange = IntentUtil.getBooleanExtraSafely(getIntent(), EXTRA_CREATE_FROM_FOLD_CHANGE, false);
        String startType = getStartType();
        fromKeyGuard = "from_key_guard".equals(startType);
        LogUtil.logDebugTagged(TAG, "isFromKeyGuard mIsFromKeyGuard = " + fromKeyGuard);
        // Only on first creation, not on restore: either open the auto-call page or seed the
        // initial operation, then mark the call start.
        if (savedInstanceState == null) {
            if (shouldStartAutoCall(startType)) {
                startAutoCallPage();
            } else {
                handleInitialOperation((Operation) getIntent().getParcelableExtra("extra_operation"));
                // Clearing the extra keeps the same operation from being applied again if this
                // intent is read later.
                getIntent().putExtra("extra_operation", (Parcelable) null);
            }
            SosCallReporter.markCallStart(createFromFoldChange, startType);
        }
        setupViews();
        registerSubInfoReceiver(this);
        registerStopReceiver(this);
        registerFinishReceiver(this);
        updateOrientation();
        setupFloatingButton();
        // With TalkBack on, back is not intercepted; the accessibility listener keeps this in step
        // afterwards.
        if (!AccessibilityUtils.isTalkbackMode()) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, backCallback);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.logInfoTagged(TAG, "onDestroy()");
        // Unregisters the receivers registered in onCreate, the finish receiver behind the same
        // feature flag.
        unregisterReceiver(subInfoReceiver);
        AccessibilityUtils.removeStateChangeListener(accessibilityListener);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(earthquakeReceiver);
        if (FeatureOption.isFinishOnDisplayChangeEnabled()) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(finishReceiver);
        }
        super.onDestroy();
        // The call end is reported after super.onDestroy, with foldChanging marking a relaunch
        // rather than a real close.
        SosCallReporter.reportCallEnd(foldChanging);
    }

    @Override
    protected void onPause() {
        LogUtil.logInfoTagged(TAG, "onPause-start");
        super.onPause();
        LegacyNavBarController controller = activityNavBar;
        // Leaving the foreground forces the nav bar back on and resets any open slider.
        if (controller != null) {
            controller.applyForcedEnable();
        }
        applySliderState(slideView, ViewStatus.NORMAL);
        LogUtil.logInfoTagged(TAG, "onPause-end");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.logDebugTagged(TAG, "onRequestPermissionsResult:" + requestCode + " , " + foldChanging);
        if (foldChanging) {
            return;
        }
        if (requestCode == 1) {
            viewModel.advanceOperation();
        } else if (requestCode == 2) {
            viewModel.resetOperation();
        }
    }

    @Override
    protected void onResume() {
        LogUtil.logInfoTagged(TAG, "onResume-start");
        super.onResume();
        // Rechecks whether the first-aid card should show each time the screen resumes.
        refreshEmergencySnapshot();
        LogUtil.logInfoTagged(TAG, "onResume-end");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.logInfoTagged(TAG, "onStart: ");
        // Platform availability is rechecked on each start, so a later start can release the
        // waiting default operation.
        checkMbaState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LegacyNavBarController controller = activityNavBar;
        if (controller != null) {
            controller.setFocused(hasFocus);
        }
    }

    /**
     * Slide-to-call needs all three: started from the keyguard, TalkBack off, and a screen under
     * 600dp wide.
     */
    protected boolean isBottomPanelEnabled() {
        return fromKeyGuard && !AccessibilityUtils.isTalkbackMode() && DisplayUtils.getScreenWidthDp(this) < 600;
    }

    /**
     * NORMAL shows the number row; SLIDE shows the slide-to-call control in its place.
     */
    enum ViewStatus {
        NORMAL,
        SLIDE
    }
}
