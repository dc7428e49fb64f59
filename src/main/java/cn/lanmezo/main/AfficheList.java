/*
 * Lists push messages held in a static list that code outside this activity can add to while the
 * screen is open. A daemon timer checks the list size every 500 ms. When the list has grown past
 * oldcount, it posts to handler, which on the main thread shows a toast and refreshes the adapter.
 * isshow marks whether the screen is open, and finish clears the list, resets PushService.oldsize
 * and stops the timer.
 */
package cn.lanmezo.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示单位推送消息
 * 
 */
public class AfficheList extends BaseActivity {
	public ListView lv_aff;
	public Context context;
	/**
	 * Static, so it is shared with other classes and outlives any one instance; only finish
	 * empties it.
	 */
	public static List<PSCCompanyPushMessage> list = new ArrayList<PSCCompanyPushMessage>();
	public AfficheAdapter Adapter;
	/**
	 * Set true in onCreate and false in finish.
	 */
	public static boolean isshow = false;
	/**
	 * List size already announced. onCreate sets it to the current size, so messages present on
	 * opening raise no toast.
	 */
	public int oldcount = 0;
	Timer timer;
	/**
	 * Runs on the timer thread and touches no views. It only compares sizes and posts message 0.
	 * Example: oldcount 3 and a list that grew to 5 gives oldcount 5 and a single toast for both
	 * new messages.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (list.size() > oldcount) {
				oldcount = list.size();
				handler.sendEmptyMessage(0);
			}
		}
	};
	/**
	 * Built with the activity on the main thread, so the toast and the adapter refresh run there
	 * rather than on the timer thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(
					AfficheList.this,
					"\u60a8\u6709\u65b0\u6d88\u606f\u54df~                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                          ",
					Toast.LENGTH_LONG).show();
			Adapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.affiche_list);
		context = this;
		oldcount = list.size();
		lv_aff = (ListView) findViewById(R.id.lv_aff);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AfficheList.this.finish();
			}
		});
		Adapter = new AfficheAdapter();
		lv_aff.setAdapter(Adapter);
		isshow = true;
		// Daemon timer: the first check comes after 500 ms, then every 500 ms until cancel.
		timer = new Timer(true);
		timer.schedule(task, 500, 500);
		if (PushService.mNotificationManager != null) {
			PushService.mNotificationManager.cancel(4);
		}
	}

	@Override
	public void finish() {
		// Emptying the static list means the next opening starts with no rows; PushService.oldsize
		// is reset to 0 together with it.
		AfficheList.list.clear();
		PushService.oldsize = 0;
		AfficheList.isshow = false;
		timer.cancel();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Also cancelled here for a destroy that did not pass through finish; calling cancel a
		// second time has no effect.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Each row view is built once per position and kept in map, which is never cleared here, so a
	 * row keeps the message that held its position when it was first shown. convertView is not
	 * used.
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
				// A message with a null or empty number gets the system label; any other message
				// hides the label.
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
				map.put(position, view);
			}
			return view;
		}

	}
}
