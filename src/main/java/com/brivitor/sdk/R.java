package com.brivitor.sdk;

public final class R {

    public static final class raw {
        public static int di = 2131689478;
        public static int didi = 2131689479;
        public static int dingdong = 2131689480;
        public static int eight = 2131689481;
        public static int five = 2131689482;
        public static int four = 2131689483;
        public static int nine = 2131689485;
        public static int non = 2131689486;
        public static int one = 2131689487;
        public static int seven = 2131689488;
        public static int six = 2131689489;
        public static int ten = 2131689491;
        public static int three = 2131689492;
        public static int two = 2131689493;
        public static int wu = 2131689494;

        private raw() {
        }
    }

    public static final class xml {
        public static int network_config_for_test = 2131951623;

        private xml() {
        }
    }

    private R() {
    }
}
