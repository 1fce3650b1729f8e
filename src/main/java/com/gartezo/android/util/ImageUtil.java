/*
 * Chooses a power-of-two sample size for decoding an image from its bounds and two limits.
 */
package com.gartezo.android.util;

import android.graphics.BitmapFactory;

public class ImageUtil {

	/**
	 * 计算解码图片的采样率(2的幂，解码器只用2的幂)：缩小后像素数不超过maxNumOfPixels，
	 * 在此前提下尽量缩小，但短边不小于minSideLength。两者冲突时以像素数为准。
	 * options中须已有outWidth、outHeight(inJustDecodeBounds解码所得)。
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// 像素数限制给出的最小采样率
		double lowerBound = Math.sqrt(w * h / maxNumOfPixels);
		// 短边限制给出的最大采样率
		double upperBound = Math.min(w, h) / minSideLength;

		// For a 4000×3000 image, a 1,000,000-pixel limit and a 500 minimum side, lowerBound is
		// about 3.46, so the first loop gives 4. upperBound is 3000/500 = 6 and 4×2 = 8 exceeds
		// it, so the result stays 4.
		int sampleSize = 1;
		while (sampleSize < lowerBound) {
			sampleSize <<= 1;
		}
		while (sampleSize * 2 <= upperBound) {
			sampleSize <<= 1;
		}
		return sampleSize;
	}
}
