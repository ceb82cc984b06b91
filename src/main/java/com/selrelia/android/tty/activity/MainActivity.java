/*
 * MainActivity hosts four tab fragments, swapped by a bottom RadioGroup, and a full-screen left
 * drawer that holds the login, account and settings rows. onCreate finds the views, builds the
 * fragments, sizes the drawer and tabs, shows any update dialog carried by the launching intent,
 * and then selects a tab. Each tab change goes through onCheckedChanged, which passes an event for
 * the tab being left to sendPostbe, stores the new tabIndex and calls setFragmentSelection to hide
 * all fragments and show one. The drawer is unlocked only on the home tab. Login state from
 * HelperUtils and card-binding state from PersonInfo decide which drawer rows show. A manual
 * update check posts through the shared HTTP client, and onExchange answers with a dialog or a
 * toast sent through MyHandler.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.fragment.BaseFragment;
import com.selrelia.android.tty.fragment.FundNetValueFragment;
import com.selrelia.android.tty.fragment.HomeFragment;
import com.selrelia.android.tty.fragment.MyAttentionFragment;
import com.selrelia.android.tty.fragment.MyTTYFragment;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.httpfactory.HttpClientFactory;
import com.selrelia.android.tty.myinterface.LoginOutInterface;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.view.MyDrawerLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.selrelia.android.tty.httpresponse.HttpResponse;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 主页，底部导航
 */
public class MainActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, BaseFragment.OnInterchangeListener, View.OnClickListener,LoginOutInterface {
    /**
     * Posts the "already latest version" toast; it is created in onCreate, before any update
     * request can hand it to the response handler factory.
     */
    private MyHandler myHandler;
    /**
     * Card-binding state last applied to the drawer. onResume compares it with PersonInfo and
     * touches the trade-password row only when the two differ, so with the initial false the first
     * resume changes rows only for a bound card.
     */
    private boolean isBindCardCurrent=false;//当前是否绑卡
    /**
     * Set to true when an intent with "success" arrives; nothing in this class resets it.
     */
    public static boolean needRefreshAccountInfo;
    private RadioGroup mRadioGroup;//底部导航控件
    private RadioButton mTtyRdo, main_pageRdo, main_fundValueRdo,
            main_myAttonRdo;// 我的天天盈、天天盈首页、天天盈净值、我的关注
    private View SetLoginPswdDivider,SetTradePswdDivider,SetPersonDataDivider;//侧拉菜单中的分割线
    /**
     * Current tab: 0 home, 1 net value, 2 attention, 3 my TTY. onCheckedChanged reads it before
     * overwriting it, so the event it sends names the tab being left.
     */
    private int tabIndex = 0;
    /**
     * Saved by whichever update check showed the dialog, and read by dialogOK when the user
     * confirms.
     */
    private String updateUrl;
    private boolean forceUpdate;
    private RelativeLayout linLogin, linFeedback, linCheck, linAbout,
            linResetLoginPswd,linResetTradePswd,linPersonData;
    private ImageView set_checkupdateCircle, ivBack;// 检查更新小圆点、侧拉返回按钮
    private TextView userName, versionChecked;// 侧拉头部用户名称，检查更新的版本号码
    private LinearLayout linSet;

    private MyDrawerLayout mDrawerLayout;// 侧拉布局
    /**
     * Set when the drawer opens, whether from HomeFragment or a gesture, and cleared in
     * onDrawerClosed.
     */
    private boolean drawerOpenFlag = false;
    /**
     * True while the drawer is closed, or when the back arrow started the close; onDrawerClosed
     * uses it to choose between the SIDE_01 and SIDE_02 events.
     */
    private boolean drawerCloseFlag = true;
    private ActionBarDrawerToggle mDrawerToggle;
    private HomeFragment mHomeFragment;
    private FundNetValueFragment mFundNetValueFragment;
    private MyAttentionFragment myAttentionFragment;
    private MyTTYFragment mTtyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with MyApplication, whose exit() is called on a forced update and
        // on a double back press.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);
        // Must run first, because every later step here uses the views it assigns.
        findView();
        mRadioGroup.setOnCheckedChangeListener(this);
        myHandler = new MyHandler(this);
        // The fragments must exist before setFragmentSelection below, since showFragment and
        // hideFragments dereference them.
        inintFragment();
        inintDLayout();
        setTabParams();
        checkUpdate();

