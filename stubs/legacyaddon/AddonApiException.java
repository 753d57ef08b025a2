package legacyaddon;

/**
 * Stand-in for the vendor compat SDK's exception: an API that the device or SDK cannot serve.
 */
public class AddonApiException extends Exception {
    public AddonApiException(String message) {
        super(message);
    }
}
