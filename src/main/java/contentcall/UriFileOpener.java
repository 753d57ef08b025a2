package contentcall;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * 提供打开文件的解析器接口
 */
public interface UriFileOpener {

    /**
     * 打开指定uri文件
     *
     * @param uri  文件路径
     * @param mode 打开模式
     */
    ParcelFileDescriptor openFile(Uri uri, String mode) throws Exception;

}
