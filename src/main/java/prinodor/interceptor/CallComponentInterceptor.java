/*
 * Handles a request in an interceptor chain by looking up a local processor for the request's
 * component name. It hands that processor's response to the chain's callback, after logging the
 * caller, component, action and response. When no processor is found, the request goes to
 * chain.b() and no callback is invoked here.
 */
package prinodor.interceptor;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.b_2;
import com.oplus.epona.c_2;
import com.oplus.epona.g_2;

import logging.Logger2;

public class CallComponentInterceptor implements g_2 {
    private static void deliverResponse(String callerPackageName, String componentName, String actionName, Call.Callback callback, Response response) {
        Logger2.debug("Prinodor->CallComponentInterceptor", "Caller(%s) call component(%s) action(%s) response:(%s)",
                callerPackageName, componentName, actionName, response);
        callback.onReceive(response);
    }

    @Override // com.oplus.epona.g_2
    public void a(g_2.a_2 chain) {
        Request request = chain.request();
        String componentName = request.getComponentName();
        String actionName = request.getActionName();
        b_2 componentProcessor = c_2.e(componentName);
        if (componentProcessor != null) {
            String callerPackageName = request.getCallerPackageName();
            Call.Callback callback = chain.a();
            // In the asynchronous branch the callback fires later, from the processor's b method
            // through deliverResponse. In the other branch a(request) returns the response, which
            // is logged and delivered at once.
            if (chain.c()) {         // 异步调用
                componentProcessor.b(request, response -> deliverResponse(callerPackageName, componentName, actionName, callback, response));
            } else {
                // 同步调用
                Response response = componentProcessor.a(request);
                Logger2.debug("Prinodor->CallComponentInterceptor", "Caller(%s) call component(%s) action(%s) response:(%s)",
                        callerPackageName, componentName, actionName, response);
                callback.onReceive(response);
            }
        } else {
            chain.b();
        }
    }
}
