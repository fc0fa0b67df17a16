/*
 * Shows a login form, sends the entered name and password from a worker thread, and hands the
 * result to a main-thread Handler as message 1 (success) or 2 (failure). On success it requests
 * the user's info, saves the name and password to the "user_info" preferences, and then either
 * swaps in MsgFm (when type is 3) or goes back. On failure it re-registers the push alias. The
 * static type field picks which container the find-password and register screens replace. Separate
 * helpers fill the shared static User lists from a server request and from the phone's contacts,
 * and match the two by phone number.
 */
package com.mellabex.pump.index;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.PPApplication;
import com.mellabex.pump.chat.SharePreferenceUtil;
import com.mellabex.pump.chat.fm.MsgFm;
import com.mellabex.pump.chat.fm.SeekFm;
import com.mellabex.pump.more.MoreFragment;
import com.mellabex.pump.net.NetChat;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFm extends Fragment {
    private TextView lf_left, lf_center;
    private Button lf_find, lf_register, lf_login;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private EditText etuser, etpwd;
    /**
     * Read by the click handler and by the success branch: 1 replaces fi_l, 2 replaces fm_l, 3
     * replaces fm_msg. Any other value leaves the transaction empty, but it is still added to the
     * back stack and committed.
     */
    public static int type = 1;
    private String user, pwd, data;
    /**
     * Set to the entered user name once a login succeeds; static, so it stays readable after this
     * fragment is gone.
     */
    public static String phone = "";
    AlertDialog.Builder bulider;
    AlertDialog infoad;

    /**
     * Receives the codes posted by lf_run; handleMessage runs on the thread whose Looper this
     * Handler was created with.
     */
    Handler h = new Handler() {

        public void handleMessage(Message msg) {
            // lf_run can finish after the fragment has been detached, and every branch below needs
            // the activity, so the message is dropped then.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {

                // 判断登录信息是否正确
                case 1:
                    // 登录成功，获取用户信息
                    String uid = ResolvingJSON.userid;
                    NetChat.getUserInfo(getActivity(), uid);

                    Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();

                    phone = user;

                    // 保存当前登录用户信息
                    SharedPreferences user_info = getActivity()
                            .getSharedPreferences("user_info",
                                    Context.MODE_PRIVATE);
                    // Each put goes through its own editor and is written with a synchronous
                    // commit.
                    user_info.edit().putString("name", user).commit();
                    user_info.edit().putString("pass", pwd).commit();

                    // With type 3 the login screen sits inside fm_msg, so MsgFm replaces it in
                    // place; any other type pops back to the previous screen.
                    switch (type) {
                        case 3:
                            IndexFm.isLogin=1;
                            FragmentManager manager = getFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();
                            MsgFm mf = new MsgFm();
                            transaction.replace(R.id.fm_msg, mf);
                            transaction.commit();
                            L.Debug("isSX RUN", "");
                            break;
                        default:
                            IndexFm.isLogin=1;
                            getActivity().onBackPressed();
                            break;
                    }
                    // infoad was shown by the login click before lf_run started, so it exists when
                    // either branch dismisses it.
                    infoad.dismiss();
                    break;

                // 用户名或密码错误或者无法登录
                case 2:
                    // The failure path initialises push and sets the alias, using the same steps
                    // as initJpush, with an extra JPushInterface.init first.
                    Context ctx = PPApplication.getInstance()
                            .getApplicationContext();
                    JPushInterface.init(ctx);
                    if (PPApplication.imei.equals("")) {
                        TelephonyManager tm = (TelephonyManager) PPApplication
                                .getInstance().getSystemService(
                                        Context.TELEPHONY_SERVICE);
                        // A null device id is stored as "", so the equals("") check on later calls
                        // does not dereference null.
                        PPApplication.imei = tm.getDeviceId() == null ? "" : tm.getDeviceId();

                    }
                    String alias = PPApplication.imei;
                    JPushInterface.setAliasAndTags(ctx, alias, null,
                            PPApplication.getInstance());

                    L.showToast(getActivity(), "账号或者密码错误，请验证后重新登录");
                    Log.i("login", "error");
                    infoad.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Runnable lf_run = new Runnable() {
        // Started on a new thread by each login click. The reply counts as a success only when it
        // parses as JSON whose "response" string is exactly "true". Any other value sends 2, and
        // so does any exception during parsing (for example, text that is not JSON).
        public void run() {
            // 获取登录信息
            data = NetRequest.postRequestLogin(user, pwd);
            L.Debug("LoginFm data", data);
            L.Debug("LoginFm login_code", PPApplication.login_code + "");

            try {
                if (new JSONObject(data).getString("response").equals("true")) {
                    h.sendEmptyMessage(1);
                } else {
                    h.sendEmptyMessage(2);
                }

            } catch (Exception e) {
                e.printStackTrace();
                h.sendEmptyMessage(2);
            }
        }

    };

    /**
     * One listener is shared by the back text and the three buttons, and it dispatches on the
     * clicked view's id.
     */
    private View.OnClickListener lf_ocl = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.at_left:
                    getActivity().onBackPressed();
                    break;
                case R.id.al_findpwd:
                    FindpwdFm ff = new FindpwdFm();
                    fm = getFragmentManager();
                    ft = fm.beginTransaction();
                    switch (type) {
                        case 1:
                            ft.replace(R.id.fi_l, ff);
                            break;
                        case 2:
                            ft.replace(R.id.fm_l, ff);
                            break;
                        case 3:
                            ft.replace(R.id.fm_msg, ff);
                            break;
                        default:
                            break;
                    }
                    // Added to the back stack so that back returns to this login screen.
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                case R.id.al_register:
                    RegisterFm rf = new RegisterFm();
                    fm = getFragmentManager();
                    ft = fm.beginTransaction();
                    switch (type) {
                        case 1:
                            ft.replace(R.id.fi_l, rf);
                            break;
                        case 2:
                            ft.replace(R.id.fm_l, rf);
                            break;
                        case 3:
                            ft.replace(R.id.fm_msg, rf);
                            break;
                        default:
                            break;
                    }

                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                case R.id.login_btnlogin:
                    // The loading dialog appears before the request thread starts; the Handler
                    // dismisses it in both the success and failure cases.
                    bulider = new AlertDialog.Builder(getActivity());
                    View view = View.inflate(getActivity(), R.layout.onloading,
                            null);
                    bulider.setView(view).create();
                    infoad = bulider.show();
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard, meant to close it while the dialog is up.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    user = etuser.getText().toString();
                    pwd = etpwd.getText().toString();

                    // Starts the repeating push loop only when login_code is non-zero and no
                    // earlier loop thread is still alive. Because jpush_thread is static, this
                    // check holds across every LoginFm instance.
                    if (PPApplication.login_code != 0 && (jpush_thread == null || !jpush_thread.isAlive())) {
                        jpush_thread = new Thread(login_run);
                        jpush_thread.start();
                    }

                    new Thread(lf_run).start();
                    // These steps run right after lf_run is started and do not wait for its
                    // result. They refetch the user's own info only when own_list is empty and a
                    // user id is already known, and they copy the stored picture name into
                    // MoreFragment.filename.
                    if (PPApplication.login_code == 0) {
                        // 尚未保存自己的信息时才重新获取
                        if (User.own_list.size() == 0
                                && !ResolvingJSON.userid.equals("")) {
                            PPApplication app = PPApplication.getInstance();
                            String id = ResolvingJSON.userid;
                            NetChat.getUserInfo(app.getApplicationContext(), id);
                            SharePreferenceUtil util = PPApplication
                                    .getInstance().getSpUtil();
                            MoreFragment.filename = util.getPic();

                        }
                    }

                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The ai_mark view must exist in the host activity's layout; otherwise mark is null and
        // setVisibility throws.
        View v = inflater.inflate(R.layout.a_login, null);
        RelativeLayout mark = (RelativeLayout) getActivity().findViewById(
                R.id.ai_mark);
        mark.setVisibility(View.GONE);

        lf_left = (TextView) v.findViewById(R.id.at_left);
        lf_center = (TextView) v.findViewById(R.id.at_center);
        lf_center.setText("登录");

        lf_find = (Button) v.findViewById(R.id.al_findpwd);
        lf_register = (Button) v.findViewById(R.id.al_register);
        lf_login = (Button) v.findViewById(R.id.login_btnlogin);
        etuser = (EditText) v.findViewById(R.id.login_etuser);
        etpwd = (EditText) v.findViewById(R.id.login_etpwd);

        lf_login.setOnClickListener(lf_ocl);
        lf_find.setOnClickListener(lf_ocl);
        lf_register.setOnClickListener(lf_ocl);
        lf_left.setOnClickListener(lf_ocl);

        // The push alias is registered again every time this view is created.
        initJpush();

        return v;
    }

    // 初始化推送
    public static void initJpush() {

        // Reads the device id into PPApplication.imei only while it is still "". It then sets that
        // id as the push alias, with no tags, and passes the application as the callback. If no
        // device id is available, the alias is "".
        Context ctx = PPApplication.getInstance().getApplicationContext();
        if (PPApplication.imei.equals("")) {
            TelephonyManager tm = (TelephonyManager) PPApplication
                    .getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            PPApplication.imei = tm.getDeviceId() == null ? "" : tm.getDeviceId();
        }

        String alias = PPApplication.imei;
        JPushInterface.setAliasAndTags(ctx, alias, null,
                PPApplication.getInstance());

    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume the alias is re-registered only while login_code is non-zero.
        if (PPApplication.login_code != 0) {
            initJpush();
        }
    }

    /**
     * Static, so one handle is shared by all fragment instances.
     */
    private static Thread jpush_thread;

    // login_code不为0时每3秒重新初始化推送
    public static Runnable login_run = new Runnable() {
        // Re-reads login_code on each pass and returns once it reads 0, which ends the thread.
        // Example: if login_code turns 0 about 7 s after the start, initJpush runs at roughly 0, 3
        // and 6 s, and the check at about 9 s exits. An interrupt during sleep is only printed, so
        // the loop keeps going.
        public void run() {
            PPApplication app = PPApplication.getInstance();
            app.getApplicationContext();
            while (true) {
                if (PPApplication.login_code != 0) {

                    try {

                        initJpush();
                        Thread.sleep(3 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    return;
                }
            }
        }
    };

    // 获取可以进行聊天的商家列表
    public void getShopFdList(String id) {
        // Posts the id to the shop-friend URL. If the "response" value is not the literal
        // "Empty!", it is read as an array; shop_list is cleared and rebuilt from it, with
        // personalName, personalTel, perId, companyName and personalSchool mapped to name, mobile,
        // userId, jobType and school. An "Empty!" reply leaves the old list untouched. A
        // JSONException partway through leaves the list partly filled.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", id);
        client.post(NetChat.LOAD_SHOP_FD_URL,
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        L.Debug("获取商友成功", json.toString());
                        try{
                            if (!json.getString("response").equals("Empty!")){
                                JSONArray jsonArray = json.getJSONArray("response");
                                User.shop_list.clear();
                                int lenghth = jsonArray.length();
                                for (int i = 0; i < lenghth; i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    String name = item.getString("personalName");
                                    String mobile = item.getString("personalTel");
                                    String userId = item.getString("perId");
                                    String jobType = item.getString("companyName");
                                    String school = item.getString("personalSchool");
                                    User shopUser = new User();
                                    shopUser.setName(name);
                                    shopUser.setMobile(mobile);
                                    shopUser.setUserId(userId);
                                    shopUser.setJobType(jobType);
                                    shopUser.setSchool(school);
                                    User.shop_list.add(shopUser);
                                }
                                return;
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            L.Debug("获取商友JSONException", e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        L.Debug("获取商友失败", e.toString());
                        // The request callback can arrive after detachment; when the fragment is
                        // still attached, a failed request shows SeekFm in fm_msg.
                        if (getActivity() == null) {
                            return;
                        }
                        fm = getFragmentManager();
                        ft = fm.beginTransaction();
                        SeekFm sf = new SeekFm();
                        ft.replace(R.id.fm_msg, sf);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
    }

    // 按手机号将手机通讯录与商家列表进行匹配
    public void getContactsList() {
        // For each contact it takes the first shop entry whose mobile string is exactly equal, and
        // builds a User from the contact's name and mobile plus the shop's userId. Contacts with
        // no match are skipped. Example: contacts [A 111, B 222] with shops [X 222] give
        // contacts_list [B 222 with X's id]. The cost is contacts times shops comparisons.
        int L_shop = User.shop_list.size();
        int L_cotacts = User.contacts.size();

        User.contacts_list.clear();
        for (int i = 0; i < L_cotacts; i++) {
            String num_c = User.contacts.get(i).getMobile();
            for (int j = 0; j < L_shop; j++) {
                String num_s = User.shop_list.get(j).getMobile();
                if (num_c.equals(num_s)) {
                    String name = User.contacts.get(i).getName();
                    String mobile = User.contacts.get(i).getMobile();
                    String userId = User.shop_list.get(j).getUserId();
                    User matched = new User();
                    matched.setName(name);
                    matched.setMobile(mobile);
                    matched.setUserId(userId);
                    User.contacts_list.add(matched);
                    break;
                }
            }
        }
    }

    // 获取通讯录中的用户信息
    private static final String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
    /**
     * These indexes must follow the order of PHONES_PROJECTION; only the name (0) and number (1)
     * are read.
     */
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    /**
     * Clears contacts, then adds one User per phone row, so a person with two numbers appears
     * twice. Only space characters are removed ("138 1234" becomes "1381234"), and rows left empty
     * are skipped. A null cursor leaves the list empty. The fragment must be attached, because
     * getActivity() is used.
     */
    private void getContacts() {
        User.contacts.clear();
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, 
                null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                phoneNumber = phoneNumber.replaceAll(" ", "");

                if (TextUtils.isEmpty(phoneNumber))
                    continue;

                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                User contact = new User();
                contact.setMobile(phoneNumber);
                contact.setName(contactName);
                L.Debug(contactName, phoneNumber);
                User.contacts.add(contact);
            }
            phoneCursor.close();
        }
    }

}
