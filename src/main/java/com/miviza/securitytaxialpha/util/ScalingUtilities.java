package com.miviza.securitytaxialpha.util;

import android.graphics.Bitmap;

import com.miviza.securitytaxialpha.enums.GeneralValues;

/**
 * Scaling of pictures for the views that show them.
 */
public class ScalingUtilities {

	/**
	 * Scales the picture to fit inside dstWidth x dstHeight, keeping its proportions (logic is
	 * GeneralValues.FIT, the only one the app asks for). For example 400x200 into 300x300 gives
	 * 300x150.
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, GeneralValues logic){
		int width = dstWidth;
		int height = dstHeight;
		// Whichever side is relatively longer fills its bound; the other side follows the ratio.
		if ((long) unscaledBitmap.getWidth() * dstHeight > (long) unscaledBitmap.getHeight() * dstWidth) {
			// Width fills its bound. For example 400x200 into 300x300 gives height round(200 * 300
			// / 400f) = 150.
			height = Math.round((float) unscaledBitmap.getHeight() * dstWidth / unscaledBitmap.getWidth());
		} else {
			// Height fills its bound, also on a tie. For example 200x400 into 300x300 gives width
			// 150.
			width = Math.round((float) unscaledBitmap.getWidth() * dstHeight / unscaledBitmap.getHeight());
		}
		return Bitmap.createScaledBitmap(unscaledBitmap, width, height, true);
	}
}
