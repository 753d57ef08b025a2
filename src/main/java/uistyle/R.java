package uistyle;

/**
 * Styles of the vendor UI library under the names that the code reads, held by the app's styles.
 */
public final class R {
    private R() {
    }

    public static final class style {
        private style() {
        }

        public static final int AlertDialogTheme = com.oplus.sos.R.style.Theme_Sos_Dialog_Alert;
    }
}
