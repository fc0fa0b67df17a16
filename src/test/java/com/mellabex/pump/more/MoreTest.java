package com.mellabex.pump.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.chat.TestActivity;
import com.mellabex.pump.index.MapDemo;
import com.mellabex.pump.index.PumpActivity;
import com.mellabex.pump.net.NetRequest;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The more tab: favourites, feedback, the update check; and the SMS screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	static TestActivity main;

	/** The more tab, after a new user (if mobile is given) has logged in on the home tab. */
	static Activity more(String mobile) throws Exception {
		Phone.boot();
		if (mobile != null) {
			NetRequest.postRequestRegister(mobile, "secret7");
		}
		main = Phone.launch();
		if (mobile != null) {
			Phone.login(main, mobile, "secret7");
		}
		((RadioButton) main.findViewById(R.id.am_rb5)).setChecked(true);
		Phone.run(50);
		return (Activity) main.getLocalActivityManager().getActivity("tab4");
	}

	static void click(Activity a, int id) throws Exception {
		Phone.view(a, id).performClick();
		Phone.run(50);
	}

	static Object top(Activity more) {
		return ((FragmentActivity) more).getSupportFragmentManager().findFragmentById(R.id.fm_l);
	}

	static boolean toast(String text) throws Exception {
		return Phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	static String row(ListView lv, int i) {
		return ((TextView) lv.getChildAt(i).findViewById(R.id.p2i_tvtitle)).getText().toString();
	}

	@Test
	public void loggedOutTheAccountPartsAskForLogin() throws Exception {
		Activity more = more(null);
		for (int id : new int[] { R.id.am_ivcollect, R.id.am_ivfeedback }) {
			ShadowToast.reset();
			click(more, id);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertTrue(top(more) instanceof MoreFm);
		}
		click(more, R.id.am_ivset);
		for (int id : new int[] { R.id.ivpersonal, R.id.ivfriend, R.id.ivaddressbook, R.id.chat_delete, R.id.chat_update }) {
			ShadowToast.reset();
			click(more, id);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(Phone.view(more, R.id.l_set1).isShown());
	}

	@Test
	public void favouritesOpenTheCompanyAndDeleteRemovesThem() throws Exception {
		Activity more = more("13700000721");
		NetRequest.postRequestaddCoolect("2");
		NetRequest.postRequestaddCoolect("3");
		click(more, R.id.am_ivcollect);
		ListView lv = Phone.view(more, R.id.ap2_lv);
		assertTrue(Phone.waitFor(() -> lv.getChildCount() == 2 && lv.getAdapter().getCount() == 2, 10000));
		assertEquals("浙江良工阀门集团有限公司", row(lv, 0));
		assertEquals("德国威乐水泵(北京)有限公司", row(lv, 1));

		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent company = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(PumpActivity.class.getName(), company.getComponent().getClassName());
		assertEquals(2, PumpActivity.dataType);
		assertEquals("3", CollectFm.companyId);
		Activity page = Robolectric.buildActivity(PumpActivity.class, company).setup().get();
		View card = ((ViewGroup) Phone.view(page, R.id.pv_vp)).getChildAt(0);
		TextView name = card.findViewById(R.id.tvcompanyname);
		assertTrue(Phone.waitFor(() -> "德国威乐水泵(北京)有限公司".equals(name.getText().toString()), 10000));
		card.findViewById(R.id.p3_btncontact).performClick();
		Intent map = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(MapDemo.class.getName(), map.getComponent().getClassName());
		MapView mv = Robolectric.buildActivity(MapDemo.class, map).setup().get().findViewById(R.id.bmapsView);
		assertTrue(Phone.waitFor(() -> mv.getMapCenter() != null, 10000));
		assertEquals(39.99, mv.getMapCenter().getLatitudeE6() / 1E6, 1E-5);

		click(more, R.id.delete);
		assertTrue(toast("删除成功"));
		assertTrue(Phone.waitFor(() -> lv.getAdapter().getCount() == 1 && lv.getChildCount() == 1, 10000));
		assertEquals("浙江良工阀门集团有限公司", row(lv, 0));

		ShadowToast.reset();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		click(more, R.id.delete);
		assertTrue(toast("删除成功"));
		Phone.run(500);
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, lv.getChildCount());
	}

	@Test
	public void feedbackNeedsATypeAndIsSent() throws Exception {
		Activity more = more("13700000722");
		click(more, R.id.am_ivfeedback);
		assertTrue(top(more) instanceof FeedbackFm);
		click(more, R.id.btnsumbit);
		assertEquals("请选择反馈类型！", ShadowToast.getTextOfLatestToast());
		click(more, R.id.tvtype);
		assertTrue(Phone.view(more, R.id.lchosetype).isShown());
		click(more, R.id.tvtype1);
		assertEquals("反馈", ((TextView) Phone.view(more, R.id.tvtype)).getText().toString());
		((EditText) Phone.view(more, R.id.etfeedback)).setText("希望增加阀门报价");
		click(more, R.id.btnsumbit);
		assertTrue(toast("发送成功！感谢您的反馈"));
		Phone.run(50);
		assertTrue(top(more) instanceof MoreFm);
	}

	/** Taps am_ivupdate and waits for the answer's dialog. */
	static AlertDialog update(Activity more) throws Exception {
		Phone.view(more, R.id.am_ivupdate).performClick();
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != loading, 10000));
		assertTrue(!loading.isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
		Activity more = more(null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog d = update(more);
		assertEquals("提示当前版本号：1.0", shadowOf(d).getTitle().toString());
		assertEquals("1.新增商友聊天\n2.修复已知问题", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toast("下载完成"));
		Intent install = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/pump/pump-1.1.apk"));
		assertArrayEquals(Files.readAllBytes(Paths.get("src/test/data/files/pump-1.1.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void theCurrentVersionIsToldSo() throws Exception {
		Phone.boot();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.mellabex.pump").versionName = "1.1";
		Activity more = more(null);
		AlertDialog d = update(more);
		assertEquals("提示当前版本号：1.1", shadowOf(d).getTitle().toString());
		assertEquals("", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.run(500);
		assertNull(shadowOf((Activity) main).getNextStartedActivity());
	}

	@Test
	public void theSmsScreenSendsTheTextToItsNumber() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SendMsgActivity.class).putExtra("phone", "13900000003");
		Activity sms = Robolectric.buildActivity(SendMsgActivity.class, i).setup().get();
		((EditText) sms.findViewById(R.id.etmsg)).setText("您好，请回电");
		sms.findViewById(R.id.btn_sendmsg).performClick();
		Intent sent = shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals("smsto:13900000003", sent.getDataString());
		assertEquals("您好，请回电", sent.getStringExtra("sms_body"));
	}
}
