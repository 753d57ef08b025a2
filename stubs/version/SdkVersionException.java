package version;

/**
 * Stand-in for the vendor compat library's exception for a call that the running SDK level does
 * not support.
 */
public class SdkVersionException extends Exception {
    public SdkVersionException() {
        super();
    }

    public SdkVersionException(String message) {
        super(message);
    }
}
