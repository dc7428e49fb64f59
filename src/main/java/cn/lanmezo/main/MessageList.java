/*
 * Shows the push messages passed in the "receiverList" intent extra as a list. Each position gets
 * an affiche_info row with title, time and content. onCreate first clears notification id 2
 * through the NotificationManager that PushReceiver.onReceive stores statically, so that receiver
 * must have run before this activity opens.
 */
package cn.lanmezo.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class MessageList extends BaseActivity{
	public List <PSCCompanyPushMessage> list;
	private class DataAdapter extends BaseAdapter {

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
			// Ignores convertView and caches one inflated row per position in viewMap, so each row
			// is built once and kept for the activity's lifetime.
			if (!MessageList.this.viewMap.containsKey(position)) {

				View view = LayoutInflater.from(MessageList.this).inflate(
						R.layout.affiche_info, null);
				TextView tvTime = (TextView) view.findViewById(R.id.affiche_time);
				TextView tvText = (TextView) view.findViewById(R.id.affiche_text);
				TextView tvTitle = (TextView) view.findViewById(R.id.affiche_title);
				
				PSCCompanyPushMessage msg = list.get(position);
				tvTitle.setText(msg.getTitle());
				tvTime.setText(msg.getAddTime());
				tvText.setText(msg.getContent());
				MessageList.this.viewMap.put(position, view);
			}
			
			return viewMap.get(position);
		}

	}

	/**
	 * Holds row views keyed by list position; it is filled lazily by getView.
	 */
	public HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.message_list);
		PushReceiver.mNotificationManager.cancel(2);
		// Assumes the launching intent carries extras; the list is cast without checking its
		// element type.
		list = (List <PSCCompanyPushMessage>) getIntent().getExtras().getSerializable("receiverList");		
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(new DataAdapter());
		
	}

}
