package com.mellabex.pump.chance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.chat.ChatActivity;
import com.mellabex.pump.chat.TestActivity;
import com.mellabex.pump.net.NetRequest;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The opportunities tab: the purchase list, its paging and adverts, a chat with a publisher, and publishing. */
@RunWith(RobolectricTestRunner.class)
public class ChanceTest {

	/** The publish form's fields: type, count, place, phone, tell, fax. */
	static final int[] FORM = { R.id.procure_type, R.id.procure_count, R.id.procure_place, R.id.procure_phone, R.id.procure_tellphone, R.id.procure_fax };

	/** Checks the opportunities tab's button as a user would; returns the tab's host activity. */
	static FragmentActivity tab(TestActivity main) throws Exception {
		((RadioButton) main.findViewById(R.id.am_rb3)).setChecked(true);
		// The opportunities tab's activity is looked up only after this pause, so the switch that
		// setChecked starts has had time to run.
		Phone.run(50);
		// "tab2" is the id the opportunities tab is registered under; getActivity gives null for
		// an id that has not been started.
		return (FragmentActivity) main.getLocalActivityManager().getActivity("tab2");
	}

	/** The list fragment once its page and then its adverts have loaded. */
	static ChanceFm list(FragmentActivity host) throws Exception {
		final ChanceFm fm = (ChanceFm) host.getSupportFragmentManager().findFragmentById(R.id.ca_l);
		// Both are needed: the list fills first and pa_vp is set once the adverts arrive. If
		// neither happens within ten seconds, the test fails here.
		assertTrue(Phone.waitFor(() -> fm.pa_vp != null && !fm.list.isEmpty(), 10000));
		return fm;
	}

	/** Taps the row showing this purchase type. */
	static void tap(ChanceFm fm, String type) {
		// The first row whose type matches is tapped. A fresh row view is built because
		// performItemClick needs one.
		for (int i = 0; i < fm.list.size(); i++) {
			if (fm.list.get(i).getType().equals(type)) {
				fm.elv.performItemClick(fm.chanceElv.getView(i, null, fm.elv), i, 0);
				return;
			}
		}
		// A missing row fails the test instead of silently tapping nothing.
		throw new AssertionError(type + " not listed");
	}

	/** The next activity started from the tab (an ActivityGroup child starts through its parent). */
	static Intent started(TestActivity main, FragmentActivity host) {
		// getNextStartedActivity removes the intent it returns, so a second call does not see the
		// same start again.
		Intent i = shadowOf(host).getNextStartedActivity();
		// Falls back to the parent, which is where an ActivityGroup child's starts are recorded.
		return i != null ? i : shadowOf((android.app.Activity) main).getNextStartedActivity();
	}

	@Test
	public void listShowsPurchasesAndAdvertsAndTappingOneOpensAChatWithItsPublisher() throws Exception {
		TestActivity main = Phone.launch();
		FragmentActivity host = tab(main);
		ChanceFm fm = list(host);
		TextView title = fm.chanceElv.getView(0, null, fm.elv).findViewById(R.id.p2i_tvtitle);
		assertEquals(fm.list.get(0).getType(), title.getText().toString());
		assertEquals(1, ((LinearLayout) Phone.view(host, R.id.l_bottom)).getChildCount());// place 2 holds one advert

		tap(fm, "多级离心泵");
		Phone.run(500);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		// Not logged in: a toast, and no chat starts.
		assertNull(started(main, host));

		NetRequest.postRequestRegister("13700000801", "pw0801");
		Phone.login(main, "13700000801", "pw0801");
		// The tab is entered again after login, and the list is awaited afresh.
		fm = list(tab(main));
		tap(fm, "多级离心泵");// published by 张伟 (perId 1), 110台
		final Intent[] chat = new Intent[1];
		// The one-slot array lets the lambda keep the intent it found.
		assertTrue(Phone.waitFor(() -> (chat[0] = started(main, host)) != null, 10000));
		assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
		assertEquals("1", chat[0].getStringExtra("mUserId"));
		assertEquals("张伟", chat[0].getStringExtra("mName"));
		assertEquals("13800000001", chat[0].getStringExtra("mMobile"));
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class, chat[0]).setup().get();
		assertEquals("多级离心泵", ((TextView) c.findViewById(R.id.tv_f_name)).getText().toString());
		assertEquals("采购数量:110台", ((TextView) c.findViewById(R.id.tv_own_name)).getText().toString());

