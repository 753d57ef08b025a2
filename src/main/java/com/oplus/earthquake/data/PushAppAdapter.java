/*
 * Serves as the single push listener for registration and incoming messages. Each registration
 * outcome from the base listener is reported, passed to every callback registered under an owner
 * key and, on success, followed by a background request for government signature data. Incoming
 * push messages all go to one PushMessageHandler. Callbacks live in a concurrent map, so owners
 * can add or remove them from any thread, and each owner holds at most one callback.
 */
package com.oplus.earthquake.data;

import android.text.TextUtils;
import android.util.Log;

import com.oplus.earthquake.utils.EQWarningUtils;
import com.oplus.sos.utils.BackgroundTaskUtils;

import earthquake.push.PushMessageHandler;

import push.SptDataMessage;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.push.PushUtils;

import earthquake.warning2.RegisterReport;

public class PushAppAdapter extends PushUtils.TimeoutPushListener {

  private static String TAG = "EQWaring_PushAppAdapter";
  /**
   * Keyed by owner. Registering again under the same owner replaces that owner's earlier callback.
   */
  private final Map<String, RegisterCallBack> mCallBackWRMap;
  private PushMessageHandler mProcessor;

  private static final PushAppAdapter sInstance = new PushAppAdapter();

  private PushAppAdapter() {
    mCallBackWRMap = new ConcurrentHashMap<>();
    mProcessor = new PushMessageHandler();
  }

  private void callbackRegisterResult(boolean success, int code, String msg) {
    // Copies the callbacks first, so callbacks added or removed during delivery do not change who
    // is called in this round.
    ArrayList<RegisterCallBack> allList = new ArrayList<>(mCallBackWRMap.values());
    for (RegisterCallBack callBack : allList) {
      callBack.onResult(success, code, msg);
    }
  }

  public interface RegisterCallBack {

    void onResult(boolean success, int errorCode, String msg);
  }

  public static PushAppAdapter getInstance() {
    return sInstance;
  }

  @Override
  public long getTimeoutMillis() {
    // 10 * 1000 ms, a ten-second timeout given to the base listener.
    return 10 * 1000;
  }

  public void onRegister(int errorCode, String msg) {
    // The raw error code is reported before any callback runs.
    RegisterReport.reportRegisterResult(errorCode);
    // Success needs both code 0 and a non-empty message. For example, onRegisterSuccess with an
    // empty message reaches the callbacks as a failure with code 0.
    boolean success = !TextUtils.isEmpty(msg) && errorCode == 0;
    callbackRegisterResult(success, errorCode, msg);
    if (success) {
      Log.d(TAG, "Register success");
      //提前请求政府签名数据，供后续使用
      BackgroundTaskUtils.getInstance().runInBackground(new Runnable() {
        @Override
        public void run() {
          EQWarningUtils.requestGovSignatureData();
        }
      });
    }
  }

  @Override
  public void onRegisterFailed(int errorCode, String msg) {
    // The base class handles the event first, then the shared registration handling runs with the
    // failure code.
    super.onRegisterFailed(errorCode, msg);
    onRegister(errorCode, msg);
  }

  @Override
  public void onRegisterSuccess(String msg) {
    // A successful registration is passed on with code 0.
    super.onRegisterSuccess(msg);
    onRegister(0, msg);
  }

  @Override
  public boolean parseMessage(SptDataMessage msg) {
    return mProcessor.processMessage(msg);
  }

  public void removeRegister(String owner) {
    mCallBackWRMap.remove(owner);
  }

  public void setRegisterListener(String owner, RegisterCallBack cb) {
    mCallBackWRMap.put(owner, cb);
  }
}
