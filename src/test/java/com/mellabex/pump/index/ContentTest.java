/*
 * Walks the list screens of the home, news and more tabs, and the details behind them, through a
 * small fluent helper. at() checks a bottom-bar button and records that tab's activity and
 * fragment container in tab and box. screen() then resolves the container's current fragment view
 * on every call, so click, text, list and open always act on whatever screen is shown now. Lists
 * come in pages of 20: a full page keeps the "load more" footer, and a shorter one drops or hides
 * it. offline() runs a step with the server unreachable and checks that the latest alert dialog
 * closes.
 */
package com.mellabex.pump.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.chat.TestActivity;
import com.mellabex.pump.util.Knowledge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Projects, technical knowledge, exhibitions and jobs, news, services and about: lists from the stand-in server, their paging and details. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
	/**
	 * The tab's activity, set by at() and read by screen().
	 */
	private Activity tab;
	/**
	 * The fragment container id within tab, set together with tab.
	 */
	private int box;

	@Test
	public void projectKindListsItsProjectsAndARowOpensTheProject() throws Exception {
		home().click(R.id.ai_btnproject).click(R.id.ivcreate);
		ListView lv = list(1);
		assertEquals("拟在建项目", text(R.id.at_center));
		assertEquals("某市第二水厂扩建工程", row(lv, 0, R.id.p2i_tvtitle));
		assertEquals("2014-03-10", row(lv, 0, R.id.p2i_tvtime));
		assertEquals(0, lv.getFooterViewsCount());// a short page drops "load more"
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		open(lv, 0);
		assertEquals("拟在建项目", text(R.id.at_center));
		assertEquals("某市第二水厂扩建工程", text(R.id.teachnology_title));
		assertEquals("项目拟新建取水泵站一座，预计采购离心泵12台。", text(R.id.teachnology_content));
	}

	@Test
	public void anUnreachableServerClosesTheLoadingOfTheProjects() throws Exception {
		home().click(R.id.ai_btnproject);
		// The click runs inside offline, so the project list's loading must close even though no
		// reply comes.
		offline(() -> click(R.id.ivcreate));
	}

	@Test
	public void loadMoreStaysWhilePagesAreFullGoesOnAShortOneAndAPagePastTheEndKeepsTheList() throws Exception {
		// With 21 tenders, page 0 is full, so the footer stays; loading more adds one row, and
		// that short page removes the footer.
		home().click(R.id.ai_btnproject).click(R.id.ivfind);// 21 tenders
		ListView lv = list(20);
		assertEquals(1, lv.getFooterViewsCount());
		loadMore(lv);
		lv = list(21);// the next page is added below
		assertEquals("阀门采购招标第20批", ((Knowledge) lv.getItemAtPosition(20)).getTitle());
		assertEquals(0, lv.getFooterViewsCount());

		// Two back presses leave the detail-free list and the category screen, returning to the
		// home screen.
		tab.onBackPressed();
		tab.onBackPressed();
		Phone.run(100);
		// With exactly 20 articles, page 0 is full, so the footer stays although no more exist.
		click(R.id.ai_btntechnology).click(R.id.ivmaintain);// exactly 20 articles
		lv = list(20);
		assertEquals(1, lv.getFooterViewsCount());
		loadMore(lv);
		Phone.run(1500);// the server has no page 1: the list and its footer stay
		assertEquals(20, lv.getCount() - lv.getFooterViewsCount());
		assertEquals(1, lv.getFooterViewsCount());
	}

	@Test
	public void technologyKindListsItsArticlesAndARowOpensTheArticle() throws Exception {
		home().click(R.id.ai_btntechnology).click(R.id.ivstandard);
		ListView lv = list(1);
		assertEquals("阀门标准", text(R.id.at_center));
		assertEquals("GB/T 12224 钢制阀门一般要求", row(lv, 0, R.id.p2i_tvtitle));
		open(lv, 0);
		assertEquals("GB/T 12224 钢制阀门一般要求", text(R.id.teachnology_title));
		assertEquals("规定了钢制阀门的设计、材料、试验等一般要求。", text(R.id.teachnology_content));
	}

	@Test
	public void anUnreachableServerClosesTheLoadingOfAnArticleAndOfTheArticles() throws Exception {
		home().click(R.id.ai_btntechnology).click(R.id.ivstandard);
		ListView lv = list(1);
		// Opening a row offline must close the article's loading dialog, and going back offline
		// must close the list's.
		offline(() -> lv.performItemClick(lv.getChildAt(0), 0, 0));
		offline(() -> tab.onBackPressed());
	}

	@Test
	public void exhibitionsAndJobsListAndOpenTheirDetails() throws Exception {
		home().click(R.id.ai_btnexhibition);
		ListView lv = list(20);
		assertEquals("展会信息", text(R.id.at_center));
		loadMore(lv);
		lv = list(21);// the next page is added below
		assertEquals(0, lv.getFooterViewsCount());
		open(lv, 1);
		assertEquals("第七届中国(温州)阀门展览会", text(R.id.teachnology_title));
		assertEquals("2014-03-04", text(R.id.teachnology_other));
		assertEquals("展会地点：温州国际会展中心。", text(R.id.teachnology_content));

		tab.onBackPressed();
		tab.onBackPressed();
		Phone.run(100);
		click(R.id.ai_btninvite);
		lv = list(2);
		assertEquals("上海东方泵业(集团)有限公司\t销售工程师\t5", row(lv, 0, R.id.p2i_tvtitle));
		open(lv, 0);
		assertEquals("销售工程师", text(R.id.teachnology_title));
		assertEquals("2014-03-06", text(R.id.teachnology_other));
		assertEquals("要求：机械类专业，两年以上泵类销售经验。", text(R.id.teachnology_content));
	}

	@Test
	public void anUnreachableServerClosesTheLoadingOfAnExhibitionAndOfTheExhibitions() throws Exception {
		home().click(R.id.ai_btnexhibition);
		ListView lv = list(20);
		offline(() -> lv.performItemClick(lv.getChildAt(0), 0, 0));
		offline(() -> tab.onBackPressed());
	}

	@Test
	public void newsTabListsNewsAndARowOpensIt() throws Exception {
		// The news tab is tab1, shown in fi_l.
		at(Phone.launch(), R.id.am_rb2, "tab1", R.id.fi_l);
		ListView lv = list(20);
		loadMore(lv);
		lv = list(21);// the next page is added below
		assertEquals("泵阀资讯21", ((Knowledge) lv.getItemAtPosition(20)).getTitle());
		// Opening row 20 from the second page and going back reloads only the first page.
		open(lv, 20);
		tab.onBackPressed();
		lv = list(20);// back from the second page's row: the first page again, with "load more"
		assertEquals(1, lv.getFooterViewsCount());
		assertEquals("阀门出口量同比增长", row(lv, 1, R.id.p2i_tvtitle));
		open(lv, 1);
		assertEquals("阀门出口量同比增长", text(R.id.teachnology_title));
		assertEquals("2014-03-10\t泵阀网", text(R.id.teachnology_other));
		assertEquals("今年一季度我国阀门出口量同比增长百分之八。", text(R.id.teachnology_content));
	}

	@Test
	public void newsTabOnAFailingServerClosesItsLoadingDialog() throws Exception {
		TestActivity main = Phone.launch();
		Phone.offline(() -> {
			at(main, R.id.am_rb2, "tab1", R.id.fi_l);
			loadingCloses();
		});
	}

	@Test
	public void serviceItemsListAndARowOpensTheItem() throws Exception {
		at(Phone.launch(), R.id.am_rb5, "tab4", R.id.fm_l).click(R.id.am_ivservice);
		ListView lv = list(2);
		assertEquals("服务项目", text(R.id.at_center));
		open(lv, 1);
		assertEquals("产品推广服务", text(R.id.teachnology_title));
		assertEquals("为企业产品提供搜索优先展示。", text(R.id.teachnology_content));
	}

	@Test
	public void convenienceServicesLoadTheNextPageAndHideLoadMorePastTheEnd() throws Exception {
		at(Phone.launch(), R.id.am_rb5, "tab4", R.id.fm_l).click(R.id.am_ivconve);// exactly 20
		ListView lv = list(20);
		// The footer is bt_load's parent here, and it is hidden rather than removed, so the footer
		// count still includes it.
		View footer = (View) lv.findViewById(R.id.bt_load).getParent();
		assertEquals(View.VISIBLE, footer.getVisibility());
		loadMore(lv);
		assertTrue(Phone.waitFor(() -> footer.getVisibility() == View.GONE, 5000));// page 1 is empty
		assertEquals(20, lv.getCount() - lv.getFooterViewsCount());
		open(lv, 3);
		assertEquals("便民电话2", text(R.id.teachnology_title));
		assertEquals("便民电话2：12345。", text(R.id.teachnology_content));
	}

	@Test
	public void aboutShowsTheServersText() throws Exception {
		at(Phone.launch(), R.id.am_rb5, "tab4", R.id.fm_l).click(R.id.am_ivabout);
		// Waits up to 10 s for the server's about text.
		assertTrue(Phone.waitFor(() -> text(R.id.tvabout).startsWith("泵阀通是面向泵阀行业"), 10000));
		assertEquals("关于我们", text(R.id.at_center));
		assertTrue(text(R.id.tvabout).contains("客服电话：400-000-0000"));
	}

	@Test
	public void servicesAndAboutOnAFailingServerCloseTheirLoadingDialogs() throws Exception {
		at(Phone.launch(), R.id.am_rb5, "tab4", R.id.fm_l);
		// Both screens are tried offline, with a back press between them, so each one's loading
		// dialog is checked.
		Phone.offline(() -> {
			click(R.id.am_ivservice);
			loadingCloses();
			tab.onBackPressed();
			Phone.run(100);
			click(R.id.am_ivabout);
			loadingCloses();
		});
	}

	// ---- the user's steps

	/** The screen's loading dialog (the latest) closes. */
	private void loadingCloses() throws Exception {
		// The dialog is taken before waiting, so the one showing now is checked and not a later
		// one.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Phone.waitFor(() -> !loading.isShowing(), 10000));
	}

	private ContentTest home() throws Exception {
		return at(Phone.launch(), R.id.am_rb1, "tab0", R.id.fi_l);
	}

	private ContentTest at(TestActivity main, int button, String id, int container) throws Exception {
		((RadioButton) main.findViewById(button)).setChecked(true);
		Phone.run(100);
		tab = main.getLocalActivityManager().getActivity(id);
		box = container;
		return this;
	}

	private ContentTest click(int id) throws Exception {
		screen().findViewById(id).performClick();
		Phone.run(100);
		return this;
	}

	private View screen() {
		// Finds the fragment currently in box on each call, so the view follows screen changes
		// made by clicks.
		return ((FragmentActivity) tab).getSupportFragmentManager().findFragmentById(box).getView();
	}

	private String text(int id) {
		return ((TextView) screen().findViewById(id)).getText().toString();
	}

	/** The screen's list once it holds n rows. */
	private ListView list(int n) throws Exception {
		final ListView lv = (ListView) screen().findViewById(R.id.ap2_lv);
		// Waits for n data rows, excluding the footer, and at least one laid-out child, so row()
		// and open() can use getChildAt.
		assertTrue(Phone.waitFor(() -> lv.getCount() - lv.getFooterViewsCount() == n && lv.getChildCount() > 0, 10000));
		return lv;
	}

	private String row(ListView lv, int i, int id) {
		// i is a child index on screen, so it only matches the list position while the list is
		// unscrolled.
		return ((TextView) lv.getChildAt(i).findViewById(id)).getText().toString();
	}

	private void loadMore(ListView lv) throws Exception {
		// bt_load sits in the list's footer.
		lv.findViewById(R.id.bt_load).performClick();
		Phone.run(100);
	}

	/** Takes the step with the server unreachable; the loading dialog closes. */
	private void offline(Phone.Step step) throws Exception {
		Phone.offline(() -> {
			step.run();
			// The check runs inside the offline block, so the dialog must close while the server
			// is still unreachable.
			assertTrue(Phone.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		});
	}

	/** Taps row i and waits for the detail's title. */
	private void open(ListView lv, int i) throws Exception {
		// The detail replaces the list in the same container, so the test waits until
		// teachnology_title exists and has text.
		lv.performItemClick(lv.getChildAt(i), i, i);
		assertTrue(Phone.waitFor(() -> screen().findViewById(R.id.teachnology_title) != null && text(R.id.teachnology_title).length() > 0, 10000));
	}
}
