/*
 * Shows one notice whose id, title, time and text arrive as intent extras, filling three text
 * views. It then cancels notification 1 through LoadingActivity's manager and notification 4
 * through PushService's manager, each in its own try block so a failure in one does not stop the
 * other. It also records the notice id as last_affiche_id in the private "PSC" preferences.
 */
package cn.lanmezo.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class AfficheInfo extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.affiche_info);
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		String id = b.getString("id");
		String title = b.getString("title");
		System.out.println(title + "bbbbbbbbbbbbbbbbbbbb");
		String time = b.getString("time");
		String text = b.getString("text");
		
		TextView tvTime = (TextView) findViewById(R.id.affiche_time);
		TextView tvText = (TextView) findViewById(R.id.affiche_text);
		TextView tvTitle = (TextView) findViewById(R.id.affiche_title);
		tvTitle.setText(title);
		tvTime.setText(time);
		tvText.setText(text);
		try{
			// The id is saved only after this cancel returns, so if it throws, the catch skips the
			// preference write as well.
			LoadingActivity.mNotificationManager.cancel(1);
			
			SharedPreferences preference=getSharedPreferences("PSC", MODE_PRIVATE);
			SharedPreferences.Editor edit=preference.edit();
			edit.putString("last_affiche_id", id);
			edit.commit();
			}catch(Exception e){
			
			}
try{
			
			PushService.mNotificationManager.cancel(4);
			}catch(Exception e){
			
			}
		
	}
}
