/*
 * Wraps calls to the DataAbilityApi singleton so each one first checks that the data service is
 * enabled and catches any Exception the call throws, logging a tagged warning or error instead of
 * propagating it. On either failure path the methods return quietly: the void calls just return,
 * the statement query reports false to its callback, and the phone status query returns null.
 */
package earthquake.warning2;

import android.app.Activity;
import android.content.Context;

import com.coloros.sceneservice.dataprovider.api.DataAbilityApi;
import com.coloros.sceneservice.dataprovider.bean.PhoneStatusInfo;
import com.oplus.earthquake.utils.EQWarningUtils;
import com.oplus.sos.utils.LogUtil;

public class DataAbilityApiHelper {

    public static void authorizeStatementState(Context context) {
        if (!EQWarningUtils.isDataServiceEnable(context)) {
            LogUtil.logWarnTagged("DataAbilityApiHelper", "authorizeStatementState: com.coloros.sceneservice package not available");
            return;
        }
        try {
            DataAbilityApi.INSTANCE.authorizeStatementState();
        } catch (Exception e) {
            LogUtil.logErrorTagged("DataAbilityApiHelper", "authorizeStatementState exception: " + e);
        }
    }

    /**
     * Unlike the other methods, a null activity is rejected before the service check, since the
     * activity is passed both to that check and to the API.
     */
    public static void authorizeStatementStateForCompatible(Activity activity, int value) {
        if (activity == null) {
            LogUtil.logWarnTagged("DataAbilityApiHelper", "authorizeStatementStateForCompatible: activity is null");
            return;
        }
        if (!EQWarningUtils.isDataServiceEnable(activity)) {
            LogUtil.logWarnTagged("DataAbilityApiHelper", "authorizeStatementStateForCompatible: com.coloros.sceneservice package not available");
            return;
        }
        try {
            DataAbilityApi.INSTANCE.authorizeStatementStateForCompatible(activity, value);
        } catch (Exception e) {
            LogUtil.logErrorTagged("DataAbilityApiHelper", "authorizeStatementStateForCompatible exception: " + e);
        }
    }

    /**
     * The callback may be null: failures deliver false to it only when it is non-null, while on
     * success the API receives it as is and decides when to call it.
     */
    public static void getStatementState(Context context, callback.StatementStateCallback statementState) {
        if (!EQWarningUtils.isDataServiceEnable(context)) {
            LogUtil.logWarnTagged("DataAbilityApiHelper", "getStatementState: com.coloros.sceneservice package not available");
            if (statementState != null) {
                statementState.onResult(false);
            }
            return;
        }
        try {
            DataAbilityApi.INSTANCE.getStatementState(statementState);
        } catch (Exception e) {
            LogUtil.logErrorTagged("DataAbilityApiHelper", "getStatementState exception: " + e);
            if (statementState != null) {
                statementState.onResult(false);
            }
        }
    }

    /**
     * Callers must handle null, which means either the service is unavailable or the query threw.
     */
    public static PhoneStatusInfo queryPhoneStatus(Context context) {
        if (!EQWarningUtils.isDataServiceEnable(context)) {
            LogUtil.logWarnTagged("DataAbilityApiHelper", "queryPhoneStatus: com.coloros.sceneservice package not available");
            return null;
        }
        try {
            return DataAbilityApi.INSTANCE.queryPhoneStatus(context);
        } catch (Exception e) {
            LogUtil.logErrorTagged("DataAbilityApiHelper", "queryPhoneStatus exception: " + e);
            return null;
        }
    }
}
