package com.torbenix.ejoysdk;

final public class R {
	final public static class string
	{
		public final static int app_name = 0x7f050021;
		public final static int ejoy_use_alipay;
		public final static int ejoy_use_google_play;
		public final static int ejoy_server_client_id = R.string.app_name + 2;
		
		static {
			ejoy_use_alipay = ejoy_server_client_id + 1;
			ejoy_use_google_play = ejoy_use_alipay + 1;
		}
	}
}
