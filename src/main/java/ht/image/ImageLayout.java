/*
 * Copies a new Android Matrix, rotates it by -10 degrees about a fixed pivot, then shifts it back
 * by the translation read from an old matrix; setPoint leaves that translation and scale in shared
 * static fields.
 */
package ht.image;

import android.graphics.Matrix;

public class ImageLayout {
	private static int imageW = 150;
	private static int imageH = 250;

	/**
	 * With the 150 by 250 image these are 75 and 125.
	 */
	private static int imageWMid = imageW/2;
	private static int imageHMid = imageH/2;
	
	/**
	 * Nine-entry buffer for Matrix.getValues, reused on each setPoint call.
	 */
	private static float[] values = new float[9];
	private static float mX = 0;
	private static float mY = 0;
	private static float mScX = 0;
	private static float mScY = 0;
	
	private static float moveLeft = 0;
	private static float moveTop = 0;
	
	private static float imgW = 0;
	private static float imgH = 0;
	
	public static Matrix getL1(Matrix oldMatrix,Matrix newMatrix,int panelWidth,int panelHeight,int index){
		setPoint(oldMatrix);
		Matrix matrix = new Matrix();
		matrix.set(newMatrix);
		
		// The pivot is (75, 62), since 125/2 truncates to 62.
		matrix.preRotate(-10, imageWMid, imageHMid/2);
		// For a null old matrix this subtracts 100 on each axis.
		matrix.postTranslate(-mX , -mY);
		
		return null;
	}
	
	/**
	 * Keeps translation and scale of the old matrix in the static fields; a null matrix gives
	 * offset 100,100 and scale 1.
	 */
	private static void setPoint(Matrix oldMatrix){
		if(oldMatrix == null){
			mX = 100;
			mY= 100;
			mScX = 1;
			mScY= 1;
		}else{
			oldMatrix.getValues(values);
			mX = values[Matrix.MTRANS_X];
			mY = values[Matrix.MTRANS_Y];
			mScX = values[Matrix.MSCALE_X];
			mScY = values[Matrix.MSCALE_Y];
		}
	}
}
