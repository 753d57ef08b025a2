/*
 * Drives the SOS license statement dialog and the follow-up alarm-assistance agreement dialogs,
 * records the user's choices, and announces agreement through a LiveData. If the license is
 * already agreed, showStatementDialog runs the after-agree work at once; otherwise it builds a
 * user-statement dialog and shows it 200 ms later. Agreeing saves the license, offers the
 * alarm-assistance agreement via checkAgreementOnStart, and then runs onAgreed. Exiting saves a
 * refusal and, like going back, finishes the hosting activity. StatementLifecycleObserver ties a
 * shown dialog to its activity, and the static panelShown flag limits the compulsory update dialog
 * to one showing per process.
 */
package com.oplus.sos.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garberex.appcompat.statement.COUIStatementClickableSpan;
import com.garberex.appcompat.statement.COUIUserStatementDialog;
import com.oplus.sos.ui.BaseActivity;

import device.ActivityLifecycleListener;
import device.Controller;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import res.PrefStringRes;

import satellite.AppContextHolder;
import satellite.BuildFlags;

import sos.statistics.SosStatistics;

import app.sync.CloudSyncManager2;

public class SOSLicenseBottomPanelUtil {
    /**
     * Holds no value until getAgreedLiveData seeds it from the stored license. After that,
     * onAgreed posts true, and nothing in this class posts false.
     */
    private static MutableLiveData<Boolean> agreedStatus = new MutableLiveData<>();
    /**
     * Set once the compulsory update dialog has been requested. Nothing here clears it, so
     * DefaultAfterAgreeRunnable shows that dialog at most once per process.
     */
    public static boolean panelShown = false;

    public static void showAgreementDialog(final Context context, DialogInterface.OnClickListener onAgreeListener, DialogInterface.OnClickListener onDisagreeListener) {
        String intro = context.getString(PrefStringRes.function_statement_intro);
        String alarmDescriptionLink = context.getString(PrefStringRes.functionality_info);
        String personalPolicyLink = context.getString(PrefStringRes.alarm_description);
        String thirdInfoLink = context.getString(PrefStringRes.functionality_rights);
        // The three link texts fill the format arguments of the message. The same three texts then
        // go into the link set, each paired with its click action.
        String message = context.getString(PrefStringRes.function_statement_message, alarmDescriptionLink, personalPolicyLink, thirdInfoLink);
        SpannableString clickableMessage = StatementSpans.createClickableText(context, message, createLinkSetWithThird(context, alarmDescriptionLink, personalPolicyLink, thirdInfoLink));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(intro);
        spannableStringBuilder.append("\n").append((CharSequence) clickableMessage);
        // The disagree listener is passed before the agree listener. Keep that order if this call
        // changes.
        new StatementDialogFactory().showTitledDialog(context, context.getString(PrefStringRes.second_statement_tips), spannableStringBuilder, onDisagreeListener, onAgreeListener);
    }

    public static void showLicenseStatement(Context context) {
        showStatementDialog(context, new DefaultAfterAgreeRunnable(context));
    }

