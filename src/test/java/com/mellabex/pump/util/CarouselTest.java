/*
 * Checks the adverts carousels of the app's tabs. On the home tab it checks the page count, the
 * dots and the company that a page click opens, and that turning past the last advert keeps both
 * pages. It also checks that each carousel's ticker thread ends when its screen or the app is
 * destroyed. Threads are found through Thread.getAllStackTraces by the name of their class,
 * counting classes nested in IndexFragment, MoreFragment or InformationFragment.
 */
package com.mellabex.pump.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.chat.TestActivity;
import com.mellabex.pump.index.AccountTest;
import com.mellabex.pump.index.IndexFragment;
import com.mellabex.pump.index.PumpActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** The adverts carousels of the home, news and more tabs, loaded from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

	@Test
	public void homeCarouselShowsThePlacesAdvertsAndOpensTheCompany() throws Exception {
		TestActivity main = Phone.launch();
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.ab_vp);
		// Waits up to 10 seconds for the pager to get its adapter before the adverts are counted.
		assertTrue(Phone.waitFor(() -> pager.getAdapter() != null, 10000));
		// the test data holds two adverts for place 0: company 1 (VIP) and company 2
		assertEquals(2, ((myPagerView) pager.getAdapter()).num);
		// l_bottom holds one dot per advert.
		assertEquals(2, ((android.widget.LinearLayout) home.findViewById(R.id.l_bottom)).getChildCount());

		pager.getChildAt(0).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(PumpActivity.class.getName(), started.getComponent().getClassName());
		// A click on the first page records company 1 in myPagerView.companyId, and companyType 1
		// for it.
		assertEquals(3, PumpActivity.dataType);
		assertEquals("1", myPagerView.companyId);
		assertEquals(1, PumpActivity.companyType);

		// the launcher's destroy ends the carousel's ticker thread
		Callable<Long> tickers = () -> Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().startsWith(IndexFragment.class.getName() + "$")).count();
		// The count is taken before destroy, so the wait looks for exactly one fewer IndexFragment
		// thread.
		long n = tickers.call();
		main.getLocalActivityManager().dispatchDestroy(true);
		assertTrue(Phone.waitFor(() -> tickers.call() == n - 1, 3000));
	}

	@Test
	public void homeCarouselKeepsBothAdvertsWhenItTurnsPastTheLast() throws Exception {
		Activity home = Phone.launch().getLocalActivityManager().getCurrentActivity();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.ab_vp);
		assertTrue(Phone.waitFor(() -> pager.getAdapter() != null, 10000));
		// Setting items 1 and then 2 steps past the second advert, after which two page children
		// must remain.
		pager.setCurrentItem(1);// as the carousel turns: the second advert, then the first again
		pager.setCurrentItem(2);
		Phone.run(100);
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void newsAndMoreCarouselsStopWhenTheAppCloses() throws Exception {
		// Threads alive before launch are excluded, so only carousel threads started by this test
		// are counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		TestActivity main = Phone.launch();
		for (int n : new int[] { 1, 4 }) {
			ViewPager pager = (ViewPager) AccountTest.tab(main, n).findViewById(R.id.ab_vp);
			assertTrue(Phone.waitFor(() -> pager.getAdapter() != null, 10000));
		}
		List<Thread> carousels = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches classes nested in MoreFragment or InformationFragment, from tabs 4 and 1.
			if (!before.contains(t) && t.getClass().getName().matches(".*\\.(MoreFragment|InformationFragment)\\$.*")) {
				carousels.add(t);
			}
		}
		assertEquals(2, carousels.size());
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);// the app is closed
		for (Thread t : carousels) {
			// Waits up to 5 seconds for each thread, which must have ended by then.
			t.join(5000);
			assertFalse(t.isAlive());
		}
	}
}
