/*
 * A single-method callback that receives a sharing Platform together with its ShareParams.
 */
package com.zenvenor.sethmouth.share;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
