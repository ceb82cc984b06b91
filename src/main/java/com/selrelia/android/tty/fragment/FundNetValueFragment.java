/*
 * Shows two swipeable pages: a list of fund types, and a list of fund companies from the local
 * database, grouped by initial letter and expandable. Picking an item on either page opens
 * FundNetValueActivity, and the boolean "type" extra says which page it came from: true with a
 * "type_id" position, false with a company "name". Setup runs from onActivityCreated through a
 * chain: initTypeList, then initCompList, then matchViewPager, then controlClickOpe. The radio
 * tabs and the pager follow each other: checking a tab moves the pager, and selecting a page
 * checks its tab. User actions also send tracking events through sendPostbe.
 */
package com.selrelia.android.tty.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selrelia.android.tty.activity.FundNetValueActivity;
import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.activity.SearchActivity;
import com.selrelia.android.tty.adapter.FloatListviewAdapter;
import com.selrelia.android.tty.adapter.FundCompanylistAdapter;
import com.selrelia.android.tty.adapter.ViewPagerAdapter;
import com.selrelia.android.tty.db.ConfigUtil;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.view.AlphabetBar;
import com.selrelia.android.tty.view.FloatListview;
import com.selrelia.android.tty.utils.PostBeConstant;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 基金产品-净值估算各个界面跳转
 */
public class FundNetValueFragment extends BaseFragment {

    /**
     * Application context, set in onActivityCreated before any list is built; it stays null until
     * then, and inflation, adapters and intents all use it.
     */
    private Context mContext;

    //搜索按钮
    private ImageView ivSearch;
    //跳转页面切换类型、名称过滤按钮
    private RadioGroup rgGroup;
    /**
     * These two tabs are checked from code by PageChangedListener, so that a swipe updates the tab
     * row as well.
     */
    private RadioButton rbFundType, rbFundFirm;
    //跳转滑动切换
    private ViewPager viewPager;
    //跳转界面滑动控制
    private boolean scrollActionFlag = false;
    //滑动动画
    private TextView tvTabStrip;

    //基金经营种类选择
    private ListView listView;
    //基金公司选择数据来源
    private ArrayList<String> group;
    /**
     * child.get(i) holds the companies for the letter at group.get(i); both lists come from the
     * same TreeMap key order, so the child click handler can index them together.
     */
    private ArrayList<ArrayList<String>> child;
    //基金公司选择
    private View companyView;
    //数据库操作初始化
    private DbDao dbDao;

    // 类实例
    private static FundNetValueFragment mFragment = null;

    /**
     * 类实例
     */
    public static FundNetValueFragment getInstance() {
        // Lazily creates one shared static instance; every later call returns that same fragment.
        if (mFragment == null) {
            mFragment = new FundNetValueFragment();
        }
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened in onCreate so the database is ready before onActivityCreated reads the company
        // list through getCompListData.
        dbDao = new DbDao(getActivity(), ConfigUtil.DB_NAME, ConfigUtil.FUND_DB_VERSION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; only view lookups happen here, and listeners are
        // attached later by controlClickOpe once the pages exist.
        View v = inflater.inflate(R.layout.fragment_netvalue, container, false);

        ivSearch = (ImageView) v.findViewById(R.id.iv_fund_search);
        rgGroup = (RadioGroup) v.findViewById(R.id.rg_fund_group);
        rbFundType = (RadioButton) v.findViewById(R.id.rb_fund_type);
        rbFundFirm = (RadioButton) v.findViewById(R.id.rb_fund_firm);
        viewPager = (ViewPager) v.findViewById(R.id.vp_fund_page);
        tvTabStrip = (TextView) v.findViewById(R.id.tv_fund_tab0);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be assigned before initTypeList, which uses it for resources, adapters and
        // inflation.
        mContext = getActivity().getApplicationContext();
        initTypeList();
        dbDao = new DbDao(getActivity(), ConfigUtil.DB_NAME, ConfigUtil.FUND_DB_VERSION);
    }

    /**
     * viewpager跳转:准备基金经营种类项目列表
     */
    private void initTypeList() {
        String[] typeList = mContext.getResources().getStringArray(R.array.fund_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.item_fund_type, typeList);
        // Inflated without a parent because ViewPagerAdapter adds it as page 0 later.
        listView = (ListView) LayoutInflater.from(mContext).inflate(R.layout.view_fund_typelist, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the index into the fund_type string array and is passed on
                // unchanged as "type_id".
                sendPostbeList(position);
                Intent intent = new Intent(mContext, FundNetValueActivity.class);
                intent.putExtra("type_id", position);
                intent.putExtra("type", true);
                startActivity(intent);
            }
        });

