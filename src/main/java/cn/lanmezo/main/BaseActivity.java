/*
 * Base activity that removes the window title and shares helpers with its subclasses: one reusable
 * progress dialog, short and long toasts, and a title bar whose side buttons appear only when
 * given both text and a listener. Its options menu has one item that logs out, or starts the login
 * flow in Login and passes loginHandler so the item can be retitled when login succeeds.
 */
package cn.lanmezo.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class BaseActivity extends Activity {	
	/**
	 * At most one dialog is held; cancelProgressBar drops it and createProgressBar makes a new one
	 * when it is null.
	 */
	public ProgressDialog pBar;
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
	}

	public View initView(Context context) {
		return null;
	}

	/**
	 * The last selected menu item, kept so loginHandler can retitle it once the login flow
	 * completes later.
	 */
	MenuItem menuItem;
	/**
	 * Passed to Login.checkNumber. Message Login.LOGIN_TRUE sets the remembered item to the label
	 * onCreateOptionsMenu uses when logged in.
	 */
	public Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Login.LOGIN_TRUE:
				if (menuItem!=null) {
					menuItem.setTitle("注　　销");
				}
				
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 创建 Menu */
	public boolean onCreateOptionsMenu(Menu menu) {
		// The title reflects the login state when the menu is built; onOptionsItemSelected and
		// loginHandler keep it current afterwards.
		if (Login.checkLogin(this)) {
			menu.add(0, Menu.FIRST, 0, "注　　销");
		} else {
			menu.add(0, Menu.FIRST, 0, "登　　录");
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		menuItem = item;
		switch (item.getItemId()) {
		case Menu.FIRST:
			// Logging out retitles at once. Login finishes asynchronously and retitles through
			// loginHandler.
			if (Login.checkLogin(this)) {
				Login.cancelLogin(this);
				item.setTitle("登　　录");
			} else {
				Login.checkNumber(this, loginHandler);
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * True only when an active network exists and reports isAvailable. Any exception yields false.
	 */
	public boolean goodNet() {
		NetworkInfo networkInfo;
		boolean available = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			if (manager != null) {
				networkInfo = manager
						.getActiveNetworkInfo();
				if (networkInfo != null) {
					if (networkInfo.isAvailable()) {
						available = true;
					}
				}
			}
		} catch (Exception e) {

		}
		return available;
	}

	/**
	 * Reuses the held dialog, cancelling it first if it is showing, and only otherwise builds a
	 * new one on the given context. Repeated calls therefore show one dialog with the latest title
	 * and message.
	 */
	public void createProgressBar(final Context context, String title,
			String msg) {
		if (pBar != null) {
			if (pBar.isShowing()) {
				pBar.cancel();
			}
		} else {
			pBar = new ProgressDialog(context);
		}
		pBar.setTitle(title);
		pBar.setMessage(msg);
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pBar.show();
		pBar.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}

	public void cancelProgressBar() {
		if (pBar != null) {
			pBar.cancel();
		}
		// Cleared so the next createProgressBar builds a fresh dialog on the context it is given.
		pBar = null;
	}
	
	public void toast(Context context,String titleText){
		Toast toast = Toast.makeText(context, titleText,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	public void toast_long(Context context,String titleText){
		Toast toast = Toast.makeText(context, titleText,
				Toast.LENGTH_LONG);
		toast.show();
	}

	private Button btnleft;
	private Button btnright;
	private TextView tv_title;
	
	/**
	 * Does nothing until createTitle has set tv_title.
	 */
	public void setTitleText(String text){
		if(tv_title != null){
			tv_title.setText(text);
		}
	}
	
	public void setLeftBtnText(String text){
		if(btnleft != null){
			btnleft.setText(text);
		}
	} 
	
	/**
	 * Needs a layout containing tv_title. A side button is fetched and shown only when its text is
	 * non-empty and its listener is non-null; otherwise its field stays null and setLeftBtnText
	 * has no effect.
	 */
	public void createTitle(String title, String leftBtnText,
			String rightBtnText, View.OnClickListener leftbtnClick,
			View.OnClickListener rightbtnClick) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		if (!(leftBtnText == null || leftBtnText.equals("") || leftbtnClick == null)) {
			btnleft = (Button) findViewById(R.id.title_btn_left);

			btnleft.setVisibility(View.VISIBLE);
			btnleft.setText(leftBtnText);
			btnleft.setOnClickListener(leftbtnClick);
		}
		if (!(rightBtnText == null || rightBtnText.equals("") || rightbtnClick == null)) {
			btnright = (Button) findViewById(R.id.title_btn_right);

			btnright.setVisibility(View.VISIBLE);
			btnright.setText(rightBtnText);
			btnright.setOnClickListener(rightbtnClick);
		}

	}
}
