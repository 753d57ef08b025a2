/*
 * Adds a fixed set of device, app, account and signing headers to each outgoing OkHttp request,
 * then passes the rebuilt request down the chain. The static fields are shared by every instance:
 * other code sets them through the static setters, and each intercept call sends whatever values
 * they hold at that moment. Per-request annotations can change the envelope version and force the
 * force-allow header to true. The signature header comes from calculateSign, which joins config
 * values, the second URL path segment, the request timestamp and an MD5 of the body into a
 * key-sorted string, then HMAC-SHA1 signs it with the app secret key and Base64-encodes the
 * result.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import cloud.telmelor.TimeUtil;

import aldator.log.AldaTorLog;

import android.content.Context;
import android.util.Base64;

import okio.Buffer;

import com.heytap.aldator.libcommon.netrequest.annotation.CloudForceAllow;
import com.heytap.aldator.libcommon.netrequest.annotation.CloudNeedEncrypt;
import com.heytap.aldator.libcommon.netrequest.bean.ICloudRequestBody;
import com.heytap.cloudkit.libcommon.utils.CloudDeviceInfoUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import util.AnnotationReader;
import util.ExtensionInstaller;
import util.HostEvictListener;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import account.AccountManager;

import appcontext.ContextProvider;

import deviceid.DeviceIdHelper;

/**
 * 包含部分sdk 自定义的header
 */
public class CloudHeaderInterceptor implements Interceptor {

    /**
     * Holds the application context from the constructor, used by the device-info and device-ID
     * lookups for version, package, region and name headers.
     */
    private Context appContext;

    /**
     * Sent as CLOUD-KIT-INIT-TIME; it stays 0 until setInitTime is called.
     */
    private static long initTime;
    /**
     * Sent as a decimal string in CLOUD-KIT-PROCSTATE; it stays 0 until setProcState is called.
     */
    private static int procState;
    // 是否强制放行
    private static volatile boolean forceAllow;

    /**
     * Starts empty, so CLOUD-KIT-SCHR is sent with an empty value until it is set. A null value
     * would make OkHttp's addHeader throw inside intercept.
     */
    private static volatile String schrHeader = "";

