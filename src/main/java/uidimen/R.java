package uidimen;

/**
 * Dimensions of the vendor UI library under the names that the code reads, held by the app's.
 */
public final class R {
    private R() {
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int fake_bottom_fixed_height = com.oplus.sos.R.dimen.fake_bottom_fixed_height;
    }
}
