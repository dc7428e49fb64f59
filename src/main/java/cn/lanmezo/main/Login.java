/*
 * Keeps the login state in the "SGAPP" shared preferences as an ID number under "number" and a
 * name under "name". checkNumber asks for the ID number in a dialog and validates it with
 * IDCardUtil. LoginNow then sends the number to the login web service on a background thread.
 * resultHandler receives the outcome, saves the name and number on success, and forwards
 * LOGIN_TRUE, LOGIN_FALSE or LOGIN_ERROR to the caller's handler. The static context and handler
 * are set by checkNumber and read later by resultHandler, so a login only completes through
 * checkNumber.
 */
package cn.lanmezo.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sct.ht.common.tool.WebService;

public class Login {

	/**
	 * Every method reassigns this before use; resultHandler writes through whatever instance the
	 * latest call left here.
	 */
	private static SharedPreferences preferences;
	/**
	 * These codes serve both as what-values posted to resultHandler and as the values forwarded
	 * unchanged to the caller's handler.
	 */
	public final static int LOGIN_TRUE = 15356;
	public  final static int LOGIN_FALSE = 45613;
	public  final static int LOGIN_ERROR = 46161;
	
	/**
	 * Set by checkNumber and used by the dialog callback and resultHandler; a second checkNumber
	 * call before the first finishes replaces both this and handler.
	 */
	private static BaseActivity context;
	
	private static Handler handler;
	
	/**
	 * 是否登录
	 */
	public static boolean checkLogin(BaseActivity context){
		Login.preferences =  context.getSharedPreferences("SGAPP", Context.MODE_PRIVATE);
		String number = Login.preferences.getString("number", null);
		// A missing key and an empty string both count as logged out, so the nulls written by
		// cancelLogin make this return false.
		if (number == null || number.equals("")){
			return  false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * 获得身份证号码
	 */
	public static String getNumbers(BaseActivity context){
		Login.preferences =  context.getSharedPreferences("SGAPP", Context.MODE_PRIVATE);
		// Returns null when no login has been saved or after cancelLogin.
		String number = Login.preferences.getString("number", null);
		return number;
	}
	
	/**
	 * 获得姓名
	 */
	public static String getName(BaseActivity context){
		Login.preferences =  context.getSharedPreferences("SGAPP", Context.MODE_PRIVATE);
		String name = Login.preferences.getString("name", null);	
		return name;
	}
	
	public static void cancelLogin(BaseActivity context){
		Login.preferences =  context.getSharedPreferences("SGAPP", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = Login.preferences.edit();
		e.putString("number", null);
		e.putString("name", null);
		// commit writes synchronously, so the keys are cleared before the toast appears.
		e.commit();
		context.toast(context, "成功注销");
	}
	
	/**
	 * 检查身份证
	 */
	public static void checkNumber(final BaseActivity contexts,final Handler phoneHandler){
		Login.context = contexts;
		Login.handler = phoneHandler;
		
		try {
			Login.preferences =  Login.context.getSharedPreferences("SGAPP", Context.MODE_PRIVATE);		
			// The checkemail layout's txt_email field is reused as the ID number input.
			final View layout = context.getLayoutInflater().inflate(R.layout.checkemail, null);
			
			new AlertDialog.Builder(Login.context)
					.setTitle("请输入身份证号码").setView(layout)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EditText txt_email = (EditText) layout.findViewById(R.id.txt_email);
							// Empty input closes the dialog and does nothing else.
							if (txt_email != null && !txt_email.getText().toString().equals("")){
								String idNumber = txt_email.getText().toString();
								String result = IDCardUtil.IDCardValidate(idNumber);
								// An empty result means the number passed validation; any other
								// text is shown to the user, and no request is sent.
								if (result.equals(""))
								{
									Login.LoginNow(Login.context,idNumber);
								}
								else{
									new AlertDialog.Builder(Login.context).setTitle("系统提示")
										.setMessage(result).setPositiveButton("确定", null).show();
								}
							}
						}
					}).setNegativeButton("取消", null).show();
		} catch (Exception e) {
		}
	}
	
	private static void LoginNow(BaseActivity mActivity, final String IdNumber){
		// This progress bar is dismissed by resultHandler for every outcome.
		mActivity.createProgressBar(mActivity, "", "正在登录，请稍候...");
		new Thread() {
			public void run() {		
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("idNumber", IdNumber));
				
				String url = WebServiceConfigUtil.loadLogin();
				String json = WebService.GetResponse(url, params);
				// A null response gives LOGIN_ERROR, and the literal text "null" gives
				// LOGIN_FALSE; any other body is stored as the user's name.
				if (json!=null)
				{
					if (!json.equals("null")){
						Message mess = new Message();
						mess.what = LOGIN_TRUE;
						Bundle bun = new Bundle();
						bun.putString("name", json);
						bun.putString("number", IdNumber);
						mess.setData(bun);
						resultHandler.sendMessage(mess);
					}
					else{
						resultHandler.sendEmptyMessage(LOGIN_FALSE);
					}
				}
				else{
					resultHandler.sendEmptyMessage(LOGIN_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * Runs on the looper of the thread that loaded this class and receives the messages posted by
	 * LoginNow's worker thread.
	 */
	private static Handler resultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {		
			switch (msg.what) {
			case LOGIN_TRUE:
				Bundle bun = msg.getData();
				// Saves both keys in one commit, so checkLogin and getName see them together.
				SharedPreferences.Editor e = preferences.edit();
				e.putString("number", bun.getString("number"));
				e.putString("name", bun.getString("name"));
				e.commit();
				
				// The caller's handler may be null; the local result is still saved and shown.
				if (handler != null)
					handler.sendEmptyMessage(LOGIN_TRUE);
				context.toast(Login.context, "登录成功");
				break;
			case LOGIN_FALSE:
			case LOGIN_ERROR:
				if (handler != null)
				{
					if (msg.what == LOGIN_FALSE)
					handler.sendEmptyMessage(LOGIN_FALSE);
					else if (msg.what == LOGIN_ERROR)
						handler.sendEmptyMessage(LOGIN_ERROR);
				}
				break;	
			default:
				break;
			}
			// Runs for every code, including unknown ones, so the progress bar never stays up
			// after a reply.
			Login.context.cancelProgressBar();
			super.handleMessage(msg);
		}
	};
}
