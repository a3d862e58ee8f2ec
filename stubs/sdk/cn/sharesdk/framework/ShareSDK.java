package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the sharing service's SDK: it offers a fixed set of platforms whose share() only
 * reports what it was handed (see Platform); nothing is posted anywhere.
 */
public class ShareSDK {
	private static Platform[] platforms;

	public static void initSDK(Context context) {
		// The context is ignored here; ShareSDK's initSDK reads its setup through it.
		if (platforms == null) {
			platforms = new Platform[] { new Platform("Wechat"), new Platform("WechatMoments"),
					new Platform("QQ"), new Platform("SinaWeibo"), new Platform("ShortMessage") };
		}
	}

	public static Platform[] getPlatformList() {
		return platforms;
	}
}
