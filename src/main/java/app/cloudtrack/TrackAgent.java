/*
 * Contract shared by the tracking agents and by the manager that routes between them: init,
 * setEnabled, track events and flush stored data.
 */
package app.cloudtrack;

import android.app.Application;

/**
 * @description 埋点管理类
 */
public interface TrackAgent {

    /**
     * 供内部调用初始化
     */
    void init(Application application, boolean debug);

    void setEnabled(boolean enableReport);

    /**
     * 提交用户数据
     *
     * @param forceUpload 是否为强制上传
     */
    void flush(boolean forceUpload);

    void track(CloudTrackEvent data);
}
