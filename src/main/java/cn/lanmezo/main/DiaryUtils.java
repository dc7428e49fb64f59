/*
 * Sends one diary entry to the server on a background thread and reports the outcome to a Handler
 * as one of the *_TRUE, *_FALSE or *_ERROR codes. The constructor starts the work immediately.
 * DIARY_ADD posts the diary fields to the add address, and DIARY_UPDATE posts them plus the id to
 * the update address. Any other type does nothing. The worker thread reads the same Diary instance
 * the caller still holds.
 */
package cn.lanmezo.main;

import android.os.Handler;
import android.os.Message;

import cn.lanmezo.bean.Diary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sct.ht.common.tool.WebService;

public class DiaryUtils {
	/**
	 * 添加Diary成功
	 */
	public final static int ADDDIARY_TRUE = 1000;
	/**
	 * 添加diary失败
	 */
	public final static int ADDDIARY_FALSE = 1001;
	/**
	 * 添加Diary发生异常
	 */
	public final static int ADDDIARY_ERROR = 1002;
	
	/**
	 * 更新Diary成功
	 */
	public final static int UPDATEDIARY_TRUE = 1003;
	/**
	 * 更新Diary失败
	 */
	public final static int UPDATEDIARY_FALSE = 1004;
	/**
	 * 更新Diary发生异常
	 */
	public final static int UPDATEDIARY_ERROR = 1005;
	
	/**
	 * 删除Diary成功
	 */
	public final static int DELETEDIARY_TRUE = 1006;
	/**
	 * 删除Diary失败
	 */
	public final static int DELETEDIARY_FALSE = 1007;
	/**
	 * 删除Diary发生异常
	 */
	public final static int DELETEDIARY_ERROR = 1008;
	
	/**
	 * 上传日志
	 */
	public final static int DIARY_ADD = 1;
	/**
	 * 更新
	 */
	public final static int DIARY_UPDATE = 2;
	/**
	 * 删除
	 */
	public final static int DIARY_DELETE = 3;
	public final static int DIARY_GET = 4;
	
	private BaseActivity activity;
	private Handler handler;
	
	private Diary diary;
	
	/**
	 * Sent as the "key" parameter, ahead of the diary fields, on every request.
	 */
	private static final String KEY = "YOUR_API_KEY";
	
	/**
	 * Creating the object is the whole call: for add and update the handler later receives exactly
	 * one message.
	 */
	public DiaryUtils(BaseActivity activity,Handler handler,Diary diary,int type)
	{
		this.activity = activity;
		this.handler = handler;
		this.diary = diary;
		switch (type)
		{
		case DIARY_ADD:
			AddDiary();
			break;
		case DIARY_UPDATE:
			UpdateDiary();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 创建日志
	 */
	public void AddDiary()
	{
		new Thread(){
			public void run()
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
				
				params.add(new BasicNameValuePair("key",KEY));
				params.add(new BasicNameValuePair("weather",diary.getWeather()));
				params.add(new BasicNameValuePair("mood",diary.getMood()));
				params.add(new BasicNameValuePair("images",diary.getImages()));
				params.add(new BasicNameValuePair("date",diary.getDate()));
				params.add(new BasicNameValuePair("text",diary.getText()));
				params.add(new BasicNameValuePair("numbers",diary.getNumbers()));
				params.add(new BasicNameValuePair("lastupdatetime",diary.getLastUpdateTime()));
				params.add(new BasicNameValuePair("lastupdateimei",diary.getLastUpdateImei()));
				
				String json = WebService.GetResponse(WebServiceConfigUtil.loadAddDiary(), params);
				// A null reply or the literal text "error" is reported as an error, not as a
				// refusal.
				if (json != null && !json.equals("error"))
				{
					try {
						// The reply must be a plain integer. A positive value is the new server
						// id, sent as message.obj. Zero or below means refused, and non-numeric
						// text lands in the catch as ADDDIARY_ERROR.
						int result = Integer.parseInt(json);
						if (result > 0)
						{
							Message message = new Message();
							message.what = ADDDIARY_TRUE;
							message.obj = result;
							handler.sendMessage(message);
						}
						else
						{
							handler.sendEmptyMessage(ADDDIARY_FALSE);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(ADDDIARY_ERROR);
					}
				}
				else
				{
					handler.sendEmptyMessage(ADDDIARY_ERROR);
				} 
			}
		}.start();
	}
	
	public void UpdateDiary()
	{
		new Thread(){
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
				
				params.add(new BasicNameValuePair("key",KEY));
				params.add(new BasicNameValuePair("weather",diary.getWeather()));
				params.add(new BasicNameValuePair("mood",diary.getMood()));
				params.add(new BasicNameValuePair("images",diary.getImages()));
				params.add(new BasicNameValuePair("date",diary.getDate()));
				params.add(new BasicNameValuePair("text",diary.getText()));
				params.add(new BasicNameValuePair("numbers",diary.getNumbers()));
				params.add(new BasicNameValuePair("lastupdatetime",diary.getLastUpdateTime()));
				params.add(new BasicNameValuePair("lastupdateimei",diary.getLastUpdateImei()));
				// Unlike AddDiary, this sends the server id so the existing entry is overwritten;
				// a positive reply only signals success and carries no data.
				params.add(new BasicNameValuePair("id",diary.getDid() + ""));
				
				String json = WebService.GetResponse(WebServiceConfigUtil.loadUpdateDiary(), params);
				if (json != null && !json.equals("error"))
				{
					try {
						int result = Integer.parseInt(json);
						if (result > 0)
						{
							handler.sendEmptyMessage(UPDATEDIARY_TRUE);
						}
						else
						{
							handler.sendEmptyMessage(UPDATEDIARY_FALSE);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(UPDATEDIARY_ERROR);
					}
				}
				else
				{
					handler.sendEmptyMessage(UPDATEDIARY_ERROR);
				}
			}
		}.start();
	}
	
}
