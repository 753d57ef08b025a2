/*
 * Forwards a request across processes over Binder. It takes the IBinder that c_2.m().a returns for
 * the component name and wraps it as a client interface. The request is then sent either with a
 * remote callback or as a blocking call whose result goes straight to the chain's callback.
 */
package prinodor.interceptor;

import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.c_2;
import com.oplus.epona.e_2;
import com.oplus.epona.f_2;
import com.oplus.epona.g_2;

import logging.Logger2;

public class IpcInterceptor implements g_2 {
    @Override // com.oplus.epona.g_2
    public void a(g_2.a_2 chain) {
        Request request = chain.request();
        String componentName = request.getComponentName();
        IBinder binder = c_2.m().a(componentName);
        e_2 iBinderForClient = e_2.a_2.m0(binder);
        // When the wrapped client is null, the request goes to chain.b() and no callback is
        // invoked here.
        if (iBinderForClient != null) {
            Call.Callback callback = chain.a();
            try {
                if (chain.c()) {
                    iBinderForClient.M(request, new f_2.a_2() {
                        @Override // com.oplus.epona.f_2
                        public void onReceive(Response response) throws RemoteException {
                            callback.onReceive(response);
                        }
                    });
                } else {
                    callback.onReceive(iBinderForClient.V(request));
                }
            } catch (RemoteException e) {
                Logger2.error("Prinodor->IPCInterceptor", "fail to call %s#%s and exception is %s", componentName, request.getActionName(), e.toString());
                callback.onReceive(Response.a());
            }
        } else {
            chain.b();
        }
    }
}
