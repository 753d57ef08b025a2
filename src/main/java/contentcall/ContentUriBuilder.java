package contentcall;

import android.net.Uri;

public class ContentUriBuilder {

    /**
     * 生成ContentProvider Uri
     * @param authorities provider authorities
     * @param componentName 需要调用的组件名
     * @param componentMethodName 需要调用的组件方法名
     */
    public static Uri buildContentUri(String authorities, String componentName, String componentMethodName) {
        Uri.Builder builder = new Uri.Builder();
        return builder.scheme("content").authority(authorities).appendPath(componentName).appendPath(componentMethodName).build();
    }
}