    public static void showCompulsoryAgreement(final Context context) {
        Controller controller = Controller.Companion.getInstance();
        // Shows nothing without an active controller, and never on satellite builds, where
        // isSosEnabled is false.
        if (controller == null || !controller.isActive() || !SOSCommonUtil.isSosEnabled()) {
            return;
        }
        if (LicensePolicy.INSTANCE.isAlarmAssistanceUpdateNeeded()) {
            final Controller activeController = controller;
            // Agreeing leaves the controller as it is. Only declining turns the controller off and
            // withdraws the statement.
            DialogInterface.OnClickListener onAgreeListener = (dialogInterface, which) -> {
                dialogInterface.dismiss();
                LicensePolicy.INSTANCE.agreeAlarmAssistanceDefault();
                SosStatistics.trackAgreement(true);
            };
            DialogInterface.OnClickListener onDisagreeListener = (dialogInterface, which) -> {
                dialogInterface.dismiss();
                activeController.setEnabled(false);
                LicensePolicy.INSTANCE.withdrawAlarmAssistanceStatement();
                SosStatistics.trackAgreement(false);
            };
            String intro = context.getString(PrefStringRes.update_statement_intro);
            String alarmDescriptionLink = context.getString(PrefStringRes.functionality_info);
            String personalPolicyLink = context.getString(PrefStringRes.alarm_description);
            SpannableString clickableMessage = StatementSpans.createClickableText(context, context.getString(PrefStringRes.update_statement_message, alarmDescriptionLink, personalPolicyLink), createLinkSet(context, alarmDescriptionLink, personalPolicyLink));
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(intro);
            spannableStringBuilder.append("\n").append((CharSequence) clickableMessage);
            new StatementDialogFactory().showTitledDialog(context, context.getString(PrefStringRes.update_statement_title), spannableStringBuilder, onDisagreeListener, onAgreeListener);
            // Marked as shown as soon as the dialog is requested, before any button is pressed.
            panelShown = true;
        }
    }

    /**
     * Dismiss listener for the exit and back paths. A context that is not an Activity is left
     * alone.
     */
    private static void finishActivity(Context context, DialogInterface dialogInterface) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Click action for the third link, so the context must be an Activity for the cast. It returns
     * null to satisfy Function0<Unit>.
     */
    private static Unit openThirdInfo(Context context) {
        ActivityLifecycleListener.Companion.getInstance().onActivityPaused((Activity) context);
        LogUtil.logDebugTagged("SOSCommon_SOSLincenseBottomPanelUtil", "intent to thirdInfoClick.");
        return null;
    }

    private static Unit openAlarmDescription(Context context) {
        LogUtil.logDebugTagged("SOSCommon_SOSLincenseBottomPanelUtil", "intent to alarmDescriptionClick.");
        ActivityLifecycleListener.Companion.getInstance().onActivityResumed((Activity) context);
        return null;
    }

    private static Unit openPersonalPolicy(Context context) {
        ActivityLifecycleListener.Companion.getInstance().onActivityStarted((Activity) context);
        LogUtil.logDebugTagged("SOSCommon_SOSLincenseBottomPanelUtil", "intent to personalPolicyClick.");
        return null;
    }

