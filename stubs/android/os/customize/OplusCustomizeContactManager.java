package android.os.customize;

import android.content.Context;

/**
 * Stand-in for the vendor framework's enterprise customisation of contacts: it keeps the device
 * policy on masking contact numbers (whether masking is on, 1, or off, 0, and how numbers are
 * masked). With no policy set, masking is off and the masking mode is 1 (the middle digits).
 */
public class OplusCustomizeContactManager {
    private static OplusCustomizeContactManager instance;

    private volatile int contactNumberMaskEnable = 0;
    private volatile int contactNumberHideMode = 1;

    private OplusCustomizeContactManager() {
    }

    public static synchronized OplusCustomizeContactManager getInstance(Context context) {
        if (instance == null) {
            instance = new OplusCustomizeContactManager();
        }
        return instance;
    }

    public int getContactNumberMaskEnable() {
        return contactNumberMaskEnable;
    }

    public void setContactNumberMaskEnable(int enable) {
        contactNumberMaskEnable = enable;
    }

    public int getContactNumberHideMode() {
        return contactNumberHideMode;
    }

    public void setContactNumberHideMode(int mode) {
        contactNumberHideMode = mode;
    }
}
