/*
 * Shows the space birthday layout and inflates its options menu; returning true makes that menu
 * visible, and the screen has no other behavior.
 */
package cn.m1204k.android.hdxxt.activity.space;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import cn.m1204k.android.hdxxt.R;

public class SpaceBirthdayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_birthday);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.space_birthday, menu);
		return true;
	}

}
