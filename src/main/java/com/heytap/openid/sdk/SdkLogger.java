/*
 * Static logging helpers build Android log tags from the HeyTapID-SDK- prefix and a source name,
 * and add the calling frame to each message. Debug and exception output appear only while
 * debugEnabled is true. Error output is always written and includes the package name from
 * appContext, which must be set before logError runs or it throws.
 */
package com.heytap.openid.sdk;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class SdkLogger {
    public static boolean debugEnabled;
    public static Context appContext;

    public static void logDebug(String source, String func) {
        if (debugEnabled) {
            Log.d("HeyTapID-SDK-" + source, getCallerInfo() + ":" + func);
        }
    }

    public static void logError(String source, String func) {
        String packageName = "Requested PackageName:" + appContext.getPackageName();
        Log.e("HeyTapID-SDK-" + source, packageName + ":" + getCallerInfo() + ":" + func);
    }

    public static void logException(String source, Exception e) {
        if (debugEnabled) {
            String TAG = "HeyTapID-SDK-" + source;
            // The trace is collected in memory so it goes out as one log entry; finally closes the
            // writer even if printing fails.
            StringWriter stringWriter = new StringWriter();
            PrintWriter pw = new PrintWriter(stringWriter);
            String trace;
            try {
                e.printStackTrace(pw);
                trace = stringWriter.toString();
            } finally {
                pw.close();
            }
            Log.e(TAG, trace);
        }
    }

    // Describes the frame that called the public logging method: simple class name, method and line.
    public static String getCallerInfo() {
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        String callerInfo = String.format(Locale.CANADA, "%s_%s(L:%d)", new Object[]{element.getClassName().substring(element.getClassName().lastIndexOf(".") + 1), element.getMethodName(), element.getLineNumber()});
        return callerInfo;
    }
}
