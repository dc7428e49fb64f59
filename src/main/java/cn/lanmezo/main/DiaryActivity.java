/*
 * Shows the user's diaries in a list, loads them from a local store, and syncs them with a web
 * service. getClientData queries the local store on a worker thread and posts the rows to the
 * handler, which swaps them into the adapter. If the store is empty or the query fails, the
 * handler calls getData, which fetches server diaries into serverList; serverToclient then merges
 * them locally and reloads. Worker threads touch the shared list fields only by messaging the
 * handler on the UI thread.
 */
package cn.lanmezo.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanmezo.bean.Diary;
import cn.lanmezo.service.SGAppService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import sct.ht.common.tool.WebService;

public class DiaryActivity extends BaseActivity implements android.view.View.OnClickListener {
	/**
	 * The rows the adapter draws and the local copies checkDiary matches against; case 0x131
	 * replaces the reference outright.
	 */
	private List<Diary> list;
	/**
	 * Filled by getData's worker thread and read by serverToclient only after message 0x12c
	 * reaches the UI thread.
	 */
	private List<Diary> serverList;
	private SGAppService service;
	private Button btn_yueche,btn_liuyan;
	private ListView lv_diary;
	private DiaryAdapter adapter;
	/**
	 * Holds the count prefix of the last server reply.
	 */
	private int MaxCount;
	private static final String KEY = "YOUR_API_KEY";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diarylist);
		createTitle("学车日志", "同步", "", this, this);
		btn_liuyan = (Button) findViewById(R.id.btn_liuyan);
		btn_yueche = (Button) findViewById(R.id.btn_yueche);
		btn_yueche.setOnClickListener(this);
		btn_liuyan.setOnClickListener(this);
		list = new ArrayList<Diary>();
		serverList = new ArrayList<Diary>();
		lv_diary = (ListView) findViewById(R.id.lv_diary);
		adapter = new DiaryAdapter();
		lv_diary.setAdapter(adapter);
		service = new SGAppService(this);
		// Opening the screen shows local diaries first; the server is asked only on sync or when
		// the local query gives nothing.
		getClientData();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			// The left title button starts a server sync.
			getData();
			break;
		case R.id.btn_liuyan:
			Intent intent = new Intent(this, DiaryEdit.class);
			// Both this editor and the DiaryInfo screen opened from the adapter return under
			// 0xe652, so onActivityResult handles both.
			startActivityForResult(intent, 0xe652);
			break;
		case R.id.btn_yueche:
			intent = new Intent(context, WebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", WebServiceConfigUtil.loadServerPath()
					+ "/PhonePage/Reply.aspx");
			bundle.putBoolean("suofang", false);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0xe652:
			// The list reloads only when the returned intent carries isload true; otherwise the
			// current rows stay.
			boolean isload = data.getBooleanExtra("isload", false);
			if (isload) {
				list.clear();
				adapter.notifyDataSetChanged();
				getClientData();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reads page 1 with up to 10000 rows from the local store, returning null if the query throws.
	 */
	public List<Diary> getClientDiary() {
		List<Diary> list = null;
		try {
			list = service.queryDiary(1, 10000);
		} catch (Exception e) {
		}
		return list;
	}

	public void getClientData() {
		// The query thread hands its rows to 0x131, which swaps them in on the UI thread and
		// notifies the adapter; the list only changes there.
		list.clear();
		adapter.notifyDataSetChanged();
		if(Login.checkLogin(this)){
			createProgressBar(context, "", "正在加载日志,请稍候...");
			new Thread() {
				public void run() {
					try {
						List<Diary> rows = service.queryDiary(1, 10000);
						// An empty local store sends 0x12f, which the handler turns into a server
						// sync, so a first visit pulls the server diaries.
						if (rows.size() > 0) {
							handler.obtainMessage(0x131, rows).sendToTarget();
						} else {
							handler.sendEmptyMessage(0x12f);
						}
					} catch (Exception e) {
						// A failed local query also falls back to a server sync, through 0x130.
						handler.sendEmptyMessage(0x130);
					}
				}
			}.start();
		}
		else{
			Login.checkNumber(this, handler);
		}
	}

	public void getData() {
		if(Login.checkLogin(this)){
			createProgressBar(context, "", "正在加载日志,请稍候...");
			new Thread() {
				public void run() {
					try {
						// Each sync starts from this reply alone.
						serverList.clear();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("key", KEY));
						params.add(new BasicNameValuePair("numbers", Login.getNumbers(DiaryActivity.this)));
						params.add(new BasicNameValuePair("pageindex", "1"));
						params.add(new BasicNameValuePair("pagesize", "10000"));
						// Asks for page 1 with up to 10000 rows for the logged-in account's
						// numbers value.
						String response = WebService.GetResponse(WebServiceConfigUtil.loadGetDiary(),
								params);
						if (response != null) {
							if (!response.equals("")) {
								// Response format: "<count>,<json>"
								MaxCount = Integer.parseInt(response.substring(
										0, response.indexOf(",")));
								// For a reply of "3,{...}" MaxCount becomes 3 and only the JSON
								// part from the first comma on is parsed. With no comma,
								// substring(0, -1) throws, and the catch reports 0x12e.
								response = response.substring(response
										.indexOf(",") + 1);
								JSONObject jsonobj = new JSONObject(response);
								// Every listed field is required; a missing one makes the JSON
								// getters throw and the whole sync reports 0x12e.
								JSONArray json = jsonobj.getJSONArray("Diary");
								for (int i = 0; i < json.length(); i++) {
									JSONObject obj = json.getJSONObject(i);
									Diary diary = new Diary();
									diary.setAddTime(obj.getString("AddTime"));
									diary.setDate(obj.getString("Date"));
									diary.setDid(obj.getInt("Id"));
									diary.setImages(obj.getString("Images"));
									diary.setLastUpdateImei(obj
											.getString("LastUpdateImei"));
									diary.setLastUpdateTime(obj
											.getString("LastUpdateTime"));
									diary.setMood(obj.getString("Mood"));
									diary.setNumbers(obj.getString("Numbers"));
									diary.setText(obj.getString("Text"));
									diary.setWeather(obj.getString("Weather"));
									serverList.add(diary);
								}
								if (serverList.size() > 0) {
									handler.sendEmptyMessage(0x12c);
								} else {
									handler.sendEmptyMessage(0x12d);
								}
							} else {
								// An empty reply counts the same as a reply with no diaries.
								handler.sendEmptyMessage(0x12d);
							}
						} else {
							handler.sendEmptyMessage(0x12e);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0x12e);
					}
				}
			}.start();
		}
		else{
			Login.checkNumber(this, handler);
		}
	}

	public void serverToclient() {
		// list holds the local diaries loaded earlier. With none, server diaries are inserted
		// without matching ids, flagged as uploaded like the matched ones.
		if (list.size() <= 0) {
			for (Diary di : serverList) {
				di.setIsUpload(1);
				service.AddDiary(di);
			}
		} else {
			for (Diary di : serverList) {
				checkDiary(di);
			}
		}
		// Reloads from the local store, so the list shows the merged result.
		getClientData();
	}

	// Updates the local diary with the same id, or adds the server diary if none matches.
	public void checkDiary(Diary di) {
		int i = 0;
		// i counts the local rows passed before a match. With three rows and no match, i reaches
		// 3, equals the size, and the server diary is added; a match at index 1 breaks with i at
		// 1, so only the update runs.
		for (Diary dia : list) {
			if (di.getDid() != dia.getDid()) {
				i++;
				continue;
			} else {
				// Date, times and the numbers value stay local; only weather, mood, text and
				// images come from the server.
				dia.setWeather(di.getWeather());
				dia.setIsUpload(1);
				dia.setMood(di.getMood());
				dia.setText(di.getText());
				dia.setImages(di.getImages());
				service.UpdateDiary(dia);
				break;
			}
		}
		if (i == list.size()) {
			di.setIsUpload(1);
			service.AddDiary(di);
		}
	}

	/**
	 * Caches one row's views in its tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView tv_text;
		public TextView tv_time;
		public LinearLayout layout_image;
		public LinearLayout layout_main;
	}

	private class DiaryAdapter extends BaseAdapter {
		private LayoutInflater in;

		public DiaryAdapter() {
			in = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder vh;
			// A null view means no row to recycle, so a new one is inflated and tagged; otherwise
			// the cached holder is reused.
			if (view == null) {
				vh = new ViewHolder();
				view = in.inflate(R.layout.diary_item, null);
				vh.tv_text = (TextView) view.findViewById(R.id.tv_text);
				vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
				vh.layout_image = (LinearLayout) view
						.findViewById(R.id.layout_image);
				vh.layout_main = (LinearLayout) view
						.findViewById(R.id.layout_main);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			final Diary diary = list.get(position);
			vh.tv_text.setText(diary.getText());
			vh.tv_time.setText("发表于：" + diary.getDate());
			// The final diary captured here is what the detail screen gets, so each recycled row
			// binds a fresh listener to its current position.
			vh.layout_main.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(DiaryActivity.this,
									DiaryInfo.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("diary", diary);
							intent.putExtras(bundle);
							startActivityForResult(intent, 0xe652);
						}
					});
			return view;
		}
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x12c:
				// serverList is complete by now, since the worker sent this code only after
				// filling it.
				serverToclient();
				break;
			case 0x12d:
				// The empty and failure cases show the same toast.
				toast(context, "没有找到任何日记~~~");
				break;
			case 0x12e:
				toast(context, "没有找到任何日记~~~");
				break;
			case 0x12f:
			case 0x130:
				getData();
				break;
			case 0x131:
				// The worker's rows become the adapter's list here on the UI thread.
				list = (List<Diary>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case Login.LOGIN_TRUE:
				// After the login check reports success, the local load runs again.
				getClientData();
				break;
			}
			// Codes 0x12f and 0x130 hand off to getData(), and 0x12c and Login.LOGIN_TRUE to
			// getClientData(), which open their own progress bar, so only the other codes close it
			// here.
			if(msg.what!=0x12f&&msg.what!=0x130&&msg.what!=0x12c&&msg.what!=Login.LOGIN_TRUE){
				cancelProgressBar();
			}
			super.handleMessage(msg);
		}

	};
}
