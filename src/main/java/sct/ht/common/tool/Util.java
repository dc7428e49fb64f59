/*
 * Static helpers for XML parsing, density conversion, bitmap scaling and date text; the dates use
 * the default time zone and locale.
 */
package sct.ht.common.tool;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class Util {

	/**
	 * Parses an XML stream. Any parser failure comes back as an IOException.
	 */
	public static Document loadXml(InputStream in) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			// The stream is closed on every path, so callers must not reuse it.
			in.close();
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5 + 0.5 = 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * type 1 scales to width w, 2 to height h, 4 fits inside w×h; the ratio is kept. Any other
	 * type keeps the size. The result is always a new bitmap.
	 */
	public static Bitmap zoomImage(Context context, Bitmap bitmap, int w, int h, int type) {
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		float scale;
		switch (type) {
		case 1:
			scale = w / width;
			break;
		case 2:
			scale = h / height;
			break;
		case 4:
			// 400×200 into 100×100 gives min(0.25, 0.5) = 0.25, so the result is 100×50.
			scale = Math.min(w / width, h / height);
			break;
		default:
			scale = 1;
		}
		// At least one pixel each way, so a tiny scale never asks for a zero size.
		Bitmap zoomed = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
		// createScaledBitmap can hand back the same object when the size is unchanged, and copying
		// keeps the promise of a new, mutable bitmap.
		return zoomed == bitmap ? bitmap.copy(bitmap.getConfig(), true) : zoomed;
	}

	public static String getTime() {
		// HH is the 24-hour clock, so 18:05 stays 18:05 rather than 06:05.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null when neither fits.
	 */
	public static Date ConvertStringToDate(String str) {
		try {
			// The longer pattern is tried first because the short one would also accept a full
			// timestamp and drop its time.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(str);
			} catch (ParseException ex) {
				return null;
			}
		}
	}

	private static Calendar calendar(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	public static int getYear(Date date) {
		return calendar(date).get(Calendar.YEAR);
	}

	/**
	 * 1 to 12.
	 */
	public static int getMonth(Date date) {
		return calendar(date).get(Calendar.MONTH) + 1;
	}

	public static int getDate(Date date) {
		return calendar(date).get(Calendar.DAY_OF_MONTH);
	}

	public static String getStringInWeek(Date date) {
		String[] week = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one.
		return week[calendar(date).get(Calendar.DAY_OF_WEEK) - 1];
	}
}