        if (savedInstanceState==null){
            setFragmentSelection(0);
        }else{
            setFragmentSelection(tabIndex);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running instance, such as the return from login, update the
        // selected tab and the drawer rows.
        refreshActivityPage(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rows are touched only when the binding state changed since the last resume; the new
        // state is then stored so the next resume compares against it.
        if(isBindCardCurrent!= PersonInfo.getInstance().getIsBindCard ()){
            if(!PersonInfo.getInstance().getIsBindCard ()){
                linResetTradePswd.setVisibility(View.GONE);
                SetPersonDataDivider.setVisibility(View.GONE);
            }else {
                linResetTradePswd.setVisibility(View.VISIBLE);
                SetPersonDataDivider.setVisibility(View.VISIBLE);
            }
            isBindCardCurrent=PersonInfo.getInstance().getIsBindCard ();
        }
    }

    /**
     * 判断是否登录成功，跳转到“我的天天盈”
     */
    private void refreshActivityPage(Intent intent) {
        // A "success" result from a finished trade asks for an account refresh; a logged-in state
        // then sets the drawer's logged-in rows, else the logged-out layout and the saved tab are
        // restored.
        if (intent.getBooleanExtra("success", false)) {
            // Checking a RadioButton that is already checked changes nothing and fires no
            // listener, so a second setChecked on the same button is harmless.
            needRefreshAccountInfo = true;
            mTtyRdo.setChecked(true);
        }
        if (HelperUtils.getInstance().isIs_login_ok()) {
            mTtyRdo.setChecked(true);
            userName.setText(getResources().getString(R.string.userinfoTitle));
            linResetLoginPswd.setVisibility(View.VISIBLE);
            linPersonData.setVisibility(View.VISIBLE);
            SetTradePswdDivider.setVisibility(View.VISIBLE);
            SetLoginPswdDivider.setVisibility(View.VISIBLE);
            SetPersonDataDivider.setVisibility(View.VISIBLE);
            // The trade-password row and its divider show only for a bound card, overriding the
            // divider just made visible above.
            if(!PersonInfo.getInstance ().getIsBindCard ()){
                linResetTradePswd.setVisibility(View.GONE);
                SetPersonDataDivider.setVisibility(View.GONE);
            }else{
                linResetTradePswd.setVisibility(View.VISIBLE);
                SetPersonDataDivider.setVisibility(View.VISIBLE);
            }
        } else {
            // Puts the bottom tab back where it was before login; a missing extra falls back to 0,
            // the home tab.
            setBottomRadioChecked(intent.getIntExtra("tab_index", 0));
            userName.setText("登录天天盈");
            linResetLoginPswd.setVisibility(View.GONE);
            linResetTradePswd.setVisibility(View.GONE);
            linPersonData.setVisibility(View.GONE);
            SetLoginPswdDivider.setVisibility(View.GONE);
            SetTradePswdDivider.setVisibility(View.GONE);
            SetPersonDataDivider.setVisibility(View.GONE);
        }
    }

    /**
     * 从登录页面回来后让底部导航停留在原来的页面
     */
    private void setBottomRadioChecked(int i) {
        // Checking a button fires onCheckedChanged, which swaps the fragment. Values outside 0 to
        // 3 leave the selection as it is.
        switch (i) {
            case 0:
                main_pageRdo.setChecked(true);
                break;
            case 1:
                main_fundValueRdo.setChecked(true);
                break;
            case 2:
                main_myAttonRdo.setChecked(true);
                break;
            case 3:
                mTtyRdo.setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * 初始化控件
     */
    private void findView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.main_bottomTab);
        mTtyRdo = (RadioButton) findViewById(R.id.main_myTtyRdo);// 我的天天盈
        main_pageRdo = (RadioButton) findViewById(R.id.main_pageRdo);//天天盈首页
        main_fundValueRdo = (RadioButton) findViewById(R.id.main_fundValueRdo);// 天天盈净值
        main_myAttonRdo = (RadioButton) findViewById(R.id.main_myAttonRdo);// 我的关注
        mDrawerLayout = (MyDrawerLayout) findViewById(R.id.dl_home_drawer);// 侧拉

        linSet = (LinearLayout) findViewById(R.id.set_linearLyt);// 侧拉 设置布局
        ivBack = (ImageView) findViewById(R.id.iv_set_back);// 侧拉返回箭头
        linLogin = (RelativeLayout) findViewById(R.id.set_loginLinearLyt);// 登录布局；
        linFeedback = (RelativeLayout) findViewById(R.id.set_feedbackLinearLyt);// 反馈布局
        linCheck = (RelativeLayout) findViewById(R.id.set_checkLinearLyt);// 版本更新布局
        linAbout = (RelativeLayout) findViewById(R.id.set_aboutLinearLyt);// 关于布局
        linResetLoginPswd=(RelativeLayout)findViewById(R.id.set_resetLoginPswdRl);//找回登录密码
        linResetTradePswd=(RelativeLayout)findViewById(R.id.set_resetTradePswdRl);//找回交易密码
        linPersonData=(RelativeLayout)findViewById(R.id.set_resetPersonData);//我的资料
        SetLoginPswdDivider=findViewById(R.id.set_resetLoginPswd_divider);//重设登陆密码分割线
        SetTradePswdDivider=findViewById(R.id.set_resetTradePswd_divider);//重设交易密码分割线
        SetPersonDataDivider=findViewById(R.id.set_resetPersonData_divider);//我的资料分割线
        userName = (TextView) findViewById(R.id.set_userNameTv);// 侧拉 头部 用户名
        versionChecked = (TextView) findViewById(R.id.set_VersionCheckedTv);// 检测更新的版本号
        // Appends the app version to the label text taken from the layout.
        versionChecked.setText(versionChecked.getText() + HelperUtils.appVersion);
        set_checkupdateCircle = (ImageView) findViewById(R.id.set_checkupdateCircle);// 检查更新下面的小圆点；
    }

    /**
     * 设置侧拉设置布局的宽为屏幕宽度，遮罩透明度设置，添加抽屉及点击监听
     */
    private void inintDLayout() {
        ViewGroup.LayoutParams params = linSet.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // phoneXY[0] is used as the screen width, so the drawer covers the whole screen width.
        params.width = BaseActivity.phoneXY[0];
        linSet.setLayoutParams(params);
        // A transparent scrim, so the content behind the drawer is not dimmed.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerLayout.setDrawerListener(new MyDrawerListener());
        mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this,
                mDrawerLayout, R.drawable.ic_logo,
                R.string.drawer_open, 		/* "open drawer" description */
                R.string.drawer_close);/* "close drawer" description */
        // All seven drawer rows route their clicks to onClick below.
        setLinLytClickListener(linLogin, linFeedback, linCheck, linAbout,linResetLoginPswd,linResetTradePswd,
                linPersonData);
        ivBack.setOnClickListener(MainActivity.this);
    }