    public static void showStatementDialog(final Context context, final Runnable runnable) {
        // Migration runs on every call, before the agreement check, including when the dialog ends
        // up not being shown.
        LicensePolicy.INSTANCE.migrateLegacyStatements();
        // If already agreed, no dialog is built and the after-agree work runs immediately.
        if (SOSCommonUtil.isAgreeSOSLicense(context)) {
            onAgreed(runnable);
            return;
        }
        // Span for the rights link. Besides the default click handling, it notifies the lifecycle
        // listener, which requires the context to be an Activity.
        COUIStatementClickableSpan rightsSpan = new COUIStatementClickableSpan(context) { // from class: com.oplus.sos.utils.SOSLicenseBottomPanelUtil.1
            @Override // com.garberex.appcompat.statement.COUIStatementClickableSpan, android.text.style.ClickableSpan
            public void onClick(View view) {
                super.onClick(view);
                ActivityLifecycleListener.Companion companion = ActivityLifecycleListener.Companion;
                if (companion.getInstance() != null) {
                    companion.getInstance().onActivityCreated((Activity) context);
                }
            }
        };
        String title = context.getString(PrefStringRes.second_statement_title_text);
        String rightsLink = context.getString(PrefStringRes.second_statement_rights);
        String exitText = context.getString(PrefStringRes.second_statement_exit);
        String message = context.getString(PrefStringRes.second_statement_message_text, rightsLink);
        SpannableString spannableString = new SpannableString(message);
        // Keys the span by its link text, so applySpans can match that text inside the formatted
        // message.
        HashMap map = new HashMap();
        map.put(rightsLink, rightsSpan);
        StatementSpans.applySpans(message, spannableString, map);
        final COUIUserStatementDialog statementDialog = new StatementDialogFactory2().createUserStatementDialog(context, title, exitText, spannableString);
        final StatementLifecycleObserver statementLifecycleObserver = new StatementLifecycleObserver();
        // Only ComponentActivity hosts get resume handling. Other contexts get no automatic
        // dismissal once the license is agreed elsewhere.
        if (context instanceof ComponentActivity) {
            statementLifecycleObserver.register((ComponentActivity) context, statementDialog);
        }
        statementDialog.setOnButtonClickListener(new COUIUserStatementDialog.OnButtonClickListener() { // from class: com.oplus.sos.utils.SOSLicenseBottomPanelUtil.2
            @Override // com.garberex.appcompat.statement.COUIUserStatementDialog.OnButtonClickListener
            public void onBottomButtonClick() {
                // The order is: dismiss and unregister without finishing the activity, store the
                // agreement, offer the alarm-assistance agreement, then run onAgreed with the
                // caller's runnable.
                SOSLicenseBottomPanelUtil.dismissStatement(statementDialog, statementLifecycleObserver);
                SOSCommonUtil.saveSOSLicense(context, true);
                SOSLicenseBottomPanelUtil.checkAgreementOnStart(context);
                SOSLicenseBottomPanelUtil.finishAgree(runnable);
            }

            @Override // com.garberex.appcompat.statement.COUIUserStatementDialog.OnButtonClickListener
            public void onExitButtonClick() {
                // Stores the refusal first, then dismisses in a way that finishes the hosting
                // activity.
                SOSCommonUtil.saveSOSLicense(context, false);
                SOSLicenseBottomPanelUtil.onExitStatement(context, statementDialog, statementLifecycleObserver);
            }
        });
        // The exit button's label is replaced with the countdown_timer_pause string.
        statementDialog.setExitButtonText(context.getString(PrefStringRes.countdown_timer_pause));
        statementDialog.setIsShowInMaxHeight(true);
        // Back dismisses the dialog and finishes the activity like exit does, but writes no
        // license value.
        statementDialog.setOnBackInvokedLocalListener(() -> dismissOnBack(context, statementDialog, statementLifecycleObserver));
        // Shown 200 ms later on the main handler. showDialogDelayed skips contexts that are not an
        // Activity, so for such a context the dialog never appears.
        ThreadExceptionHandler.getMainHandler().postDelayed(() -> showDialogDelayed(context, statementDialog), 200L);
    }

    private static void dismissOnBack(Context context, COUIUserStatementDialog statementDialog, StatementLifecycleObserver statementLifecycleObserver) {
        dismissAndUnregister(context, statementDialog, statementLifecycleObserver);
    }

    static void onExitStatement(Context context, COUIUserStatementDialog statementDialog, StatementLifecycleObserver statementLifecycleObserver) {
        dismissAndUnregister(context, statementDialog, statementLifecycleObserver);
    }

    private static void dismissAndUnregister(Context context, COUIUserStatementDialog statementDialog, StatementLifecycleObserver statementLifecycleObserver) {
        // The finishing listener is attached only while the dialog is showing. If the dialog is
        // already gone, the activity keeps running.
        if (statementDialog != null && statementDialog.isShowing()) {
            statementDialog.setOnDismissListener(dialogInterface -> finishActivity(context, dialogInterface));
            statementDialog.dismiss();
        }
        if (statementLifecycleObserver != null) {
            statementLifecycleObserver.unregister();
        }
    }

    private static void showDialogDelayed(Context context, COUIUserStatementDialog statementDialog) {
        if (context instanceof Activity) {
            DialogUtils.showDialog((Activity) context, statementDialog);
        }
    }

    static void dismissStatement(COUIUserStatementDialog statementDialog, StatementLifecycleObserver statementLifecycleObserver) {
        dismissDialog(statementDialog, statementLifecycleObserver);
    }

