/*
 * Drives the home tab of a freshly launched app under Robolectric. Taps on the centre picture open
 * a product category. The product and company lists are read back once the server has filled them,
 * and row taps and back presses move between the two lists. Each test launches the app through
 * Phone.launch and takes the first tab's activity with home(). It relies on Phone.run and
 * Phone.waitFor to let queued work and server replies land before it asserts. Search uses the
 * search field and button on the same activity.
 */
package com.mellabex.pump.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.chat.TestActivity;
import com.mellabex.pump.util.Knowledge;
import com.mellabex.pump.util.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Product browse from the home tab's centre picture, and product search. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	/** Taps the centre picture at a fraction of its width and height, through the launcher's window. */
	public static void touchPicture(TestActivity main, float fx, float fy) throws Exception {
		// The touch point is worked out in window coordinates because the event goes to the
		// launcher, not to the view. For example, fx 0.2 on a view at window x 0 that is 500 wide
		// gives x 100.
		View c = Phone.view(home(main), R.id.l_center);
		int[] at = new int[2];
		c.getLocationInWindow(at);
		float x = at[0] + c.getWidth() * fx, y = at[1] + c.getHeight() * fy;
		// Down and up share the down time t, and the up is stamped 80 ms later, so the pair reads
		// as a short tap.
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the work queued by the click run before the caller asserts.
		Phone.run(100);
	}

	static Activity home(TestActivity main) {
		// The home tab is the embedded activity registered under tab0 in the launcher's local
		// activity manager.
		return main.getLocalActivityManager().getActivity("tab0");
	}

	/** The names the list with this id shows, once the server's reply has filled it. */
	static String rows(Activity home, int id) throws Exception {
		// Waits up to 8 seconds for at least one row. The result of the wait is ignored, so on a
		// timeout the loop below finds no rows and returns an empty string.
		Phone.waitFor(() -> ((ListView) Phone.view(home, id)).getCount() > 0, 8000);
		ListView lv = Phone.view(home, id);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			// Each row must be a Product or a Knowledge item, since anything else fails the cast.
			// Names are joined by bare commas, so two rows give "A,B".
			s.append(i == 0 ? "" : ",").append(o instanceof Product ? ((Product) o).getProductName() : ((Knowledge) o).getTitle());
		}
		return s.toString();
	}

	static String title(Activity home) {
		// The category title shown for the current screen is read from the at_center view.
		return ((TextView) Phone.view(home, R.id.at_center)).getText().toString();
	}

	/** Taps row i of the list with this id. */
	static void tap(Activity home, int id, int i) throws Exception {
		// Robolectric's shadow performs the item click for position i directly.
		shadowOf((ListView) Phone.view(home, id)).performItemClick(i);
		Phone.run(100);
	}

	@Test
	public void browseFromThePictureToTheCompaniesMakingAnImportedPump() throws Exception {
		TestActivity main = Phone.launch();
		Activity home = home(main);
		touchPicture(main, 0.2f, 0.2f);
		// The upper-left area of the picture, at 0.2 and 0.2, opens the pump category.
		assertEquals("泵", title(home));
		assertEquals("离心泵,潜水泵", rows(home, R.id.product_lv));

		// The import switch reloads the list, so the wait below is for the new contents rather
		// than for any rows at all.
		Phone.view(home, R.id.ap_ivimport).performClick();
		Phone.waitFor(() -> rows(home, R.id.product_lv).equals("屏蔽泵"), 8000);
		assertEquals("屏蔽泵", rows(home, R.id.product_lv));

		tap(home, R.id.product_lv, 0);
		assertEquals("德国威乐水泵(北京)有限公司", rows(home, R.id.ap2_lv));
		tap(home, R.id.ap2_lv, 0);
		Intent started = shadowOf(home).getNextStartedActivity();
		// Choosing a company opens PumpActivity. The mode is read from static fields on
		// PumpActivity, and the chosen company id from IndexFragment.
		assertEquals(PumpActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, PumpActivity.dataType);
		assertEquals(0, PumpActivity.companyType);
		assertEquals("3", IndexFragment.companyId);
	}

	@Test
	public void theRightOfThePictureIsValvesAndItsLowerLeftParts() throws Exception {
		TestActivity main = Phone.launch();
		Activity home = home(main);
		// The lower right, at 0.8 and 0.9, opens the valve category. The lower left, tapped
		// further down, opens the parts category.
		touchPicture(main, 0.8f, 0.9f);
		assertEquals("阀门", title(home));
		assertEquals("闸阀,球阀", rows(home, R.id.product_lv));
		tap(home, R.id.product_lv, 1);
		assertEquals("浙江良工阀门集团有限公司", rows(home, R.id.ap2_lv));

		// The first back press returns from the company list to the product list. The second
		// leaves the category before the next picture tap.
		home.onBackPressed();
		Phone.run(100);
		assertEquals("闸阀,球阀", rows(home, R.id.product_lv));
		home.onBackPressed();
		Phone.run(100);
		touchPicture(main, 0.2f, 0.9f);
		assertEquals("配套产品", title(home));
		assertEquals("电机,机械密封", rows(home, R.id.product_lv));
		// a product no company makes: the server answers "false" and the company list stays empty
		tap(home, R.id.product_lv, 1);
		// Waits longer than after a plain tap so the server's reply has landed before the empty
		// list and the closed dialog are checked.
		Phone.run(1500);
		assertEquals(0, ((ListView) Phone.view(home, R.id.ap2_lv)).getCount());
		// The loading dialog must be dismissed even though no companies came back.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void withTheServerGoneTheCompaniesAndTheProductsStopLoading() throws Exception {
		TestActivity main = Phone.launch();
		Activity home = home(main);
		touchPicture(main, 0.2f, 0.2f);
		rows(home, R.id.product_lv);
		// Phone.offline runs the block with the server unreachable. Each step only checks that the
		// loading dialog closes within 8 seconds instead of staying open.
		Phone.offline(() -> {
			tap(home, R.id.product_lv, 0);
			assertTrue(Phone.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000));
			home.onBackPressed();// the products are asked for again
			assertTrue(Phone.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000));
		});
	}

	@Test
	public void searchListsTheProductsWhoseNameHoldsTheText() throws Exception {
		TestActivity main = Phone.launch();
		Activity home = home(main);
		// With the field empty, search shows a toast and pushes no fragment, so the back stack
		// count stays at zero.
		Phone.view(home, R.id.am_ivserch).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((IndexFragment) home).getSupportFragmentManager().getBackStackEntryCount());

		((EditText) Phone.view(home, R.id.am_etserch)).setText("阀");
		Phone.view(home, R.id.am_ivserch).performClick();
		Phone.run(100);
		assertEquals("搜索", title(home));
		assertEquals("闸阀,球阀", rows(home, R.id.product_lv));
		Phone.run(1500);// the search screen asks twice at its start: let both replies land
		// On the search screen the import switch lists a different set of products for the same
		// text.
		Phone.view(home, R.id.ap_ivimport).performClick();
		assertTrue(Phone.waitFor(() -> rows(home, R.id.product_lv).equals("蝶阀"), 8000));
		tap(home, R.id.product_lv, 0);
		// Opening a search result shows that product's category title together with its companies.
		assertEquals("阀门", title(home));
		assertEquals("德国威乐水泵(北京)有限公司", rows(home, R.id.ap2_lv));

		// no product name holds the text: the list stays empty
		home.onBackPressed();
		home.onBackPressed();
		Phone.run(100);
		((EditText) Phone.view(home, R.id.am_etserch)).setText("水龙头");
		Phone.view(home, R.id.am_ivserch).performClick();
		Phone.run(1500);
		assertEquals(0, ((ListView) Phone.view(home, R.id.product_lv)).getCount());
	}
}
