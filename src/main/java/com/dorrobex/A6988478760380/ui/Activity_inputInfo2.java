/*
 * Collects a borrower's work information, such as company, company type, job title, region,
 * address, phone, department and join date, and submits it to the server as a
 * SubmitWorkInfoRequest. On creation it builds one shared request object. Spinner listeners, the
 * region picker result and the server prefill in requestWorkInfo all write region and code fields
 * into that object. The Next button validates the form, copies the text fields into the same
 * object and sends it. Region codes therefore have to be in the request before Next is pressed,
 * either from the prefill or from the picker.
 */
package com.dorrobex.A6988478760380.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_proviceCityConfig;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ViewUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.zkbc.p2p.fep.message.protocol.GetWorkInfoRequest;
import net.zkbc.p2p.fep.message.protocol.SearchInputBorrowInfoResponse;
import net.zkbc.p2p.fep.message.protocol.SubmitBorrowRequest;
import net.zkbc.p2p.fep.message.protocol.SubmitWorkInfoRequest;

public class Activity_inputInfo2 extends Activity_base implements
        TextWatcher {

    View view;
    Button btnNext;
    Spinner sp1, sp2;

    /**
     * Position in this array is the company-kind code minus one: index 0 is sent as "1" and index
     * 4 as "5".
     */
    String[] corpKinds = new String[]{"机关及事业单位", "国营", "民营", "三资企业", "其他"};
    /**
     * Mapped to title codes the same way, so index 2 is sent as "3".
     */
    String[] jobTitles = new String[]{"管理、技术、行政岗位", "销售岗位", "其他基层服务岗位"};
    String[] houseStatuses = new String[]{"无房", "有房无贷款", "有房有贷款"};
    String[] carStatuses = new String[]{"无车", "有车"};

    EditText etCorpName, etCorpAddress, etCorpTel, etDepartment;
    TextView tvEar03, tvInTime;

    TableRow trEar03, trEar04, row;
    SubmitWorkInfoRequest submitWorkInfoRequest;

    boolean flag = false;

    /**
     * Keyed by view id, it holds the prompt shown when that required field is blank; the
     * suppression silences the lint suggestion to use a SparseArray for Integer keys.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, String> checkMap = new HashMap<Integer, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_info2);

        setTitleText("工作信息填写");
        setTitleBack();

        // Created before any listener or request can run, because the spinner callbacks,
        // requestWorkInfo and onActivityResult all write into this one instance.
        submitWorkInfoRequest = new SubmitWorkInfoRequest();

        SearchInputBorrowInfoResponse searchInputBorrowInfoResponse = (SearchInputBorrowInfoResponse) getIntent()
                .getSerializableExtra("searchInputBorrowInfoResponse");

        sp1 = findViewById(R.id.sp1);
        sp2 = findViewById(R.id.sp2);

        etCorpName = findViewById(R.id.etCorpName);
        etCorpAddress = findViewById(R.id.etCorpAddress);
        etCorpTel = findViewById(R.id.etCorpTel);
        etDepartment = findViewById(R.id.etDepartment);
        view = findViewById(R.id.view);

        tvEar03 = findViewById(R.id.tvEar03);

        trEar03 = findViewById(R.id.trEar03);
        trEar03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("trEar03", "Ear03");
                // Previously chosen codes are passed to the picker only when a province code
                // exists; otherwise the picker gets no "map" extra.
                if (StringUtil.isNotBlank(submitWorkInfoRequest.getCorpprovice())) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("provice", submitWorkInfoRequest.getCorpprovice());
                    map.put("city", submitWorkInfoRequest.getCorpcity());
                    map.put("country", submitWorkInfoRequest.getCorpcounty());
                    intent.putExtra("map", map);
                }

                intent.setClass(Activity_inputInfo2.this, Activity_city.class);
                // Request code 7 is sent, but onActivityResult keys on the result code (3) and
                // never checks the request code.
                startActivityForResult(intent, 7);
            }
        });

        trEar04 = findViewById(R.id.trEar04);
        tvInTime = findViewById(R.id.tvInTime);

        ViewUtil.setDatePickerButton(Activity_inputInfo2.this, tvInTime, trEar04);

        // Must run before Next can be pressed, since the validation loop looks up its prompts in
        // checkMap.
        initMap();

        ArrayAdapter<String> corpKindAdapter = new ArrayAdapter<String>(Activity_inputInfo2.this, R.layout.spinner, corpKinds);
        corpKindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp1.setAdapter(corpKindAdapter);
        // Spinner also reports its initial selection once laid out, so the corpkind code is set
        // even if the user never touches this spinner.
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // the request uses 1-based codes
                submitWorkInfoRequest.setCorpkind(position + 1 + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        ArrayAdapter<String> jobTitleAdapter = new ArrayAdapter<String>(Activity_inputInfo2.this, R.layout.spinner, jobTitles);
        jobTitleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp2.setAdapter(jobTitleAdapter);
        sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                submitWorkInfoRequest.setTitle((position + 1) + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        ArrayAdapter<String> houseAdapter = new ArrayAdapter<String>(Activity_inputInfo2.this, R.layout.spinner, houseStatuses);
        houseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> carAdapter = new ArrayAdapter<String>(Activity_inputInfo2.this, R.layout.spinner, carStatuses);
        carAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        btnNext = findViewById(R.id.btnNext);

        // Called after both spinners have adapters, because the prefill response calls
        // setSelection on them.
        requestWorkInfo();

        /**
         * 工作信息填写下一步
         */
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String corpName, inTime, corpAddress, corpTel, department;
                int[] key;
                View v;
                String value;

                corpName = etCorpName.getText().toString();
                // The length rule applies only to a non-blank name; a blank name passes here and
                // is rejected later by the checkMap loop. Example: "ABC" (3 chars) shows the 4-18
                // hint and stops.
                if (StringUtils.isNotBlank(corpName)) {
                    if (corpName.length() < 4 || corpName.length() > 18) {
                        DialogUtil.showHintDialog(Activity_inputInfo2.this,
                                "公司名称为4-18位字符(无空格)");
                        return;
                    }
                }

                inTime = tvInTime.getText().toString();
                // The join date is checked before the phone and the required-field loop, so its
                // message wins when several fields are missing.
                if (StringUtil.isBlank(inTime)) {
                    DialogUtil.showHintDialog(Activity_inputInfo2.this, "进入公司时间不能为空");
                    return;
                }

                corpAddress = etCorpAddress.getText().toString();
                if (StringUtils.isNotBlank(corpAddress)) {
                    if (corpAddress.length() < 4 || corpAddress.length() > 64) {
                        DialogUtil.showHintDialog(Activity_inputInfo2.this,
                                "详细地址为非空4-64位字符");
                        return;
                    }
                }
                corpTel = etCorpTel.getText().toString();
                if (StringUtils.isBlank(corpTel)) {
                    DialogUtil.showHintDialog(Activity_inputInfo2.this,
                            "单位电话不能为空");
                    return;
                }
                else if (!(corpTel.matches("(\\(\\d{3,4}\\)|\\d{3,4}-|\\s)?\\d{8}"))) {
                    DialogUtil.showHintDialog(Activity_inputInfo2.this,
                            "单位电话格式不正确");
                    return;
                }

                department = etDepartment.getText().toString();
                if (StringUtils.isNotBlank(department)) {
                    if (department.length() < 4 || department.length() > 18) {
                        DialogUtil.showHintDialog(Activity_inputInfo2.this,
                                "所在部门为4-18位字符");
                        return;
                    }
                }

                // Array order sets which blank field is reported first; the region row is checked
                // through tvEar03's text, so a region must have been shown there.
                key = new int[]{R.id.etCorpName, R.id.tvEar03,
                        R.id.etCorpAddress, R.id.etCorpTel,
                        R.id.etDepartment};

                for (int i = 0; i < key.length; i++) {
                    v = findViewById(key[i]);
                    // EditText extends TextView, so each of these views takes this first branch.
                    if (v instanceof TextView) {
                        value = ((TextView) v).getText().toString();
                    } else {
                        value = ((EditText) v).getText().toString();
                    }

                    if (StringUtil.isBlank(value)) {
                        DialogUtil.showHintDialog(Activity_inputInfo2.this,
                                checkMap.get(key[i]));
                        return;
                    }
                }

                /**
                 * 提交工作信息
                 */
                submitWorkInfoRequest.setCorpname(corpName);
                // The region codes, corpkind and title were already placed in the request by the
                // picker, the prefill or the spinners; only the free-text fields are copied here.
                submitWorkInfoRequest.setOfficejoindate(inTime);
                submitWorkInfoRequest.setCorpaddress(corpAddress);
                submitWorkInfoRequest.setCorptel(corpTel);
                submitWorkInfoRequest.setDepartment(department);

                DialogUtil.showLoading(Activity_inputInfo2.this);
                // The request carries the logged-in user's session id from the application
                // singleton.
                submitWorkInfoRequest.setSessionId(ZKBCApplication
                        .getInstance().getP2pUser().sessionId);
                RequestManagerZK requestManagerZK = new RequestManagerZK();
                requestManagerZK.startHttpRequest(
                        Activity_inputInfo2.this, submitWorkInfoRequest,
                        new RequestManagerZK.IResponseCallBack() {

                            @Override
                            public void onSuccess(
                                    Model_responseResult response) {
                                DialogUtil.dismisLoading();
                                ZUtils.customToast(
                                        Activity_inputInfo2.this, "提交数据成功");
                                // The caller receives RESULT_CANCELED even after a successful
                                // submit.
                                Activity_inputInfo2.this.setResult(RESULT_CANCELED);
                                Activity_inputInfo2.this.finish();

                            }

                            @Override
                            public void onFailure(
                                    Model_responseResult response) {
                                // A server-reported failure keeps the form open so the user can
                                // press Next again; failure() below does nothing.
                                DialogUtil.dismisLoading();
                                DialogUtil.showHintDialog(
                                        Activity_inputInfo2.this,
                                        "提交数据失败，请重试");
                            }

                            @Override
                            public void failure() {
                            }
                        });
            }
        });
    }

    /**
     * Fetches the user's saved work info and prefills the form. The same response also stores the
     * province, city and county codes in submitWorkInfoRequest, so a prefilled region can be
     * submitted without opening the picker.
     */
    private void requestWorkInfo() {
        GetWorkInfoRequest request = new GetWorkInfoRequest();
        request.setSessionId(ZKBCApplication.getInstance().getP2pUser()
                .getSessionId());
        RequestManagerZK manager = new RequestManagerZK();
        DialogUtil.showLoading(Activity_inputInfo2.this);
        manager.startHttpRequest(Activity_inputInfo2.this, request,
                new RequestManagerZK.IResponseCallBack() {

                    @Override
                    public void onFailure(Model_responseResult response) {

                    }

                    @Override
                    public void onSuccess(Model_responseResult response) {
                        DialogUtil.dismisLoading();
                        // Every field is read from this string map by its wire key; an absent key
                        // gives null.
                        HashMap<String, String> map = response.responseMap;

                        etCorpName.setText(map.get("corpname"));

                        // A blank corpkind becomes the string "1" and selects position 1;
                        // otherwise the code is shifted down by one, so "3" selects position 2.
                        sp1.setSelection(Integer.parseInt(StringUtils
                                .isBlank(map.get("corpkind")) ? "1"
                                : (Integer.parseInt(map.get("corpkind")) - 1)
                                + ""));

                        // Shows the raw city code at first; the label built below overwrites it.
                        tvEar03.setText(map.get("corpcity"));

                        String corpprovice = "", corpcity = "", corpcounty = "";
                        // Each code is converted to its display name for the label and also kept
                        // as a code in the request; an absent code leaves its name as "".
                        if (map.get("corpprovice") != null) {
                            corpprovice = Model_proviceCityConfig.getProvinceValue(map
                                    .get("corpprovice"));
                            submitWorkInfoRequest.setCorpprovice(map.get("corpprovice"));
                        }
                        if (map.get("corpcity") != null) {
                            corpcity = Model_proviceCityConfig.getCityValue(map
                                    .get("corpcity"));
                            submitWorkInfoRequest.setCorpcity(map.get("corpcity"));
                        }
                        if (map.get("corpcounty") != null) {
                            corpcounty = Model_proviceCityConfig.getCountryValue(map
                                    .get("corpcounty"));
                            submitWorkInfoRequest.setCorpcounty(map.get("corpcounty"));

                        }
                        // Example: names of 3, 3 and 4 characters total 10, so the first 10
                        // characters of the joined text are shown with "..." appended.
                        int length = corpprovice.length() + corpcity.length() + corpcounty.length();
                        if (length >= 10) {
                            tvEar03.setText(new StringBuilder().append(new StringBuilder().append(corpprovice).append(corpcity).append(corpcounty).toString().substring(0, 10)).append("...").toString());
                        } else {
                            // Under 10 characters, a city name equal to the province name is shown
                            // only once, so "X","X","Y" displays as "XY".
                            if (corpprovice.equals(corpcity)) {
                                tvEar03.setText(new StringBuilder().append(corpprovice).append(corpcounty).toString());
                            } else {
                                tvEar03.setText(new StringBuilder().append(corpprovice).append(corpcity).append(corpcounty).toString());
                            }
                        }

                        etCorpAddress.setText(map.get("corpaddress"));

                        etCorpTel.setText(map.get("corptel"));

                        etDepartment.setText(map.get("department"));

                        // Same shift as corpkind: blank selects position 1, and code "2" selects
                        // position 1.
                        sp2.setSelection(Integer.parseInt(StringUtils
                                .isBlank(map.get("title")) ? "1"
                                : (Integer.parseInt(map.get("title")) - 1)
                                + ""));

                        tvInTime.setText(map.get("officejoindate"));

                    }

                    @Override
                    public void failure() {

                    }
                });
    }

    private void setProviceCityCountry(SubmitBorrowRequest submitWorkInfoRequest, SearchInputBorrowInfoResponse sibir) {
    }

    /**
     * Fills the form from a SearchInputBorrowInfoResponse. It converts the region codes to names,
     * drops the city when its name equals the province name, and cuts the label to 10 characters
     * plus "..." only when it is longer than 10.
     */
    private void showWorkInfoView(
            SearchInputBorrowInfoResponse searchInputBorrowInfoResponse) {
        String corpProvice = searchInputBorrowInfoResponse.getCorpprovice() == null ? ""
                : searchInputBorrowInfoResponse.getCorpprovice();
        String corpCity = searchInputBorrowInfoResponse.getCorpcity() == null ? ""
                : searchInputBorrowInfoResponse.getCorpcity();
        String corpCountry = searchInputBorrowInfoResponse.getCorpcounty() == null ? ""
                : searchInputBorrowInfoResponse.getCorpcounty();

        String regionLabel = "";
        if (Model_proviceCityConfig.getProvinceValue(corpProvice)
                .equals(
                        Model_proviceCityConfig.getCityValue(corpCity))) {
            regionLabel = Model_proviceCityConfig
                    .getProvinceValue(corpProvice)
                    + Model_proviceCityConfig.getCountryValue(corpCountry);

            if (regionLabel.length() > 10) {
                tvEar03.setText(regionLabel.substring(0, 10) + "...");
            } else {
                tvEar03.setText(regionLabel);
            }
        } else {
            regionLabel = Model_proviceCityConfig
                    .getProvinceValue(corpProvice)
                    + Model_proviceCityConfig.getCityValue(corpCity)
                    + Model_proviceCityConfig.getCountryValue(corpCountry);
            if (regionLabel.length() > 10) {
                tvEar03.setText(regionLabel.substring(0, 10) + "...");
            } else {
                tvEar03.setText(regionLabel);
            }
        }

        tvInTime.setText(searchInputBorrowInfoResponse.getOfficejoindate());
        etCorpAddress.setText(searchInputBorrowInfoResponse.getCorpaddress());
        etCorpName.setText(searchInputBorrowInfoResponse.getCorpname());
        etCorpTel.setText(searchInputBorrowInfoResponse.getCorptel());
        etDepartment.setText(searchInputBorrowInfoResponse.getDepartment());
        // Watchers are attached after the setText calls, so the prefill fires none of them; the
        // two calls below then set the button state once by hand.
        etCorpAddress.addTextChangedListener(this);
        etCorpName.addTextChangedListener(this);
        etCorpTel.addTextChangedListener(this);
        etDepartment.addTextChangedListener(this);
        Enabledfalse();
        EnabledTrue();
        // Here a blank code defaults to "1" and is then shifted, selecting position 0, and a code
        // of "3" selects position 2.
        sp1.setSelection(Integer.parseInt((StringUtils
                .isBlank(searchInputBorrowInfoResponse.getCorpkind()) ? "1"
                : searchInputBorrowInfoResponse.getCorpkind())) - 1);
        sp2.setSelection(Integer
                .parseInt((StringUtils.isBlank(searchInputBorrowInfoResponse
                        .getTitle()) ? "1" : searchInputBorrowInfoResponse
                        .getTitle())) - 1);
        if (StringUtils.isNotBlank(searchInputBorrowInfoResponse.getHousestatus())) {
            Integer.parseInt(searchInputBorrowInfoResponse.getHousestatus());
        }
    }

    /**
     * The ids used here must match the key array in the Next handler, or checkMap.get returns null
     * for the hint.
     */
    private void initMap() {
        checkMap.put(R.id.etCorpName, "请输入公司名称");

        checkMap.put(R.id.tvEar03, "请选择公司所在省市县");

        checkMap.put(R.id.etCorpAddress, "请输入公司详细地址");

        checkMap.put(R.id.etCorpTel, "请输入公司电话");

        checkMap.put(R.id.etDepartment, "请输入所在部门");
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 is what this screen treats as a region choice. The "address" extra is the
        // display label, and "pcc" holds the codes in province, city, county order.
        if (resultCode == 3) {
            if (StringUtils.isNotBlank(data.getStringExtra("address"))) {
                String address = data.getStringExtra("address");
                ArrayList<String> list = data.getStringArrayListExtra("pcc");
                // Indexes 0 and 1 are read before the size is checked, so the list needs at least
                // two entries. A two-entry list clears the county to "".
                submitWorkInfoRequest.setCorpprovice(list.get(0));
                submitWorkInfoRequest.setCorpcity(list.get(1));
                switch (list.size()) {
                    case 2:
                        submitWorkInfoRequest.setCorpcounty("");
                        break;
                    default:
                        submitWorkInfoRequest.setCorpcounty(list.get(2));
                        break;
                }
                // Unlike showWorkInfoView, a label of exactly 10 characters is also cut and gets
                // "...".
                if (address.length() >= 10) {
                    tvEar03.setText(address.substring(0, 10) + "...");
                } else {
                    tvEar03.setText(address);
                }
            }
        }
        // Result code 1001 is handed unchanged to this screen's caller, and the screen closes.
        if (resultCode == 1001) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Each edit disables Next at the start; the two callbacks below enable it again once all
        // four fields are filled.
        btnNext.setBackgroundResource(R.drawable.dengdai);
        btnNext.setEnabled(false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enabledfalse only disables and EnabledTrue only enables, so running both leaves the
        // button matching the current field contents.
        Enabledfalse();
        EnabledTrue();
    }

    @Override
    public void afterTextChanged(Editable s) {
        EnabledTrue();
    }

    /**
     * Enables Next only when all four text fields are non-blank. The non-short-circuit & reads
     * every field but gives the same result as &&. It never disables the button.
     */
    private void EnabledTrue() {
        if (StringUtils.isNotBlank(etCorpName.getText().toString())
                & StringUtils.isNotBlank(etCorpAddress.getText()
                .toString())
                & StringUtils.isNotBlank(etCorpTel.getText().toString())
                & StringUtils.isNotBlank(etDepartment.getText()
                .toString())) {
            btnNext.setBackgroundResource(R.drawable.btn_bottom_selector);
            btnNext.setEnabled(true);
        }
    }

    /**
     * Disables Next if any of the four text fields is blank; it never enables it, so it is paired
     * with EnabledTrue.
     */
    private void Enabledfalse() {
        if (StringUtils.isBlank(etCorpName.getText().toString())
                || StringUtils.isBlank(etCorpAddress.getText().toString())
                || StringUtils.isBlank(etCorpTel.getText().toString())
                || StringUtils.isBlank(etDepartment.getText().toString())) {
            btnNext.setBackgroundResource(R.drawable.dengdai);
            btnNext.setEnabled(false);
        }
    }
}
