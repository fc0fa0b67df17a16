/*
 * Main screen built as a TabHost whose five tabs each launch an activity, switched by a radio
 * group. The radio buttons map by position to the tabs. The back key is intercepted only when the
 * current tab's fragment back stack is empty, and then needs two presses within two seconds to
 * close the screen.
 */
package com.mellabex.pump.chat;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.mellabex.pump.R;
import com.mellabex.pump.chance.ChanceFragment;
import com.mellabex.pump.index.IndexFragment;
import com.mellabex.pump.information.InformationFragment;
import com.mellabex.pump.more.MoreFragment;

public class TestActivity extends TabActivity {
	private long mExitTime;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main);
		final TabHost tabHost = getTabHost();
		Class<?>[] tabs = { IndexFragment.class, InformationFragment.class, ChanceFragment.class, ShopMsgActivity.class, MoreFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator("" + i).setContent(new Intent(this, tabs[i])));
		}
		// Button order must match the tabs array: the checked button's index becomes the tab
		// index, e.g. am_rb4 selects the fourth tab, ShopMsgActivity.
		final int[] buttons = { R.id.am_rb1, R.id.am_rb2, R.id.am_rb3, R.id.am_rb4, R.id.am_rb5 };
		((RadioGroup) findViewById(R.id.am_rg)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < buttons.length; i++) {
					if (buttons[i] == checkedId) {
						tabHost.setCurrentTab(i);
					}
				}
			}
		});

	}

	/** On a tab's first screen the back key is the launcher's; on its later screens it goes back within the tab. */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The current tab's activity is cast to FragmentActivity, since its support back stack
		// decides whether back is handled here.
		FragmentActivity tab = (FragmentActivity) getCurrentActivity();
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && tab.getSupportFragmentManager().getBackStackEntryCount() == 0) {
			// Key-up is consumed without action and key-down goes to onKeyDown, so one press runs
			// the exit check once.
			return event.getAction() != KeyEvent.ACTION_DOWN || onKeyDown(event.getKeyCode(), event);
		}
		return super.dispatchKeyEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press only shows the toast; presses at 10000 and
			// 11500 ms (gap 1500) finish, while 10000 and 12500 ms (gap 2500) toast again and
			// restart the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
