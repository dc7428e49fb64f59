/*
 * Gives web page scripts access to device actions through the Activity and Context it was built
 * with, returning results as plain strings. Most methods just build an Intent and start it on
 * mActivity. SendMsg and playVideo first show a dialog and act only from its confirm button.
 * Values shared with WebViewActivity, the location and close flag, are read or set through its
 * static fields.
 */
package cn.lanmezo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android Java connect Html JavaScript 
 */
public class JavaScriptInterface {
	Context mContext;
	Activity mActivity;

	/** Instantiate the interface and set the context */
	JavaScriptInterface(Context c, Activity activity) {
		mContext = c;
		mActivity = activity;
	}

	/** Show a toast from the web page */
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Get Application display size
	 * @return String(int x,y);
	 */
	public String getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// Returned in pixels as "width:height", for example "720:1280".
		return width + ":" + height;
	}
	
	/**
	 *  get system location information
	 */
	public String getLocation()
	{
		// Returns "finding" until WebViewActivity.localPoint is set, then its first two values
		// joined by a comma.
		return WebViewActivity.localPoint == null ? "finding" : WebViewActivity.localPoint[0] + "," +WebViewActivity.localPoint[1];
	}
	
	/**
	 * open main ui
	 */
	public void toMain()
	{
		WebViewActivity.isClose = true;
		mActivity.finish();
	}
	
	/**
	 * insert contact
	 * @param name
	 * @param phone
	 * @param address
	 */
	public void insertContact(String name, String phone, String address) {
		try{
            Intent intent = new Intent(Intent.ACTION_INSERT,
                    Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts")); 

            intent.putExtra("name", name);
            // The address is passed in the "company" extra; any failure to start the insert screen
            // is only printed.
            intent.putExtra("company", address);
            intent.putExtra("phone", phone);
            
            mActivity.startActivityForResult(intent, 0);

		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	public boolean IsOpenGPS() 
	{
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE); 
        boolean isOpenGPS = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER); 
        // When GPS is off, the location settings screen opens and false returns at once, before
        // the user can change anything.
        if(!isOpenGPS) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mActivity.startActivityForResult(intent,0);
		  	return false;
        }
        return true;
    }
	
	/**
	 * call to phone
	 */
    public void CallPhone(String phone)
    {
    	Uri uri = Uri.parse("tel:" + phone);    
		Intent it = new Intent(Intent.ACTION_DIAL, uri);    
		mActivity.startActivity(it);
    }

	public void SendMsg(final String Name,final String Phone, final String Url, final String Address)
	{
		try
		{
			final EditText text = new EditText(mContext);
			new AlertDialog.Builder(mContext)
			.setTitle("请输入手机号码")
			.setView(text)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					// An empty entry closes the dialog with no action; an entry failing isMobileNO
					// shows a warning instead of opening the SMS app.
					if (text != null && !text.getText().toString().equals(""))
					{
						String mobile = text.getText().toString();
						if (isMobileNO(mobile))
						{
							Uri smsToUri = Uri.parse("smsto:" + mobile);    
							Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
							// The SMS body has four labelled lines, for name, phone, URL and
							// address, each ending in a newline.
							StringBuffer sb = new StringBuffer();
							sb.append("公司名称：" + Name + "\n");
							sb.append("公司电话：" + Phone + "\n");
							sb.append("公司网址：" + Url + "\n");
							sb.append("公司地址：" + Address + "\n");
							mIntent.putExtra("sms_body", sb.toString());
							mActivity.startActivity(mIntent); 
						}
						else
						{
							new AlertDialog.Builder(mContext).setTitle("系统提示").setMessage("您输入的手机号码不合法！").setPositiveButton("确定", null).show();
						}
					}
				}
			}).setNegativeButton("取消", null).show();
		}
		catch (Exception e) {
		}
	}
	
	public void Share(String title, String text) {
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(Intent.createChooser(intent, "分享"));  
	}
	
	 public void playVideo(final String url)
    {
    	// Nothing plays until the user confirms the data-usage warning; the URL is then opened as
    	// video/mp4 by whatever app handles it.
    	new AlertDialog.Builder(mContext).setTitle("温馨提示")
    	.setMessage("观看本视频需要耗费您的手机流量，请尽量在WIFI网络下进行观看，是否继续观看")
    	.setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(Intent.ACTION_VIEW);    
				Uri uri = Uri.parse(url);    
				it.setDataAndType(uri, "video/mp4");    
		        mActivity.startActivity(it);    
			}
    	}).setNegativeButton("取消", null).show();
    }
    
    private static boolean isMobileNO(String mobiles) {   
        // Accepts exactly 11 digits. They begin with 13 plus any digit, 15 plus any digit except
        // 4, or 18 plus 0 or 5 to 9, followed by 8 more digits. For example, "15412345678" fails
        // on the 4.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");   
        Matcher m = p.matcher(mobiles);
        return m.matches();   
   }

    public void checkphone()
    {
    }
    
    public String isPad()
    {
    	TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE); 
        int type = telephony.getPhoneType();
        // A device with no phone radio reports "1", which this method treats as a pad; all others
        // report "0".
        if(type == TelephonyManager.PHONE_TYPE_NONE)
        {
        	return "1";
        }
    	return "0";
    }
    
    /**
     * save cache key
     * @param idnumber
     * @return 
     */
	public String SaveIdNumber(String idnumber) {
		SharedPreferences sp = mActivity.getSharedPreferences("SGAPP", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("number",idnumber);
		// commit() writes synchronously, so the read-back returns the saved value; the literal
		// "null" comes back only if nothing is stored.
		edit.commit();
		return sp.getString("number", "null");
	}
	
	/**
	 * get phone model and imei
	 * @return
	 */
	public String getPhoneInfo()
	{
		// Formatted as "model,imei", with the IMEI part "0" when getDeviceId returns null.
		return getPhoneModel() + "," + getImei();
	}

	/**
	 * get IMEI
	 * @return
	 */
	private String getImei() {

		TelephonyManager mTelephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String mImei = mTelephonyManager.getDeviceId();
		if (mImei == null) {
			mImei = "0";
		}
		return mImei;
	}
	
	private String getPhoneModel()
	{
		return Build.MODEL;
	}
}