    /**
     * 设置底部导航每个控件的宽高
     */
    private void setTabParams() {
        setTabParams(mTtyRdo);
        setTabParams(main_pageRdo);
        setTabParams(main_fundValueRdo);
        setTabParams(main_myAttonRdo);
    }

    /**
     * 设置底部每个控件的宽度为屏幕宽度的1/4，高度自适应
     *
     * @param mRb 底部按钮，每个按钮的宽度是屏幕的1/4
     */
    private void setTabParams(RadioButton mRb) {
        ViewGroup.LayoutParams params = mRb.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Integer division gives each of the four tabs a quarter of the width; for example a width
        // of 1080 gives 270, and 1081 also gives 270 because the remainder is dropped.
        params.width = BaseActivity.phoneXY[0] / 4;
        mRb.setLayoutParams(params);
    }

    /**
     * 检查更新：检验是否强制升级
     * 若为1：表明强制升级，将立即提示并跳转到下载界面
     * 否则：表明提示可选项，点击“立即升级”后跳转到下载界面
     */
    private void checkUpdate() {
        Intent intent = getIntent();
        // Only an "update" extra equal to "1" shows anything; any other value or a missing extra
        // leaves the version label as set in findView.
        if ("1".equals(intent.getStringExtra("update"))) {
            versionChecked.setText(getResources().getString(R.string.checkRemindYes));
            set_checkupdateCircle.setVisibility(View.VISIBLE);
            versionChecked.setTextColor(Color.RED);
            String title = "软件升级至 v" + intent.getStringExtra("last_version")
                    + "版本";
            String tip = intent.getStringExtra("tip");
            updateUrl = intent.getStringExtra("update_url");
            // Only a "force_update" value of "1" forces the update; anything else, including null,
            // makes it optional.
            forceUpdate = "1".equals(intent.getStringExtra("force_update"));
            if (forceUpdate) {
                // A forced update gets a single confirm button, and an optional one gets upgrade
                // and cancel buttons. Both use dialog index 0, which dialogOK handles.
                showDialogOK(MainActivity.this, tip, title, 0, "确认");
            } else {
                showDialogOKCancel(MainActivity.this, tip, title, 0, "立即升级",
                        "取消", false);
            }
        }
    }

