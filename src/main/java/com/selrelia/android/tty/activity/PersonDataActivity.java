/*
 * Lets the current user view and edit a personal profile covering sex, marriage status, birthday,
 * education, annual income, vocation, company, province/city and address. The screen starts
 * read-only and fetches the profile with a signed request tagged 37; onExchange parses
 * profile_list into the views and posts 37 to mHandler, which snapshots the shown values into
 * savelist. The edit/save button first switches to edit mode; a second press captures the values,
 * sends a signed update tagged 38 and reports them through sendPostbe, and the reply posts 38,
 * which returns to read-only mode. Cancel restores the snapshot, and a chosen province/city
 * arrives through onNewIntent.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.utils.PersonDataUtils;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改或保存信息
 */
public class PersonDataActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvEditAndSave;
    private TextView tvCancle;
    private LinearLayout lytSex;
    private TextView tvSex;
    private LinearLayout lytMarriage;
    private TextView tvMarriage;
    private LinearLayout lytBirthday;
    private TextView tvBirthday;
    private LinearLayout lytEducation;
    private TextView tvEducation;
    private LinearLayout lytAnnualIncome;
    private TextView tvAnnualIncome;
    private LinearLayout lytVocation;
    private TextView tvVocation;
    private EditText edtCompanyName;
    private String companyName;
    private LinearLayout lytPrvinceCity;
    private TextView tvPrvinceCity;
    private EditText edtAddress;
    private String address;

    private String provinceName = "";
    private String cityName = "";
    /**
     * True while the inputs are enabled; it decides whether the edit/save button saves or enters
     * edit mode, and whether cancel does anything.
     */
    private boolean isEdit = false;
    /**
     * Snapshot of the nine shown values in the order sex, marriage, birthday, education, income,
     * vocation, company, province/city, address, which resetData reads back by index to undo
     * edits.
     */
    private List<String> savelist;
    /**
     * Server codes derived from the shown text by getPersonDataInfo; they must be refreshed before
     * updateUserProfile, because both its signature and its parameters read them.
     */
    private String sexId;
    private String marriageStatusId;
    private String educationId;
    private String annualIncomeId;
    private String vocationId;
    /**
     * Birthday text with dashes removed, for example "1990-01-02" becomes "19900102".
     */
    private String birthday;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            dialogDismiss();
            switch (msg.what) {
                case 37:
                    getPersonDataInfo();

                    break;
                case 38:
                    switchEditState(false);

                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persondata);
        initView();
        init();
        setOpenActPostBe(PostBeConstant.SIDE_PERSONDETAIL_00);
    }


    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_persondata_back);
        tvEditAndSave = (TextView) findViewById(R.id.tv_persondata_edit_save);
        tvCancle = (TextView) findViewById(R.id.tv_persondata_cancle);
        lytSex = (LinearLayout) findViewById(R.id.lyt_persondata_sex);
        tvSex = (TextView) findViewById(R.id.tv_persondata_sex);
        lytMarriage = (LinearLayout) findViewById(R.id.lyt_persondata_marriage);
        tvMarriage = (TextView) findViewById(R.id.tv_persondata_marriage);
        lytBirthday = (LinearLayout) findViewById(R.id.lyt_persondata_birthday);
        tvBirthday = (TextView) findViewById(R.id.tv_persondata_birthday);
        lytEducation = (LinearLayout) findViewById(R.id.lyt_persondata_education);
        tvEducation = (TextView) findViewById(R.id.tv_persondata_education);
        lytAnnualIncome = (LinearLayout) findViewById(R.id.lyt_persondata_annual_income);
        tvAnnualIncome = (TextView) findViewById(R.id.tv_persondata_annual_income);
        lytVocation = (LinearLayout) findViewById(R.id.lyt_persondata_vocation);
        tvVocation = (TextView) findViewById(R.id.tv_persondata_vocation);
        edtCompanyName = (EditText) findViewById(R.id.edt_persondata_company_name);
        lytPrvinceCity = (LinearLayout) findViewById(R.id.lyt_persondata_prvince_city);
        tvPrvinceCity = (TextView) findViewById(R.id.tv_persondata_prvince_city);
        edtAddress = (EditText) findViewById(R.id.edt_persondata_address);
    }

    private void init() {
        savelist = new ArrayList<String>();
        setViewClickListener(tvEditAndSave, tvCancle, lytSex, lytMarriage, lytBirthday, lytEducation, lytAnnualIncome, lytVocation, lytPrvinceCity);
        viewsTypeSetting(tvAnnualIncome, tvBirthday);
        // Starts in read-only mode, so every input row is disabled before the profile has loaded.
        switchEditState(false);
        //请求个人资料查询的服务器接口
        getUserProfile();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String flag = intent.getStringExtra("flag");
        // Only intents flagged "persondataAddress" carry a province/city choice. It is shown only
        // when both names are non-empty: as "province city", or as the province alone when both
        // names are equal, so "X" and "X" shows just "X".
        if ("persondataAddress".equals(flag)) {
            provinceName = intent.getStringExtra("provinceName");
            // 如果省、自治区、直辖市与代表地区名称相同，只显示省、市、自治区、直辖市，否则显示格式为“XXX XXX”
            cityName = intent.getStringExtra("cityName");
            if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
                if (null != tvPrvinceCity) {
                    if (provinceName.equals(cityName)) {
                        tvPrvinceCity.setText(provinceName);
                    } else {
                        tvPrvinceCity.setText(provinceName + " " + cityName);
                    }
                }
            }
        }
    }

    /**
     * Registers this activity as the click listener of each given view and skips any null entry.
     */
    private void setViewClickListener(View... view) {
        for (View mView : view) {
            if (null != mView)
                mView.setOnClickListener(this);
        }
    }

    private void setViewEnable(boolean enabled, View... view) {
        for (View mView : view) {
            if (null != mView)
                mView.setEnabled(enabled);
        }
    }

    /**
     * The nine input rows and edit texts that switchEditState enables or disables together.
     */
    private void setViewEnable(boolean enabled) {
        setViewEnable(enabled, lytSex, lytMarriage, lytBirthday, lytEducation, lytAnnualIncome, lytVocation,
                edtCompanyName, lytPrvinceCity, edtAddress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_persondata_sex:
                PersonDataUtils.showTypeSelect(this, R.string.persondata_edit_sex, getResources().getStringArray(R.array.sex), tvSex);
                break;
            case R.id.lyt_persondata_marriage:
                PersonDataUtils.showTypeSelect(this, R.string.persondata_edit_marriage_status, getResources().getStringArray(R.array.marriage_status), tvMarriage);
                break;
            case R.id.lyt_persondata_birthday:
                PersonDataUtils.showTimerDateSelect(this, tvBirthday);
                break;
            case R.id.lyt_persondata_education:
                PersonDataUtils.showTypeSelect(this, R.string.persondata_edit_education, getResources().getStringArray(R.array.education), tvEducation);
                break;
            case R.id.lyt_persondata_annual_income:
                PersonDataUtils.showTypeSelect(this, R.string.persondata_edit_annual_income, getResources().getStringArray(R.array.annual_income), tvAnnualIncome);
                break;
            case R.id.lyt_persondata_vocation:
                PersonDataUtils.showTypeSelect(this, R.string.persondata_edit_vocation, getResources().getStringArray(R.array.vocation), tvVocation);
                break;
            case R.id.lyt_persondata_prvince_city:
                // Province and city are picked on a separate screen; a later intent carrying the
                // chosen names is handled in onNewIntent.
                Intent intent = new Intent(this, PersonDataAddressActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.tv_persondata_cancle:
                // Cancel acts only in edit mode: it leaves edit mode and then puts the snapshot
                // values back into the views.
                if (isEdit) {
                    switchEditState(false);
                    resetData();
                    sendPostbe(PostBeConstant.SIDE_PERSONDETAIL_03);
                }
                break;
            case R.id.tv_persondata_edit_save:
                // In edit mode the press saves. getPersonDataInfo must run first, because
                // updateUserProfile builds both its signature and its parameters from the fields
                // that method sets. Outside edit mode the press only enables editing.
                if (isEdit) {
                    getPersonDataInfo();
                    updateUserProfile();
                    sendPostbePersonInfo();
                } else {
                    switchEditState(true);
                    sendPostbe(PostBeConstant.SIDE_PERSONDETAIL_01);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 获取用户的个人信息
     */
    private void getPersonDataInfo() {
        // Each shown text is turned into its server code with covtContent2Tag, and the raw text is
        // kept for the snapshot.
        String sex = tvSex.getText().toString();
        sexId = PersonDataUtils.covtContent2Tag(PersonDataUtils.SEX, sex);
        String marriage_status = tvMarriage.getText().toString();
        marriageStatusId = PersonDataUtils.covtContent2Tag(PersonDataUtils.MARRIAGE_STATUS, marriage_status);
        String birthdayStr = tvBirthday.getText().toString();
        birthday = birthdayStr.replace("-", "");
        String education = tvEducation.getText().toString();
        educationId = PersonDataUtils.covtContent2Tag(PersonDataUtils.EDUCATION, education);
        String annual_income = tvAnnualIncome.getText().toString();
        annualIncomeId = PersonDataUtils.covtContent2Tag(PersonDataUtils.ANNUAL_INCOME, annual_income);
        String vocation = tvVocation.getText().toString();
        vocationId = PersonDataUtils.covtContent2Tag(PersonDataUtils.VOCATION, vocation);
        companyName = edtCompanyName.getText().toString().trim();
        // While province/city still shows the literal prompt string, address is the street text
        // alone; otherwise it is "provinceCity_street", the form that parseUserProfile splits at
        // the first underscore, so "A B" and "Road 1" give "A B_Road 1".
        if ("请选择省市".equals(tvPrvinceCity.getText().toString())) {
            address = edtAddress.getText().toString().trim();
        } else {
            address = tvPrvinceCity.getText().toString() + "_" + edtAddress.getText().toString().trim();
        }
        if (null == savelist) {
            savelist = new ArrayList<String>();
        } else {
            // Clearing before re-adding keeps exactly nine entries in the order resetData reads
            // them.
            savelist.clear();
            savelist.add(sex);
            savelist.add(marriage_status);
            savelist.add(birthdayStr);
            savelist.add(education);
            savelist.add(annual_income);
            savelist.add(vocation);
            savelist.add(companyName);
            savelist.add(tvPrvinceCity.getText().toString());
            savelist.add(edtAddress.getText().toString());
        }
    }

    /**
     * 恢复数据
     */
    private void resetData() {
        // There is nothing to restore until a snapshot exists, for example when the profile query
        // never completed.
        if (null == savelist || savelist.size() == 0)
            return;
        tvSex.setText(savelist.get(0));
        tvMarriage.setText(savelist.get(1));
        tvBirthday.setText(savelist.get(2));
        tvEducation.setText(savelist.get(3));
        tvAnnualIncome.setText(savelist.get(4));
        tvVocation.setText(savelist.get(5));
        edtCompanyName.setText(savelist.get(6));
        tvPrvinceCity.setText(savelist.get(7));
        edtAddress.setText(savelist.get(8));
    }

    /**
     * 切换编辑状态
     */
    private void switchEditState(boolean isEditing) {
        this.isEdit = isEditing;
        // If any of the three header views is missing, isEdit still changes but neither the header
        // nor the inputs are toggled.
        if (null != ivBack && null != tvCancle && null != tvEditAndSave) {
            if (isEditing) {
                ivBack.setVisibility(View.GONE);
                tvCancle.setVisibility(View.VISIBLE);
                tvEditAndSave.setText(getString(R.string.persondata_complete));
                setViewEnable(true);
            } else {
                ivBack.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.GONE);
                tvEditAndSave.setText(getString(R.string.persondata_edit));
                setViewEnable(false);
            }
        }
    }

    private void getUserProfile() {
        /**
         * 检验网络状态
         */
        if (!NetWorkCheck.isNetworkConnect(PersonDataActivity.this)) {
            // Without a connection only a toast is shown, and no dialog or request is started.
            Toast.makeText(PersonDataActivity.this, "网络未连接！", Toast.LENGTH_SHORT).show();
        } else {
            dialogRemind("正在获取个人信息,请稍候", false);
            HelperUtils.httptag = 1;

            MD5Hash mMD5 = new MD5Hash();

            String orderdate = getPayUrlDate();
            String orderId = createMerSeqId();

            // 个人信息查询接口签名
            String key = "10" + "ttysale.query.user.profile.get" + orderdate
                    + orderId + NetworkManager.MERCUSTID + "00"
                    + PersonInfo.getInstance().getUsrCustId() + NetworkManager.ELSESORT;
            String keyStr = mMD5.getMD5ofStr(key);

            RequestParams params = new RequestParams();

            // 版本
            params.put("version", "10");
            // 方法名
            params.put("method", "ttysale.query.user.profile.get");
            // 日期
            params.put("order_date", orderdate);
            // 流水号
            params.put("order_id", orderId);
            // 接入机构客户号
            params.put("agent_id", NetworkManager.MERCUSTID);
            // 签名算法
            params.put("sign_method", "00");
            // 易托管个人会员客户号
            params.put("user_id", PersonInfo.getInstance().getUsrCustId());

            // 签名数据
            params.put("sign", keyStr);
            // Tag 37 is the index that onExchange switches on to parse the profile reply.
            sendAsyncHttpRequestPayUrl(NetworkManager.USERPROFILE_GET, params,
                    "post", mHandler, 37,
                    20000);

        }

    }

    private void updateUserProfile() {

        /**
         * 检验网络状态
         */
        if (!NetWorkCheck.isNetworkConnect(PersonDataActivity.this)) {
            Toast.makeText(PersonDataActivity.this, "网络未连接！", Toast.LENGTH_SHORT).show();
        } else {
            dialogRemind("正在提交个人信息,请稍候", false);
            HelperUtils.httptag = 1;

            MD5Hash mMD5 = new MD5Hash();

            String orderdate = getPayUrlDate();
            String orderId = createMerSeqId();


            // 个人信息更新接口签名
            String key = "10" + "ttysale.account.user.profile.update" + orderdate
                    + orderId + NetworkManager.MERCUSTID + "00"
                    + PersonInfo.getInstance().getUsrCustId() + address + vocationId + sexId
                    + marriageStatusId + birthday + educationId + annualIncomeId
                    + companyName + NetworkManager.ELSESORT;
            String keyStr = mMD5.getMD5ofStr(key,true);

            RequestParams params = new RequestParams();

            // 版本
            params.put("version", "10");
            // 方法名
            params.put("method", "ttysale.account.user.profile.update");
            // 日期
            params.put("order_date", orderdate);
            // 流水号
            params.put("order_id", orderId);
            // 接入机构客户号
            params.put("agent_id", NetworkManager.MERCUSTID);
            // 签名算法
            params.put("sign_method", "00");
            // 易托管个人会员客户号
            params.put("user_id", PersonInfo.getInstance().getUsrCustId());
            // 通讯地址
            params.put("address", address);
            // 职业
            params.put("vocation", vocationId);
            // 性别
            params.put("sex", sexId);
            // 婚姻状况
            params.put("marriage_status", marriageStatusId);
            // 出生日期
            params.put("birthday", birthday);
            // 学历
            params.put("education", educationId);
            // 年收入
            params.put("annual_income", annualIncomeId);
            // 公司名称
            params.put("company_name", companyName);

            // 签名数据
            params.put("sign", keyStr);
            // Tag 38 makes onExchange post message 38, which returns the screen to read-only mode.
            sendAsyncHttpRequestPayUrl(NetworkManager.USERPROFILE_UPDATE, params,
                    "post", mHandler, 38,
                    20000);


        }

    }


    /**
     * handler返回值解析
     */
    @Override
    public void onExchange(HashMap<String, String> map, int index) {
        super.onExchange(map, index);
        switch (index) {
            case 37:
                // When profile_list is absent the value is "", the JSONArray constructor throws,
                // the exception is caught in parseUserProfile and the views keep their text;
                // message 37 is posted anyway, so the snapshot is still taken.
                String profile_list = getJsonValue(map, "profile_list");
                parseUserProfile(profile_list);
                mHandler.sendEmptyMessage(37);
                break;
            case 38:

                // The content of the update reply is not inspected; any reply reaching this case
                // ends edit mode.
                mHandler.sendEmptyMessage(38);
                break;
            default:
                break;
        }
    }

    private void parseUserProfile(String profile_list) {
        try {
            JSONArray profiles = new JSONArray(profile_list);
            // Every element writes into the same views, so with several profiles the values of the
            // last one remain.
            for (int i = 0; i < profiles.length(); i++) {
                JSONObject profile = profiles.getJSONObject(i);

                String address = profile.optString("address");
                // An empty or literal "null" address leaves both address views untouched, and one
                // without an underscore fills only the street field. Otherwise it is split at the
                // first underscore, so "A B_Road 1_x" gives "A B" and "Road 1_x".
                if (!TextUtils.isEmpty(address) && !"null".equals(address)) {
                    if (!address.contains("_")) {
                        edtAddress.setText(address);
                    } else {
                        int index = address.indexOf("_");
                        String provinceCityStr = address.substring(0, index);
                        String addressStr = address.substring(index + 1, address.length());
                        tvPrvinceCity.setText(provinceCityStr);
                        edtAddress.setText(addressStr);
                    }
                }
                // The coded fields are written even when absent, showing whatever covtTag2Content
                // returns for an empty tag.
                String vocation = profile.optString("vocation");
                String occupationContent = PersonDataUtils.covtTag2Content(PersonDataUtils.VOCATION, vocation);
                tvVocation.setText(occupationContent);

                String sex = profile.optString("sex");
                String sexContent = PersonDataUtils.covtTag2Content(PersonDataUtils.SEX, sex);
                tvSex.setText(sexContent);
                String marriage_status = profile.optString("marriage_status");
                String marriageContent = PersonDataUtils.covtTag2Content(PersonDataUtils.MARRIAGE_STATUS, marriage_status);
                tvMarriage.setText(marriageContent);
                String birthday = profile.optString("birthday");
                birthday = FormatUtil.DateDiv(birthday);
                tvBirthday.setText(birthday);
                String education = profile.optString("education");
                String educationContent = PersonDataUtils.covtTag2Content(PersonDataUtils.EDUCATION, education);
                tvEducation.setText(educationContent);
                String annual_income = profile.optString("annual_income");
                String annualIncomeContent = PersonDataUtils.covtTag2Content(PersonDataUtils.ANNUAL_INCOME, annual_income);
                tvAnnualIncome.setText(annualIncomeContent);
                String company_name = profile.optString("company_name");
                // The company name is written only when it is non-empty and not the literal
                // "null", the same check used for the address.
                if (!TextUtils.isEmpty(company_name) && !"null".equals(company_name)) {
                    edtCompanyName.setText(company_name);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isEdit = false;
    }

    /**
     * 解析功能
     */
    private String getJsonValue(HashMap<String, String> map, String key) {
        if (map == null || !map.containsKey(key)) {
            return "";
        }
        return map.get(key);
    }

    private void sendPostbePersonInfo() {
        // Reports the shown text rather than the server codes, and sends an empty province while
        // the prompt string is still shown.
        sendPostbe(PostBeConstant.SIDE_PERSONDETAIL_02, new String[][]{
                {"sex", tvSex.getText().toString()},
                {"marital_status", tvMarriage.getText().toString()},
                {"birthday", tvBirthday.getText().toString()},
                {"education", tvEducation.getText().toString()},
                {"annual_income", tvAnnualIncome.getText().toString()},
                {"occupation", tvVocation.getText().toString()},
                {"company", edtCompanyName.getText().toString().trim()},
                {"province", tvPrvinceCity.getText().toString().equals("请选择省市") ? "" : tvPrvinceCity.getText().toString()},
                {"address", edtAddress.getText().toString().trim()}});
    }
}
