package extension;

/** Stand-in for the account SDK's host extension: the app says whether it is in front and may show the sign-in page. */
public interface AccountExtension {
    boolean isForeground();

    boolean isShowAcPage();
}
