package com.gartaria.android.device.api;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {
    }

    public static final class raw {
        public final static int snapshot = 0x7f0e0000;

        private raw() {
        }
    }

    public static final class string {
        public final static int app_name = 0x7f0f001d;
        public final static int gartaria_201_created = 0x7f0f0040;
        public final static int gartaria_202_deleted = 0x7f0f0041;
        public final static int gartaria_204_changed = 0x7f0f0042;
        public final static int gartaria_205_content = 0x7f0f0043;
        public final static int gartaria_206_busy = 0x7f0f0044;
        public final static int gartaria_400_bad_request = 0x7f0f0045;
        public final static int gartaria_401_unauthorized = 0x7f0f0046;
        public final static int gartaria_404_not_found = 0x7f0f0047;
        public final static int gartaria_405_method_not_allowed = 0x7f0f0048;
        public final static int gartaria_406_not_acceptable = 0x7f0f0049;
        public final static int gartaria_501_not_implemented = 0x7f0f004a;
        public final static int gartaria_no_error = 0x7f0f004b;
        public final static int gartaria_pending = 0x7f0f004c;

        private string() {
        }
    }
}
