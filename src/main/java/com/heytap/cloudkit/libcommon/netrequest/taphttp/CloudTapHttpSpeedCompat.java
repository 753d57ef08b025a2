/*
 * Connects a caller's CloudSpeedListener and speed-limit settings to a speed dispatcher that it
 * reaches by reflection from the rate-limited OkHttpClient held by SystemBarHelper. One shared
 * instance is handed out through a lazy holder class. Registering wraps the caller's listener in a
 * dynamic proxy that implements SpeedListener and forwards the down and up callbacks by method
 * name. Each public method looks up the dispatcher again on every call. When the client or
 * dispatcher is missing, the call does nothing, and registerSpeedListener returns false.
 */
package com.heytap.cloudkit.libcommon.netrequest.taphttp;

import http.SystemBarHelper;

import aldator.log.AldaTorLog;

import com.heytap.common.iinterface.SpeedListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import util.ReflectUtil;

import okhttp3.OkHttpClient;

import androidx.annotation.Keep;

/**
 * CloudTapHttpSpeedCompat
 *
 * @info 限速加挂速度监听 sdk兼容 代码
 */
@Keep
public class CloudTapHttpSpeedCompat {

    private static final String TAG = "CloudTapHttpSpeedCompat";

    /**
     * The JVM initializes this holder once, on first access from getInstance, so all callers share
     * one instance without explicit locking.
     */
    @Keep
    private static class CloudTapHttpSpeedCompatHolder {
        private static final CloudTapHttpSpeedCompat cloudTapHttpSpeedCompat = new CloudTapHttpSpeedCompat();
    }

    public static CloudTapHttpSpeedCompat getInstance() {
        return CloudTapHttpSpeedCompat.CloudTapHttpSpeedCompatHolder.cloudTapHttpSpeedCompat;
    }

    /**
     * 加挂速度
     *
     * @param cloudSpeedListener 速度监听
     * @param interval           监听间隔
     * @param unit               监听单位
     * @return 是否加挂成功
     */
    public final boolean registerSpeedListener(CloudSpeedListener cloudSpeedListener, int interval, TimeUnit unit) {
        // Stays null unless the reflective call returns a value. That null, a missing dispatcher
        // and any exception all end as false.
        Boolean returnResult = null;
        try {
            // Every method invoked on the proxy is logged and then routed by name to the caller's
            // listener.
            InvocationHandler invocationHandler = (proxy, method, args) -> {
                AldaTorLog.debug(TAG, "invoke method:" + method);

                return dispatchSpeedListener(cloudSpeedListener, method, args);
            };
            // The proxy is created with this class's class loader and implements only
            // SpeedListener.
            Object proxySpeedListener = Proxy.newProxyInstance(CloudTapHttpSpeedCompat.class.getClassLoader(), new Class[]{SpeedListener.class}, invocationHandler);

            Object speedDispatcher = getSpeedDispatcherInstance();
            if (speedDispatcher != null) {
                // The parameter types are listed explicitly because the boxed interval would
                // otherwise look like Integer rather than int when the target method is matched.
                Class<?>[] argsType = new Class[]{SpeedListener.class, int.class, TimeUnit.class};
                Object[] argsValue = new Object[]{proxySpeedListener, interval, unit};
                Object result = ReflectUtil.invokeMethod(speedDispatcher, "registerSpeedListener", argsType, argsValue);
                if (result != null) {
                    // The dispatcher's return value is assumed to be a Boolean.
                    returnResult = (Boolean) result;
                }
                AldaTorLog.info(TAG, "registerSpeedListener returnResult:" + returnResult);
            }
        } catch (Exception e) {
            AldaTorLog.error(TAG, "exception " + e.getMessage());
        }
        return returnResult != null && returnResult;
    }

    /**
     * 分发速度监听器
     *
     * @param cloudSpeedListener 速度监听
     * @param method             反射方法
     * @param args               反射参数
     * @return 结果
     */
    private Object dispatchSpeedListener(CloudSpeedListener cloudSpeedListener, Method method, Object[] args) {
        // Speeds arrive boxed as Double in args. Any other method name is ignored, and every call
        // returns null.
        if ("downSpeedCallback".equals(method.getName())) {
            cloudSpeedListener.downSpeedCallback((Double) args[0], (Double) args[1]);
        } else if ("upSpeedCallback".equals(method.getName())) {
            cloudSpeedListener.upSpeedCallback((Double) args[0], (Double) args[1]);
        }
        return null;
    }

