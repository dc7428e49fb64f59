/*
 * Shows an editable picture made of a background, a main image, movable decoration images, a frame
 * and a rotate icon, and can save the result as one bitmap. onDraw keeps the canvas in a field and
 * paints these layers in a fixed order; the first draw also fits the main images to the view. Each
 * draw writes every image's mapped destination rect and integer bounds back into it, and the touch
 * hit tests and SaveImage read those bounds. A finger going down picks the focused image and
 * snapshots the image matrices. Later move events rebuild each matrix from its snapshot to drag,
 * pinch-zoom or rotate.
 */
package ht.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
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

/**
 * 自定义view，图片编辑，画图框，按键保存为图片
 * 
 * @param PaneWidth
 *            画板宽度
 * @param PaneHeight
 *            画板高度
 * @param MainImage
 *            主图片，必须有值
 * @param DecorationImage
 *            装饰图片，可以无值
 * @param FrameImage
 *            图片边框，可为空
 * @param OperaterImage
 *            操作图标，拖动时旋转当前装饰图片
 * @param PanelBg
 *            背景图片
 * @param FocusImage
 *            当前画板焦点控件
 */

public class MyImagePanel extends View implements SurfaceHolder.Callback,
		Runnable, android.view.View.OnTouchListener, GestureDetector.OnGestureListener {
	/**
	 * 画板宽度
	 */
	private int PaneWidth;
	/**
	 * 画板高度
	 */
	private int PaneHeight;

	/**
	 * drawBg and drawFrImage scale to PaneWidth and PaneHeight, not to the view size, so these
	 * must be set before a draw; with the default 0 the background and frame get an empty target
	 * rect.
	 */
	public int getPaneWidth() {
		return PaneWidth;
	}

	public void setPaneWidth(int paneWidth) {
		PaneWidth = paneWidth;
	}

	public int getPaneHeight() {
		return PaneHeight;
	}

	public void setPaneHeight(int paneHeight) {
		PaneHeight = paneHeight;
	}

	/**
	 * 主图片，必须有值
	 */
	private List<MyImage> MainImage = new ArrayList<MyImage>();
	/**
	 * 装饰图片，可以无值
	 */
	private List<MyImage> DecorationImage = new ArrayList<MyImage>();
	/**
	 * 边框图片，可为空
	 */
	private MyImage FrameImage = new MyImage();

	public MyImage getFrameImage() {
		return FrameImage;
	}

	/**
	 * Once the frame has a bitmap, SaveImage also uses the frame's right and bottom as the output
	 * size.
	 */
	public void setFrameImage(MyImage frameImage) {
		FrameImage = frameImage;
		postInvalidate();
	}

	/**
	 * 当前焦点图片
	 */
	private MyImage FocusImage = new MyImage();

	/**
	 * Valid only while onDraw runs; every drawing helper paints through it, so they are only
	 * called from myDraw.
	 */
	private Canvas mCanvas;
	// 画图
	private Paint mPaint = null;
	/**
	 * 背景图片
	 */
	public Bitmap PanelBg;
	/**
	 * 是否已初始化
	 */
	private Boolean isInit = false;
	/**
	 * Built with this panel as the listener; onTouch passes every event to it and returns its
	 * result.
	 */
	private GestureDetector gd;
	/**
	 * Set by checkOperater when a press lands on the rotate icon; moveAndzoomImage then rotates
	 * instead of dragging.
	 */
	private Boolean isOperater = false;
	/**
	 * One of NONE, DRAG or ZOOM; it is set by onTouch and read by moveAndzoomImage.
	 */
	private int mode = 0;
	private Matrix mMatrix = new Matrix();
	/**
	 * Finger spacing when the second finger goes down; zoom scale is the current spacing divided
	 * by this.
	 */
	private float oldDist;
	/**
	 * Where the first finger went down; drags translate by the offset from this point.
	 */
	private PointF start = new PointF();
	private PointF mid = new PointF();

	/**
	 * srcRect is a bitmap's full bounds and dstRect those bounds mapped by the image matrix; both
	 * are rebuilt for each image drawn.
	 */
	private RectF srcRect;
	private RectF dstRect;

	/**
	 * Static, so they are shared by all panels; every user sets both rects immediately before
	 * drawing with them.
	 */
	private static Rect src = new Rect();
	private static Rect dst = new Rect();

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * The panel is its own touch listener and gesture listener; it is long-clickable so the view
	 * takes the whole touch sequence.
	 */
	public MyImagePanel(Context context) {

		super(context);
		setFocusable(true);
		setLongClickable(true);
		setOnTouchListener(this);
		gd = new GestureDetector(this);
		gd.setIsLongpressEnabled(true);
		mPaint = new Paint();
	}

	/**
	 * Inflation constructor; same setup as the single-argument one.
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

	/**
	 * 保存图片并返回
	 * 
	 * @return 图片
	 */
	@SuppressWarnings("static-access")
	public Bitmap SaveImage() {

		// Stays null when there is no main image. Output size is the frame's right and bottom when
		// a frame bitmap exists (PaneWidth 720 gives 710 wide, from drawFrImage's 10 px inset),
		// otherwise the main image's on-screen size.
		Bitmap newImage = null;
		if (MainImage != null && MainImage.size() > 0) {
			Bitmap mainBitmap = MainImage.get(0).getBitmap();
			int newImageW = 0;
			int newImageH = 0;

			// 获取图片裁减后的长宽
			if (FrameImage != null && FrameImage.getBitmap() != null) {
				newImageW = FrameImage.getRight();
				newImageH = FrameImage.getBottom();
			} else {
				newImageW = (int) (MainImage.get(0).getDestRect().width());
				newImageH = (int) (MainImage.get(0).getDestRect().height());
			}
			// 创建一个定长定高的空白画布
			newImage = mainBitmap.createBitmap(newImageW, newImageH,
					Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(newImage);
			cv.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG
							| Paint.FILTER_BITMAP_FLAG));
			// 本图保存
			if (FrameImage != null && FrameImage.getBitmap() != null) {
				// With a frame, the main image keeps its screen matrix so the saved layout matches
				// the screen; without one, the whole bitmap is stretched over the output at the
				// origin.
				cv.drawBitmap(mainBitmap, MainImage.get(0).getMatrix(), null);
			} else {
				// 根据画布大小重新设置截取大小及画布显示大小
				src.set(0, 0, mainBitmap.getWidth(), mainBitmap.getHeight());
				dst.set(0, 0, newImageW, newImageH);
				cv.drawBitmap(mainBitmap, src, dst, null);
			}

			// 贴图保存
			if (DecorationImage != null) {
				// Decorations are painted in list order, so the last one, which is where selection
				// puts the focused image, ends up on top.
				int mainImageLeft = MainImage.get(0).getLeft();
				int mainImageTop = MainImage.get(0).getTop();
				float mtrans_x = 0;
				float mtrans_y = 0;
				float hidLeft = 0;
				float hidTop = 0;
				for (MyImage image : DecorationImage) {
					if (image.getBitmap() != null
						&& image.getMatrix() != null) {
						if (FrameImage != null
							&& FrameImage.getBitmap() != null) {
							cv.drawBitmap(image.getBitmap(),
								image.getMatrix(), null);
						} else {
							float[] values = new float[9];
							image.getMatrix().getValues(values);
							mtrans_x = values[Matrix.MTRANS_X];
							mtrans_y = values[Matrix.MTRANS_Y];
							mMatrix = new Matrix();
							mMatrix.set(image.getMatrix());
							// Both sums reduce to minus the main image's left and top, so a
							// decoration keeps its place relative to the main image: with the main
							// image's left at 30 and a decoration translated to 100, the
							// decoration lands at 70.
							hidLeft = mtrans_x + (-mainImageLeft)
								- mtrans_x;
							hidTop = mtrans_y + (-mainImageTop) - mtrans_y;
							mMatrix.postTranslate(hidLeft, hidTop);
							cv.drawBitmap(image.getBitmap(), mMatrix,
								null);
						}
					}
				}
			}
			// 边框图保存
			if (FrameImage != null && FrameImage.getBitmap() != null) {
				// The frame is drawn once, stretched over the whole output.
				src.set(0, 0, FrameImage.getBitmap().getWidth(), FrameImage
					.getBitmap().getHeight());
				dst.set(0, 0, newImageW, newImageH);
				cv.drawBitmap(FrameImage.getBitmap(), src, dst, null);
			}
			cv.save(cv.ALL_SAVE_FLAG);
			cv.restore();
		}
		return newImage;
	}

	/**
	 * 根据目标区域更新图片位置
	 */
	private void SetPoint(MyImage image) {
		// Bounds are the destination rect truncated to int; an image with no rect keeps its old
		// bounds.
		if (image.getDestRect() != null) {
			image.setTop((int) image.getDestRect().top);
			image.setLeft((int) image.getDestRect().left);
			image.setRight((int) image.getDestRect().right);
			image.setBottom((int) image.getDestRect().bottom);
		}
	}

	/**
	 * 追加主图片。数据格式：image
	 */
	public int AddMainImage(Bitmap bitmap) {
		// Returns the new index; only index 0 is drawn, touched and saved, and it gets its fitting
		// matrix from init on the first draw.
		MyImage image = new MyImage();

		image.setBitmap(bitmap);
		MainImage.add(image);
		return MainImage.size() - 1;
	}

	/***
	 * 追加装饰图片。数据格式：image
	 */
	public int AddDecorationImage(Bitmap bitmap) {
		// The new image has no matrix yet, so drawDecorationImage gives it a default place on the
		// next draw.
		MyImage image = new MyImage();
		image.setBitmap(bitmap);
		DecorationImage.add(image);
		postInvalidate();
		return DecorationImage.size() - 1;
	}

	/**
	 * 操作图标，拖动时旋转当前装饰图片
	 */
	private static MyImage OperaterImage;

	/**
	 * 设置操作图标
	 * 
	 */
	public void SetOperaterImage(Bitmap bitmap) {

		MyImage image = new MyImage();
		image.setBitmap(bitmap);
		// Type 2 marks the operator icon. checkOperater only hits an image of this type.
		image.setType(2);
		// Static, so one icon is shared by every panel.
		OperaterImage = image;
	}

	/**
	 * 绘画
	 */
	private void myDraw() {
		// Layers go bottom to top: background, main image, decorations, frame, rotate icon. init
		// runs after the background and before the main image, on the first draw, when the view
		// already has its size.
		drawBg();
		if (isInit == false) {
			init();
		}
		drawMainImage();
		drawDecorationImage();
		drawFrImage();
		drawOperaterImage();
	}

	/**
	 * 绘画操作图片
	 */
	private void drawOperaterImage() {
		// Shown only for a focused decoration (type 1) and not during a rotation. With the focus
		// right at 300, icon width 40 and view width 320, x is 260 ≥ 260, so the icon moves to the
		// focus left plus 20.
		if (FocusImage != null && OperaterImage != null
				&& FocusImage.getType() == 1 && !isOperater) {
			// The icon goes 20 px below the focused decoration's right edge. Within 60 px of the
			// view's right or bottom edge it moves to the left or above. Its bounds are stored for
			// the hit test in checkOperater.
			float x = FocusImage.getRight() - OperaterImage.getBitmap().getWidth();
			float y = FocusImage.getBottom() + 20;
			if (x >= getWidth() - 60) {
				x = FocusImage.getLeft() + 20;
			}
			if (y >= getHeight() - 60) {
				y = FocusImage.getTop() - 20;
			}
			mCanvas.drawBitmap(OperaterImage.getBitmap(), x, y, null);
			OperaterImage.setLeft((int) x);
			OperaterImage.setRight((int) (OperaterImage.getBitmap().getWidth() + x));
			OperaterImage.setTop((int) y);
			OperaterImage.setBottom((int) (OperaterImage.getBitmap()
				.getHeight() + y));
		}
	}

	private void drawMainImage() {
		if (MainImage != null && MainImage.size() > 0) {
			MyImage image = MainImage.get(0);

			// Type 0 marks the main image; moveAndzoomImage moves every decoration along with an
			// image of this type.
			image.setType(0);
			Matrix matrix = image.getMatrix();
			srcRect = new RectF(0, 0, image.getBitmap().getWidth(), image
				.getBitmap().getHeight());
			dstRect = new RectF();
			matrix.mapRect(dstRect, srcRect);
			// Stored so selectedImage and SaveImage read the current on-screen bounds.
			image.setDestRect(dstRect);
			// Invisible, as drawDecorationImage draws it, so transparent parts stay clear.
			mPaint.setAlpha(0);
			mCanvas.drawRect(image.getDestRect(), mPaint);
			mCanvas.drawBitmap(image.getBitmap(), matrix, null);
			SetPoint(image);
		}
	}

	private void drawDecorationImage() {
		if (DecorationImage != null) {
			for (MyImage image : DecorationImage) {
				Matrix matrix;
				if (image.getMatrix() == null) {
					// The default puts the left edge at a quarter of the view width and the bitmap
					// bottom at its vertical middle: a 480x800 view and a 100 px high bitmap give
					// (120, 300).
					matrix = new Matrix();
					matrix.preTranslate(getWidth() / 2 / 2, getHeight() / 2
						- image.getBitmap().getHeight());
				} else {
					matrix = image.getMatrix();
				}
				srcRect = new RectF(0, 0, image.getBitmap().getWidth(), image
					.getBitmap().getHeight());
				dstRect = new RectF();
				matrix.mapRect(dstRect, srcRect);
				image.setDestRect(dstRect);
				// The matrix is stored so later draws and gestures reuse it; type 1 allows the
				// rotate icon and rotation.
				image.setMatrix(matrix);
				image.setBitmap(image.getBitmap());
				image.setType(1);
				// Alpha 0 makes this rectangle invisible.
				mPaint.setAlpha(0);
				mCanvas.drawRect(image.getDestRect(), mPaint);
				mCanvas.drawBitmap(image.getBitmap(), matrix, null);
				SetPoint(image);
			}
		}
	}

	private void drawFrImage() {
		if (FrameImage != null && FrameImage.getBitmap() != null) {
			src.set(0, 0, FrameImage.getBitmap().getWidth(), FrameImage
				.getBitmap().getHeight());
			// The frame sits 10 px inside each pane edge; its stored bounds give SaveImage its
			// output size.
			dst.set(10, 10, PaneWidth - 10, PaneHeight - 10);
			FrameImage.setLeft(10);
			FrameImage.setTop(10);
			FrameImage.setRight(PaneWidth - 10);
			FrameImage.setBottom(PaneHeight - 10);
			mCanvas.drawBitmap(FrameImage.getBitmap(), src, dst, null);
		}
	}

	private void init() {
		if (MainImage != null) {
			// Declared outside the loop, so a 0.8 ratio set for one image carries over to later
			// images.
			float zoomWRata = 1, zoomHRata = 1;
			for (MyImage image : MainImage) {
				Matrix matrix = new Matrix();
				if (image.getBitmap().getWidth() > getWidth()) {
					zoomWRata = 0.8f;
				}
				if (image.getBitmap().getHeight() > getHeight()) {
					zoomHRata = 0.8f;
				}
				// Scales the bitmap to the view, or to 80% of it when larger: view 480 wide and
				// bitmap 600 give 480*0.8/600 = 0.64, while a 300 px bitmap gives 1.6. The
				// pre-translate is in bitmap units, so the screen offset is 20 times the scale.
				matrix.setScale(getWidth() * zoomWRata
					/ image.getBitmap().getWidth(), getHeight()
					* zoomHRata / image.getBitmap().getHeight());
				matrix.preTranslate(20, 20);
				mCanvas.drawBitmap(image.getBitmap(), matrix, null);
				image.setLeft(10);
				image.setTop(10);
				image.setRight((int) (getWidth() * (zoomWRata)));
				image.setBottom((int) (getHeight() * (zoomWRata)));
				image.setMatrix(matrix);
				image.setBitmap(image.getBitmap());
				// SetPoint overwrites the bounds just set if the image already has a destination
				// rect; drawMainImage sets one right after.
				SetPoint(image);
			}
			// Set after the loop, so init runs once per panel, on the first draw; images added
			// later are not passed through it.
			isInit = true;
		}
	}

	private void drawBg() {
		if (PanelBg != null) {
			// The whole background bitmap is stretched over the pane size.
			src.set(0, 0, PanelBg.getWidth(), PanelBg.getHeight());
			dst.set(0, 0, PaneWidth, PaneHeight);

			mCanvas.drawBitmap(PanelBg, src, dst, null);
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mCanvas = canvas;
		// Anti-aliasing and bitmap filtering smooth the scaled and rotated bitmaps.
		mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		myDraw();
	}

	/**
	 * Gesture work is done in onTouch; these callbacks only decide the value gd.onTouchEvent
	 * returns.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		float velocityY) {

		return true;
	}

	public void onLongPress(MotionEvent e) {
	}
	/**
	 * 滚动
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
		float distanceY) {
		return true;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 判断触点是否在操作图标上
	 * 
	 * @param pointX
	 * @param pointY
	 */
	private void checkOperater(int pointX, int pointY) {
		// The icon is hit only where drawOperaterImage last showed it, for a focused decoration.
		boolean shown = FocusImage != null && FocusImage.getType() == 1 && !isOperater;
		// Cleared on every press, so rotation lasts only for the touch that began on the icon; the
		// bounds test is strict, so the icon's edges do not count.
		isOperater = false;
		if (shown && OperaterImage != null && OperaterImage.getBitmap() != null
				&& OperaterImage.getType() == 2 && pointX > OperaterImage.getLeft()
				&& pointX < OperaterImage.getLeft()
					+ (OperaterImage.getRight() - OperaterImage.getLeft())
				&& pointY > OperaterImage.getTop()
				&& pointY < OperaterImage.getTop()
					+ (OperaterImage.getBottom() - OperaterImage.getTop())) {
			isOperater = true;
		}
	}

	/**
	 * 选择一个焦点图片
	 * 
	 * @param event
	 */
	private void selectedImage(MotionEvent event) {
		// A press on the rotate icon keeps the current focus; any other press chooses a new focus
		// and a drag start.
		checkOperater((int) event.getX(), (int) event.getY());
		if (!isOperater) {
			if (DecorationImage != null && DecorationImage.size() > 0) {
				// The first decoration in list order that contains the point wins; it is then
				// swapped with the last entry so it is drawn on top.
				for (MyImage image : DecorationImage) {
					if (image.getBitmap() != null) {
						SetPoint(image);
						if (image.getDestRect().contains((int) event.getX(),
							(int) event.getY())) {
							FocusImage = image;
							int index = DecorationImage.indexOf(image);
							if (DecorationImage.size() > 1
								&& index != DecorationImage.size() - 1) {
								// 选中的图片移至最上层
								MyImage lastImage = DecorationImage
									.get(DecorationImage.size() - 1);
								DecorationImage.set(index, lastImage);
								DecorationImage.set(DecorationImage.size() - 1,
									image);
							}
							break;
						} else {
							// Reset on each miss, so after the loop the focus is the hit
							// decoration or null.
							FocusImage = null;
						}
					} else {
						FocusImage = null;
					}
				}
			} else {
				FocusImage = null;
			}
			if (FocusImage == null) {
				// With no decoration hit, the main image gets focus. onTouch comes here only once
				// a main image has been added.
				FocusImage = MainImage.get(0);
			}
			// Every decoration is snapshotted so that dragging the main image moves them all from
			// where they started.
			for (MyImage image : DecorationImage) {
				image.setSavedMatrix(image.getMatrix());
			}
			start.set(event.getX(), event.getY());
		} else {

			// The press x is the rotation reference: pressing at 100 and moving to 145 turns the
			// decoration 45 degrees.
			FocusImage.setOldDegree((int) event.getX());
		}
		// Each gesture rebuilds the focused matrix from this snapshot rather than adding onto the
		// last move.
		FocusImage.setSavedMatrix(FocusImage.getMatrix());
	}

	/**
	 * 拖动、旋转或缩放图片
	 * 
	 * @param event
	 */
	private void moveAndzoomImage(MotionEvent event) {
		if (isOperater) {
			if (mode == DRAG) {
				if (FocusImage.getType() == 1) {
					mMatrix = new Matrix();
					mMatrix.set(FocusImage.getSavedMatrix());
					int rx = (int) event.getX() - FocusImage.getOldDegree();
					// preRotate pivots on the bitmap's centre in bitmap coordinates, so the image
					// turns in place whatever its position.
					mMatrix.preRotate(rx, FocusImage.getBitmap().getWidth() / 2,
						FocusImage.getBitmap().getHeight() / 2);
					FocusImage.setMatrix(mMatrix);
				}
			}
		} else {
			if (mode == DRAG) {
				mMatrix = new Matrix();
				mMatrix.set(FocusImage.getSavedMatrix());
				// The total offset from the press point is applied to the snapshot, so moves never
				// pile up.
				mMatrix.postTranslate(event.getX() - start.x, event.getY()
					- start.y);
				FocusImage.setMatrix(mMatrix);
				if (FocusImage.getType() == 0) {
					if (DecorationImage != null && DecorationImage.size() > 0) {
						for (MyImage image : DecorationImage) {
							if (image.getBitmap() != null
								&& image.getSavedMatrix() != null) {
								mMatrix = new Matrix();
								mMatrix.set(image.getSavedMatrix());
								mMatrix.postTranslate(event.getX() - start.x,
									event.getY() - start.y);
								image.setMatrix(mMatrix);
							}
						}
					}
				}
				// 缩放
			} else if (mode == ZOOM) {
				mMatrix = new Matrix();
				mMatrix.set(FocusImage.getSavedMatrix());
				float newDist = spacing(event);
				// Closer fingers are ignored; an old spacing of 100 and a new one of 150 scale by
				// 1.5 about the view centre.
				if (newDist > 10f) {
					float scale = newDist / oldDist;
					mMatrix.postScale(scale, scale, getWidth() / 2,
						getHeight() / 2);
					FocusImage.setMatrix(mMatrix);
					if (FocusImage.getType() == 0) {
						if (DecorationImage != null && DecorationImage.size() > 0) {
							for (MyImage image : DecorationImage) {
								if (image.getBitmap() != null
									&& image.getSavedMatrix() != null) {
									mMatrix = new Matrix();
									mMatrix.set(image.getSavedMatrix());
									image.setMatrix(mMatrix);
									mMatrix.postScale(scale, scale, getWidth()
										/ 2, getHeight() / 2);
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
		// ACTION_MASK drops the pointer index, so a second finger going down or up matches
		// whichever finger it is.
		switch (event.getAction() & android.view.MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				selectedImage(event);
				mode = DRAG;
				break;
			case MotionEvent.ACTION_MOVE:
				moveAndzoomImage(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// The snapshots are refreshed here so the zoom starts from the current matrices.
				oldDist = spacing(event);
				if (oldDist > 10f) {
					FocusImage.getSavedMatrix().set(FocusImage.getMatrix());
					// The decorations zoom from where a drag before this finger left them.
					for (MyImage image : DecorationImage) {
						image.setSavedMatrix(image.getMatrix());
					}
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// After one finger lifts, further moves do nothing until a new first press sets
				// DRAG.
				mode = NONE;
				break;
		}
		// Every event redraws, so the bounds used by the next hit test are refreshed.
		postInvalidate();
		return gd.onTouchEvent(event);
	}

	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it needs at least two fingers down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * The SurfaceHolder and Runnable callbacks are empty; all drawing goes through onDraw.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	public void run() {

	}
	/**
	 * Always returns null; the composed bitmap comes from the instance method SaveImage.
	 */
	public static Bitmap saveImage(){
		return null;
		
	}
}
