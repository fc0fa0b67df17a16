package com.mellabex.pump.index;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.pump.R;
import com.mellabex.pump.chat.ChatActivity;
import com.mellabex.pump.chat.PPApplication;
import com.mellabex.pump.chat.fm.ContactsFdFm;
import com.mellabex.pump.chat.fm.ShopFdFm;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.AsyncLoadImage;
import com.mellabex.pump.util.L;

import org.json.JSONObject;

/**
 * Home screen fragment. Each button swaps this fragment out of the fi_l container and pushes the
 * swap onto the back stack, so Back returns here. Login state lives in static fields, so every
 * instance shares it.
 */
public class IndexFm extends Fragment {
    private IndexFragment index;
    private FragmentTransaction ft;
    private FragmentManager fm;
    private ImageView ivserch, btnproject, btnexhibition, if_technology;
    private ImageView btninvite;
    private EditText etserch;
    View v;
    public static TextView if_login;
    String pwd;
    public static int isLogin = 0;// 0 未登录，1 已登录
    public static String user;
    private String data;
    AsyncLoadImage asyncLoadImage;
    ImageView iv_center;
    RelativeLayout l_center;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.a_index, null);
        // The host must be IndexFragment or this cast throws. The touch and click handlers write
        // the shared productType, serch and informationtype fields on it.
        index = (IndexFragment) getActivity();
        RelativeLayout rl_bottom = (RelativeLayout) getActivity()
                .findViewById(R.id.ai_mark);
        rl_bottom.setVisibility(View.VISIBLE);
        // Posting the message instead of calling autoLogin directly makes it run on a later
        // main-thread turn, after this method returns.
        h.sendEmptyMessage(1);
        l_center = (RelativeLayout) v.findViewById(R.id.l_center);
        // Measures with zero (unspecified) specs so getMeasuredHeight below returns the wrapped
        // content height before layout. Without this the height would read 0.
        l_center.measure(0, 0);
        iv_center = (ImageView) v.findViewById(R.id.iv_center);
        l_center.setOnTouchListener(if_otl);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
        // The image spans 90% of the screen width and 80% of the container's measured height. For
        // example, a 1080 px screen with a 500 px container gives 972 x 400.
        lp.width = (int) (width * 0.9);
        lp.height = (int) (l_center.getMeasuredHeight() * 0.8);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv_center.setLayoutParams(lp);
        btnproject = (ImageView) v.findViewById(R.id.ai_btnproject);
        if_login = (TextView) v.findViewById(R.id.at_left);
        // isLogin is static and survives view recreation, so coming back from the back stack
        // restores the logout label.
        if (isLogin == 1) {
            canExit();
        }
        if_technology = (ImageView) v.findViewById(R.id.ai_btntechnology);
        btnexhibition = (ImageView) v.findViewById(R.id.ai_btnexhibition);
        btninvite = (ImageView) v.findViewById(R.id.ai_btninvite);
        etserch = (EditText) v.findViewById(R.id.am_etserch);
        ivserch = (ImageView) v.findViewById(R.id.am_ivserch);
        ivserch.setOnClickListener(ia_ocl);
        btnexhibition.setOnClickListener(ia_ocl);
        btninvite.setOnClickListener(ia_ocl);
        if_technology.setOnClickListener(ia_ocl);
        if_login.setOnClickListener(ia_ocl);
        btnproject.setOnClickListener(ia_ocl);
        return v;
    }

    /**
     * Message codes: 1 starts auto-login, 2 logs an error, 3 means saved credentials were
     * accepted, 5 means they were rejected. Every case runs on the main thread, so it may touch
     * views.
     */
    private Handler h = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        autoLogin();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    Log.i("index", "error");
                    break;
                case 3:
                    LoginFm.phone = user;
                    isLogin = 1;
                    canExit();
                    break;
                case 5:
                    Toast.makeText(getActivity(), "账号信息已过期，请重新登录！",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads the saved credentials. An empty name means nothing is saved, so no request is sent and
     * the state stays logged out.
     */
    private void autoLogin() throws Exception {
        SharedPreferences spf = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);// 获取到sp
        user = spf.getString("name", "");
		pwd = spf.getString("pass", "");
		Log.i("auto", user);
		if (!user.equals("")) {
			new Thread(autologin_run).start();
		}
    }

    Runnable autologin_run = new Runnable() {

        @Override
        public void run() {
            // Runs on a worker thread and reports only through h. If the reply is not JSON or
            // lacks "response", the exception is only printed, no message is sent, and the state
            // stays logged out.
            data = NetRequest.postRequestLogin(user, pwd);
            L.Debug("LoginFm data", data);
            try {
                JSONObject jo = new JSONObject(data);
                String response = jo.getString("response");
                // Any value other than the string "true" is treated as expired credentials.
                if(response.equals("true")) {
                    h.sendEmptyMessage(3);
                } else {
                    h.sendEmptyMessage(5);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    };

    /**
     * Picks a product type by touch position. Right of 70% of the width gives 2. Left of it, the
     * upper half gives 1 and the lower half gives 3. For a 1000 x 400 area: (800,100) gives 2,
     * (300,100) gives 1, (300,300) gives 3. A touch exactly on x = 700 leaves productType
     * unchanged.
     */
    View.OnTouchListener if_otl = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) (l_center.getMeasuredWidth() * 0.7);
            int y = l_center.getMeasuredHeight() / 2;
            if (event.getX() > x) {
                index.productType = 2;
            } else if (event.getX() < x) {
                if (event.getY() < y) {
                    index.productType = 1;
                } else {
                    index.productType = 3;
                }
            }
            ProductFm pumpf2 = new ProductFm();
            // Type 1 marks entry from the image zones. The search path sets 2.
            ProductFm.type = 1;
            fm = getFragmentManager();
            ft = fm.beginTransaction();
            ft.replace(R.id.fi_l, pumpf2);
            ft.addToBackStack(null);
            ft.commit();
            // Returning false leaves the event unconsumed.
            return false;
        }
    };
    private View.OnClickListener ia_ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.am_ivserch:
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput hides the keyboard if it is showing, but shows it if it is
                    // hidden.
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    index.serch = etserch.getText().toString();
                    // Only an exactly empty string is refused. Whitespace-only text goes through.
                    if (!index.serch.equals("")) {
                        ProductFm.type = 2;
                        ProductFm pf = new ProductFm();
                        fm = getFragmentManager();
                        ft = fm.beginTransaction();
                        ft.replace(R.id.fi_l, pf);
                        ft.addToBackStack(null);
                        ft.commit();
                    } else {
                        Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case R.id.ai_btnproject:
                    ProjectFm pf = new ProjectFm();
                    fm = getFragmentManager();
                    ft = fm.beginTransaction();
                    ft.replace(R.id.fi_l, pf);
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                case R.id.ai_btntechnology:
                    TechnologyFm tf = new TechnologyFm();
                    fm = getFragmentManager();
                    ft = fm.beginTransaction();
                    ft.replace(R.id.fi_l, tf);
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                case R.id.ai_btnexhibition:
                    // Exhibition and invite open the same ExhibitionFm. informationtype 1 or 2 on
                    // the host is set before the transaction so the new fragment can read it.
                    index.informationtype = 1;
                    ExhibitionFm ef = new ExhibitionFm();
                    fm = getFragmentManager();
                    ft = fm.beginTransaction();
                    ft.replace(R.id.fi_l, ef);
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                case R.id.ai_btninvite:
                    index.informationtype = 2;
                    ExhibitionFm invite = new ExhibitionFm();
                    fm = getFragmentManager();
                    ft = fm.beginTransaction();
                    ft.replace(R.id.fi_l, invite);
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                case R.id.at_left:
                    Log.i("isLogin", isLogin + "");
                    switch (isLogin) {
                        case 0:
                            // The token is cleared before the login screen opens.
                            PPApplication.getInstance().getSpUtil()
                                    .setTokenId("");
                            LoginFm.type = 1;// the messages tab may have left 3
                            LoginFm lf = new LoginFm();
                            fm = getFragmentManager();
                            ft = fm.beginTransaction();
                            ft.replace(R.id.fi_l, lf);
                            ft.addToBackStack(null);
                            ft.commit();
                            break;
                        case 1:
                            // The negative button, labelled confirm, performs the logout. The
                            // positive button, labelled cancel, does nothing.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("你确定要注销当前账号吗？")
                                    .setNegativeButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    SharedPreferences spf = getActivity()
                                                            .getSharedPreferences(
                                                                    "user_info",
                                                                    Context.MODE_PRIVATE);
                                                    // Wiping user_info removes the saved name and pass,
                                                    // so the next autoLogin sends no request.
                                                    spf.edit().clear().commit();
                                                    isLogin = 0;

                                                    ResolvingJSON.userid = "";
                                                    // The message database is closed before the static
                                                    // reference is dropped.
                                                    PPApplication
                                                            .getInstance()
                                                            .getRecentMsgDB()
                                                            .close();
                                                    PPApplication.mRecentMsgDB = null;
                                                    // These flags make the contact and shop lists reload
                                                    // for the next account.
                                                    ContactsFdFm.isRefresh = true;
                                                    ShopFdFm.isRefresh = true;
                                                    ChatActivity.check_type="0";
                                                    LoginFm.type = 1;
                                                    LoginFm lf = new LoginFm();
                                                    fm = getFragmentManager();
                                                    ft = fm.beginTransaction();
                                                    ft.replace(R.id.fi_l, lf);
                                                    ft.addToBackStack(null);
                                                    ft.commit();
                                                }
                                            })
                                    .setPositiveButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                }
                                            }).show();
                            break;

                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Writes to the label of the most recently created view. if_login is null until the first
     * onCreateView runs.
     */
    public static void canExit() {
        if_login.setText("注销");
    }// 登陆后改成注销（1）
}
