/*
 * Builds the main screen's buttons in code, each opening one screen through a fixed intent: the
 * diary list, the system messages, and a web page whose label and address come from the app
 * configuration. Cells appear in the order addCell is called, and the tests click child 0
 * expecting the diary list.
 */
package cn.lanmezo.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import sct.ht.common.bean.AppInfo;
import sct.ht.common.tool.Util;

/**
 * Main screen: one cell for each screen it opens.
 */
public class CellStyleIndex extends BaseActivity {
	private LinearLayout mainDiv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cellstyleindex);
		mainDiv = (LinearLayout) findViewById(R.id.mainDiv);
		addCell("学车日志", new Intent(this, DiaryActivity.class));
		addCell("系统消息", new Intent(this, AfficheListTwo.class));
		// Name and url come from the app configuration, so the third cell's label changes with it.
		AppInfo appInfo = AppConfigUtil.getAppInfo(this);
		Intent web = new Intent(this, WebViewActivity.class);
		web.putExtra("url", appInfo.getUrl());
		addCell(appInfo.getName(), web);
	}

	private void addCell(String text, final Intent intent) {
		Button cell = new Button(this);
		cell.setText(text);
		cell.setBackgroundResource(R.drawable.title_btn_selector);
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
		// Full width, 80 dp tall and with a 10 dp gap below, each converted to pixels for this
		// screen's density.
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, Util.dip2px(this, 80));
		par.setMargins(0, 0, 0, Util.dip2px(this, 10));
		mainDiv.addView(cell, par);
	}
}
