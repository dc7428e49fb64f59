/*
 * Full-screen viewer that takes its picture from the static BabyPhotoUtils.bitmap rather than from
 * the intent, so whoever starts it must set that field first.
 */
package cn.lanmezo.main;

import android.os.Bundle;
import android.util.DisplayMetrics;

import ht.image.MyImagePanel;

/**
 * Shows BabyPhotoUtils.bitmap in a panel the size of the screen.
 */
public class ShowBigImage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_bigimage);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		MyImagePanel panel = (MyImagePanel) findViewById(R.id.myImagePanel1);
		// Panel sized to the whole display in pixels.
		panel.setPanelWidth(dm.widthPixels);
		panel.setPanelHeight(dm.heightPixels);
		panel.AddMainImage(BabyPhotoUtils.bitmap);
	}
}
