/*
 * Picks an upper-case ISO country code for the device through a process-wide instance. The code
 * tries the network country first (GSM phones only), then the SIM country, then the default
 * locale, and uses "US" when all of them are empty. The telephony service and the locale source
 * are held from construction and only read afterwards.
 */
package app.location;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.oplus.sos.utils.LogUtil;

import java.util.HashSet;
import java.util.Locale;

public class CountryDetector {
    private static CountryDetector instance = null;
    private static final HashSet<Object> listeners = new HashSet();
    private final Context context;
    private final String defaultCountry = "US";
    private final LocaleProvider localeProvider;
    private final TelephonyManager telephonyManager;

    /**
     * Wraps Locale.getDefault so the three-argument constructor can be given another locale
     * source.
     */
    public static class LocaleProvider {
        public Locale getLocale() {
            return Locale.getDefault();
        }
    }

    private CountryDetector(Context context) {
        // "phone" is the Context.TELEPHONY_SERVICE name, so the cast yields the platform
        // TelephonyManager.
        this(context, (TelephonyManager) context.getSystemService("phone"), new LocaleProvider());
    }

    private CountryDetector(Context context, TelephonyManager telephonyManager, LocaleProvider localeProvider) {
        this.telephonyManager = telephonyManager;
        this.localeProvider = localeProvider;
        this.context = context;
    }

    /**
     * Creates the instance lazily on first call and then always returns it; it keeps the
     * application context rather than the caller's context, because it lives for the whole
     * process.
     */
    public static synchronized CountryDetector getInstance(Context context) {
        CountryDetector countryDetector;
        synchronized (CountryDetector.class) {
            if (instance == null) {
                instance = new CountryDetector(context.getApplicationContext());
            }
            countryDetector = instance;
        }
        return countryDetector;
    }

    private String getLocaleCountry() {
        Locale locale = this.localeProvider.getLocale();
        return locale != null ? locale.getCountry() : null;
    }

    private String getNetworkCountry() {
        return this.telephonyManager.getNetworkCountryIso();
    }

    private String getSimCountry() {
        return this.telephonyManager.getSimCountryIso();
    }

    /**
     * Phone type 1 is TelephonyManager.PHONE_TYPE_GSM; on any other type the network country is
     * not consulted.
     */
    private boolean isGsmPhone() {
        return this.telephonyManager.getPhoneType() == 1;
    }

    /**
     * Each step runs only when the previous result is null or empty; for example, a non-GSM phone
     * with SIM country "fr" skips the network, takes "fr" and returns "FR". Locale.US makes the
     * upper-casing independent of the user's locale.
     */
    public String detectCountryIso() {
        long time = System.currentTimeMillis();
        String country = isGsmPhone() ? getNetworkCountry() : null;
        if (TextUtils.isEmpty(country)) {
            country = getSimCountry();
        }
        if (TextUtils.isEmpty(country)) {
            country = getLocaleCountry();
        }
        if (TextUtils.isEmpty(country)) {
            country = "US";
        }
        LogUtil.logDebugTagged("CountryDetector", "getCurrentCountryIso time: " + (System.currentTimeMillis() - time) + " ms");
        return country.toUpperCase(Locale.US);
    }

    /**
     * Unlike detectCountryIso, this has no fallbacks: it returns null on non-GSM phones and may
     * return an empty string as reported by telephony.
     */
    public String getNetworkIso() {
        if (isGsmPhone()) {
            return getNetworkCountry();
        }
        return null;
    }
}
