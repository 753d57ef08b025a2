/*
 * Keeps per-package auth entries in a bounded LRU cache and checks a caller's authcode against
 * them, and compares against the signature read for the "android" package. putAuthEntry prepares
 * and stores an entry. verifyAuth later needs that entry to be unexpired, with a matching code and
 * a stored signature equal to the one computed now. Both signature methods share one lazily read
 * field.
 */
package com.oplus.shield.authcode;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import authconfig.AuthConfig;

import authmodel.AuthEntry;

import signature.PackageSignatureReader;
import signature.SignatureHelper;

/**
 * Runtime cache for authcode verification.
 */
public class AuthCache {
    /**
     * Capacity comes from AuthConfig.MAX_SIZE; beyond it the least recently used package entry is
     * evicted, so a later verifyAuth for that package returns false.
     */
    private final LruCache<String, AuthEntry> cache = new LruCache<>(AuthConfig.MAX_SIZE);
    private String signature;
    private final Context context;

    public AuthCache(Context context) {
        this.context = context;
    }

    public AuthEntry getAuthEntry(String pkg) {
        return cache.get(pkg);
    }

    /**
     * Verify if the authcode for the given package exists and signature matches.
     */
    public boolean verifyAuth(String pkg, String authcode) {
        // The signature is computed before the lookup, so it runs even when no entry exists.
        String currentSignature = SignatureHelper.computeSignature(context, pkg);
        AuthEntry entry = cache.get(pkg);

        if (entry == null || entry.isExpired()) {
            return false;
        }

        if (!TextUtils.equals(authcode, entry.getAuthCode())) {
            return false;
        }

        return TextUtils.equals(currentSignature, entry.getSignature());
    }

    public boolean isPlatformSignature() {
        // A null or empty field triggers a fresh read, so a read that yields nothing is retried on
        // every call.
        if(TextUtils.isEmpty(signature)) {
            signature = PackageSignatureReader.readSignature(context, "android");
        }
        //return true if platform, or false then
        return TextUtils.equals(signature,
                "72:8E:6B:5E:6D:3F:AA:00:E2:DE:12:CC:46:4D:02:7B:FF:E2:DD:87:32:99:67:F7:20:28:F2:FD:13:C1:22:E9");
    }

    public boolean isSignatureMatch(String sign) {
        if(TextUtils.isEmpty(signature)) {
            signature = PackageSignatureReader.readSignature(context, "android");
        }
        //return true if match, or false then
        return TextUtils.equals(signature, sign);
    }

    /**
     * The passed entry itself is reset, given a new expiry and code, then stored, replacing any
     * earlier entry for the package.
     */
    public void putAuthEntry(String packageName, AuthEntry authEntry, String authCode) {
        authEntry.reset();
        authEntry.refreshExpiry();
        authEntry.setAuthCode(authCode);
        cache.put(packageName, authEntry);
    }
}
