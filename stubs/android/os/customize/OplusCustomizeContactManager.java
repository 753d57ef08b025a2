package android.os.customize;

import android.content.Context;

/**
 * Stand-in for the vendor framework's enterprise customisation of contacts: it gives the device
 * policy on masking contact numbers (whether masking is on, 1, or off, 0, and how numbers are
 * masked). No policy is set here: masking is off and the masking mode is 1 (the middle digits).
 */
public class OplusCustomizeContactManager {
    private static OplusCustomizeContactManager instance;

    private final int contactNumberMaskEnable = 0;
    private final int contactNumberHideMode = 1;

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

    public int getContactNumberHideMode() {
        return contactNumberHideMode;
    }
}
