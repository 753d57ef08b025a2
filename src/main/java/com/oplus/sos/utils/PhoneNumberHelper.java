/*
 * Classifies and normalizes address strings used as phone numbers: phone-like, short, ASCII
 * alphanumeric, letter-prefixed, email or mobile. stripPhoneNumber chains the classifiers and
 * removes separators only from ordinary numbers, while maskPhoneNumber hides the middle of a value
 * for log output. Mobile detection parses with libphonenumber using China as the default region.
 * The other checks rely on Android's PhoneNumberUtils, Patterns and regular expressions, and no
 * state is kept besides two constants.
 */
package com.oplus.sos.utils;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberHelper {

    /**
     * National numbers starting with these digits count as mobile even when libphonenumber does
     * not classify them so.
     */
    private static final String[] mobilePrefixes = {"192"};

    /**
     * Matches a display name, quoted or bare, followed by an address in angle brackets; group 2 is
     * the bracketed address.
     */
    private static final Pattern nameAddressPattern = Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");


    /**
     * Keeps the first 2 chars for lengths 5 to 7, or the first 4 for longer strings, plus the last
     * 2, with a fixed run of seven asterisks between: "12345678" becomes "1234*******78". Null,
     * empty or 4-char-or-shorter strings are returned unchanged.
     */
    public static String maskPhoneNumber(String phoneNumber) {
        try {
            if (!TextUtils.isEmpty(phoneNumber)) {
                int length = phoneNumber.length();
                if (length > 4 && length <= 7) {
                    phoneNumber = phoneNumber.substring(0, 2) + "*******" + phoneNumber.substring(length - 2, length);
                } else if (length > 7) {
                    phoneNumber = phoneNumber.substring(0, 4) + "*******" + phoneNumber.substring(length - 2, length);
                }
            }
            return phoneNumber;
        } catch (Exception e) {
            LogUtil.logErrorTagged("PhoneNumberUtil", "changePhoneNumber error" + e);
            return phoneNumber;
        }
    }

    private static String extractAddress(String str) {
        Matcher matcher = nameAddressPattern.matcher(str);
        return matcher.matches() ? matcher.group(2) : str;
    }

    public static String stripPhoneNumber(String phoneNumber) {
        // Short codes, letter-prefixed IDs and email addresses are returned as given, and the
        // skipped value is logged masked.
        if (!isShortNumber(phoneNumber) && !isLetterPrefixedNumber(phoneNumber) && !isEmailAddress(phoneNumber)) {
            phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
        } else {
            LogUtil.logDebugTagged("PhoneNumberUtil", "do not strip this number = " + maskPhoneNumber(phoneNumber));
        }
        return phoneNumber;
    }

    public static boolean isPlainAlphanumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if (isPhoneNumber(str)) {
            return false;
        }
        return isAlphanumeric(str);
    }

    /**
     * Counts as short any value that is not a well-formed SMS address, is ASCII alphanumeric
     * without matching the phone pattern, or has a network portion that is null, empty or under
     * three characters; a two-digit network portion is short, three or more is not.
     */
    public static boolean isShortNumber(String str) {
        String extractNetworkPortion;
        if (!PhoneNumberUtils.isWellFormedSmsAddress(str)) {
            return true;
        }
        if (isPlainAlphanumeric(str) || (extractNetworkPortion = PhoneNumberUtils.extractNetworkPortion(str)) == null) {
            return true;
        }
        if (!extractNetworkPortion.isEmpty()) {
            return extractNetworkPortion.length() < 3;
        }
        return true;
    }

    public static boolean isAlphanumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (char c : str.toCharArray()) {
            // Only ASCII letters and digits pass, so a space, '+', '-' or accented letter makes
            // the result false.
            if ((c < 'a' || c > 'z') && ((c < 'A' || c > 'Z') && (c < '0' || c > '9'))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmailAddress(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String extractAddress = extractAddress(str);
        if (extractAddress == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(extractAddress).matches();
    }

    private static boolean isMobileNumber(String phoneNumber) {
        boolean isMobile = false;
        try {
            // Numbers without a country code are read in the CN region; a parse failure is logged
            // and gives false.
            Phonenumber.PhoneNumber parse = PhoneNumberUtil.getInstance().parseAndKeepRawInput(phoneNumber, "CN");
            // The national number is a long, so String.valueOf drops any leading zero before the
            // 11-digit length check.
            String valueOf = String.valueOf(parse.getNationalNumber());
            if (valueOf.length() == 11) {
                for (String prefix : mobilePrefixes) {
                    if (valueOf.startsWith(prefix)) {
                        isMobile = true;
                        break;
                    }
                }
                // Numbers without a listed prefix fall back to libphonenumber's own MOBILE type.
                if (!isMobile && PhoneNumberUtil.getInstance().getNumberType(parse) == PhoneNumberUtil.PhoneNumberType.MOBILE) {
                    isMobile = true;
                }
            } else {
                LogUtil.logDebugTagged("PhoneNumberUtil", "Not an 11-digit phone number");
            }
        } catch (NumberParseException e) {
            LogUtil.logErrorTagged("PhoneNumberUtil", "parseAndKeepRawInput exception: " + e.getMessage());
        }
        LogUtil.logDebugTagged("PhoneNumberUtil", "isMobile: " + isMobile);
        return isMobile;
    }

    public static boolean isLetterPrefixedNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        // Whole-string match of ASCII letters, optional hyphens, then digits: "ABC-123" and
        // "AB123" match, "123" and "ABC-" do not.
        Matcher matcher = Pattern.compile("^[A-Za-z]+-*[0-9]+$").matcher(phoneNumber);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    public static boolean isPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        return Patterns.PHONE.matcher(phoneNumber).matches();
    }

    public static boolean isMobile(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        return isMobileNumber(phoneNumber);
    }
}
