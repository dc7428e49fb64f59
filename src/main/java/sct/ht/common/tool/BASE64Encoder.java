/*
 * Base64 text with NO_WRAP, so long input stays on one line without newlines.
 */
package sct.ht.common.tool;

import android.util.Base64;

public class BASE64Encoder {
	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
