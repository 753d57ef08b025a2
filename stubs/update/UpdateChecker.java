package update;

import android.content.Context;

/**
 * Stand-in for the vendor's app-update SDK (self-update from the vendor's store). There is no
 * update service here: no update is ever found, so nothing is downloaded or installed.
 */
public class UpdateChecker {
    private UpdateChecker() {
    }

    public boolean hasUpdate() {
        return false;
    }

    public void startUpdate() {
    }

    public static class Builder {
        public Builder(Context context, int dialogTheme) {
        }

        public Builder setPrimaryColor(int color) {
            return this;
        }

        public UpdateChecker build() {
            return new UpdateChecker();
        }
    }
}
