/*
 * Matrix helpers for placing a bitmap on a panel: zoomImage builds a scale that fits and then
 * calls center to move the result to the panel's middle.
 */
package ht.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class ImageTools {
	/**
	 * A matrix that scales the bitmap to fit inside w×h, ratio kept, in the middle of the panel.
	 */
	public static Matrix zoomImage(Bitmap bitmap, int w, int h, int panelW, int panelH) {
		// The smaller ratio keeps the whole picture inside: 400×200 into 200×200 gives min(0.5, 1)
		// = 0.5, so it draws at 200×100.
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		center(matrix, bitmap, panelW, panelH);
		return matrix;
	}

	/**
	 * Moves the mapped bitmap so that its centre is the panel's centre.
	 */
	public static void center(Matrix matrix, Bitmap bitmap, int panelW, int panelH) {
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(rect);
		// Mapping the bounds first makes this work after any scale or rotation already in the
		// matrix.
		matrix.postTranslate(panelW / 2f - rect.centerX(), panelH / 2f - rect.centerY());
	}
}