    /**
     * Same as dismissAndUnregister but without finishing the activity. Used after agreeing and by
     * the observer when the license is agreed.
     */
    private static void dismissDialog(COUIUserStatementDialog statementDialog, StatementLifecycleObserver statementLifecycleObserver) {
        if (statementDialog != null && statementDialog.isShowing()) {
            statementDialog.dismiss();
        }
        if (statementLifecycleObserver != null) {
            statementLifecycleObserver.unregister();
        }
    }

    static void checkAgreementOnStart(Context context) {
        checkAndShowAgreement(context);
    }

    private static void checkAndShowAgreement(final Context context) {
        // There is nothing to ask when SOS is disabled or the alarm-assistance license is already
        // held.
        if (!SOSCommonUtil.isSosEnabled() || LicensePolicy.INSTANCE.hasAlarmAssistanceLicense()) {
            return;
        }
        Controller controller = Controller.Companion.getInstance();
        if (controller == null) {
            return;
        }
        final Controller activeController = controller;
        showAgreementDialog(context, (dialogInterface, which) -> onAgreeClicked(context, activeController, dialogInterface, which), (dialogInterface, which) -> onDisagreeClicked(context, activeController, dialogInterface, which));
    }

    private static void onAgreeClicked(Context context, Controller controller, DialogInterface dialogInterface, int which) {
        // Both statistics events are recorded first. Then the license, the alarm-assistance
        // default and the controller are switched on.
        saveAdditionalResult(context, true);
        saveSosResult(context, true);
        SOSCommonUtil.saveSOSLicense(context, true);
        LicensePolicy.INSTANCE.agreeAlarmAssistanceDefault();
        controller.setEnabled(true);
        // enabledFlag is set only on non-satellite builds and only when the host is a
        // BaseActivity.
        if (!BuildFlags.isSatelliteBuild && (context instanceof BaseActivity)) {
            ((BaseActivity) context).enabledFlag = true;
        }
        // Requests the SMS, location and call permission set with request code 0. The cast
        // requires an Activity context.
        ActivityCompat.requestPermissions((Activity) context, PermissionUtils2.smsLocationCallPermissions, 0);
        dialogInterface.dismiss();
    }

    private static void onDisagreeClicked(Context context, Controller controller, DialogInterface dialogInterface, int which) {
        saveAdditionalResult(context, false);
        saveSosResult(context, false);
        // Declining here still stores the base license as agreed. Only the controller is turned
        // off, and "basic_functions" is recorded.
        SOSCommonUtil.saveSOSLicense(context, true);
        controller.setEnabled(false);
        dialogInterface.dismiss();
    }

    static void finishAgree(Runnable runnable) {
        onAgreed(runnable);
    }

    private static void saveAdditionalResult(Context context, boolean agreed) {
        // Records event "1023" with "1" for agree and "0" for decline.
        SosStatistics.trackEvent(context, "1023", "additional_functions_result", agreed ? "1" : "0");
    }

    private static void saveSosResult(Context context, boolean agreed) {
        // For example, agreed gives "full_agree" and declined gives "basic_functions".
        SosStatistics.trackEvent(context, "1023", "sos_result", agreed ? "full_agree" : "basic_functions");
    }

    private static void onAgreed(Runnable runnable) {
        if (runnable != null) {
            // The runnable runs synchronously, before the LiveData update.
            runnable.run();
        }
        // postValue may be called from any thread; observers receive true later, on the main
        // thread.
        agreedStatus.postValue(true);
        // Cloud sync runs on every agreement path, including when showStatementDialog finds the
        // license already agreed.
        CloudSyncManager2.getInstance().run(AppContextHolder.get());
    }

    public static HashSet<Pair<String, Function0<Unit>>> createLinkSet(Context context, String alarmDescriptionLink, String personalPolicyLink) {
        return createLinkSetWithThird(context, alarmDescriptionLink, personalPolicyLink, null);
    }

