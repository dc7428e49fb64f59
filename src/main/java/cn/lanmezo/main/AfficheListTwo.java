/*
 * Pages through push messages for the number saved in "SGAPP" preferences. getData runs the
 * request on a new thread, reads the total count and one page of rows, and hands the page to
 * handler. handler appends the page on the main thread, advances PageIndex while more remain, and
 * hides the footer button once all are loaded. PageIndex and MaxCount are shared between the
 * worker thread and the main thread.
 */
package cn.lanmezo.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import sct.ht.common.tool.Util;
import sct.ht.common.tool.WebService;

public class AfficheListTwo extends BaseActivity {
	public ListView lv_aff;
	public Context context;
	public List<PSCCompanyPushMessage> list;
	public AfficheAdapter Adapter;
	Button btn;

	/**
	 * Total number of messages on the server, taken from the response prefix on the worker thread.
	 */
	public int MaxCount = 0;
	/**
	 * 1-based page number. It advances only after a page arrives while more remain, so a failed
	 * request repeats the same page.
	 */
	public int PageIndex = 1;
	public int PageSize = 20;

	/**
	 * Case 1 delivers a page, 2 means no messages or an unreadable response, and 3 means no
	 * response. Every case re-enables the button and dismisses the dialog.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The page's rows join the list here, on the main thread.
				list.addAll((List<PSCCompanyPushMessage>) msg.obj);
				// Example with PageSize 20 and MaxCount 45: 20 rows, then PageIndex 2; 40 rows,
				// then PageIndex 3; 45 rows hides the button.
				if (list.size() >= MaxCount) {
					btn.setVisibility(View.GONE);
				} else {
					PageIndex++;
				}
				Adapter.notifyDataSetChanged();
				break;
			case 2:
				toast(AfficheListTwo.this, "没有系统消息！");
				break;
			case 3:
				toast(AfficheListTwo.this, "获取系统消息异常，请检查网络！");
				break;

			default:
				break;
			}
			btn.setText("加载更多");
			btn.setEnabled(true);
			// Safe when no dialog was shown, because cancelProgressBar checks for null.
			cancelProgressBar();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.affiche_list);
		context = this;
		list = new ArrayList<PSCCompanyPushMessage>();
		lv_aff = (ListView) findViewById(R.id.lv_aff);
		btn = new Button(this);
		btn.setText("加载更多");
		btn.setBackgroundResource(R.drawable.title_btn_selector);
		btn.setPadding(Util.dip2px(context, 15), Util.dip2px(context, 15),
				Util.dip2px(context, 15), Util.dip2px(context, 15));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No second tap until this page has come.
				btn.setEnabled(false);
				btn.setText("正在加载...");
				getData(false);
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.addView(btn);
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		par.setMargins(Util.dip2px(context, 9), Util.dip2px(context, 2),
				Util.dip2px(context, 9), Util.dip2px(context, 2));
		btn.setLayoutParams(par);

		// The footer is added before setAdapter, which older Android versions require for ListView
		// footers.
		lv_aff.addFooterView(layout);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AfficheListTwo.this.finish();
			}
		});
		Adapter = new AfficheAdapter();
		lv_aff.setAdapter(Adapter);
		// Only this first load shows the progress dialog; later loads show their state in the
		// button text.
		getData(true);
	}

	/**
	 * Fetches page PageIndex on a new thread. Results, the page's rows among them, reach the UI only
	 * through handler.
	 */
	public void getData(final boolean showProgress) {
		if (showProgress) {
			createProgressBar(context, "", "正在加载，请稍候...");
		}
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("numid", getNumId()));
				params.add(new BasicNameValuePair("pageindex", PageIndex + ""));
				params.add(new BasicNameValuePair("pagesize", PageSize + ""));
				String json = WebService.GetResponse(
						WebServiceConfigUtil.loadGetPushMessageForPage(),
						params);
				if (json != null) {
					try {
						// The response is "<total>,<JSON object>", e.g. "45,{...}" gives MaxCount
						// 45. With no comma, indexOf returns -1, substring throws, and the catch
						// reports case 2.
						MaxCount = Integer.parseInt(json.substring(0,
								json.indexOf(",")));
						json = json.substring(json.indexOf(",") + 1);
						JSONObject jso = new JSONObject(json);
						JSONArray jsonArray = jso.getJSONArray("PushMessage");
						List<PSCCompanyPushMessage> page = new ArrayList<PSCCompanyPushMessage>();
						for (int i = 0; i < jsonArray.length(); i++) {
							PSCCompanyPushMessage msg = new PSCCompanyPushMessage();
							JSONObject j = (JSONObject) jsonArray.opt(i);
							msg.setId(Integer.parseInt(j.getString("I")));
							msg.setTitle(j.getString("T"));
							msg.setContent(j.getString("C"));
							msg.setNumId(j.getString("N"));
							msg.setAddTime(j.getString("A"));
							page.add(msg);
						}
						// An empty page still goes to handler as case 1 once the list holds rows;
						// only an empty list with an empty page reports that there are no
						// messages.
						if (list.size() + page.size() > 0) {
							handler.obtainMessage(1, page).sendToTarget();
						} else {
							handler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
						// Parse and format errors show the same toast as having no messages.
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		}.start();

	}

	private String getNumId() {
		SharedPreferences p = getSharedPreferences("SGAPP",
				Context.MODE_PRIVATE);
		// Returns an empty string when no number has been saved.
		return p.getString("number", "");
	}

	@Override
	public void finish() {
		list.clear();
		super.finish();
	}

	/**
	 * Row views are cached per position, like in AfficheList. Here the cache is cleared once it
	 * holds more than 50 views, so it never exceeds 51 entries.
	 */
	private class AfficheAdapter extends BaseAdapter {

		public LayoutInflater inflater;
		public Map<Integer, View> map = new HashMap<Integer, View>();

		public AfficheAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (map.get(position) != null) {
				view = map.get(position);
			} else {
				view = inflater.inflate(R.layout.affiche_list_item, null);// 像XML一样获得View
				PSCCompanyPushMessage mes = list.get(position);
				TextView tv = (TextView) view.findViewById(R.id.tv_mes);
				TextView tv_system = (TextView) view
						.findViewById(R.id.tv_system);
				if (mes.getNumId() == null || mes.getNumId().equals("")) {
					tv_system.setText("[系统]");
				} else {
					tv_system.setVisibility(View.GONE);
				}
				TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
				tv_time.setText(QStrOperate.getTimeState(mes.getAddTime()));
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				tv_title.setText(mes.getTitle());
				tv.setText(mes.getContent());
				// Example: with 51 cached views, the map is emptied, then this row's view is
				// stored as its only entry.
				if (map.size() > 50) {
					map.clear();
				}
				map.put(position, view);
			}
			return view;
		}

	}
}
