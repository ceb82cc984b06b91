/*
 * Collects the data for binding a bank card: the cardholder name from the PersonInfo profile, a
 * bank picked in BindBankSelectActivity, an opening province and city picked in
 * RegisterAddressActivity, a card number and a reserved phone number. Tapping the bank bar signs
 * and posts a bank-list query tagged 15; onExchange stores the reply and posts message 0 to
 * myHandler, whose dealWithBankInfo copies result_list into bankList and opens the picker. Picker
 * and address choices come back through onActivityResult. Text edits and returned choices call
 * changeBankCardNextBt, which enables the next button only when both fields are filled and both
 * choices are made, and the next step forwards all values to a phone-check or trade-password page.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.BankIconUtil;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindBankCardActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Static handle set to the most recently initialised instance in init.
     */
    public static BindBankCardActivity instance = null;

    private TextView tvUserName, tvBankName, tvAddressText;
    private ImageView ivBankIcon, ivBankTellDel, ivBankNumDel;
    private RelativeLayout rlAddressBar, llBankBar;
    private EditText etBankNum, etBankTell;
    private Button btBindNext;
    /**
     * Set by the two text watchers and read, together with the two text colours, by
     * changeBankCardNextBt.
     */
    private Boolean isBankNumFilled = false, isBankTellFilled = false;
    /**
     * Bank entries parsed from the bank-list reply, each a map of bank_id, bank_name, bank_code,
     * bank_name_abbr, limit_per_trans and limit_per_day strings; cleared and refilled on each
     * reply.
     */
    private List<HashMap<String, String>> bankList = new ArrayList<HashMap<String, String>>();
    /**
     * Filled only in onActivityResult, so they stay null until the matching picker returns a
     * choice; the next button forwards them as extras.
     */
    private String bankProvinceId, bankAreaId,bankId;// 银行省份和城市的id
    private String bankCardNum, bankTellNum, bankName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOpenActPostBe(PostBeConstant.BIND_BANKCARD_00);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_bind);
        init();

    }

    /**
     * Binds views and listeners; the next button starts unclickable and stays so until
     * changeBankCardNextBt sees every condition met.
     */
    private void init() {
        instance = this;
        tvUserName = (TextView) findViewById(R.id.bind_bankcard_username);
        tvUserName.setText(getResources().getString(R.string.bind_bankcard_cardholder) + PersonInfo.getInstance().getName());

        rlAddressBar = (RelativeLayout) findViewById(R.id.bind_bankcard_address_linear);
        rlAddressBar.setOnClickListener(this);
        tvAddressText = (TextView) findViewById(R.id.bind_bankcard_addressTextview);

        ivBankIcon = (ImageView) findViewById(R.id.bind_bankcard_bankicon);
        tvBankName = (TextView) findViewById(R.id.bind_bankcard_bankTextview);
        llBankBar = (RelativeLayout) findViewById(R.id.bind_bankcard_bankselect_linear);
        llBankBar.setOnClickListener(this);
        ivBankTellDel = (ImageView) findViewById(R.id.bind_bankcard_telnum_delete);
        ivBankTellDel.setOnClickListener(this);
        ivBankNumDel = (ImageView) findViewById(R.id.bind_bankcard_num_delete);
        ivBankNumDel.setOnClickListener(this);
        etBankTell = (EditText) findViewById(R.id.bind_bankcard_telnum);
        etBankTell.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty phone field hides its delete icon and clears the flag; any other text
                // shows the icon and sets it.
                if (TextUtils.isEmpty(s)) {
                    isBankTellFilled = false;
                    ivBankTellDel.setVisibility(View.GONE);
                } else {
                    isBankTellFilled = true;
                    ivBankTellDel.setVisibility(View.VISIBLE);
                }
                changeBankCardNextBt();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etBankNum = (EditText) findViewById(R.id.bind_bankcard_num);
        // Attaches the grouping watcher, which also keeps isBankNumFilled and the card delete icon
        // in step with the field.
        bankCardNumAddSpace(etBankNum);
        btBindNext = (Button) findViewById(R.id.bind_bankcard_nextbt);
        btBindNext.setOnClickListener(this);
        btBindNext.setClickable(false);
    }

    /**
     * Reformats the card number into groups of four separated by single spaces while keeping the
     * cursor near where it was. beforeTextChanged snapshots the old length and space count,
     * onTextChanged copies the new text into buffer and decides whether to reformat, and
     * afterTextChanged rebuilds the text. For example, typing 5 after "1234" gives buffer "12345",
     * a space is inserted at index 4 to give "1234 5", and the cursor moves from 5 to 6 because
     * one more space exists than before.
     */
    protected void bankCardNumAddSpace(EditText mEditText) {
        mEditText.addTextChangedListener(new TextWatcher() {
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;
            int location = 0;// 记录光标的位置
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            // Spaces in the text before the edit, compared with the spaces the rebuild adds to
            // decide how far to shift the cursor.
            int blankNumber = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                // Reformat only when the length changed and exceeds three, since up to four
                // characters never need a space. The !isChanged guard matters because setText in
                // afterTextChanged fires this watcher again while isChanged is still true: the
                // nested call takes the else branch, so the nested afterTextChanged skips the
                // rebuild instead of recursing.
                if
                        (onTextLength != beforeTextLength
                        &&
                        onTextLength
                        >
                        3
                        && !isChanged) {
                    // 刚修改是true
                    isChanged = true;
                } else {
                    // 刚修改完要设置成false
                    isChanged = false;

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                beforeTextLength = s.length();
                // The buffer is emptied before each edit so onTextChanged leaves only the new text
                // in it.
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                blankNumber = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        blankNumber++;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    // Cursor position after the raw edit, before spaces are moved.
                    location = mEditText.getSelectionEnd();
                    int index = 0;
                    // Strip every space first; index advances only when nothing was deleted, so
                    // adjacent spaces are all removed.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    index = 0;
                    int blankNumberB = 0;
                    while (index < buffer.length()) {
                        // Positions 4, 9, 14 and 19 of the growing buffer each fall right after a
                        // group of four, and the index then steps over the new space. Only four
                        // spaces are placed, so characters beyond the twentieth stay in the last
                        // group.
                        if (index == 4 || index == 9 || index == 14 || index == 19) {
                            buffer.insert(index, ' ');
                            blankNumberB++;
                        }
                        index++;
                    }
                    // The cursor moves right only when more spaces exist than before; when fewer
                    // remain, as when "1234 5" is cut to "1234 ", the cursor of 5 exceeds the new
                    // length 4 and is clamped below.
                    if (blankNumberB > blankNumber) {
                        location += (blankNumberB - blankNumber);
                    }
                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String strChanged = buffer.toString();
                    // Clamp so Selection.setSelection gets an index inside the new text.
                    if (location > strChanged.length()) {
                        location = strChanged.length();
                    } else if (location < 0) {
                        location = 0;
                    }
                    // Fires this watcher again; the guard in onTextChanged keeps that nested pass
                    // from reformatting.
                    mEditText.setText(strChanged);
                    Editable etable = mEditText.getText();
                    Selection.setSelection(etable, location);
                    // Reset here too so the next user edit starts from the normal state.
                    isChanged = false;
                }
                // Runs on every edit, formatted or not, so the delete icon and filled flag track
                // the field.
                if (TextUtils.isEmpty(s)) {
                    isBankNumFilled = false;
                    ivBankNumDel.setVisibility(View.GONE);
                } else {
                    isBankNumFilled = true;
                    ivBankNumDel.setVisibility(View.VISIBLE);
                }
                changeBankCardNextBt();
            }
        });
    }

    /*
     * 异步处理银行列表返回信息
     */
    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        // Message 0 is queued by onExchange when the bank-list reply arrives; dealWithBankInfo
        // then runs on the thread that created this handler.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dealWithBankInfo();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 发送消息给myHandler处理
     *
     * @param what 处理消息句柄
     * @param obg  消息内容
     */
    private void msgSend(int what, String obg) {
        // Only what is read by handleMessage; the text in obj is not used.
        Message msg = new Message();
        msg.what = what;
        msg.obj = obg;
        myHandler.sendMessage(msg);
    }

    @Override
    public void onExchange(HashMap<String, String> jsonData, int netNumber) {
        super.onExchange(jsonData, netNumber);
        // Tag 15 matches the tag passed by getBankList; the reply map is kept in _jsonData for
        // dealWithBankInfo to read.
        _jsonData = jsonData;
        switch (netNumber) {
            case 15: // 获取银行列表
                msgSend(0, "获取银行列表成功");
                break;
        }
    }

    /**
     * 获取银行列表
     */
    private void getBankList() {
        HelperUtils.httptag = 1;
        MD5Hash md5 = new MD5Hash();
        // Date and order id are generated on each call, so every request carries a fresh order id
        // that also enters the signature.
        String date = getPayUrlDate(); // 获取接口订单日期格式
        String merSeqId = createMerSeqId(); // 商户订单号
        System.out.println(merSeqId);

        RequestParams params = new RequestParams();
        params.put("version", "10");
        params.put("method", "ttysale.query.bank.list");
        params.put("order_date", date);
        params.put("order_id", merSeqId);
        params.put("agent_id", NetworkManager.MERCUSTID);
        params.put("sign_method", "00");
        // The signature is the MD5 of version, method, order date, order id, agent id and sign
        // method concatenated in that order, followed by NetworkManager.ELSESORT; any change to
        // those parameters needs the same change here.
        params.put("sign", md5.getMD5ofStr("10ttysale.query.bank.list" + date
                + merSeqId + NetworkManager.MERCUSTID + "00"
                + NetworkManager.ELSESORT));// 生成签名
        // Posted with tag 15 and a 20000 ms timeout; the result comes back through onExchange.
        sendAsyncHttpRequestPayUrl(NetworkManager.GETBANKLIST, params, "post", myHandler,
                15,20000);
    }

    /**
     * A missing reply or missing result_list shows a toast; an empty array shows the same toast;
     * otherwise the list is rebuilt and the picker opened.
     */
    private void dealWithBankInfo() {
        if ((_jsonData != null) && (_jsonData.containsKey("result_list"))) {
            try {
                // result_list holds JSON array text; a parse failure or an entry lacking one of
                // the six keys throws, is caught below, and the picker is not opened.
                JSONArray the_json_array = new JSONArray(
                        _jsonData.get("result_list"));
                int size = the_json_array.length();
                if (size == 0) {
                    showToast(_activity, "暂无银行列表信息", 3000);
                } else {
                    // Emptying the list first keeps repeated taps on the bank bar from stacking
                    // duplicate entries.
                    bankList.removeAll(bankList);
                    for (int i = 0; i < size; i++) {
                        JSONObject temp_object = the_json_array
                                .getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // Appending "" turns each value into its string form, so a JSON null
                        // becomes the text "null".
                        map.put("bank_id", temp_object.get("bank_id") + "");
                        map.put("bank_name", temp_object.get("bank_name") + "");
                        map.put("bank_code", temp_object.get("bank_code") + "");
                        map.put("bank_name_abbr",
                                temp_object.get("bank_name_abbr") + "");
                        map.put("limit_per_trans",
                                temp_object.get("limit_per_trans") + "");
                        map.put("limit_per_day",
                                temp_object.get("limit_per_day") + "");
                        bankList.add(map);
                    }
                    System.out.println(bankList);
                    startBankSelect();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(_activity, "暂无银行列表信息", 3000);
        }

    }

    /**
     * Bank and address text turn black only when a choice returns in onActivityResult, so the text
     * colour serves as the chosen flag; changing those colours elsewhere would change this check.
     */
    private void changeBankCardNextBt() {
        if (isBankNumFilled && isBankTellFilled
                && tvBankName.getCurrentTextColor() == Color.BLACK
                && tvAddressText.getCurrentTextColor() == Color.BLACK) {
            btBindNext.setBackgroundResource(R.drawable.login_btn_selector);
            btBindNext.setClickable(true);
        } else {
            btBindNext.setBackgroundResource(R.drawable.login_btn_selector_disable);
            btBindNext.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intentAddressSelect = null, intentNext = null;

        switch (v.getId()) {
            case R.id.bind_bankcard_telnum_delete: // 删除预留手机号码EditText
                etBankTell.setText("");
                break;
            case R.id.bind_bankcard_address_linear: // 选择开户地址
                sendPostbe(PostBeConstant.BIND_BANKCARD_02);
                intentAddressSelect = new Intent(this,
                        RegisterAddressActivity.class);
                startActivityForResult(intentAddressSelect, 13);
                break;
            case R.id.bind_bankcard_bankselect_linear: // 选择银行信息
                sendPostbe(PostBeConstant.BIND_BANKCARD_01);
                getBankList();
                break;
            case R.id.bind_bankcard_num_delete: // 删除银行卡号
                etBankNum.setText("");
                break;
            case R.id.bind_bankcard_nextbt: // 绑卡下一步
                sendPostbe(PostBeConstant.BIND_BANKCARD_03);
                // The phone must be exactly 11 characters; the card number gets no length check
                // here.
                if (TextUtils.isEmpty(etBankTell.getText())
                        || etBankTell.getText().length() != 11) {
                    showToast(_activity, "请输入11位手机号码", 3000);
                } else {
                    // Spaces added by the display grouping are removed before forwarding.
                    bankCardNum = etBankNum.getText().toString()
                            .replace(" ", "");
                    bankTellNum = etBankTell.getText().toString();
                    // A phone equal to the profile's mobile number goes to
                    // BindSetTradePswdActivity, any other to BindBankTellCheckActivity; both
                    // receive the same six extras.
                    if (bankTellNum.equals(PersonInfo.getInstance()
                            .getMobilenumber())) {
                        intentNext = new Intent(this,
                                BindSetTradePswdActivity.class);
                    } else {
                        intentNext = new Intent(this,
                                BindBankTellCheckActivity.class);
                    }
                    intentNext.putExtra("bankCardNum",
                            bankCardNum);
                    intentNext.putExtra("bankTellNum",
                            bankTellNum);
                    intentNext.putExtra("bankProvinceId",
                            bankProvinceId);
                    intentNext.putExtra("bankName",
                            bankName);
                    intentNext.putExtra("bankAreaId",
                            bankAreaId);
                    intentNext.putExtra("bankId",
                            bankId);
                    startActivity(intentNext);
                }
                break;
        }
    }

    private void goMainActivity() {
        // Only a page opened with extra bind_card set to "bind_card" returns to MainActivity;
        // calling equals on the literal keeps a missing extra from throwing.
        if ( "bind_card".equals(getIntent().getStringExtra(
                "bind_card"))) {
            Intent main = new Intent(BindBankCardActivity.this,
                    MainActivity.class);
            main.putExtra("user_name", PersonInfo.getInstance()
                    .getName());
            main.putExtra("tab_index",
                    getIntent().getIntExtra("tab_index", 0));
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes activities
            // above it instead of stacking another copy.
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(main);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onTitleBack(View view) {
        goMainActivity();
        sendPostbe(PostBeConstant.BASE_99);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this page; goMainActivity still starts MainActivity
        // when bind_card is set.
        super.onBackPressed();
        goMainActivity();
    }



    /**
     * 跳转银行选择页面
     */
    private void startBankSelect() {
        Intent intentBankSelect = new Intent(this, BindBankSelectActivity.class);
        Bundle bundle = new Bundle();
        // The list is wrapped as the single element of an outer ArrayList for
        // putParcelableArrayList; BindBankSelectActivity reads element 0 to recover it.
        ArrayList bundlelist = new ArrayList();
        bundlelist.add(bankList);
        bundle.putParcelableArrayList("banklist", bundlelist);
        intentBankSelect.putExtras(bundle);
        startActivityForResult(intentBankSelect, 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code: 11 is the code BindBankSelectActivity
        // sets, and 13 is expected from the address page.
        switch (resultCode) {
            case 11: // 银行选择页面
                // A choice stores name and id, turns the text black for changeBankCardNextBt, and
                // sets the icon that BankIconUtil maps from bankId.
                if (data.getStringExtra("bank_name") != null) {
                    bankName = data.getStringExtra("bank_name");
                    tvBankName.setText(data.getStringExtra("bank_name"));
                    tvBankName.setTextColor(Color.BLACK);
                    bankId = data.getStringExtra("bank_id");
                    ivBankIcon.setVisibility(View.VISIBLE);
                    ivBankIcon
                            .setImageResource(BankIconUtil
                                    .getBankIcon(bankId));
                    changeBankCardNextBt();
                }
                break;

            case 13: // 注册页地址选择
                if (data.getStringExtra("province_name") != null) {
                    // Province and city names are shown separated by two spaces; their ids are
                    // kept for the next step.
                    tvAddressText.setText(data.getStringExtra("province_name")
                            + "  " + data.getStringExtra("city_name"));
                    tvAddressText.setTextColor(Color.BLACK);
                    bankProvinceId = data.getStringExtra("province_id");
                    bankAreaId = data.getStringExtra("city_id");
                    changeBankCardNextBt();
                }
                break;

        }
    }
}
