/*
 * Static bitmap helpers that each return a new, transformed copy of the input, plus a static slot
 * through which one picture reaches ShowBigImage; the slot must be set before that screen starts.
 */
package cn.lanmezo.main;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BabyPhotoUtils {
	/**
	 * The picture handed to ShowBigImage.
	 */
	public static Bitmap bitmap;

	/**
	 * For 90 or 270 degrees the result's width and height are swapped.
	 */
	public static Bitmap setRotate(Bitmap bit, int degrees) {
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		return Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
	}

	/**
	 * type 1 flips left-right, 2 upside down.
	 */
	public static Bitmap fanzhuan(Bitmap bit, int type) {
		Matrix matrix = new Matrix();
		if (type == 1) {
			matrix.setScale(-1, 1);
		} else {
			// Every type other than 1 flips vertically.
			matrix.setScale(1, -1);
		}
		return Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
	}
}
