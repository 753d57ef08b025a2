package contentcall;

import android.os.Bundle;

/**
 * 提供打包完成的Bundle
 */
public interface BundleProvider {

    /**
     * 获取Bundle
     */
    Bundle getBundle();
}
