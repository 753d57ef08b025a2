package satellite;

import com.oplus.sos.R;

/**
 * String resources of the permission requests (R.string), under the names that the code reads.
 */
public final class StringResources {
    private StringResources() {
    }

    public static final int location_request_message = R.string.location_request_message;
}
