/*
 * Retries a request carrying a CloudRetry annotation when sending it throws a network exception,
 * waiting retryInterval milliseconds before each of at most maxRetryCount further attempts.
 * Requests without the annotation are passed through. A first attempt that returns a response,
 * successful or not, is returned without retrying; only failures by exception lead to a retry.
 */
package cloud.telmelor;

import com.heytap.cloudkit.libcommon.netrequest.CloudNetworkException;
import com.heytap.aldator.libcommon.netrequest.annotation.CloudRetry;

import java.io.IOException;
import java.io.InterruptedIOException;

import aldator.log.AldaTorLog;
import util.AnnotationReader;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 按CloudRetry注解的配置，在网络异常时自动重试请求
 */
public class RetryInterceptor implements Interceptor {

    //判断异常是否属于注解配置的重试类型
    private boolean shouldRetry(CloudRetry retryAnno, Exception ex) {
        String[] retryTypes = retryAnno.retryTypes();
        // Only the type "1" is recognized: its presence makes the retry depend on
        // CloudNetworkException.isNetworkException, and any other list yields no retry.
        for (String type : retryTypes) {
            if (type.equals("1")) {
                return CloudNetworkException.isNetworkException(ex);
            }
        }
        return false;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();

        CloudRetry retryAnno = AnnotationReader.getAnnotation(oldRequest, CloudRetry.class);
        if (retryAnno == null) {
            return chain.proceed(oldRequest);
        }

        Response oldResponse = null;
        boolean doNextTry;
        try {
            //直接请求, 后续拦截器出现异常
            oldResponse = chain.proceed(oldRequest);
            if (oldResponse.isSuccessful()) {
                return oldResponse;
            }
            doNextTry = false;
        } catch (Exception ex) {
            doNextTry = shouldRetry(retryAnno, ex);
            // A non-retryable exception, or a maxRetryCount below 1, rethrows the first failure
            // unchanged.
            if (!doNextTry || retryAnno.maxRetryCount() < 1) {
                throw ex;
            }
        }
        if (!doNextTry) {
            return oldResponse;
        }

        //按配置的间隔和次数重试
        for (int retryNum = 1; doNextTry && retryNum <= retryAnno.maxRetryCount(); retryNum++) {
            // Each pass sleeps and then tries again, and the loop stops at the first attempt that
            // returns any response; for example, with maxRetryCount 2, a first failure followed by
            // retryable failures on tries 1 and 2 ends by throwing the exception from try 2.
            try {
                String timeInfo = "mRetryInterval:" + retryAnno.retryInterval() + " retryNum:" + retryNum;
                AldaTorLog.info("Interceptor.HttpRetry", "intercept wait for try " + timeInfo);
                Thread.sleep(retryAnno.retryInterval());
                AldaTorLog.info("Interceptor.HttpRetry", "intercept try " + timeInfo);

                oldResponse = chain.proceed(oldRequest);
                doNextTry = false;
            } catch (InterruptedException interruptedException) {
                AldaTorLog.error("Interceptor.HttpRetry", "intercept retry interruptedException retryNum:"
                        + retryNum + " " + interruptedException.getMessage());
                // The interrupt flag is restored, and the interruption is rethrown as an
                // InterruptedIOException so it fits the IOException signature of intercept.
                Thread.currentThread().interrupt();
                InterruptedIOException interruptedIOException = new InterruptedIOException(interruptedException.getMessage());
                interruptedIOException.initCause(interruptedException);
                throw interruptedIOException;
            } catch (Exception ex) {
                AldaTorLog.error("Interceptor.HttpRetry", "intercept retry exception retryNum:"
                        + retryNum + " " + ex.getMessage());

                doNextTry = shouldRetry(retryAnno, ex);
                if (!doNextTry || retryNum >= retryAnno.maxRetryCount()) {
                    throw ex;
                }
            }
        }

        return oldResponse;
    }
}
