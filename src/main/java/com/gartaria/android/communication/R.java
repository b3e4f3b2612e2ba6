package com.gartaria.android.communication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
	private R() {}

	public static final class string {
		public static final int gartaria_201_created=0x7f0f0040;
		public static final int gartaria_202_deleted=0x7f0f0041;
		public static final int gartaria_204_changed=0x7f0f0042;
		public static final int gartaria_205_content=0x7f0f0043;
		public static final int gartaria_206_busy=0x7f0f0044;
		public static final int gartaria_400_bad_request=0x7f0f0045;
		public static final int gartaria_401_unauthorized=0x7f0f0046;
		public static final int gartaria_404_not_found=0x7f0f0047;
		public static final int gartaria_405_method_not_allowed=0x7f0f0048;
		public static final int gartaria_406_not_acceptable=0x7f0f0049;
		public static final int gartaria_501_not_implemented=0x7f0f004a;
		public static final int gartaria_no_error=0x7f0f004b;
		public static final int gartaria_pending=0x7f0f004c;

		private string() {}
	}
	public static final class raw {
		public static final int snapshot=0x7f0e0000;

		private raw() {}
	}
}
