/*
 * Classifies the screen as nearer 16:9 or 5:3 by its height-to-width ratio.
 */
package com.brariria.imjczvat.util;

import android.content.Context;

public class ScaleUtil {
	
	public static final int SCALE_177 = 1;
	public static final int SCALE_166 = 2;
	
	public static int getScale(Context context) {
		ScreenInfoUtil screenInfoUtil = ScreenInfoUtil.getInstance(context);
		int w = screenInfoUtil.getScreenWidth();
		int h = screenInfoUtil.getScreenHeight();
		float scale;
		scale = h/(w*1f);
		float scale177 = 16 / 9f;
		float scale166 = 5 / 3f;
		float sca177 = Math.abs(scale-scale177);
		float sca166 = Math.abs(scale-scale166);
		// Ties pick SCALE_177; for example, 1080 wide by 1920 high gives 1.778, exactly 16:9.
		if (sca166<sca177) {
			return SCALE_166;
		} else {
			return SCALE_177;
		}
	}

}