    /**
     * 获取速度调度实例
     *
     * @return SpeedDispatcher 实例
     */
    private Object getSpeedDispatcherInstance() {
        // Fetched fresh on each call, so a client that is not yet available makes the call return
        // null instead of using an older dispatcher.
        OkHttpClient limitIOHttpClient = SystemBarHelper.getInstance().getLimitIoHttpClient();
        if (limitIOHttpClient == null) {
            AldaTorLog.warn(TAG, "getSpeedDispatcherInstance limitIOHttpClient null");
            return null;
        }
        // A no-argument reflective call, with null passed as the argument values.
        Object speedDispatcher = ReflectUtil.invokeMethod(limitIOHttpClient, "getSpeedDispatcher", new Class<?>[]{}, null);
        if (speedDispatcher == null) {
            AldaTorLog.error(TAG, "getSpeedDispatcherInstance limitIOHttpClient.getSpeedDispatcher() == null");
            return null;
        }
        return speedDispatcher;
    }

    /**
     * unregisterSpeedListener
     */
    public final void unregisterSpeedListener() {
        // No listener is passed, and whatever the dispatcher does is not reported back to the
        // caller.
        Object speedDispatcher = getSpeedDispatcherInstance();
        if (speedDispatcher != null) {
            ReflectUtil.invokeMethod(speedDispatcher, "unregisterSpeedListener", new Class<?>[]{}, null);
        }
    }

    /**
     * setDownSpeedLimit
     *
     * @param downSpeedLimit 下载限速
     */
    public final void setDownSpeedLimit(double downSpeedLimit) {
        // double.class must match the target's primitive parameter type for the reflective lookup.
        Class<?>[] argsType = new Class[]{double.class};
        Object[] argsValue = new Object[]{downSpeedLimit};
        Object speedDispatcher = getSpeedDispatcherInstance();
        if (speedDispatcher != null) {
            ReflectUtil.invokeMethod(speedDispatcher, "setDownSpeedLimit", argsType, argsValue);
        }
    }

    /**
     * setDownSpeedUpperBound
     *
     * @param downSpeedUpperBound 下载速度上限
     */
    public final void setDownSpeedUpperBound(long downSpeedUpperBound) {
        // Uses long.class, unlike the double used by setDownSpeedLimit, to match the bound's
        // parameter type.
        Class<?>[] argsType = new Class[]{long.class};
        Object[] argsValue = new Object[]{downSpeedUpperBound};
        Object speedDispatcher = getSpeedDispatcherInstance();
        if (speedDispatcher != null) {
            ReflectUtil.invokeMethod(speedDispatcher, "setDownSpeedUpperBound", argsType, argsValue);
        }
    }

    /**
     * setUpSpeedLimit
     *
     * @param upSpeedLimit 上传限速
     */
    public final void setUpSpeedLimit(double upSpeedLimit) {
        // The same pattern as setDownSpeedLimit, but for upload. If no dispatcher is found, the
        // limit is not applied.
        Class<?>[] argsType = new Class[]{double.class};
        Object[] argsValue = new Object[]{upSpeedLimit};
        Object speedDispatcher = getSpeedDispatcherInstance();
        if (speedDispatcher != null) {
            ReflectUtil.invokeMethod(speedDispatcher, "setUpSpeedLimit", argsType, argsValue);
        }
    }

    /**
     * setUpSpeedUpperBound
     *
     * @param upSpeedUpperBound 上传速度上限
     */
    public final void setUpSpeedUpperBound(long upSpeedUpperBound) {
        // The upload counterpart of setDownSpeedUpperBound, taking a long. If no dispatcher is
        // found, the value is dropped.
        Class<?>[] argsType = new Class[]{long.class};
        Object[] argsValue = new Object[]{upSpeedUpperBound};
        Object speedDispatcher = getSpeedDispatcherInstance();
        if (speedDispatcher != null) {
            ReflectUtil.invokeMethod(speedDispatcher, "setUpSpeedUpperBound", argsType, argsValue);
        }
    }
}