        initCompList();
    }

    /**
     * 打点
     */
    private void sendPostbeList(int position) {
        // Maps the first seven type positions to their own event constants; any position above 6
        // sends no event.
        switch (position) {
            case 0:
                sendPostbe(PostBeConstant.NETVLAUE_06);
                break;
            case 1:
                sendPostbe(PostBeConstant.NETVLAUE_07);
                break;
            case 2:
                sendPostbe(PostBeConstant.NETVLAUE_08);
                break;
            case 3:
                sendPostbe(PostBeConstant.NETVLAUE_09);
                break;
            case 4:
                sendPostbe(PostBeConstant.NETVLAUE_10);
                break;
            case 5:
                sendPostbe(PostBeConstant.NETVLAUE_11);
                break;
            case 6:
                sendPostbe(PostBeConstant.NETVLAUE_12);
                break;
        }
    }

    /**
     * 初始化:获取基金公司列表数据
     */
    private void getCompListData() {
        List<String> list = dbDao.queryAllFundCom();
        // Sorting with a Chinese collator puts companies in Chinese collation order, and each
        // letter group keeps that order because names are appended in sequence.
        Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
        Collections.sort(list, cmp);

        //数据库字符的拼音首字母分组
        TreeMap<String, ArrayList<String>> mapList = new TreeMap<String, ArrayList<String>>();
        for (int i = 0; i < list.size(); i++) {
            // pinyin4j returns null for a character that is not a Chinese character, such as a
            // Latin letter or a digit, so a company whose name starts with one gets no group and
            // is not listed.
            String[] keys = PinyinHelper.toHanyuPinyinStringArray(list.get(i).charAt(0));
            String key;

            if (keys != null) {
                // For a character with several readings only the first is used; its first letter,
                // upper-cased, is the group key, e.g. a reading "hua2" gives "H".
                key = keys[0].substring(0, 1).toUpperCase();

                // The first company for a letter creates that letter's list; later companies are
                // appended to it.
                if (mapList.get(key) == null) {
                    ArrayList<String> comp = new ArrayList<>();
                    comp.add(list.get(i));
                    mapList.put(key, comp);
                } else {
                    ArrayList<String> comp = mapList.get(key);
                    comp.add(list.get(i));
                    mapList.put(key, comp);
                }
            }
        }

        // TreeMap keeps its keys sorted, so group comes out alphabetical, e.g. ["A", "B", "H"].
        group = new ArrayList<>(mapList.keySet());
        turnToArray(mapList);
    }

    /**
     * 初始化：由treemap转array
     */
    private void turnToArray(TreeMap<String, ArrayList<String>> mapList) {
        // child is rebuilt in the same key order as group, which keeps group index i and child
        // index i pointing at the same letter.
        child = new ArrayList<>();
        for (String key : mapList.keySet()) {
            child.add(mapList.get(key));
        }
    }

    /**
     * viewpager跳转：准备基金公司选择的可扩展listview
     */
    private void initCompList() {
        // Has to run first because the adapter below and the expand loop read group and child.
        getCompListData();

        companyView = LayoutInflater.from(mContext).inflate(R.layout.view_fund_complist, null);
        final FloatListview floatListview = (FloatListview) companyView.findViewById(R.id.flv_fund_complist);
        final FrameLayout flBorder = (FrameLayout) companyView.findViewById(R.id.fl_fund_border);
        AlphabetBar sideBar = (AlphabetBar) companyView.findViewById(R.id.ab_fund_bar);
        final TextView tvTip = (TextView) companyView.findViewById(R.id.tv_fund_tip);

        FundCompanylistAdapter compAdapter = new FundCompanylistAdapter(mContext, group, child);
        FloatListviewAdapter floatAdapter = new FloatListviewAdapter(compAdapter);
        floatListview.setAdapter(floatAdapter);

        sideBar.setOnSideBarListener(new AlphabetBar.OnSideBarChangedListener() {
            // lastGroup persists across touches on this listener and starts at group 0.
            int lastGroup = 0;

            @Override
            public void sideBarChanged(String index, int pos) {
                // An empty index marks the end of a touch on the bar, which hides the letter tip
                // and clears the dimmed border.
                if (!TextUtils.isEmpty(index)) {
                    tvTip.setText(index);
                    tvTip.setVisibility(View.VISIBLE);
                    flBorder.setBackgroundResource(R.color.alpha_dark);
                    floatListview.setSelectedGroup(pos);
                    flBorder.setBackgroundResource(R.color.alpha_dark);
                    // The letter is looked up in group because the bar's pos need not match a
                    // group index. A letter with no companies returns -1, and lastGroup then keeps the
                    // last valid group, so the list stays where it was.
                    if (-1 != getGroupPos(index)) {
                        // The letter is matched against group: with ["A", "B", "H"], touching "H"
                        // gives 2, while touching "C" gives -1 and lastGroup keeps its earlier
                        // value.
                        lastGroup = getGroupPos(index);
                    }
                    floatListview.setSelectedGroup(lastGroup);
                } else {
                    flBorder.setBackgroundResource(0);
                    tvTip.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Every group is expanded once here, and the group click handler below returns true, so
        // groups cannot be collapsed by tapping.
        for (int i = 0; i < group.size(); i++) {
            floatListview.expandGroup(i);
        }
        floatListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //固定分组
                return true;
            }
        });

        floatListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The tracking event carries the tapped company name under the key "com_alias".
                sendPostbe(PostBeConstant.NETVLAUE_13, new String[][]{
                        {"com_alias", child.get(groupPosition).get(childPosition)}
                });
                Intent intent = new Intent(mContext, FundNetValueActivity.class);
                intent.putExtra("type", false);
                intent.putExtra("name", child.get(groupPosition).get(childPosition));
                startActivity(intent);

                // Returning false leaves the click unconsumed, so the list's default child
                // handling still runs.
                return false;
            }
        });

        matchViewPager();
    }

    /**
     * Linear search that returns the index of the first group equal to the letter, or -1 when no
     * company starts with that letter.
     */
    private int getGroupPos(String index) {
        int pos = -1;

        for (int i = 0; i < group.size(); i++) {
            if (index.equals(group.get(i))) {
                pos = i;
                break;
            }
        }
        return pos;
    }


    /**
     * viewpager跳转：准备切换器
     */
    private void matchViewPager() {
        // The order of adds fixes the page indexes: 0 is the type list and 1 is the company list,
        // which is what the radio handler and onPageSelected expect.
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(listView);
        viewList.add(companyView);

        viewPager.setAdapter(new ViewPagerAdapter(viewList));
        viewPager.setOnPageChangeListener(new PageChangedListener());

        controlClickOpe();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enables the search icon, which its click handler disables so a quick second tap
        // cannot open another SearchActivity.
        ivSearch.setClickable(true);
    }

    /**
     * 跳转到各个页面的操作
     */
    private void controlClickOpe() {
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPostbe(PostBeConstant.NETVLAUE_01);  //打点

                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                ivSearch.setClickable(false);
            }
        });

        rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab switch scrolls the pager smoothly and slides the tab strip toward the
                // chosen side.
                switch (checkedId) {
                    case R.id.rb_fund_type:
                        viewPager.setCurrentItem(0, true);
                        tabSwiping(false);
                        break;
                    case R.id.rb_fund_firm:
                        viewPager.setCurrentItem(1, true);
                        tabSwiping(true);
                        break;
                }
            }
        });
    }

    /**
     * 切换动画
     */
    private void tabSwiping(boolean toRight) {
        Animation anim;
        if (toRight) {
            anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_to_right);
        } else {
            anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_to_left);
        }
        // Without fill-after, the strip would jump back to its start position when the animation
        // ends.
        anim.setFillAfter(true);
        tvTabStrip.startAnimation(anim);
    }

    /**
     * 切换状态判定
     */
    private class PageChangedListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The flag is set from the start of a drag until the pager is idle again; tab-driven
            // moves never reach the dragging state, so the flag then stays false.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                scrollActionFlag = true;
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollActionFlag = false;
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                // A swipe onto the first page sends NETVLAUE_04, and a tab tap sends NETVLAUE_02.
                sendPostbe(scrollActionFlag ? PostBeConstant.NETVLAUE_04 : PostBeConstant.NETVLAUE_02);

                // After a tab tap this button is already checked, so setChecked has no further
                // effect; after a swipe it fires onCheckedChanged, which also animates the tab
                // strip.
                rbFundType.setChecked(true);
            } else {
                sendPostbe(scrollActionFlag ? PostBeConstant.NETVLAUE_05 : PostBeConstant.NETVLAUE_03);

                rbFundFirm.setChecked(true);
            }
        }
    }
}
