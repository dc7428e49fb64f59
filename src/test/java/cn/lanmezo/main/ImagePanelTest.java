/*
 * Renders MyImagePanel into a bitmap with PictureTest.draw, feeds it synthetic touches with
 * PictureTest.touch, and checks pixel colours and the sizes SaveImage returns. Every test starts
 * from the panel that setUp builds and draws it once before the first touch, so all coordinates
 * below refer to one fixed layout. The tests cover dragging, the rotation handle, pinch zoom,
 * deleting by dragging off the panel, and framing.
 */
package cn.lanmezo.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import ht.image.MyImage;
import ht.image.MyImagePanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagePanelTest {
	private MyImagePanel panel;

	/**
	 * Fills the whole bitmap with one opaque colour, so reading any pixel tells which image lies
	 * on top at that point.
	 */
	private static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** A 400×600 panel: a 1000×600 red main image, an 80×40 green decoration and a handle. */
	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		panel = new MyImagePanel(activity);
		panel.setPanelWidth(400);
		panel.setPanelHeight(600);
		// Gives the view real 0..400 × 0..600 bounds, so the screen coordinates used in the
		// assertions are the view's own coordinates.
		panel.layout(0, 0, 400, 600);
		panel.AddMainImage(solid(1000, 600, Color.RED));
		panel.AddDecorationImage(solid(80, 40, Color.GREEN));
		panel.SetOperaterImage(solid(20, 20, Color.YELLOW));
	}

	@Test
	public void fitsDragsRotatesAndComposes() {
		Bitmap screen = PictureTest.draw(panel);
		// Fitted to the 400 px width, the 1000×600 image becomes 400×240. Centred in 600 px of
		// height, it spans y 180 to 420, so y 190 is red and y 170 is still transparent
		// background.
		assertEquals(Color.RED, screen.getPixel(200, 190));
		assertEquals(0, Color.alpha(screen.getPixel(200, 170)));
		// The decoration sits at (100, 260)-(180, 300); dragging it 10 px down.
		assertEquals(Color.GREEN, screen.getPixel(140, 280));
		// DOWN on the decoration, a 10 px MOVE and then UP shift the decoration by the pointer's
		// movement. Its 260–300 band becomes 270–310, so y 305 turns green and y 265 turns back to
		// red.
		PictureTest.touch(panel, MotionEvent.ACTION_DOWN, 140, 280);
		PictureTest.touch(panel, MotionEvent.ACTION_MOVE, 140, 290);
		PictureTest.touch(panel, MotionEvent.ACTION_UP, 140, 290);
		screen = PictureTest.draw(panel);
		assertEquals(Color.GREEN, screen.getPixel(140, 305));
		assertEquals(Color.RED, screen.getPixel(140, 265));
		// The handle is drawn 20 px below the decoration's right end: (160, 330).
		assertEquals(Color.YELLOW, screen.getPixel(170, 340));
		// Dragging the handle 90 px to the right turns the decoration. Afterwards it covers (140,
		// 260), above its old top edge, and no longer covers (105, 290) near its old left end.
		PictureTest.touch(panel, MotionEvent.ACTION_DOWN, 170, 340);
		PictureTest.touch(panel, MotionEvent.ACTION_MOVE, 260, 340);
		PictureTest.touch(panel, MotionEvent.ACTION_UP, 260, 340);
		screen = PictureTest.draw(panel);
		assertEquals(Color.GREEN, screen.getPixel(140, 260));
		assertEquals(Color.RED, screen.getPixel(105, 290));

		// SaveImage crops to the main image's fitted area, 400×240. A screen point (x, y) is read
		// at (x, y − 180) in the saved bitmap.
		Bitmap saved = panel.SaveImage();
		assertEquals(400, saved.getWidth());
		assertEquals(240, saved.getHeight());
		assertEquals(Color.GREEN, saved.getPixel(140, 260 - 180));

		MyImage frame = new MyImage();
		frame.setBitmap(solid(200, 300, Color.BLUE));
		// Once a frame is set, SaveImage's size follows the frame rather than the main image: 399
		// wide here instead of 400.
		panel.setFrameImage(frame);
		PictureTest.draw(panel);
		assertEquals(399, panel.SaveImage().getWidth());
		// A frame fitted 100 px down: the composition is the frame's area, with the image and decoration in it.
		frame.setBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		PictureTest.draw(panel);
		// Screen points map into the framed bitmap by subtracting the frame's origin. The
		// decoration's screen pixel (140, 260) is read at (139, 159), and screen (200, 200) on the
		// main image is read at (200, 100).
		Bitmap framed = panel.SaveImage();
		assertEquals(Color.RED, framed.getPixel(200, 100));
		assertEquals(Color.GREEN, framed.getPixel(139, 260 - 101));
	}

	@Test
	public void pinchAfterADragKeepsTheDecorationOnTheImage() {
		PictureTest.draw(panel);
		// A touch on the main image away from the decoration, moved 50 px down, drags the image.
		// The decoration travels with it, so its 260–300 band becomes 310–350.
		PictureTest.touch(panel, MotionEvent.ACTION_DOWN, 300, 400);
		PictureTest.touch(panel, MotionEvent.ACTION_MOVE, 300, 450);
		// A second pointer goes down at index 1, which is encoded with ACTION_POINTER_INDEX_SHIFT.
		// The next MOVE keeps the same 100 px spread, so the scale stays at 1 and only the earlier
		// 50 px drag should show.
		PictureTest.touch(panel, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 450, 300, 550);
		PictureTest.touch(panel, MotionEvent.ACTION_MOVE, 300, 450, 300, 550);
		Bitmap screen = PictureTest.draw(panel);
		assertEquals(Color.GREEN, screen.getPixel(140, 330));
		assertEquals(Color.RED, screen.getPixel(140, 280));

		// A panel without its main image takes touches and does nothing.
		MyImagePanel empty = new MyImagePanel(panel.getContext());
		// Neither layout nor images are set, so these touches must complete without throwing.
		PictureTest.touch(empty, MotionEvent.ACTION_DOWN, 10, 10);
		PictureTest.touch(empty, MotionEvent.ACTION_UP, 10, 10);
	}

	@Test
	public void pinchZoomsTheMainImage() {
		PictureTest.draw(panel);
		// Two fingers 100 px apart spread to 200 px apart. The distance ratio of 2 doubles the
		// scale, so the saved width goes from 400 to 800.
		PictureTest.touch(panel, MotionEvent.ACTION_DOWN, 150, 400);
		PictureTest.touch(panel, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 400, 250, 400);
		PictureTest.touch(panel, MotionEvent.ACTION_MOVE, 100, 400, 300, 400);
		PictureTest.draw(panel);
		assertEquals(800, panel.SaveImage().getWidth());
	}

	@Test
	public void decorationDraggedOffThePanelIsDeleted() {
		PictureTest.draw(panel);
		PictureTest.touch(panel, MotionEvent.ACTION_DOWN, 140, 280);
		// Moving to y 680 carries the decoration past the panel's 600 px bottom edge.
		PictureTest.touch(panel, MotionEvent.ACTION_MOVE, 140, 680);
		PictureTest.draw(panel);
		PictureTest.touch(panel, MotionEvent.ACTION_MOVE, 140, 681);
		Bitmap warning = PictureTest.draw(panel);
		// While the decoration is outside the panel, the overlay drawn at (5, 5) is red at alpha
		// 100.
		assertEquals(255, Color.red(warning.getPixel(5, 5)));
		assertEquals(100, Color.alpha(warning.getPixel(5, 5)));
		// Releasing outside the panel deletes the decoration, so no sampled pixel in column 140 is
		// green afterwards.
		PictureTest.touch(panel, MotionEvent.ACTION_UP, 140, 680);
		Bitmap screen = PictureTest.draw(panel);
		for (int y = 0; y < 600; y += 5) {
			assertEquals(false, screen.getPixel(140, y) == Color.GREEN);
		}
	}
}
