/*
 * Sends one form POST with a fresh HTTP client for each call and turns the XML reply into its root
 * text, with null standing for every failure.
 */
package sct.ht.common.tool;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Calls one .asmx method by form POST.
 */
public class WebService {
	/**
	 * Posts params form-encoded in UTF-8 and returns the text of the reply's root element, as an
	 * .asmx method answers <string>…</string>. Null when the request fails.
	 */
	public static String GetResponse(String url, List<NameValuePair> params) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			// With null params the POST goes out with no body.
			if (params != null) {
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			HttpResponse response = client.execute(post);
			// Any status other than 200 counts as failure, even when the body holds XML.
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(response.getEntity().getContent()).getDocumentElement()
					.getTextContent();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, early returns included, so no connection stays open.
			client.getConnectionManager().shutdown();
		}
	}
}
