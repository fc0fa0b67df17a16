/*
 * Exercises the company page (PumpActivity) reached by browsing products from the home tab's
 * picture, or from the home banner or the favourites list. PumpActivity's static pager pa_vp holds
 * child-activity windows, so page() searches each child for a view, and follow() clicks a button,
 * checks the started intent's class and builds that activity by hand. Tests cover the company card
 * and its call and SMS intents, the map, the VIP page, favourites with and without login, server
 * loss, the introduction, jobs and the product catalogue.
 */
package com.mellabex.pump.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.chat.TestActivity;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.util.Knowledge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The company page opened from the product browse, with its card, favourites, introduction, jobs, products and map. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

	/** Browses from the centre picture (at fx, fy; imported or not) to the company making product row `row`, and opens its page. */
	static PumpActivity open(TestActivity main, float fx, float fy, boolean imported, int row) throws Exception {
		// Touches the picture at fractions fx, fy of its size to pick a category, then reads the
		// product list's rows.
		Activity home = ProductTest.home(main);
		ProductTest.touchPicture(main, fx, fy);
		String domestic = ProductTest.rows(home, R.id.product_lv);
		// The import button swaps the list, so the test waits until the rows differ from the
		// domestic ones before tapping.
		if (imported) {
			Phone.view(home, R.id.ap_ivimport).performClick();
			Phone.waitFor(() -> !ProductTest.rows(home, R.id.product_lv).equals(domestic), 8000);
		}
		ProductTest.tap(home, R.id.product_lv, row);
		ProductTest.rows(home, R.id.ap2_lv);
		ProductTest.tap(home, R.id.ap2_lv, 0);
		// Robolectric only records the started intent, so the test builds PumpActivity from it and
		// waits up to 8 s for the company name.
		PumpActivity pa = Robolectric.buildActivity(PumpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		Phone.waitFor(() -> text(R.id.tvcompanyname).length() > 0, 8000);
		return pa;
	}

	/** A view of the company pager's pages (the child activities' windows). */
	static View page(int id) {
		// Returns the first match among the pager's children, or null when no page has the id;
		// tests use null to show a view is absent.
		for (int i = 0; i < PumpActivity.pa_vp.getChildCount(); i++) {
			View v = PumpActivity.pa_vp.getChildAt(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	static String text(int id) {
		return ((TextView) page(id)).getText().toString();
	}

	/** Clicks a page's button; returns the activity it started, created, once the looper has run ms. */
	static <T extends Activity> T follow(PumpActivity pa, int button, Class<T> c, long ms) throws Exception {
		page(button).performClick();
		// getNextStartedActivity takes the intent off the queue, so each click is matched to its
		// own intent.
		Intent i = shadowOf((Activity) pa).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, i).setup().get();
		Phone.run(ms);
		return a;
	}

	@Test
	public void aValveMakersPageShowsItsCardCallsTextsAndMap() throws Exception {
		PumpActivity pa = open(Phone.launch(), 0.8f, 0.5f, false, 0);
		assertEquals("浙江良工阀门集团有限公司", text(R.id.tvcompanyname));
		assertEquals("业务联系人:王强", text(R.id.tvuser));
		// The introduction joins the mobile, phone, fax and website lines with newlines.
		assertEquals("手机:13900000003\n电话:0577-86990001\n传真:0577-86990002\n公司网站:http://www.example.com/lg", text(R.id.tvintroduce));
		// A non-VIP company has no ap_vip button, yet the VIP offer page is still in the pager.
		assertNull(page(R.id.ap_vip));
		assertTrue(text(R.id.vp3_txt).startsWith("办理VIP"));
		assertEquals(0, PumpActivity.pa_vp.getCurrentItem());
		assertFalse(((Activity) page(R.id.tvcompanyname).getContext()).isDestroyed());

		// Checked in order: the phone button dials the landline, the mobile button dials the
		// mobile, and the message button opens an SMS to the mobile.
		String[][] intents = { { Intent.ACTION_CALL, "tel:0577-86990001" }, { Intent.ACTION_CALL, "tel:13900000003" },
				{ Intent.ACTION_SENDTO, "smsto:13900000003" } };
		int[] buttons = { R.id.p3_phone, R.id.btnmobilephone, R.id.btnmsg };
		for (int k = 0; k < buttons.length; k++) {
			page(buttons[k]).performClick();
			Intent i = shadowOf((Activity) pa).getNextStartedActivity();
			assertEquals(intents[k][0], i.getAction());
			assertEquals(intents[k][1], i.getDataString());
		}

		MapDemo map = follow(pa, R.id.p3_btncontact, MapDemo.class, 0);
		MapView mv = (MapView) map.findViewById(R.id.bmapsView);
		// The map shows one marker once the company's position arrives; the centre is compared in
		// micro-degrees, for example (int)(27.994 × 1E6) = 27994000.
		assertTrue(Phone.waitFor(() -> mv.getChildCount() == 1, 8000));
		assertEquals(14, mv.getZoomLevel());
		assertEquals((int) (27.994 * 1E6), mv.getMapCenter().getLatitudeE6());
		assertEquals((int) (120.699 * 1E6), mv.getMapCenter().getLongitudeE6());
		MapView.LayoutParams lp = (MapView.LayoutParams) mv.getChildAt(0).getLayoutParams();
		assertTrue(mv.getChildAt(0) instanceof ImageView);
		// The marker is an ImageView placed at the map centre.
		assertEquals(mv.getMapCenter(), lp.point);
	}

	@Test
	public void aVipCompanyShowsTheVipPageWhoseButtonTurnsToTheVipOffer() throws Exception {
		open(Phone.launch(), 0.2f, 0.2f, false, 0);
		assertEquals("上海东方泵业(集团)有限公司", text(R.id.tvcompanyname));
		assertEquals("业务联系人:张伟", text(R.id.tvuser));
		// A VIP company's page has no introduce button; ap_vip turns the pager to item 1, and the
		// title bar's at_left there turns it back to 0.
		assertNull(page(R.id.p3_btnintroduce));
		page(R.id.ap_vip).performClick();
		assertEquals(1, PumpActivity.pa_vp.getCurrentItem());
		((View) page(R.id.vp3_txt).getParent()).findViewById(R.id.at_left).performClick();
		assertEquals(0, PumpActivity.pa_vp.getCurrentItem());
	}

	@Test
	public void collectAddsTheCompanyToTheLoggedInUsersFavouritesOnce() throws Exception {
		open(Phone.launch(), 0.8f, 0.5f, false, 1);
		// Without a login, collect shows the failure toast.
		page(R.id.at_right).performClick();
		assertTrue(Phone.waitFor(() -> "添加收藏失败,已经添加或服务器未响应".equals(ShadowToast.getTextOfLatestToast()), 8000));

		String mobile = "13500005001";
		NetRequest.postRequestRegister(mobile, "secret5");
		TestActivity main = Phone.launch();
		Phone.login(main, mobile, "secret5");
		open(main, 0.8f, 0.5f, false, 1);
		// The first collect after login succeeds, and the second gets the failure toast, so a
		// company is held once.
		page(R.id.at_right).performClick();
		assertTrue(Phone.waitFor(() -> "添加收藏成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
		page(R.id.at_right).performClick();
		assertTrue(Phone.waitFor(() -> "添加收藏失败,已经添加或服务器未响应".equals(ShadowToast.getTextOfLatestToast()), 8000));

		// The server's favourites list holds one row, for companyId 2.
		JSONArray held = new JSONObject(NetRequest.postRequestCollect(0)).getJSONArray("response1");
		assertEquals(1, held.length());
		assertEquals("2", held.getJSONObject(0).getString("companyId"));

		// the favourite opens the company page again (no collect button there) and its introduction
		((RadioButton) main.findViewById(R.id.am_rb5)).setChecked(true);
		Phone.run(100);
		// The more tab's collect button opens the favourites list, whose rows are Knowledge items.
		Activity more = main.getLocalActivityManager().getActivity("tab4");
		Phone.view(more, R.id.am_ivcollect).performClick();
		Phone.run(100);
		ListView lv = Phone.view(more, R.id.ap2_lv);
		assertTrue(Phone.waitFor(() -> lv.getItemAtPosition(0) instanceof Knowledge, 8000));
		shadowOf(lv).performItemClick(0);
		PumpActivity pa = Robolectric.buildActivity(PumpActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		// Opened from the favourites, the page hides the collect button.
		assertEquals(View.GONE, page(R.id.at_right).getVisibility());
		AboutActivity about = follow(pa, R.id.p3_btnintroduce, AboutActivity.class, 0);
		TextView tv = (TextView) about.findViewById(R.id.tvabout);
		assertTrue(Phone.waitFor(() -> tv.getText().toString().startsWith("浙江良工阀门集团"), 8000));
	}

	@Test
	public void withTheServerGoneCollectSaysSoAndTheIntroductionAndJobsStopLoading() throws Exception {
		PumpActivity pa = open(Phone.launch(), 0.8f, 0.5f, false, 0);
		// With the server gone, collect shows its failure toast, and the introduction's and jobs'
		// loading dialogs close.
		Phone.offline(() -> {
			page(R.id.at_right).performClick();
			assertTrue(Phone.waitFor(() -> "添加收藏失败,已经添加或服务器未响应".equals(ShadowToast.getTextOfLatestToast()), 8000));
			follow(pa, R.id.p3_btnintroduce, AboutActivity.class, 0);
			assertTrue(Phone.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000));
			follow(pa, R.id.p3_btnrecruit, InviteActivity.class, 0);
			assertTrue(Phone.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000));
		});
	}

	@Test
	public void theMapOfACompanyOpenedFromTheHomeBannerIsCentredOnIt() throws Exception {
		Activity home = ProductTest.home(Phone.launch());
		ViewPager ads = Phone.view(home, R.id.ab_vp);
		// The banner fills with two pages; the second opens a company.
		assertTrue(Phone.waitFor(() -> ads.getChildCount() == 2, 8000));
		ads.getChildAt(1).performClick();
		PumpActivity pa = Robolectric.buildActivity(PumpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		MapView mv = (MapView) follow(pa, R.id.p3_btncontact, MapDemo.class, 0).findViewById(R.id.bmapsView);
		assertTrue(Phone.waitFor(() -> mv.getChildCount() == 1, 8000));
		assertEquals((int) (27.994 * 1E6), mv.getMapCenter().getLatitudeE6());
	}

	@Test
	public void theIntroductionShowsTheCompanysTextOrNothingWhenItHasNone() throws Exception {
		TestActivity main = Phone.launch();
		PumpActivity pa = open(main, 0.8f, 0.5f, false, 0);
		AboutActivity about = follow(pa, R.id.p3_btnintroduce, AboutActivity.class, 0);
		TextView tv = (TextView) about.findViewById(R.id.tvabout);
		assertTrue(Phone.waitFor(() -> tv.getText().length() > 0, 8000));
		assertEquals("浙江良工阀门集团专业生产闸阀、球阀，产品广泛用于石油、化工、电力等行业。", tv.getText().toString());

		Activity home = ProductTest.home(main);
		home.onBackPressed();
		home.onBackPressed();
		Phone.run(100);
		// Two back presses return the home tab to its picture, and the next browse picks the
		// imported list's first company.
		pa = open(main, 0.2f, 0.2f, true, 0);
		assertEquals("德国威乐水泵(北京)有限公司", text(R.id.tvcompanyname));
		about = follow(pa, R.id.p3_btnintroduce, AboutActivity.class, 0);
		assertTrue(Phone.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000));
		// This company has no introduction, so the text stays empty once loading ends.
		assertEquals("", ((TextView) about.findViewById(R.id.tvabout)).getText().toString());
	}

	@Test
	public void theRecruitmentListOpensAJobsDetail() throws Exception {
		PumpActivity pa = open(Phone.launch(), 0.8f, 0.5f, false, 0);
		InviteActivity jobs = follow(pa, R.id.p3_btnrecruit, InviteActivity.class, 0);
		ListView lv = (ListView) jobs.findViewById(R.id.ap2_lv);
		assertTrue(Phone.waitFor(() -> lv.getCount() > 0, 8000));
		// Job titles join company, job and head count with tabs.
		assertEquals("上海东方泵业(集团)有限公司\t销售工程师\t5", ((Knowledge) lv.getItemAtPosition(0)).getTitle());
		assertEquals("浙江良工阀门集团有限公司\t质检员\t2", ((Knowledge) lv.getItemAtPosition(1)).getTitle());

		shadowOf(lv).performItemClick(1);
		Intent i = shadowOf(jobs).getNextStartedActivity();
		// Row 1 passes id 2 to Invite2Activity, whose title joins job and date with a newline.
		assertEquals("2", i.getStringExtra("id"));
		Invite2Activity job = Robolectric.buildActivity(Invite2Activity.class, i).setup().get();
		TextView title = (TextView) job.findViewById(R.id.teachnology_title);
		assertTrue(Phone.waitFor(() -> title.getText().length() > 0, 8000));
		assertEquals("质检员\n2014-03-07", title.getText().toString());
		assertEquals("要求：熟悉阀门压力试验，能看懂图纸。", ((TextView) job.findViewById(R.id.teachnology_content)).getText().toString());
	}

	@Test
	public void theProductCatalogueShowsEachProductWithItsPictureFromTheServer() throws Exception {
		PumpActivity pa = open(Phone.launch(), 0.8f, 0.5f, false, 0);
		Pump_vp2 products = follow(pa, R.id.p3_complete, Pump_vp2.class, 0);
		ExpandableListView elv = (ExpandableListView) products.findViewById(R.id.pv2_elv);
		// The catalogue shows two product groups.
		assertTrue(Phone.waitFor(() -> elv.getExpandableListAdapter().getGroupCount() == 2, 8000));
		assertEquals("Z41H型法兰闸阀", ((TextView) elv.getChildAt(0).findViewById(R.id.pv2_tv)).getText().toString());
		assertEquals("Q41F型法兰球阀", ((TextView) elv.getChildAt(1).findViewById(R.id.pv2_tv)).getText().toString());

		elv.expandGroup(0);
		Phone.run(100);
		ImageView pic = (ImageView) elv.findViewById(R.id.pv2_iv);
		// Expanding group 0 loads its picture from the server, 120 px wide, while group 1 stays
		// collapsed.
		assertTrue(Phone.waitFor(() -> pic.getDrawable() != null && pic.getDrawable().getIntrinsicWidth() == 120, 8000));
		assertFalse(elv.isGroupExpanded(1));
	}
}
