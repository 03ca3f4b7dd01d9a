package ctrip.android.http;

public final class R {
	public static final class string {
		public static final int httplib_name = 0x7f08008e;
	}
}