    @Override
    public void dialogOK(int dialogIndex) {
        // Both update dialogs use index 0. The browser is opened with the URL and the force flag
        // saved by whichever update check showed the dialog.
        if (dialogIndex == 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(updateUrl));
            startActivity(intent);
            // On a forced update the app exits after opening the download URL.
            if (forceUpdate) {
                finish();
                MyApplication.getInstance().exit();
            }
        }
    }

    /**
     * 初始化Fragment
     */
    private void inintFragment() {
        mHomeFragment = HomeFragment.getInstance();
        mFundNetValueFragment = FundNetValueFragment.getInstance();
        myAttentionFragment = MyAttentionFragment.getInstance();
        mTtyFragment = MyTTYFragment.getInstance();
        // Lets mTtyFragment call loginOut on this activity.
        mTtyFragment.setLoginOutInterface(this);
    }

    /**
     * 底部导航的单选组的监听方法
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (checkedId) {
            case R.id.main_pageRdo:// 天天盈首页
                // Picks the event from the tab being left. For example, going from tab 3 to home
                // sends MYTTY_01, while coming from home itself (tab 0) sends nothing.
                switch (tabIndex) {
                    case 1://天天盈净值
                        sendPostbe(PostBeConstant.NETVLAUE_14);
                        break;
                    case 2://我的关注
                        sendPostbe(PostBeConstant.ATTENTION_10);
                        break;
                    case 3://我的天天盈
                        sendPostbe(PostBeConstant.MYTTY_01);
                        break;
                    default:
                        break;
                }
                tabIndex = 0;
                setFragmentSelection(tabIndex);
                // The home tab is the only one where the drawer can be opened by a swipe; the
                // other three lock it closed.
                mDrawerLayout.setDrawerLockMode(MyDrawerLayout.LOCK_MODE_UNLOCKED);
                break;
            case R.id.main_fundValueRdo:// 天天盈净值
                switch (tabIndex) {
                    case 2://回到净值页面时，发送事件
                        sendPostbe(PostBeConstant.ATTENTION_11);
                        break;
                    case 3://我的天天盈跳转到净值页面，此时发送事件
                        sendPostbe(PostBeConstant.MYTTY_02);
                        break;
                    default:
                        break;
                }
                tabIndex = 1;
                setFragmentSelection(tabIndex);
                mDrawerLayout.setDrawerLockMode(MyDrawerLayout.LOCK_MODE_LOCKED_CLOSED);// 不可用手势拉开
                break;
            case R.id.main_myAttonRdo:// 我的关注
                switch (tabIndex) {
                    case 1://天天盈净值跳转到“我的关注”
                        sendPostbe(PostBeConstant.NETVLAUE_15);
                        break;
                    case 3://我的天天盈跳转到“我的关注”
                        sendPostbe(PostBeConstant.MYTTY_03);
                        break;
                    default:
                        break;
                }
                tabIndex = 2;
                setFragmentSelection(tabIndex);
                mDrawerLayout.setDrawerLockMode(MyDrawerLayout.LOCK_MODE_LOCKED_CLOSED);// 不可用手势拉开
                // The attention list is refreshed every time its tab is selected, not only the
                // first time.
                if (myAttentionFragment != null) {
                    myAttentionFragment.refreshData();
                }
                break;
            case R.id.main_myTtyRdo:// 我的天天盈
                switch (tabIndex) {
                    case 1://天天盈净值跳转到"我的天天盈"
                        sendPostbe(PostBeConstant.NETVLAUE_16);
                        break;
                    case 2://我的关注跳转到“我的天天盈”
                        sendPostbe(PostBeConstant.ATTENTION_12);
                        break;
                    default:
                        break;
                }
                // When logged out, the login screen is opened with tab_index set to the tab the
                // user came from. This lets refreshActivityPage restore that tab through
                // setBottomRadioChecked if login is not completed. The My TTY fragment is still
                // selected underneath.
                if (!HelperUtils.getInstance().isIs_login_ok()) {// 没有登录
                    Intent login = new Intent(MainActivity.this,
                            LoginActivity.class);
                    login.putExtra("login_falg", 2);
                    login.putExtra("tab_index", tabIndex);
                    startActivity(login);
                    overridePendingTransition(R.anim.login_anim_in,
                            R.anim.anim_stay);
                }
                // tabIndex becomes 3 even when login is still pending, which is why the value
                // passed to the login screen is read before this line.
                tabIndex = 3;
                setFragmentSelection(tabIndex);
                mDrawerLayout.setDrawerLockMode(MyDrawerLayout.LOCK_MODE_LOCKED_CLOSED);// 不可用手势拉开
                break;
            default:
                break;
        }
        ft.commit();
    }

    /**
     * FrameLayout中使用FragmentTransction填充碎片
     */
    private void setFragmentSelection(int i) {
        // Hides all four fragments and shows one in the same transaction, so a single commit
        // switches the visible page. Each page except home also sends its page event.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        switch (i) {
            case 0:// 天天盈首页
                showFragment(mHomeFragment,transaction);
                break;
            case 1:// 天天盈净值
                sendPostbe(PostBeConstant.NETVLAUE_00);
                showFragment(mFundNetValueFragment,transaction);
                break;
            case 2:// 我的关注页面
                sendPostbe(PostBeConstant.ATTENTION_00);
                showFragment(myAttentionFragment,transaction);
                break;
            case 3:// 我的天天盈
                sendPostbe(PostBeConstant.MYTTY_00);
                showFragment(mTtyFragment,transaction);
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * 展示fragment，当没有添加时使用transaction.add方法，否则只show()
     */
    private void showFragment(Fragment fragment, FragmentTransaction transaction) {
        // A fragment is added to main_fgtLyt the first time it is shown; later selections only
        // show it, so its views and state are kept between tab switches.
        if (!fragment.isAdded()) {
            transaction.add(R.id.main_fgtLyt, fragment);
            transaction.show(fragment);
        }else{
            transaction.show(fragment);
        }
    }

    private void hideFragments(FragmentTransaction transaction) {
        // Hiding leaves each fragment added, so showFragment can later show it again without
        // adding it.
        if(mHomeFragment!=null||mHomeFragment.isAdded()){
            transaction.hide(mHomeFragment);
        }

        if(mFundNetValueFragment!=null||mFundNetValueFragment.isAdded()){
            transaction.hide(mFundNetValueFragment);
        }

        if(myAttentionFragment!=null||myAttentionFragment.isAdded()){
            transaction.hide(myAttentionFragment);
        }

        if(mTtyFragment!=null||mTtyFragment.isAdded()){
            transaction.hide(mTtyFragment);
        }
    }

    @Override
    public void onInterchange(int interId) {
        // HomeFragment asks the activity to open the drawer, and the flag is set at once so
        // onDrawerOpened sees it already set. Other ids are ignored.
        switch (interId) {
            case HomeFragment.DRAWER_OPEN:// 侧拉开关
                mDrawerLayout.openDrawer(Gravity.LEFT);
                drawerOpenFlag = true;
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends the back event before the default key handling continues.
            sendPostbe(PostBeConstant.BASE_99);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press, in milliseconds. It starts at 0, so the first press always
     * takes the toast branch.
     */
    private static long firstTime;

    /**
     * 两次返回退出系统
     */
    @Override
    public void onBackPressed() {
        // Exits only if the previous press was under 2000 ms ago. For example, a press at 10000
        // and another at 11500 exits, because 12000 > 11500, while a press at 12500 shows the
        // toast again. Either way firstTime is reset at the end.
        if (firstTime + 2000 > System.currentTimeMillis()) {
            MainActivity.this.finish();
            MyApplication.getInstance().exit();
        } else {
            showToast(MainActivity.this, "再按一次退出程序", 3000);
            // The home fragment saves its message on the first press, before the user confirms the
            // exit.
            mHomeFragment.saveMessage();
        }
        firstTime = System.currentTimeMillis();
    }

    /**
     * 侧拉抽屉事件监听器
     */
    private class MyDrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            if (!drawerOpenFlag) {
                drawerOpenFlag = true;
            }
            // Marks the drawer as open, so a later close not started by the back arrow takes the
            // first branch in onDrawerClosed.
            drawerCloseFlag = false;
            sendPostbe(PostBeConstant.SIDE_00);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // drawerCloseFlag is still false only when onClick did not start the close. SIDE_02 is
            // then sent unless MyDrawerLayout reports its back-clicked flag, and that flag is
            // cleared for the next close.
            if (!drawerCloseFlag) {
                if (!mDrawerLayout.getBackClickedFlag()) {
                    sendPostbe(PostBeConstant.SIDE_02);//侧拉关闭后,发送事件,点击屏幕其他部分关闭
                }
                drawerCloseFlag = true;
                mDrawerLayout.setBackClickedFlag(false);
            } else {
                sendPostbe(PostBeConstant.SIDE_01);//侧拉关闭后,发送事件,点击返回按钮关闭
            }
            drawerOpenFlag = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_set_back:// 返回
                // Setting the flag before closing makes onDrawerClosed send SIDE_01 instead of
                // SIDE_02.
                drawerCloseFlag = true;
                mDrawerLayout.closeDrawers();
                break;
            case R.id.set_loginLinearLyt:// 登录及或用户信息
                // A logged-out user goes to LoginActivity with login_falg 1 (the tab path uses 2,
                // together with tab_index); a logged-in user goes to the personal info screen.
                if (!HelperUtils.getInstance().isIs_login_ok()) {
                    sendPostbe(PostBeConstant.SIDE_03);
                    Intent login = new Intent(MainActivity.this,
                            LoginActivity.class);
                    login.putExtra("login_falg", 1);
                    startActivity(login);
                    overridePendingTransition(R.anim.login_anim_in,
                            R.anim.anim_stay);
                } else {
                    sendPostbe(PostBeConstant.SIDE_04);
                    goIntent(PersonInfoActivity.class);
                }
                break;
            case R.id.set_resetPersonData:// 我的资料
                sendPostbe(PostBeConstant.SIDE_05);
                goIntent(PersonDataActivity.class);
                break;
            case R.id.set_resetLoginPswdRl://重设登录密码
                sendPostbe(PostBeConstant.SIDE_06);
                Intent resetloginpswd=new Intent();
                // Both reset rows open the same screen, and only the pswdtype extra tells it which
                // password is being reset.
                resetloginpswd.putExtra("pswdtype", "登录密码");
                resetloginpswd.setClass(MainActivity.this,ResetUserIdCheckActivity.class);
                startActivity(resetloginpswd);
                break;
            case R.id.set_resetTradePswdRl://重设交易密码
                sendPostbe(PostBeConstant.SIDE_07);
                Intent resettradepswd=new Intent();
                resettradepswd.putExtra("pswdtype", "交易密码");
                resettradepswd.setClass(MainActivity.this,ResetUserIdCheckActivity.class);
                startActivity(resettradepswd);
                break;
            case R.id.set_feedbackLinearLyt:// 反馈
                sendPostbe(PostBeConstant.SIDE_08);
                Intent feedback = new Intent(MainActivity.this,
                        FeedbackActivity.class);
                startActivity(feedback);
                break;
            case R.id.set_checkLinearLyt:// 版本更新
                // Unlike the startup check, this one asks the server and gets its answer in
                // onExchange.
                checkedUpdate();
                break;
            case R.id.set_aboutLinearLyt:// 关于
                sendPostbe(PostBeConstant.SIDE_09);
                Intent abouttty = new Intent(MainActivity.this,
                        AboutTTYActivity.class);
                startActivity(abouttty);
                break;
        }
    }

    /**
     * 为每个线性布局设置监听器
     */
    private void setLinLytClickListener(RelativeLayout... view) {
        // Uses this activity as the single listener, so onClick tells the rows apart by view id.
        for (RelativeLayout re : view) {
            re.setOnClickListener(MainActivity.this);
        }
    }

    /**
     * 手动检测更新
     */
    private void checkedUpdate() {
        // Without a connection no request is made and only a toast is shown.
        if (!NetWorkCheck.isNetworkConnect(MainActivity.this)) {
            showToast(MainActivity.this, "当前网络未连接", 3000);
        } else {
            RequestParams params = new RequestParams();
            params.put("key", "YOUR_APP_KEY");
            params.put("app_client", "tty2_client");// 客户端标识
            params.put("app_platform", "android");// android/ios
            // The server compares this version with its latest one to decide is_need_update.
            params.put("app_version", HelperUtils.appVersion);// 当前app版本号
            // 如果用MyApplication应该只有一个HttpClient
            AsyncHttpClient client = MyApplication.getInstance()
                    .getHttpClient(20000);
            // The response handler is given both _handler and myHandler, and the parsed reply
            // comes back through onExchange.
            HttpResponse respHandler = HttpClientFactory
                    .getInstance().creatResponseHandler(_handler, myHandler,
                            MainActivity.this);
            // Tags the request with 1, the number onExchange matches before treating the data as
            // an update reply.
            respHandler.setNetNumber(1);
            client.post(_activity, NetworkManager.httpUpdate, params, respHandler);
        }
    }

    @Override
    public void onExchange(HashMap<String, String> jsonData, int netNumber) {
        // A "latest version" toast is only posted when the response is for netNumber 1 and no
        // update is needed. When an update exists, a dialog is shown instead.
        if (netNumber == 1 && checkUpdate(jsonData)) {
            // Message 21 is handled by MyHandler, which shows the "already latest" toast on the
            // main thread.
            myHandler.sendEmptyMessage(21);
        }
    }

    /**
     * 检查更新，已是最新版本时返回true
     */
    private boolean checkUpdate(HashMap<String, String> jsonData) {
        // Returns true when no update is needed, including when is_need_update is missing.
        // Otherwise it saves the URL and force flag for dialogOK and shows the matching dialog.
        boolean result = false;
        if ("1".equals(jsonData.get("is_need_update"))) {
            String title = "软件升级至 v" + jsonData.get("latest_version") + "版本";
            // The server reply carries the tip under the key "string", while the launching intent
            // carries it under "tip".
            String tip = jsonData.get("string");
            updateUrl = jsonData.get("update_url");
            forceUpdate = "1".equals(jsonData.get("force_update"));
            if (forceUpdate) {
                showDialogOK(MainActivity.this, tip, title, 0, "确认");
            } else {
                showDialogOKCancel(MainActivity.this, tip, title, 0, "立即升级", "取消", false);
            }
        } else {
            result = true;
        }
        return result;
    }

    public void on_setclick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().println("MainActivitty ondestroy>>>>>>>>>>>>>>>>>>>>>>>.");
    }

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep the activity in memory; once it is
         * collected, messages are dropped.
         */
        private WeakReference<MainActivity> mOuter;

        public MyHandler(MainActivity activity) {
            mOuter = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    case 21:// 提示当前版本已经最新
                        showToast(MainActivity.this, "您的版本已是最新", 2000);
                        break;
                }
            }
        }
    }

    @Override
    public void loginOut() {
        // Called by mTtyFragment on logout. It returns to the home page and restores the same
        // logged-out drawer rows as refreshActivityPage.
        setFragmentSelection(0);
        // Checking the home button runs onCheckedChanged, which sends the event for the tab being
        // left, sets tabIndex to 0 and unlocks the drawer.
        main_pageRdo.setChecked(true);
        userName.setText("登录天天盈");
        linResetLoginPswd.setVisibility(View.GONE);
        linResetTradePswd.setVisibility(View.GONE);
        linPersonData.setVisibility(View.GONE);
        SetLoginPswdDivider.setVisibility(View.GONE);
        SetTradePswdDivider.setVisibility(View.GONE);
        SetPersonDataDivider.setVisibility(View.GONE);
    }
}
