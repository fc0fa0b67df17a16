package com.mellabex.pump.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mellabex.pump.R;

public class TestActivity extends Activity {
	private long mExitTime;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main);

	}

	/**
	 * Exit needs two back presses within 2000 ms. mExitTime starts at 0, so the first press always
	 * shows the toast.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true consumes the back key, so the activity stays open after the first
			// press.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
