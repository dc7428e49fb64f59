/*
 * Builds web service addresses from webservices.properties, read from the classpath root through
 * WebViewActivity's class on every call. Each load method names one key. GetMethodPath joins
 * ServerPath, WebServicePath and that key's value, while loadServerPath and loadApkFilePath return
 * a single value as stored.
 */
package cn.lanmezo.main;

import java.io.InputStream;
import java.util.Properties;

public class WebServiceConfigUtil {
	/**
	 * 返回配置文件中对应的网路地址
	 * @param  MethodName 方法名称
	 * @return String     网络地址
	 */
	private static String GetMethodPath(String MethodName){
		// With ServerPath "S", WebServicePath "W/" and uploadResume "U", loaduploadResume returns
		// "SW/U". If loading fails, both prefixes stay empty, and a missing key appends the text
		// "null", since string concatenation turns null into it.
		String ServerPath="",WebServicePath="";
		Properties properties = null;
		try {
			properties = new Properties();
			InputStream in = WebViewActivity.class.getResourceAsStream("/webservices.properties");
			properties.load(in);
			in.close();
			
			ServerPath=properties.getProperty("ServerPath");
			WebServicePath=properties.getProperty("WebServicePath");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ServerPath+WebServicePath+properties.getProperty(MethodName);
	}
	
	/**
	 * 服务器地址
	 */
	public static String loadServerPath(){
		Properties properties = null;
		try {
			properties = new Properties();
			InputStream in = WebViewActivity.class.getResourceAsStream("/webservices.properties");
			properties.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Properties.getProperty gives null when ServerPath is absent from the file.
		return properties.getProperty("ServerPath");
	}
	
	public static String loadApkFilePath(){
		Properties properties = null;
		try {
			properties = new Properties();
			InputStream in = WebViewActivity.class.getResourceAsStream("/webservices.properties");
			properties.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the ApkFilePath value itself with no prefix, unlike loadApkPath, which joins the
		// ApkPath key to both prefixes.
		return properties.getProperty("ApkFilePath");
	}
	
	/**
	 * 用户统计安装
	 */
	public static String loadLogInstall(){
		return GetMethodPath("LogInstall");
	}
	
	public static String loadGetAfficheOfSystem(){
		return GetMethodPath("GetAfficheOfSystem");
	}
	
	public static String loadSoft(){
		return GetMethodPath("getSoftById");
	}
	
	/**
	 * 获取消息推送
	 */
	public static String loadPush(){
		return GetMethodPath("GetPushMessage");
	}
	
	public static String loadArrived(){
		return GetMethodPath("AddCompanyPushMessageArrived");
	}
	
	public  static String loadgetVersions(){
		return GetMethodPath("getVersions");
	}
	
	public static String loadApkPath(){
		return GetMethodPath("ApkPath");
	}
	
	public static String loaduploadResume(){
		return GetMethodPath("uploadResume");
	}
	
	public static String loadAddDiary(){
		return GetMethodPath("AddDiary");
	}
	
	public static String loadUpdateDiary(){
		return GetMethodPath("UpdateDiary");
	}
	
	public static String loadLogin(){
		return GetMethodPath("Login");
	}
	
	public static String loadGetDiary(){
		return GetMethodPath("GetDiary");
	}
	
	public static String loadGetWelcomeAd(){
		return GetMethodPath("GetWelcomeAd");
	}

	public static String loadGetPushMessageForPage(){
		return GetMethodPath("GetPushMessageForPage");
	}

	public static String loadGetUnReadCountByPushTime(){
		return GetMethodPath("GetUnReadCountByPushTime");
	}

}
