/*
 * Robolectric tests of the launcher's tab host and its back-key handling. The first test checks
 * that there are five tabs, and that checking each bottom radio button after the first selects the
 * next tab and shows that tab's screen. The second test sends back presses through back(), which
 * passes a down and an up key event to the window's decor view and then calls Phone.run(50). It
 * checks that back leaves an inner screen of a tab, and that on a first screen it needs two
 * presses within two seconds to finish the launcher.
 */
package com.mellabex.pump.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.index.AccountTest;
import com.mellabex.pump.index.IndexFm;
import com.mellabex.pump.index.ProductTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: the launcher opens on five tabs, switched by the bottom radio group. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherShowsFiveTabsSwitchedByTheBottomBar() throws Exception {
		TestActivity a = Phone.launch();
		TabHost host = a.getTabHost();
		assertEquals(5, host.getTabWidget().getTabCount());
		// The launcher opens on tab 0, whose current view holds fi_l.
		assertTrue(host.getCurrentView().findViewById(R.id.fi_l).isShown());

		// The two arrays run in parallel, so buttons[i] should bring up screens[i]; am_rb1 is left
		// out because tab 0 is already current.
		int[] buttons = { R.id.am_rb2, R.id.am_rb3, R.id.am_rb4, R.id.am_rb5 };
		int[] screens = { R.id.fi_l, R.id.ca_l, R.id.fm_msg, R.id.fm_l };
		for (int i = 0; i < buttons.length; i++) {
			((RadioButton) a.findViewById(buttons[i])).setChecked(true);
			Phone.run(50);
			// The button at index i selects tab i + 1; for example am_rb2 at i = 0 gives tab 1,
			// which also holds an fi_l view.
			assertEquals(i + 1, host.getCurrentTab());
			View screen = host.getCurrentView().findViewById(screens[i]);
			assertTrue(screen.isShown());
		}
	}

	/** One press of the back key, sent to the launcher's window as the phone sends it. */
	static void back(TestActivity a) throws Exception {
		// A down event and then an up event are sent, so the key handling sees one whole press.
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Phone.run(50);
	}

	@Test
	public void backGoesBackInsideATabAndOnItsFirstScreenExitsOnASecondPressWithin2s() throws Exception {
		TestActivity a = Phone.launch();
		// The touch on the picture opens a second screen inside the home tab, so the first back
		// press has a screen to leave.
		ProductTest.touchPicture(a, 0.2f, 0.2f);
		Activity home = AccountTest.tab(a, 0);
		back(a);
		assertTrue(AccountTest.top(home, R.id.fi_l) instanceof IndexFm);
		// Leaving an inner screen shows no toast.
		assertEquals(0, ShadowToast.shownToastCount());

		back(a);
		// On a first screen, the first press only shows the prompt toast.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Waiting 2100 ms runs past the two-second window, so the next press counts as a first
		// press again.
		Phone.run(2100);
		AccountTest.tab(a, 4);
		back(a);
		assertEquals(2, ShadowToast.shownToastCount());
		// The second toast shows that the window was reset: the press after the wait did not
		// finish the launcher.
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}
}