    /**
     * The context must be non-null, because getApplicationContext is called on it here.
     */
    public CloudHeaderInterceptor(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static long getInitTime() {
        return initTime;
    }

    public static void setInitTime(long initTime) {
        CloudHeaderInterceptor.initTime = initTime;
    }

    public static boolean isForceAllow() {
        return forceAllow;
    }

    public static void setForceAllow(boolean forceAllow) {
        CloudHeaderInterceptor.forceAllow = forceAllow;
    }

    public static String getSchrHeader() {
        return schrHeader;
    }

    public static void setSchrHeader(String schrHeader) {
        CloudHeaderInterceptor.schrHeader = schrHeader;
    }

    public static void setProcState(int procState) {
        CloudHeaderInterceptor.procState = procState;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        // Read once, so the CLOUD-KIT-TIMESTAMP header and the requestTime field inside the
        // signature carry the same string.
        String timestamp = String.valueOf(TimeUtil.currentTime());

        CloudNeedEncrypt encrypt = AnnotationReader.getAnnotation(request, CloudNeedEncrypt.class);
        CloudForceAllow forceAllowAnnotation = AnnotationReader.getAnnotation(request, CloudForceAllow.class);

        // Without a CloudNeedEncrypt annotation the envelope header defaults to "v1".
        String envelopeVersion = "v1";
        if (encrypt != null) {
            envelopeVersion = encrypt.version();
        }

        // Combined with the static flag further down: the header is "true" if either the
        // annotation value or setForceAllow(true) says so.
        boolean isForceAllow = false;
        if (forceAllowAnnotation != null) {
            isForceAllow = forceAllowAnnotation.value();
        }

        builder.addHeader("CLOUD-KIT-OS-VERSION", CloudDeviceInfoUtil.getOsRomVersion());
        builder.addHeader("CLOUD-KIT-OTA-VERSION", CloudDeviceInfoUtil.getOsOtaVersion());
        builder.addHeader("CLOUD-KIT-INIT-TIME", String.valueOf(getInitTime()));
        builder.addHeader("CLOUD-KIT-TIMESTAMP", timestamp);
        // The nonce is a fresh random integer from 0 to 99,999,999 for each request.
        builder.addHeader("CLOUD-KIT-NONCE", String.valueOf(new SecureRandom().nextInt(100000000)));
        builder.addHeader("CLOUD-KIT-VERSION", CloudDeviceInfoUtil.getAldaTorVersionName());
        builder.addHeader("CLOUD-KIT-APP-VERSIONNAME", CloudDeviceInfoUtil.getIntegrationAppVersionName(appContext));
        builder.addHeader("CLOUD-KIT-APP-VERSION", CloudDeviceInfoUtil.getIntegrationAppVersionCode(appContext));
        // URL-encoded because OkHttp rejects non-ASCII characters in header values. For example, a
        // space in the device name becomes "+".
        builder.addHeader("CLOUD-KIT-MODEL", URLEncoder.encode(CloudDeviceInfoUtil.getDeviceName(), StandardCharsets.UTF_8.name()));
        builder.addHeader("CLOUD-KIT-BUILD-MODEL", CloudDeviceInfoUtil.getDeviceModel());
        builder.addHeader("CLOUD-KIT-REGION", CloudDeviceInfoUtil.getDeviceRegionMark(appContext));
        builder.addHeader("CLOUD-KIT-BRAND", CloudDeviceInfoUtil.getDeviceBrand());
        builder.addHeader("CLOUD-KIT-LANGUAGE", CloudDeviceInfoUtil.getDeviceLocaleLanguage());
        builder.addHeader("CLOUD-KIT-LANGTAG", CloudDeviceInfoUtil.getDeviceLanguageTag());
        builder.addHeader("CLOUD-KIT-APP-PACKAGE", CloudDeviceInfoUtil.getIntegratedAppPackagename(appContext));
        builder.addHeader("CLOUD-KIT-STDID-GUID", DeviceIdHelper.getGuid(appContext));
        builder.addHeader("CLOUD-KIT-STDID-OUID", DeviceIdHelper.getOuid(appContext));
        builder.addHeader("CLOUD-KIT-STDID-DUID", DeviceIdHelper.getDuid(appContext));
        builder.addHeader("CLOUD-KIT-TOKEN", AccountManager.getInstance().getToken());
        builder.addHeader("CLOUD-KIT-SCHR", schrHeader);
        builder.addHeader("CLOUD-KIT-APP-ID", ContextProvider.getConfig().getAppId());
        builder.addHeader("CLOUD-KIT-APP-PKGID", ContextProvider.getConfig().getAppPkgId());
        // The same name goes into the header and into calculateSign, where it is also part of the
        // signed string and decides whether the app key is appended.
        String signAlgorithm = "HMAC1_SK";
        builder.addHeader("CLOUD-KIT-SIGN-ALGORITHM", signAlgorithm);
        // This runs on the original request, so the body MD5 is taken before OkHttp writes the
        // body for sending.
        builder.addHeader("CLOUD-KIT-SIGN", calculateSign(request, signAlgorithm, timestamp));
        builder.addHeader("CLOUD-KIT-ENVELOPE", envelopeVersion);
        builder.addHeader("CLOUD-KIT-FORCE-ALLOW", isForceAllow || isForceAllow() ? "true" : "false");
        builder.addHeader("CLOUD-KIT-ANDROID-OS", CloudDeviceInfoUtil.getAndroidVersion());
        builder.addHeader("CLOUD-KIT-NETSTATE", ""+ HostEvictListener.getNetworkState(ContextProvider.getContext()));
        builder.addHeader("CLOUD-KIT-PROCSTATE", "" + procState);
        builder.addHeader("CLOUD-KIT-APP-NAME", URLEncoder.encode(CloudDeviceInfoUtil.getIntegratedAppName(appContext), StandardCharsets.UTF_8.name()));
        builder.addHeader("CLOUD-KIT-OTA-ROM-ID", URLEncoder.encode(CloudDeviceInfoUtil.getRomDisplayId(), StandardCharsets.UTF_8.name()));
        builder.addHeader("CLOUD-KIT-OTA-ROM-NAME", URLEncoder.encode(CloudDeviceInfoUtil.getRomDisplayOTA(), StandardCharsets.UTF_8.name()));

        // addHeader appends rather than replaces, so a header of the same name already on the
        // request would be sent twice.
        return chain.proceed(builder.build());
    }

    /**
     * 计算 body 的 md5
     *
     * @info 计算 body 写入的字节的 md5
     */
    private static String calculateBodyMd5(RequestBody body) {
        // 标记为计算签名的写入，并设置写入长度
        boolean isCloudBody = body instanceof ICloudRequestBody;
        // For an ICloudRequestBody, this sets head-write mode with a length of 1024 before
        // writeTo, so the digest covers what the body writes in that mode rather than a normal
        // write.
        if (isCloudBody) {
            ((ICloudRequestBody) body).setWriteForHead(true);
            ((ICloudRequestBody) body).setWriteLengthForHead(1024);
        }
        // Stays null when the body is null or writeTo throws, and both cases end in an empty
        // string.
        byte[] bytes = null;
        if (body != null) {
            try {
                Buffer buffer = new Buffer();
                // 向 buffer 写入 body 数据
                body.writeTo(buffer);
                bytes = buffer.readByteArray();
                // The buffer is closed only when the write succeeds.
                buffer.close();
            } catch (IOException e) {
                AldaTorLog.error("Interceptor.CloudHeader", "calculateBodyMd5 Exception " + e.getMessage());
            }
        }

        // Resets head-write mode so that OkHttp's later writeTo for the real transfer writes
        // normally. Without this reset, the sent body would also be written in head mode.
        if (isCloudBody) {
            // 写完成之后，恢复普通写入
            ((ICloudRequestBody) body).setWriteForHead(false);
        }

        if (bytes != null) {
            String md5 = ExtensionInstaller.md5(bytes);
            AldaTorLog.info("Interceptor.CloudHeader", "calculate  bytes.length:" + bytes.length + ", md5:" + md5);
            return md5;
        } else {
            AldaTorLog.error("Interceptor.CloudHeader", "calculateBodyMd5 readByteArray empty");
            // An empty string is not null, so the signature still includes "requestBody=" rather
            // than dropping the field.
            return "";
        }
    }

    /**
     * 计算签名
     *
     * @param request       请求
     * @param signAlgorithm 签名算法
     * @param timestamp     时间戳
     * @return 签名
     */
    public static String calculateSign(Request request, String signAlgorithm, String timestamp) {
        // For example, the path /v1/upload gives ["v1","upload"] and resourceId "upload". With
        // fewer than two segments, the sign header is sent empty and no body MD5 is computed.
        List<String> pathSegmentList = request.url().pathSegments();
        if (pathSegmentList.size() < 2) {
            AldaTorLog.debug("Interceptor.CloudHeader", "singStr is empty ! pathSegments < 2");
            return "";
        }
        String resourceId = pathSegmentList.get(1);
        String appId = ContextProvider.getConfig().getAppId();
        String appPkgId = ContextProvider.getConfig().getAppPkgId();
        // 取key排序
        TreeMap<String, String> map = new TreeMap<>();
        map.put("appId", appId);
        map.put("appPkgId", appPkgId);
        map.put("signAlgorithm", signAlgorithm);
        map.put("resourceId", resourceId);
        map.put("requestBody", calculateBodyMd5(request.body()));
        map.put("requestTime", timestamp);
        // Entries with null values are left out completely, not written as "key=null". An example
        // result is
        // "appId=A&appPkgId=P&requestBody=M&requestTime=T&resourceId=upload&signAlgorithm=HMAC1_SK".
        String singStr = map.entrySet().stream().filter(entry -> Objects.nonNull(entry.getValue())).map(entry -> entry.getKey() + "=" + entry.getValue()).collect(Collectors.joining("&"));
        // The match ignores case. The app key is appended directly to the end of the string, with
        // no separator.
        if ("HMAC1_SK".equalsIgnoreCase(signAlgorithm)) {
            singStr = singStr + ContextProvider.getConfig().getAppKey();
        }
        return hmacSha1Encrypt(singStr, ContextProvider.getConfig().getAppSecretKey());
    }

    /**
     * @param encryptData 待签名字符串
     * @param key         appSecretKey
     * @return String
     */
    private static String hmacSha1Encrypt(String encryptData, String key) {
        // Both key and data are encoded as UTF-8. NO_WRAP keeps the Base64 output on one line,
        // because a newline is not allowed in a header value. Any exception, including one from a
        // null key, gives an empty signature.
        try {
            SecretKey sk = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(sk);
            byte[] result = mac.doFinal(encryptData.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            AldaTorLog.error("Interceptor.CloudHeader", "hmacSHA1Encrypt Exception " + e.getMessage());
            return "";
        }
    }
}
