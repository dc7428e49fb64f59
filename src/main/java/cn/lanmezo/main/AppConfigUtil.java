/*
 * Parses app_config.xml from the assets once into a static Document and builds an AppInfo from the
 * attributes of the first soft element. Each getAppInfo call goes through createDocument, which
 * parses only while the document is still null. After an IOException the document stays null, and
 * the next call tries again.
 */
package cn.lanmezo.main;

import android.content.Context;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sct.ht.common.bean.AppInfo;
import sct.ht.common.tool.Util;

public class AppConfigUtil {

	private static Document appConfigDocument;

	private static void createDocument(Context context){
		if(appConfigDocument == null){
			try {
				appConfigDocument = Util.loadXml(context.getResources().getAssets().open("app_config.xml"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static AppInfo getAppInfo(Context context){
		createDocument(context);
		AppInfo app  = new AppInfo();
		NodeList nodes = appConfigDocument.getElementsByTagName("soft");
		Element ele = (Element) nodes.item(0);
		app.setId(ele.getAttribute("id"));
		app.setName(ele.getAttribute("name"));
		app.setUrl(ele.getAttribute("url"));
		// DOM getAttribute returns "" for a missing attribute, so only an explicit "1" gives true.
		app.setShowTitle(ele.getAttribute("isHelp").equals("1"));
		app.setMainBg(ele.getAttribute("startbg"));
		return app;
	}
	
}
