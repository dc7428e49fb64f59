/*
 * Plain state for one picture on the image panel, with no logic: a bitmap, its current matrix and
 * a second saved matrix, the drawn rect as floats and again as int bounds, its type and an angle.
 * Setters keep the references they are given, so a Matrix or RectF passed in is shared, not
 * copied, and changing it later changes this image too.
 */
package ht.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * One picture on the panel: type 0 the main image, 1 a decoration, 2 the operator handle. The
 * bounds are the drawn rect in panel pixels.
 */
public class MyImage {
	private Bitmap bitmap;
	private Matrix matrix;
	private Matrix savedMatrix;
	private RectF destRect;
	private int left;
	private int top;
	private int right;
	private int bottom;
	/**
	 * 0, 1 or 2 as listed above; no other value is checked here.
	 */
	private int type;
	private int oldDegree;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	public Matrix getSavedMatrix() {
		return savedMatrix;
	}

	public void setSavedMatrix(Matrix savedMatrix) {
		this.savedMatrix = savedMatrix;
	}

	public RectF getDestRect() {
		return destRect;
	}

	public void setDestRect(RectF destRect) {
		this.destRect = destRect;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public int getBottom() {
		return bottom;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOldDegree() {
		return oldDegree;
	}

	public void setOldDegree(int oldDegree) {
		this.oldDegree = oldDegree;
	}
}