    public static HashSet<Pair<String, Function0<Unit>>> createLinkSetWithThird(Context context, String alarmDescriptionLink, String personalPolicyLink, String thirdInfoLink) {
        HashSet<Pair<String, Function0<Unit>>> linkSet = new HashSet<>();
        linkSet.add(new Pair<>(alarmDescriptionLink, () -> openAlarmDescription(context)));
        linkSet.add(new Pair<>(personalPolicyLink, () -> openPersonalPolicy(context)));
        // Without a third text, only two links are clickable, which is how createLinkSet uses this
        // method.
        if (thirdInfoLink != null) {
            linkSet.add(new Pair<>(thirdInfoLink, () -> openThirdInfo(context)));
        }
        return linkSet;
    }

    public static LiveData<Boolean> getAgreedLiveData() {
        // The first access seeds the value with setValue, which LiveData allows only on the main
        // thread. The first call must therefore come from the main thread.
        if (agreedStatus.getValue() == null) {
            agreedStatus.setValue(SOSCommonUtil.isAgreeSOSLicense(AppContextHolder.getContext()));
        }
        return agreedStatus;
    }

    public static class StatementLifecycleObserver implements DefaultLifecycleObserver {
        /**
         * Weak references keep the observer from holding on to a finished activity or a dismissed
         * dialog.
         */
        WeakReference<COUIUserStatementDialog> dialogRef;

        WeakReference<ComponentActivity> activityRef;

        public StatementLifecycleObserver() {
        }

        public void register(ComponentActivity componentActivity, COUIUserStatementDialog statementDialog) {
            // With a null activity or dialog, nothing is registered and onResume never fires.
            if (componentActivity == null || statementDialog == null) {
                LogUtil.logDebugTagged("SOSCommon_SOSLincenseBottomPanelUtil", "register null");
                return;
            }
            this.activityRef = new WeakReference<>(componentActivity);
            this.dialogRef = new WeakReference<>(statementDialog);
            componentActivity.getLifecycle().addObserver(this);
        }

        public void unregister() {
            // Works even if register was never called or the activity is already gone; in that
            // case only a debug line is logged.
            ComponentActivity componentActivity = this.activityRef != null ? this.activityRef.get() : null;
            if (componentActivity == null) {
                LogUtil.logDebugTagged("SOSCommon_SOSLincenseBottomPanelUtil", "remove activity is null");
            } else {
                componentActivity.getLifecycle().removeObserver(this);
            }
        }

        @Override // androidx.lifecycle.DefaultLifecycleObserver
        public void onResume(LifecycleOwner owner) {
            // Runs only after register has added this observer, so both references are set here.
            ComponentActivity componentActivity = this.activityRef.get();
            COUIUserStatementDialog statementDialog = this.dialogRef.get();
            if (componentActivity == null) {
                LogUtil.logDebugTagged("SOSCommon_SOSLincenseBottomPanelUtil", "onResume activity is null");
                return;
            }
            // If the dialog has been collected, observation stops. If the license was agreed
            // meanwhile, the dialog is dismissed and the observer unregistered without finishing
            // the activity.
            if (statementDialog == null) {
                LogUtil.logDebugTagged("SOSCommon_SOSLincenseBottomPanelUtil", "onResume userStatementDialog is null");
                componentActivity.getLifecycle().removeObserver(this);
            } else if (SOSCommonUtil.isAgreeSOSLicense(componentActivity)) {
                SOSLicenseBottomPanelUtil.dismissStatement(statementDialog, this);
            }
        }
    }

    public static class DefaultAfterAgreeRunnable implements Runnable {
        private final Context context;

        public DefaultAfterAgreeRunnable(Context context) {
            this.context = context;
        }

        @Override // java.lang.Runnable
        public void run() {
            // Shows the compulsory update agreement only if it has not yet been shown in this
            // process.
            if (!SOSLicenseBottomPanelUtil.panelShown) {
                SOSLicenseBottomPanelUtil.showCompulsoryAgreement(this.context);
            }
        }
    }
}
