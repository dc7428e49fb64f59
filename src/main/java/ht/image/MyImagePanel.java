/*
 * A custom Android View that layers a main photo, a stack of decoration images, an optional frame
 * and a small handle bitmap, and lets the user drag, pinch-zoom and rotate them by touch. onDraw
 * keeps the canvas in mCanvas and paints the layers in order: background, main image, decorations,
 * frame, handle. On the first draw after a new main image, the main image is fitted to the panel.
 * Each draw step maps a bitmap through its matrix and stores the resulting rectangle and integer
 * bounds on the MyImage; the touch code reads those bounds for hit tests, zoom limits and the
 * delete zone. onTouch picks a focus image on press and saves its matrix, then rebuilds the matrix
 * on each move from that saved copy. Moving or zooming the main image carries every decoration
 * with it. SaveImage renders the same layers off-screen into one bitmap, cropped to the frame when
 * there is one.
 */
package ht.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MyImagePanel extends View implements SurfaceHolder.Callback,
		Runnable, View.OnTouchListener,GestureDetector.OnGestureListener{

	/**
	 * 存储2种不同的画板的值
	 */
	private int PanelType = 1;
	/**
	 * Target size supplied from outside: init and drawFrImage fit bitmaps to it, drawBg and the
	 * red delete overlay cover it, and onTouch's delete zone is measured against PanelHeight.
	 */
	private int PanelWidth;
	private int PanelHeight;
	
	/**
	 * 画板静态变量，用在SaveImage和drawBg函数中
	 */
	private static Rect src = new Rect();
	/**
	 * Static, so every panel instance reuses the same pair; each use sets both rectangles
	 * immediately before drawing with them.
	 */
	private static Rect dst = new Rect();
	
	
	/**
	 * 画板背景图片
	 */
	public Bitmap PanelBg;
	private RectF srcRect;
	private RectF dstRect;
	
	/**
	 * 画板主要图像信息
	 */
	private List<MyImage> MainImage = new ArrayList<MyImage>();
	/**
	 * Draw order follows list order, so the last element is drawn on top; selectedImage swaps a
	 * touched decoration to the end.
	 */
	private List<MyImage> DecorationImage = new ArrayList<MyImage>();
	/**
	 * setFrameImage(null) is allowed, so every use checks both the object and its bitmap for null.
	 */
	private MyImage FrameImage = new MyImage();
	/**
	 * Target of gestures: either MainImage.get(0) (type 0) or one of the decorations (type 1).
	 */
	private MyImage FocusImage = new MyImage();
	private static MyImage OperaterImage;
	/**
	 * While false, the next draw calls init to fit the main image to the panel; AddMainImage and
	 * changeMainImage reset it.
	 */
	private Boolean isInit = false;
	/**
	 * True when the current press began on the handle; moves then rotate the focus instead of
	 * dragging it, and the handle is hidden.
	 */
	private Boolean isOperater = false;
	
	

	/**
	 * 声明GestureDetector变量
	 */
	private GestureDetector gd;

	private Paint mPaint = null;

	/**
	 * 单点和多点触屏状态记录
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	/**
	 * 画板状态值设置缺省是NONE
	 */
	private int mode = NONE;
	
	/**
	 * 根据滑动的点，我们可以移动图片，其中 start表示移动的开始位置 mid表示，两指同时放大缩小的中点位置
	 */
	private Matrix mMatrix = new Matrix();
	/**
	 * Press position; drag offsets are measured from here against each image's saved matrix.
	 */
	private PointF start = new PointF();
	private PointF mid = new PointF();


	/**
	 * Finger distance when the second finger landed; a zoom's scale is the current distance
	 * divided by this.
	 */
	private float oldDist;
	/**
	 * Only valid during onDraw, so the draw helpers that use it must run from there.
	 */
	private Canvas mCanvas;
	
	public int getPanelType() {
		return PanelType;
	}

	public void setPanelType(int panelType) {
		PanelType = panelType;
	}

	public int getPanelWidth() {
		return PanelWidth;
	}

	public void setPanelWidth(int panelWidth) {
		PanelWidth = panelWidth;
	}

	public int getPanelHeight() {
		return PanelHeight;
	}

	public void setPanelHeight(int panelHeight) {
		PanelHeight = panelHeight;
	}
	public MyImage getFrameImage() {
		return FrameImage;
	}

	public void setFrameImage(MyImage frameImage) {
		FrameImage = frameImage;
		// Schedules a redraw so the new frame, or its removal, shows up.
		postInvalidate();
	}
	/**
	 * 构造函数
	 */
	public MyImagePanel(Context context) {
		super(context);
		setFocusable(true);
		setLongClickable(true);
		setOnTouchListener(this);
		// Every touch event is passed on to this detector, and its return value becomes onTouch's
		// result.
		gd = new GestureDetector(this);
		gd.setIsLongpressEnabled(true);
		mPaint = new Paint();
	}

	/**
	 * 构造函数
	 */
	public MyImagePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setLongClickable(true);
		setOnTouchListener(this);
		gd = new GestureDetector(this);
		gd.setIsLongpressEnabled(true);
		mPaint = new Paint();
	}
	
	public void refreshPanel(){
		this.postInvalidate();
	}
	
	public void clearPanel(){
		// Removes decorations only; the main image and frame remain.
		DecorationImage.clear();
		refreshPanel();
	}

	/**
	 * 把主图片、挂件和相框合成为一张ARGB_8888图片
	 */
	public Bitmap SaveImage() {
		// Stays null, and is returned as null, when there is no main image.
		Bitmap bm = null;
		if(MainImage != null && MainImage.size() > 0){
			Bitmap orgBitmap = MainImage.get(0).getBitmap();
			
			int imgW,imgH;
			// With a frame, the output size is its stored bounds minus one, e.g. left 10 and right
			// 310 give width 299; without a frame, it is the main image's on-screen size,
			// truncated.
			if(FrameImage != null && FrameImage.getBitmap() != null){
				imgW = FrameImage.getRight() - FrameImage.getLeft() - 1;
				imgH = FrameImage.getBottom() - FrameImage.getTop() - 1;
			}else{
				imgW = (int) MainImage.get(0).getDestRect().width();
				imgH = (int) MainImage.get(0).getDestRect().height();
			}
				
			// Bitmap.createBitmap throws if either size is zero or less, e.g. before the first
			// draw has set any bounds.
			bm = Bitmap.createBitmap(imgW, imgH, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(bm);
			cv.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			
			// 画图片
			if(FrameImage != null && FrameImage.getBitmap() != null){
				// With a frame, the output is the frame's area: the main image, the decorations and
				// the frame are all shifted by the frame's left/top. Without a frame, the main bitmap
				// is stretched over the whole output.
				mMatrix = new Matrix();
				mMatrix.set(MainImage.get(0).getMatrix());
				// Shifts screen coordinates so the point just inside the frame's top-left corner
				// becomes the output origin.
				mMatrix.postTranslate(-FrameImage.getLeft() - 1, -FrameImage.getTop() - 1);
				cv.drawBitmap(orgBitmap, mMatrix, null);
			}else{
				// Without a frame, the whole main bitmap is stretched to the output size instead
				// of keeping its on-screen matrix.
				src.set(0, 0, orgBitmap.getWidth(), orgBitmap.getHeight());
				dst.set(0, 0, imgW , imgH);
				cv.drawBitmap(orgBitmap, src, dst, null);
			}
			// 画挂件
			if(DecorationImage != null){
				// Main image's top-left corner from the last draw; without a frame, decorations
				// are shifted by its negative.
				int mainImageLeft = MainImage.get(0).getLeft();
				int mainImageTop = MainImage.get(0).getTop();
				for(MyImage image : DecorationImage){
					if(image.getBitmap() != null && image.getMatrix() != null){
						if(FrameImage != null && FrameImage.getBitmap() != null){
							mMatrix = new Matrix();
							mMatrix.set(image.getMatrix());
							mMatrix.postTranslate(-FrameImage.getLeft() - 1, -FrameImage.getTop() - 1);
							cv.drawBitmap(image.getBitmap(), mMatrix, null);
						}else{
							float[] values = new float[9];
							image.getMatrix().getValues(values);
							float mtrans_x = values[Matrix.MTRANS_X];
					        float mtrans_y = values[Matrix.MTRANS_Y];
							mMatrix = new Matrix();
							mMatrix.set(image.getMatrix());
							// The translation terms cancel, so the shift is just minus the main
							// image's left, e.g. left 40 moves the decoration 40 px left.
							float hidLeft = -mainImageLeft + mtrans_x - mtrans_x;
							float hidTop = -mainImageTop + mtrans_y - mtrans_y;
							mMatrix.postTranslate(hidLeft, hidTop);
							
							cv.drawBitmap(image.getBitmap(), mMatrix, null);
						}
							
					}
				}
			}
			// The frame is drawn last so it covers the main image and decorations, as on screen.
			if(FrameImage != null && FrameImage.getBitmap() != null){
				mMatrix = new Matrix();
				mMatrix.set(FrameImage.getMatrix());
				mMatrix.postTranslate(-FrameImage.getLeft() - 1, -FrameImage.getTop() - 1);
				
				cv.drawBitmap(FrameImage.getBitmap(), mMatrix, null);
			}
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
		}
		
		return bm;
	}


	/**
	 * 获取图片初始化大小缩放比例，控制主图片放大，挂件图片也相同比例放大
	 */
	private void zoomImage() {
		// Makes the main image the focus, and scales it from its saved matrix by bitmap width over
		// displayed width, e.g. 800 / 400 = 2.
		FocusImage = MainImage.get(0);
		mMatrix = new Matrix();
		mMatrix.set(FocusImage.getSavedMatrix());
		float scale = FocusImage.getBitmap().getWidth()/FocusImage.getDestRect().width();
		
		mMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
		FocusImage.setMatrix(mMatrix);

		
		// Decorations get the same factor around the same pivot, so they keep their place relative
		// to the main image.
		if(FocusImage.getType() == 0 && DecorationImage != null && DecorationImage.size() > 0){
			for(MyImage image : DecorationImage){
				if(image.getBitmap() != null && image.getSavedMatrix() != null){
					mMatrix = new Matrix();
					mMatrix.set(image.getSavedMatrix());
					image.setMatrix(mMatrix);
					mMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
					image.setMatrix(mMatrix);
				}
			}
		}
	}
	
	/**
	 * Copies the mapped rectangle into integer bounds, truncating the fractions; handle placement,
	 * delete checks and the frame crop read these bounds.
	 */
	private void SetPoint(MyImage image){
		if(image.getDestRect() != null){
			image.setTop((int) image.getDestRect().top);
			image.setLeft((int) image.getDestRect().left);
			image.setRight((int) image.getDestRect().right);
			image.setBottom((int) image.getDestRect().bottom);
		}
	}
	/**
	 * 设置主图像，同时清空挂件和相框
	 */
	public int AddMainImage(Bitmap bitmap) {
		// Forces the next draw to refit the new bitmap to the panel.
		isInit = false;
		
		DecorationImage.clear();
		// Also triggers a redraw through setFrameImage.
		setFrameImage(null);
		
		MainImage = new ArrayList<MyImage>();
		if(MainImage != null){
			MainImage.clear();
		}
		MyImage image = new MyImage();
		image.setBitmap(bitmap);
		
		MainImage.add(image);
		// Always 0, since the list was just rebuilt with this single image.
		return MainImage.size()-1;
	}

	/**
	 * Like AddMainImage, but keeps the decorations and the frame; it does not request a redraw
	 * itself, so callers can use refreshPanel.
	 */
	public void changeMainImage(Bitmap bitmap){
		isInit = false;
		MainImage = new ArrayList<MyImage>();
		if(MainImage != null){
			MainImage.clear();
		}
		MyImage image = new MyImage();
		image.setBitmap(bitmap);
		
		MainImage.add(image);
	}
	
	public int AddDecorationImage(Bitmap bitmap) {
		


		MyImage image = new MyImage();
		// On panel type 2 the matrix comes from ImageTools.zoomImage for the panel size; otherwise
		// drawDecorationImage places the image if its matrix is null.
		if(PanelType ==2){
			Matrix matrix = ImageTools.zoomImage(bitmap, 150, 250, PanelWidth, PanelHeight);
			image.setMatrix(matrix);
			
		}
		image.setBitmap(bitmap);
		DecorationImage.add(image);
		
		postInvalidate();
		// Index of the new decoration, which is the top one.
		return DecorationImage.size()-1;
	}
	
	/**
	 * Type 2 marks the handle, and checkOperater hit-tests only type 2. The field is static, so it
	 * is shared by every panel.
	 */
	public void SetOperaterImage(Bitmap bitmap){
		MyImage image = new MyImage();
		image.setBitmap(bitmap);
		image.setType(2);
		
		OperaterImage = image;
	}
	/**
	 * 0 is normal, 2 while a decoration is dragged into the delete zone and the red overlay shows,
	 * and 1 after one was removed on release; each touch resets it to 0.
	 */
	private int isDeleteDcImage = 0;
	/**
	 * 函数作用1.在初始化时，把主图片按画板大小进行适当的缩放
	 * 作用2.对object进行绘制
	 */
	private void myDraw() {

		// Background first, so every later layer paints over it.
		drawBg();
			
		// init runs inside drawing because it needs mCanvas and draws the fitted image.
		if(!isInit){
			init();
		}
		drawMainImage();
		drawDecorationImage();
		drawFrImage();
		drawOperaterImage();
		// Translucent red cover over the whole panel, with a centred label whose text depends on
		// PanelType.
		if(isDeleteDcImage == 2){
			mPaint = new Paint();
			mPaint.setColor(Color.RED);
			mPaint.setAlpha(100);
			Rect rect = new Rect(0, 0, PanelWidth, PanelHeight);
			mCanvas.drawRect(rect, mPaint);
			mPaint = new Paint();
			mPaint.setColor(Color.WHITE);
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setTextSize(35);
			if(PanelType ==2){
				mCanvas.drawText("删除照片",PanelWidth/2,PanelHeight/2,mPaint);
			}else{
				mCanvas.drawText("删除装饰图片",PanelWidth/2,PanelHeight/2,mPaint);
			}
		}
	}
	
	/**
	 * The handle shows only for a focused decoration that is not being rotated. It sits 20 px
	 * below the focus's right edge and moves left or above when within 60 px of the view edge. Its
	 * stored bounds are what checkOperater tests.
	 */
	private void drawOperaterImage() {
		if(FocusImage == null || OperaterImage == null) return;
		if(FocusImage.getType() == 1 && isOperater == false){
			// Example: focus right 520 and handle width 40 give x 480; on a 540-px-wide view, 480
			// >= 480, so the handle moves to the focus left plus 20.
			float x =FocusImage.getRight() - OperaterImage.getBitmap().getWidth();
			float y = FocusImage.getBottom() + 20; 
			if(x >= this.getWidth()-60){
				x = FocusImage.getLeft() +20;
			}
			if(y >= this.getHeight()-60){
				y = FocusImage.getTop() -20; 
			}
			mCanvas.drawBitmap(OperaterImage.getBitmap(), x, y, null);
			// These bounds, set only when the handle is drawn, are the hit area for checkOperater.
			OperaterImage.setLeft((int) x);
			OperaterImage.setRight((int) (x + OperaterImage.getBitmap().getWidth()));
			OperaterImage.setTop((int) y);
			OperaterImage.setBottom((int) (y + OperaterImage.getBitmap().getHeight()));
		}
	}

	/**
	 * 画出主图片，在第一个索引的图片为主图片
	 */
	private void drawMainImage() {
		if(MainImage == null || MainImage.size()<= 0) return;
		MyImage image = MainImage.get(0);
		// The main image is re-marked as type 0 on every draw, which the touch code uses to tell
		// it from decorations.
		image.setType(0);
		Matrix matrix = image.getMatrix();
		srcRect = new RectF(0,0,image.getBitmap().getWidth(),image.getBitmap().getHeight());
		dstRect = new RectF();
		// Screen rectangle of the whole bitmap under its matrix, used later for selection and the
		// zoom limit.
		matrix.mapRect(dstRect,srcRect);
		image.setDestRect(dstRect);
		// Invisible, as drawDecorationImage draws it, so transparent parts of the image stay clear.
		mPaint.setAlpha(0);
		mCanvas.drawRect(image.getDestRect(),mPaint);
		mCanvas.drawBitmap(image.getBitmap(), matrix, null);
		SetPoint(image);
	}

	/**
	 * 画出挂件图片，在几个挂件中，最后一个索引的为该画板中的焦点
	 */
	private void drawDecorationImage() {
		if(DecorationImage == null) return;

		for (MyImage image : DecorationImage) {
			Matrix matrix;
			if(image.getMatrix() == null){
				matrix = new Matrix();
				// Default placement: x is a quarter of the view width, y is the vertical centre
				// minus the bitmap height, e.g. a 480x800 view and 100-px-tall bitmap give (120,
				// 300).
				matrix.preTranslate(this.getWidth()/2/2, this.getHeight()/2 - image.getBitmap().getHeight());
			}else{
				matrix = image.getMatrix();
			}
			srcRect = new RectF(0,0,image.getBitmap().getWidth(),image.getBitmap().getHeight());
			dstRect = new RectF();
			matrix.mapRect(dstRect,srcRect);
			image.setDestRect(dstRect);
			// Stored so later draws and gestures reuse the same matrix instead of placing the
			// image again.
			image.setMatrix(matrix);
			image.setBitmap(image.getBitmap());
			// Type 1 marks a decoration; the handle, rotation and delete logic act only on this
			// type.
			image.setType(1);
			
			
			// Alpha 0 makes this rectangle invisible.
			mPaint.setAlpha(0);
			mCanvas.drawRect(image.getDestRect(),mPaint);
			
			mCanvas.drawBitmap(image.getBitmap(), matrix, null);
			SetPoint(image);
		}
	}
	private void drawFrImage() {
		if(FrameImage == null || FrameImage.getBitmap() == null) return;
		// The frame is refitted and centred on the panel at every draw, so it ignores gestures.
		Matrix matrix = ImageTools.zoomImage(FrameImage.getBitmap(), PanelWidth, PanelHeight, PanelWidth, PanelHeight);
		ImageTools.center(matrix, FrameImage.getBitmap(), PanelWidth, PanelHeight);
		RectF srcRect = new RectF(0,0,FrameImage.getBitmap().getWidth(),FrameImage.getBitmap().getHeight());
		matrix.mapRect(srcRect);
		
		mCanvas.drawBitmap(FrameImage.getBitmap(), matrix, null);
		FrameImage.setMatrix(matrix);
		float[] p = new float[9];
		matrix.getValues(p);
		// Left and top come from the matrix translation, right and bottom from the mapped
		// rectangle.
		FrameImage.setLeft((int)p[Matrix.MTRANS_X]);
		FrameImage.setTop((int)p[Matrix.MTRANS_Y]);
		FrameImage.setRight((int)srcRect.right);
		FrameImage.setBottom((int)srcRect.bottom);
		FrameImage.setDestRect(srcRect);
	}
	private void init() {
		if(MainImage != null){
			Matrix matrix = null;
			for(MyImage image: MainImage){
				// Fits each main bitmap to the panel size and stores that matrix as its starting
				// transform.
				matrix = ImageTools.zoomImage(image.getBitmap(), PanelWidth, PanelHeight, PanelWidth, PanelHeight);
				
				mCanvas.drawBitmap(image.getBitmap(), matrix, null);
				image.setMatrix(matrix);
				image.setBitmap(image.getBitmap());
				SetPoint(image);
			}
			isInit = true;
		}
	}

	private void drawBg(){
		if (PanelBg != null) {
			// Stretches the entire background bitmap over the panel area.
			src.set(0, 0, PanelBg.getWidth(), PanelBg.getHeight());
			dst.set(0, 0, this.getPanelWidth(), this.getPanelHeight());
			mCanvas.drawBitmap(PanelBg, src, dst, null);
		}
	}

	public static Bitmap saveImage(){

		// Always returns null; the composed picture comes from SaveImage.
		return null;
	}
	
	/**
	 * Called as part of the UI pass when the component needs to draw. Contains
	 * the Canvas to be used when drawing on the device screen.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Kept for the draw helpers, which all draw through this field.
		mCanvas = canvas;
		mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		myDraw();
	}

	public boolean onDown(MotionEvent e) {
		// The gesture callbacks do no work; their results only matter as onTouch's return value.
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	private void checkOperater(int pointX,int pointY){
		// The handle is hit only where drawOperaterImage last showed it, for a focused decoration.
		boolean shown = FocusImage != null && FocusImage.getType() == 1 && !isOperater;
		// Reset before testing, so a true result from an earlier press does not carry over.
		isOperater = false;
		if(shown && OperaterImage != null && OperaterImage.getBitmap() != null){
			if(OperaterImage.getType() == 2){
				// Left plus width equals right, so this is a strict inside test against the bounds
				// stored by drawOperaterImage.
				if(pointX > OperaterImage.getLeft() && pointX < OperaterImage.getLeft() + (OperaterImage.getRight() - OperaterImage.getLeft())
				   && pointY > OperaterImage.getTop() && pointY < OperaterImage.getTop() + (OperaterImage.getBottom() - OperaterImage.getTop())){
					isOperater = true;
				}
			}
		}
	}
	private void selectedImage(MotionEvent event){
		int x = (int) event.getX();
		int y = (int) event.getY();
		checkOperater(x,y);
		if(!isOperater){
			if (DecorationImage != null && DecorationImage.size() > 0) {
				// Searching from the end finds the topmost decoration under the finger first.
				for (int i = DecorationImage.size() - 1; i >= 0; i--) {
					MyImage image = DecorationImage.get(i);
					if (image.getBitmap() != null) {
						SetPoint(image);
						if (image.getDestRect().contains((int) event.getX(),
								(int) event.getY())) {
							FocusImage = image;
							int index = DecorationImage.indexOf(image);
							if (DecorationImage.size() > 1
									&& index != (DecorationImage.size() - 1)) {
								// The hit decoration swaps places with the last one, so it draws
								// on top, e.g. touching A in [A, B, C] gives [C, B, A].
								MyImage lastImage = DecorationImage.get(DecorationImage.size() - 1);
								DecorationImage.set(index, lastImage);
								DecorationImage.set(DecorationImage.size() - 1,image);
							}
							break;
						} else {
							// A miss clears the focus but the loop goes on to the next lower
							// decoration.
							FocusImage = null;
						}
					} else {
						FocusImage = null;
					}
				}
			} else {
				FocusImage = null;
			}
			
			if(FocusImage == null) {
				// onTouch ignores presses while MainImage is empty, so get(0) has an element here.
				FocusImage = MainImage.get(0);
			}
			
			
			// All decoration matrices are saved, since dragging the main image moves them all from
			// these bases.
			for(MyImage image : DecorationImage){
				image.setSavedMatrix(image.getMatrix());
			}
			
			start.set(event.getX(), event.getY());

		}else{
			// On a handle press, the x position becomes the rotation reference.
			FocusImage.setOldDegree((int)event.getX());
		}
		// Saved base that every move rebuilds from, so moves never compound.
		FocusImage.setSavedMatrix(FocusImage.getMatrix());
	}
	
	private void moveAndzoomImage(MotionEvent event){
		if(isOperater){
			if (mode == DRAG && FocusImage.getType() == 1) {
				mMatrix = new Matrix();
				mMatrix.set(FocusImage.getSavedMatrix());
				int rx = (int)event.getX() - FocusImage.getOldDegree(); 
				// Rotation angle in degrees equals horizontal finger travel in pixels since the
				// press, e.g. 30 px right gives 30 degrees, about the bitmap's own centre.
				mMatrix.preRotate(rx, FocusImage.getBitmap().getWidth()/2,FocusImage.getBitmap().getHeight()/2);
				FocusImage.setMatrix(mMatrix);
			}
		}else{
			if (mode == DRAG) {
				mMatrix = new Matrix();
				mMatrix.set(FocusImage.getSavedMatrix());
				
				// Offset is the total travel since the press, applied to the saved matrix.
				mMatrix.postTranslate(event.getX() - start.x, event.getY()- start.y);
	
				FocusImage.setMatrix(mMatrix);
				
				if(FocusImage.getType() == 0 && DecorationImage != null && DecorationImage.size() > 0){
					for(MyImage image : DecorationImage){
						if(image.getBitmap() != null && image.getSavedMatrix() != null){
							mMatrix = new Matrix();
							mMatrix.set(image.getSavedMatrix());
							mMatrix.postTranslate(event.getX() - start.x, event.getY()- start.y);
							image.setMatrix(mMatrix);
						}
					}
				}
			} else if (mode == ZOOM) {
				mMatrix = new Matrix();
				mMatrix.set(FocusImage.getSavedMatrix());
				float newDist = spacing(event);
				// Pinches with fingers 10 px or less apart are ignored, which also keeps the
				// divide by a tiny distance out.
				if (newDist > 10f) {
					float scale = newDist / oldDist;
					float newMatrixW = FocusImage.getDestRect().width();
					boolean isCanScaleBig = true;
					// Growth stops once the displayed width, from the last draw, reaches 1.5 times
					// the bitmap width; e.g. a 400-px bitmap shown 600 wide can still shrink but
					// not grow.
					if(newMatrixW >= FocusImage.getBitmap().getWidth() * 1.5){
						isCanScaleBig = false;
					}
					if(isCanScaleBig || !(newDist > oldDist)){
						// Scaling pivots on the view centre, not on the fingers.
						mMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
						FocusImage.setMatrix(mMatrix);
						
						if(FocusImage.getType() == 0 && DecorationImage != null && DecorationImage.size() > 0){
							for(MyImage image : DecorationImage){
								if(image.getBitmap() != null && image.getSavedMatrix() != null){
									mMatrix = new Matrix();
									mMatrix.set(image.getSavedMatrix());
									image.setMatrix(mMatrix);
									mMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
									image.setMatrix(mMatrix);
								}
							}
						}
					}
				}
			}
		}
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// The panel works on its main image; until one is added, touches are ignored.
		if (MainImage.size() == 0) {
			return false;
		}
		// The red overlay only stays while a move keeps setting 2.
		isDeleteDcImage = 0;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 手指压下屏幕
		case MotionEvent.ACTION_DOWN:
			selectedImage(event);
			mode = DRAG;
			break;
		// 第二个手指按下
		case MotionEvent.ACTION_POINTER_DOWN:
			// The second finger's spacing is checked against 10 px, the same limit the zoom code
			// uses.
			oldDist = spacing(event);
			if (oldDist > 10f) {
				FocusImage.getSavedMatrix().set(FocusImage.getMatrix());
				// The decorations zoom from where a drag before this finger left them.
				for(MyImage image : DecorationImage){
					// The decorations zoom from where a drag before this second finger left them.
					image.setSavedMatrix(image.getMatrix());
				}
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;

		// 手指在屏幕上移动，改事件会被不断触发
		case MotionEvent.ACTION_MOVE:
			
			moveAndzoomImage(event);
			// Top or bottom more than 40 px outside the panel puts a decoration in the delete
			// zone.
			if((FocusImage.getTop() < -40 || FocusImage.getBottom() > PanelHeight + 40) && FocusImage.getType() == 1 && DecorationImage.size() > 0){
				isDeleteDcImage = 2;
			}
			break;
		// 手指离开屏幕
		case MotionEvent.ACTION_UP:
			if(mode == DRAG){
				if((FocusImage.getTop() < -40 || FocusImage.getBottom() > PanelHeight + 40) && FocusImage.getType() == 1 && DecorationImage.size() > 0){
					// The focused decoration is always last after selection, so removing the last
					// element removes the one being dragged.
					DecorationImage.remove(DecorationImage.size() - 1);
					// Setting this hides the handle, whose focus was just removed.
					isOperater = true;
					isDeleteDcImage = 1;
				}
			}
			break;
		// 当触点离开屏幕，但是屏幕上还有触点(手指)
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers stops further moves until the next press.
			mode = NONE;
			break;
		
		}
		// Every event triggers a redraw so the panel follows the gesture.
		postInvalidate();
		return gd.onTouchEvent(event);
	}

	/**
	 * 计算两个手指间的距离
	 */
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it must only be called while two fingers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 计算两个手指间的中点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	public void run() {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