		// a purchase whose publisher is no longer a user opens no chat
		tap(fm, "液下泵");
		// A second's wait, so a late start would still be caught by the next check.
		Phone.run(1000);
		assertNull(started(main, host));
	}

	/** Threads running the list fragment's code (page and advert fetches, the advert carousel). */
	static long threads() {
		// Counts threads with a frame from a ChanceFm inner, anonymous or lambda class. This
		// covers the fetches and the carousel.
		return Thread.getAllStackTraces().values().stream()
				.filter(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(ChanceFm.class.getName() + "$"))).count();
	}

	@Test
	public void loadMoreShowsTheNextPageAndDropsTheFooterOnAShortPage() throws Exception {
		final ChanceFm fm = list(tab(Phone.launch()));
		assertEquals(20, fm.list.size());
		assertEquals(1, fm.elv.getFooterViewsCount());
		final Object ads = fm.pa_vp.getAdapter();
		// The baseline is taken after the first load, so the one running carousel is already
		// included.
		final long running = threads();
		Phone.view(fm.getActivity(), R.id.bt_load).performClick();
		// A new adapter means the adverts were rebuilt after the next page arrived.
		assertTrue(Phone.waitFor(() -> fm.pa_vp.getAdapter() != ads, 10000));// the list, then the adverts again
		// Back to the baseline: no fetch thread is left and no second carousel was started.
		assertTrue(Phone.waitFor(() -> threads() <= running, 3000));// the fetches end, one carousel turns
		assertTrue(fm.list.size() > 20);// the first page and the next
		assertEquals(1, ((LinearLayout) Phone.view(fm.getActivity(), R.id.l_bottom)).getChildCount());// still one dot
		assertEquals("不锈钢离心泵", fm.list.get(fm.list.size() - 1).getType());// the oldest purchase
		assertEquals(0, fm.elv.getFooterViewsCount());
	}

	/** Runs the main thread's tasks one at a time until the condition holds. */
	static void step(Callable<Boolean> cond) throws Exception {
		// At most 2000 tasks with 5 ms sleeps, about ten seconds. Running one task at a time lets
		// the test act between two posted tasks.
		for (int i = 0; i < 2000 && !cond.call(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(5);
		}
		// Fails if the limit ran out before the condition held.
		assertTrue(cond.call());
	}

	@Test
	public void loadMoreWhileTheAdvertsLoadKeepsListAndAdvertsApart() throws Exception {
		// tab() is not used here. Its looper run could show the adverts before the next page is
		// requested.
		TestActivity main = Phone.launch();
		((RadioButton) main.findViewById(R.id.am_rb3)).setChecked(true);
		final FragmentActivity host = (FragmentActivity) main.getLocalActivityManager().getActivity("tab2");
		final ChanceFm[] fm = new ChanceFm[1];
		step(() -> (fm[0] = (ChanceFm) host.getSupportFragmentManager().findFragmentById(R.id.ca_l)) != null && !fm[0].list.isEmpty());
		// The looper is not run, so the adverts' result waits in the queue while the reply thread
		// finishes.
		Thread.sleep(1000);// the adverts' reply is in, not yet shown
		Phone.view(host, R.id.bt_load).performClick();
		Thread.sleep(1000);// the next page's reply too
		step(() -> fm[0].pa_vp != null);// the adverts are shown first
		assertEquals(1, ((LinearLayout) Phone.view(host, R.id.l_bottom)).getChildCount());
		// Once the adverts are shown, the queued page result is let through.
		Phone.run(1000);
		assertTrue(fm[0].list.size() > 20);
	}

	@Test
	public void listWithTheServerDownClosesItsLoadingDialog() throws Exception {
		TestActivity main = Phone.launch();
		Phone.offline(() -> {
			final ChanceFm fm = (ChanceFm) tab(main).getSupportFragmentManager().findFragmentById(R.id.ca_l);
			// The dialog must close even though the fetch failed; the list then stays empty.
			assertTrue(Phone.waitFor(() -> !fm.infoad.isShowing(), 10000));
			assertTrue(fm.list.isEmpty());
		});
	}

	/** Types into the publish form's first fields. */
	static void fill(FragmentActivity host, String... text) {
		// Fields fill in FORM order, and fields past the given texts keep their contents. More
		// than six texts throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < text.length; i++) {
			((EditText) Phone.view(host, FORM[i])).setText(text[i]);
		}
	}

	static String text(FragmentActivity host, int id) {
		return ((TextView) Phone.view(host, id)).getText().toString();
	}

	@Test
	public void publishedPurchaseShowsFirstInTheListAfterGoingBack() throws Exception {
		TestActivity main = Phone.launch();
		NetRequest.postRequestRegister("13700000802", "pw0802");
		Phone.login(main, "13700000802", "pw0802");
		FragmentActivity host = tab(main);
		list(host);
		// at_left opens the form from the list and goes back from the form.
		Phone.view(host, R.id.at_left).performClick();// 发布
		Phone.run(100);
		fill(host, "高压柱塞泵0802", "8台", "山东济南", "13700000802");
		Phone.view(host, R.id.procure_ok).performClick();
		assertTrue(Phone.waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A successful publish empties the form.
		assertEquals("", text(host, R.id.procure_type));
		assertEquals("", text(host, R.id.procure_phone));

		Phone.view(host, R.id.at_left).performClick();// 返回
		final ChanceFm fm = (ChanceFm) host.getSupportFragmentManager().findFragmentById(R.id.ca_l);
		// The newest purchase comes first. The wait covers the list reload after going back.
		assertTrue(Phone.waitFor(() -> fm.list.get(0).getType().equals("高压柱塞泵0802"), 10000));
		View row = fm.elv.getAdapter().getView(0, null, fm.elv);
		assertEquals("采购数量：8台", ((TextView) row.findViewById(R.id.p2i_tvcount)).getText().toString());
		// getName holds the publisher's mobile here.
		assertEquals("13700000802", fm.list.get(0).getName());

		// going back before the reply: the form is gone, the purchase is published
		Phone.view(host, R.id.at_left).performClick();// 发布
		Phone.run(100);
		fill(host, "高压柱塞泵0802b", "9台", "山东济南", "13700000802");
		Phone.view(host, R.id.procure_ok).performClick();
		Phone.view(host, R.id.at_left).performClick();// 返回
		Phone.run(1000);
		// The server's list is read directly, because the form closed before the reply.
		assertTrue(NetRequest.postRequestChance(0).contains("高压柱塞泵0802b"));
	}

	@Test
	public void publishNeedsLoginAnElevenDigitMobileAndEveryRequiredField() throws Exception {
		TestActivity main = Phone.launch();
		FragmentActivity host = tab(main);
		list(host);
		Phone.view(host, R.id.at_left).performClick();
		Phone.run(100);
		// Not logged in: a toast, and the list fragment stays in place.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.ca_l) instanceof ChanceFm);

		NetRequest.postRequestRegister("13700000803", "pw0803");
		Phone.login(main, "13700000803", "pw0803");
		Phone.view(host, R.id.at_left).performClick();
		Phone.run(100);
		assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.ca_l) instanceof ReleaseFm);
		// Ten digits, one short. The mobile check comes before the required-field check.
		fill(host, "电磁阀0803", "3台", "河北沧州", "1370000080");
		Phone.view(host, R.id.procure_ok).performClick();
		assertEquals("请输入11位手机号！", ShadowToast.getTextOfLatestToast());

		// Count is empty while the optional tell and fax are filled.
		fill(host, "电磁阀0803", "", "河北沧州", "13700000803", "0317-5550803", "0317-5550804");
		Phone.view(host, R.id.procure_ok).performClick();
		Phone.run(1000);
		assertEquals("有信息未填写！", ShadowToast.getTextOfLatestToast());
		// Nothing reached the server.
		assertFalse(NetRequest.postRequestChance(0).contains("电磁阀0803"));

		Phone.view(host, R.id.procure_clear).performClick();
		for (int id : FORM) {
			assertEquals("", text(host, id));
		}
	}
}
