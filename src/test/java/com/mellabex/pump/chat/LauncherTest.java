package com.mellabex.pump.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.mellabex.pump.Phone;
import com.mellabex.pump.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher opens on five tabs, switched by the bottom radio group. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherShowsFiveTabsSwitchedByTheBottomBar() throws Exception {
		TestActivity a = Phone.launch();
		TabHost host = a.getTabHost();
		assertEquals(5, host.getTabWidget().getTabCount());
		assertTrue(host.getCurrentView().findViewById(R.id.fi_l).isShown());

		int[] buttons = { R.id.am_rb2, R.id.am_rb3, R.id.am_rb4, R.id.am_rb5 };
		int[] screens = { R.id.fi_l, R.id.ca_l, R.id.fm_msg, R.id.fm_l };
		for (int i = 0; i < buttons.length; i++) {
			((RadioButton) a.findViewById(buttons[i])).setChecked(true);
			Phone.run(50);
			assertEquals(i + 1, host.getCurrentTab());
			View screen = host.getCurrentView().findViewById(screens[i]);
			assertTrue(screen.isShown());
		}
	}
}
