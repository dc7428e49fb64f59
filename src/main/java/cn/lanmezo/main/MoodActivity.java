/*
 * Mood picker: each of five buttons writes its mood into the static DiaryEdit.mood, which this
 * screen shares with the editor, and every click closes the screen.
 */
package cn.lanmezo.main;

import android.os.Bundle;
import android.view.View;

/**
 * Picks the mood of the diary being written.
 */
public class MoodActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mood);
		findViewById(R.id.Button01).setOnClickListener(this);
		findViewById(R.id.Button02).setOnClickListener(this);
		findViewById(R.id.Button03).setOnClickListener(this);
		findViewById(R.id.Button04).setOnClickListener(this);
		findViewById(R.id.Button05).setOnClickListener(this);
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// button1 matches no case, so it only closes the screen and leaves the current mood as it
		// was.
		switch (v.getId()) {
		case R.id.Button01:
			DiaryEdit.mood = "狂喜";
			break;
		case R.id.Button02:
			DiaryEdit.mood = "咆哮";
			break;
		case R.id.Button03:
			DiaryEdit.mood = "伤心";
			break;
		case R.id.Button04:
			DiaryEdit.mood = "偷乐";
			break;
		case R.id.Button05:
			DiaryEdit.mood = "无感";
			break;
		}
		finish();
	}
}
