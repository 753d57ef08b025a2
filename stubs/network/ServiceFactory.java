package network;

import com.heytap.aldator.libcommon.config.CloudConfig;
import com.heytap.aldator.libcommon.netrequest.converter.CloudGsonConverterFactory;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.CloudHeaderInterceptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import appcontext.ContextProvider;
import cloud.telmelor.ClientInitInterceptor;
import cloud.telmelor.CloudHostInterceptor;
import cloud.telmelor.DecryptResponseInterceptor;
import cloud.telmelor.DeniedTimeInterceptor;
import cloud.telmelor.EncryptRequestInterceptor;
import cloud.telmelor.GzipRequestInterceptor;
import cloud.telmelor.HostRedirectInterceptor;
import cloud.telmelor.KeyExchangeInterceptor;
import cloud.telmelor.PrivateAccessInterceptor;
import cloud.telmelor.RateLimitInterceptor;
import cloud.telmelor.RetryInterceptor;
import cloud.telmelor.ShutDownInterceptor;
import cloud.telmelor.TimeReplayInterceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Stand-in for the sync SDK's service factory: Retrofit services on the host the app configured
 * (CloudConfig.getHost), over one client that runs the SDK's interceptors. Outermost first: the
 * local refusals (shut down, denied time, rate limit), retry, the server's redirect (301), clock
 * (402) and init (428) answers, host and private checks, the SDK headers and sign, then the
 * response decryption, key exchange (222), body encryption and gzip. The services are rebuilt when
 * the host changes.
 */
public final class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static Retrofit retrofit;
    private static String builtFor;

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T create(Class<T> type) {
        CloudConfig config = ContextProvider.getConfig();
        String host = config.getHost();
        if (retrofit == null || !host.equals(builtFor)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new ShutDownInterceptor())
                    .addInterceptor(new DeniedTimeInterceptor())
                    .addInterceptor(new RateLimitInterceptor())
                    .addInterceptor(new RetryInterceptor())
                    .addInterceptor(new HostRedirectInterceptor())
                    .addInterceptor(new TimeReplayInterceptor())
                    .addInterceptor(new ClientInitInterceptor())
                    .addInterceptor(new PrivateAccessInterceptor())
                    .addInterceptor(new CloudHostInterceptor())
                    .addInterceptor(new CloudHeaderInterceptor(ContextProvider.getContext()))
                    .addInterceptor(new DecryptResponseInterceptor())
                    .addInterceptor(new KeyExchangeInterceptor())
                    .addInterceptor(new EncryptRequestInterceptor())
                    .addInterceptor(new GzipRequestInterceptor())
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(host.endsWith("/") ? host : host + "/")
                    .client(client)
                    .addConverterFactory(CloudGsonConverterFactory.create())
                    .build();
            builtFor = host;
            SERVICES.clear();
        }
        return (T) SERVICES.computeIfAbsent(type, retrofit::create);
    }
}
