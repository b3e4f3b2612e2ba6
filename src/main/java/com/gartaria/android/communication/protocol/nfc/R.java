package com.gartaria.android.communication.protocol.nfc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class raw {
        private raw() {}

        public static final int snapshot = 2131623936;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131689501;
        public static final int gartaria_201_created = 2131689536;
        public static final int gartaria_202_deleted = 2131689537;
        public static final int gartaria_204_changed = 2131689538;
        public static final int gartaria_205_content = 2131689539;
        public static final int gartaria_206_busy = 2131689540;
        public static final int gartaria_400_bad_request = 2131689541;
        public static final int gartaria_401_unauthorized = 2131689542;
        public static final int gartaria_404_not_found = 2131689543;
        public static final int gartaria_405_method_not_allowed = 2131689544;
        public static final int gartaria_406_not_acceptable = 2131689545;
        public static final int gartaria_501_not_implemented = 2131689546;
        public static final int gartaria_no_error = 2131689547;
        public static final int gartaria_pending = 2131689548;
    }
}
