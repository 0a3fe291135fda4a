/*
 * Shows a form for a merchant to publish either a red envelope or a coupon, checks the inputs, and
 * posts them to the server. The "type" extra picks the mode. The form's widgets hold the state
 * until release: the price, count and threshold fields drive a live savings hint, and two date
 * pickers fill the start and end labels plus a days-until and validity hint. The range screen
 * started for result sets the allowed category and goods ids. A tap on the release button runs
 * conditionJudge, then releaseRedEnvelopes, and a successful "release" response in
 * onAccessComplete closes the screen with the refresh marker.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseActivity;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.network.Urls;
import com.talvonex.hry.utils.DensityUtil;
import com.talvonex.hry.utils.SpannableStringUtils;
import com.talvonex.hry.utils.T;
import com.orhanobut.logger.Logger;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every tap handled here goes through the single onClick switch on view id. Both network replies
 * come back through onAccessComplete, which tells them apart by the flag string given to each
 * request.
 */
public class ReleaseRedEnvelopesActivity extends BaseActivity implements View.OnClickListener , NetAccess.NetAccessListener {

    private TextView mTvStarTime, mTvEndTime;//开始和结束时间
    private CheckedTextView mCtvButTypeDown, mCtvButTypeUp;//购买范围
    private LinearLayout mLlUseCondition;//使用条件容器
    private EditText mEtPrice, mEtNum, mEtFull, mEtName;//红包金额,红包数量，满减，名称
    private TextView mTvFullTip;//折扣提示
    private CheckedTextView mTvEnvelopesType; // 按下更改红包类型
    private ToggleButton mTbAdd;//选择
    private TextView mTvFirstCondition;//第一个条件
    private TextView mTvDataTip;//时间提示
    /**
     * Holds the chosen start date as "yyyy-MM-dd" split on "-": year, month counted from 1, and
     * day. It stays null until a start date is picked, and the picker's range and default are
     * built from it.
     */
    private String[] mStartData = null;
    private String[] mEndData = null;
    private Date mDataStart = null;
    private Date mDataEnd = null;
    /**
     * A value of 0 means that end of the range has not been picked yet, so the start-after-end
     * check only runs once both timestamps are non-zero.
     */
    private long StartTimeStamp = 0;
    private long EndTimeStamp = 0;
    private Drawable mImgSelect;//图片选中
    private Drawable mImgUnSelect;//图片未选中
    private View mPopView;//条件选择框
    private PopupWindow mPopupWindow;//pop窗口
    /**
     * Filled only by the "condition" response. Each element's getStr() is the label shown in the
     * popup, and its getName() and getType() become a key and value in mConditionMap.
     */
    private List<RedEnvelopesMessageBean> mConditionList = new ArrayList<>();//使用条件集合
    /**
     * Keyed by condition name. MyConditionWatch keeps it matched to the labels currently shown in
     * the condition rows, so two rows showing the same condition share a single entry.
     */
    private Map<String, String> mConditionMap = new HashMap<>();//用于添加发布那条件
    private String mType;
    private String mTypeText;
    private String allowCates = "";
    private String allowGoods = "";
    /**
     * Set to true only after the range screen returns a non-empty "refresh" extra. conditionJudge
     * refuses to release until then.
     */
    private boolean allowSelect = false;
    private SpannableString mSbsSelect;//选中的
    private SpannableString mSbsUnSelect;//未选中的
    /**
     * Request code for the range screen. onActivityResult only reads the returned ids when the
     * result carries this code.
     */
    private static final int CONDITION = 100;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_release_red_envelopes);
    }

    @Override
    public void initData() {
        getUseCondition();
    }

    @Override
    public void initView() {
        mTvStarTime = findViewById(R.id.tv_start_time);
        mTvEndTime = findViewById(R.id.tv_end_time);
        mLlUseCondition = findViewById(R.id.ll_use_condition);
        mEtPrice = findViewById(R.id.et_red_envelopes_price);
        mEtNum = findViewById(R.id.et_red_envelopes_num);
        mEtFull = findViewById(R.id.et_full_num);
        mTvFullTip = findViewById(R.id.tv_full_reduce_tip);
        mTvEnvelopesType = findViewById(R.id.tv_red_envelopes_type);
        mTvFirstCondition = findViewById(R.id.tv_select_use_condition);
        mTvDataTip = findViewById(R.id.tv_data_tip);
        mTvDataTip.setVisibility(View.GONE);//隐藏时间有效期提示

        mEtName = findViewById(R.id.et_name);
        mTbAdd = findViewById(R.id.rb_release_add);//是否叠加
        mCtvButTypeUp = findViewById(R.id.ctv_buy_type_up);
        mCtvButTypeDown = findViewById(R.id.ctv_buy_type_down);
        mCtvButTypeUp.setOnClickListener(this);
        mCtvButTypeDown.setOnClickListener(this);

        mImgSelect = getResources().getDrawable(R.drawable.order_form_select);
        mImgUnSelect = getResources().getDrawable(R.drawable.order_form_unselect);
        mImgSelect.setBounds(0, 0, mImgSelect.getMinimumWidth(), mImgSelect.getMinimumHeight());
        mImgUnSelect.setBounds(0, 0, mImgUnSelect.getMinimumWidth(), mImgUnSelect.getMinimumHeight());
        mTbAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    Logger.wtf("选择了");
                } else {
                    Logger.wtf("放弃了");
                }
            }
        });
        // With no "type" extra the screen runs in "hongbao" mode. Any other value is treated as
        // coupon mode, which only changes the wording and leaves "is_luck" out of the release
        // request.
        mType = (getIntent().getStringExtra("type") != null ? getIntent().getStringExtra("type") : "hongbao");
        if (mType.equals("hongbao")) {
            mQuery.text(R.id.tv_title, "发布红包");
            mTypeText = "红包";
        } else {
            mQuery.text(R.id.tv_title, "发布优惠券");
            mTypeText = "优惠券";
        }
        mQuery.text(R.id.tv_release_red_envelopes, "发布" + mTypeText);
        mEtName.setHint(mTypeText + "名称");
        mEtPrice.setHint("请输入" + mTypeText + "面额");

        // This must run after mTvEnvelopesType is found, because it sets that view's text.
        setTextColor();//给满减提示内容着色
        setOnClick();//设置点击事件
    }

    /**
     * 获取使用条件
     */
    private void getUseCondition() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "hongbao");
        // The request is tagged "condition", so onAccessComplete replaces mConditionList with the
        // "data" array from the reply.
        mQuery.request().setFlag("condition").setParams2(map).byPost(Urls.SHOP_RED_ENVELOPES_USE_CONDITION, this);
    }


    /**
     * 发布红包
     */
    private void releaseRedEnvelopes() {
        Map<String, String> map = new HashMap<>();
        // The keys below must match what the release endpoint expects. Every field is sent as raw
        // text, and the validation in conditionJudge only checks that the fields are not empty.
        map.put("type", mType);
        map.put("name", mEtName.getText().toString());
        map.put("counts", mEtNum.getText().toString());
        map.put("price", mEtPrice.getText().toString());
        if (mType.equals("hongbao")) {
            // The checked state of the type toggle picks a lucky-draw envelope ("1") or a plain
            // one ("0").
            map.put("is_luck", (mTvEnvelopesType.isChecked() ? "1" : "0"));
        }
        map.put("reduct_condition", mEtFull.getText().toString());
        // The label text is sent as the time. It holds "yyyy-MM-dd HH:mm:ss", set by getTime when
        // a date is picked.
        map.put("start_time", mTvStarTime.getText().toString());
        map.put("end_time", mTvEndTime.getText().toString());
        map.put("coupon_use", (mTbAdd.isChecked() ? "1" : "0"));
        // The two usage modes are sent as separate flags. conditionJudge requires at least one of
        // them to be checked.
        map.put("on_line", (mCtvButTypeUp.isChecked() ? "1" : "0"));
        map.put("on_shop", (mCtvButTypeDown.isChecked() ? "1" : "0"));
        map.put("allow_cates", allowCates);
        map.put("allow_goods", allowGoods);
        map.putAll(mConditionMap);
        // Tagged "release". A reply that passes the success check shows the server's "msg" and
        // closes the screen with the refresh marker.
        mQuery.request().setFlag("release").setParams2(map).byPost(Urls.SHOP_RED_ENVELOPES_RELEASE, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finishActivity(false);
                break;
            case R.id.tv_start_time://开始时间
                setStarTimeView(mTvStarTime, "开始时间", true);
                break;
            case R.id.tv_end_time://结束时间
                setStarTimeView(mTvEndTime, "结束时间", false);
                break;
            case R.id.ctv_buy_type_up://线上使用
                // The box's checked state and its left icon are changed together by hand, so the
                // icon always matches the value read later by conditionJudge and
                // releaseRedEnvelopes.
                if (mCtvButTypeUp.isChecked()) {
                    mCtvButTypeUp.setCompoundDrawables(mImgUnSelect, null, null, null);
                    mCtvButTypeUp.setChecked(false);
                } else {
                    mCtvButTypeUp.setCompoundDrawables(mImgSelect, null, null, null);
                    mCtvButTypeUp.setChecked(true);
                }
                break;
            case R.id.ctv_buy_type_down://线下使用
                if (mCtvButTypeDown.isChecked()) {
                    mCtvButTypeDown.setCompoundDrawables(mImgUnSelect, null, null, null);
                    mCtvButTypeDown.setChecked(false);
                } else {
                    mCtvButTypeDown.setCompoundDrawables(mImgSelect, null, null, null);
                    mCtvButTypeDown.setChecked(true);
                }
                break;
            case R.id.tv_add_condition://添加使用条件
                addUseCondition();
                break;
            case R.id.tv_select_use_condition://选择红包使用条件
                Intent intent = new Intent(ReleaseRedEnvelopesActivity.this, ApplyRangeActivity.class);
                // ApplyRangeActivity reports the chosen categories and goods back through
                // onActivityResult under CONDITION.
                startActivityForResult(intent, CONDITION);
                break;
            case R.id.tv_red_envelopes_type://改变红包类型
                // The checked state is flipped first, so the text set below describes the new
                // state, and the send step reads that same state as "is_luck".
                mTvEnvelopesType.toggle();
                if (mTvEnvelopesType.isChecked()) {
                    mTvEnvelopesType.setText(mSbsSelect);
                } else {
                    mTvEnvelopesType.setText(mSbsUnSelect);
                }
                break;
            case R.id.tv_release_red_envelopes://发布
                // Nothing is sent unless every check passes. Each failed check shows its own
                // message.
                if (conditionJudge()) {
                    releaseRedEnvelopes();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 添加使用条件
     */
    private void addUseCondition() {
        // Builds one condition row in code: a fixed caption on the left and a tappable label on
        // the right that opens the popup. It is followed by a separate "删除" label placed below the
        // row in the same container.
        final RelativeLayout mCondition = new RelativeLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 45));
        layoutParams.leftMargin = DensityUtil.dip2px(this, 20);
        layoutParams.rightMargin = DensityUtil.dip2px(this, 20);
        layoutParams.topMargin = DensityUtil.dip2px(this, 15);
        mCondition.setLayoutParams(layoutParams);
        mCondition.setVerticalGravity(Gravity.CENTER);
        mCondition.setBackgroundResource(R.drawable.bg_white_radius_3);

        TextView mTvFixed = new TextView(this);//固定内容
        RelativeLayout.LayoutParams fixedParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fixedParams.leftMargin = DensityUtil.dip2px(this, 16);
        mTvFixed.setLayoutParams(fixedParams);
        mTvFixed.setTextColor(Color.parseColor("#181818"));
        mTvFixed.setText("使用门槛");
        mTvFixed.setTextSize(14);
        mCondition.addView(mTvFixed);

        final TextView mTvCondition = new TextView(this);
        RelativeLayout.LayoutParams conditionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        conditionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//靠右
        conditionParams.rightMargin = DensityUtil.dip2px(this, 16);
        mTvCondition.setLayoutParams(conditionParams);
        mTvCondition.setTextColor(Color.parseColor("#181818"));
        mTvCondition.setText("使用条件");
        mTvCondition.setTextSize(14);
        mTvCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUseConditionPop((TextView) v);
            }
        });
        // Because of this watcher, choosing a popup entry for this label moves the matching entry
        // in mConditionMap from the old label's condition to the new one.
        mTvCondition.addTextChangedListener(MyConditionWatch);
        mCondition.addView(mTvCondition);
        mLlUseCondition.addView(mCondition);

        final TextView mTvDelete = new TextView(this);
        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteParams.leftMargin = DensityUtil.dip2px(this, 35);
        deleteParams.topMargin = DensityUtil.dip2px(this, 5);
        mTvDelete.setLayoutParams(deleteParams);
        mTvDelete.setTextSize(9);
        mTvDelete.setTextColor(Color.parseColor("#181818"));
        mTvDelete.setText("删除");
        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row and its delete label are separate children of mLlUseCondition, so both
                // have to be removed.
                mLlUseCondition.removeView(mCondition);
                mLlUseCondition.removeView(mTvDelete);
                // Drops the map entry for the condition this row showed. If the row still reads
                // "使用条件", no element matches and the map is left as it is.
                for (int i = 0; i < mConditionList.size(); i++) {
                    if (mTvCondition.getText().toString().equals(mConditionList.get(i).getStr())) {
                        mConditionMap.remove(mConditionList.get(i).getName());
                    }
                }
                //输出map的所有值
                for (String key : mConditionMap.keySet()) {
                    Logger.wtf("key=" + key + " value=" + mConditionMap.get(key));
                }
            }
        });
        mLlUseCondition.addView(mTvDelete);
    }

    /**
     * 满减设置样式
     */
    private void setTextColor() {
        // This is the same text calculationPrice builds for an empty threshold and no amount: "0"
        // at index 3 and "0.0" at indices 9 to 11 are coloured, and the final "元" at 12 is left
        // plain.
        SpannableString sbs = new SpannableString("商品满0元即可减少0.0元");
        sbs.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sbs.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), 9, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvFullTip.setText(sbs);

        String select = "当前为拼手气红包，改为普通红包", unSelect = "当前为普通红包，改为拼手气红包";
        mSbsSelect = SpannableStringUtils.setStringColor(select, "#ff6600", select.indexOf("，"), select.length());
        mSbsUnSelect = SpannableStringUtils.setStringColor(unSelect, "#ff6600", unSelect.indexOf("，"), unSelect.length());
        mTvEnvelopesType.setText(mSbsUnSelect);
    }

    /**
     * 设置点击事件
     */
    private void setOnClick() {
        mQuery.id(R.id.back).clicked(this);
        mQuery.id(R.id.tv_add_condition).clicked(this);
        mQuery.id(R.id.tv_start_time).clicked(this);
        mQuery.id(R.id.tv_end_time).clicked(this);
        mQuery.id(R.id.tv_release_red_envelopes).clicked(this);
        mTvFirstCondition.setOnClickListener(this);
        // Price, count and threshold share one watcher, so any edit in them rebuilds the savings
        // hint.
        mEtNum.addTextChangedListener(MyTextWatch);
        mEtFull.addTextChangedListener(MyTextWatch);
        mEtPrice.addTextChangedListener(MyTextWatch);
        mTvEnvelopesType.setOnClickListener(this);
    }

    /**
     * 红包信息判断
     */
    private boolean conditionJudge() {
        if (mEtName.getText().toString().equals("")) {
            T.showMessage(this, "请输入" + mTypeText + "名");
            return false;
        }
        if (TextUtils.isEmpty(mEtPrice.getText().toString())) {
            T.showMessage(this, "请输入" + mTypeText + "总金额");
            return false;
        }
        if (TextUtils.isEmpty(mEtNum.getText().toString())) {
            T.showMessage(this, "请输入" + mTypeText + "个数");
            return false;
        }
        if (TextUtils.isEmpty(mEtFull.getText().toString())) {
            T.showMessage(this, "请输入满减门槛");
            return false;
        }
        // A label still showing its placeholder wording means no date was picked. The comparison
        // is against that exact literal.
        if (mTvStarTime.getText().equals("开始有效期")) {
            T.showMessage(this, "请选择开始时间");
            return false;
        }
        if (mTvEndTime.getText().equals("结束有效期")) {
            T.showMessage(this, "请选择结束时间");
            return false;
        }

        if (!mCtvButTypeDown.isChecked() && !mCtvButTypeUp.isChecked()) {
            T.showMessage(this, "请选择买单方式");
            return false;
        }
        if(!allowSelect) {
            T.showMessage(this, "请选择适用范围");
            return false;
        }
        return true;
    }

    /**
     * 计算红包使用条件
     */
    private void calculationPrice() {
        String condition;
        // An empty threshold is shown as "0", so the hint always has a number after "商品满".
        if (TextUtils.isEmpty(mEtFull.getText())) {
            condition = "0";
        } else {
            condition = mEtFull.getText().toString();
        }
        if (TextUtils.isEmpty(mEtPrice.getText()) || TextUtils.isEmpty(mEtNum.getText()) || Double.parseDouble(mEtNum.getText().toString()) == 0) {
            double lessen = 0;
            // Without both amount and a nonzero count the saving is shown as 0, which a double
            // prints as "0.0".
            String text = "商品满" + condition + "元即可减少" + lessen + "元";
            SpannableString sbs = new SpannableString(text);
            sbs.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), 3, 3 + condition.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // "商品满" is 3 characters and "元即可减少" is 5, so this span covers the saving digits and
            // stops before the final "元". With threshold "100" and saving "3.33", the first span
            // is [3,6) and the second is [11,15).
            sbs.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), 3 + condition.length() + 5, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvFullTip.setText(sbs);
        } else {
            double price = Double.parseDouble(mEtPrice.getText().toString());
            double num = Double.parseDouble(mEtNum.getText().toString());
            // The saving per item is total amount divided by count, rounded half up to 2 places.
            // For example, 10 over 3 gives 3.333… and shows 3.33, while 10 over 4 gives 2.5.
            BigDecimal bd = new BigDecimal(price / num);
            double lessen = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            String text = "商品满" + condition + "元即可减少" + lessen + "元";
            SpannableString sbs = new SpannableString(text);
            sbs.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), 3, 3 + condition.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sbs.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), 3 + condition.length() + 5, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvFullTip.setText(sbs);
        }
    }

    /**
     * 红包信息输入监听事件
     */
    private TextWatcher MyTextWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every keystroke, so the hint always shows the current contents of the three
            // fields.
            calculationPrice();
        }
    };

    /**
     * 使用条件监听事件
     */
    private TextWatcher MyConditionWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before the label changes, while s still holds the old text. The entry for the
            // condition being replaced is removed here.
            Logger.wtf("变之前：" + s.toString());
            for (int i = 0; i < mConditionList.size(); i++) {
                if (mConditionList.get(i).getStr().equals(s.toString())) {
                    mConditionMap.remove(mConditionList.get(i).getName());
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Adds the newly shown condition under its name with its type as value. A label
            // matching no element adds nothing.
            for (int i = 0; i < mConditionList.size(); i++) {
                if (mConditionList.get(i).getStr().equals(s.toString())) {
                    mConditionMap.put(mConditionList.get(i).getName(), mConditionList.get(i).getType());
                }
            }
            for (String key : mConditionMap.keySet()) {
                Logger.wtf("key=" + key + " value=" + mConditionMap.get(key));
            }
        }
    };


    /**
     * 弹出选择时间
     */
    private void setStarTimeView(final TextView view, String title, final boolean start) {
        // startDate is the picker's default selection. minDate is the earliest date it allows, and
        // both start as now.
        Calendar startDate = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();
        // When the end date is picked after a start exists, the lower bound moves to the start
        // day. The month is lowered by 1 because Calendar counts months from 0, while the stored
        // parts come from "MM".
        if (!start && mStartData != null) {
            minDate.set(Integer.parseInt(mStartData[0]), Integer.parseInt(mStartData[1]) - 1, Integer.parseInt(mStartData[2]));
        }
        if (mStartData != null) {
            // Moves the default selection to the stored start parts, with the month lowered by 1
            // for Calendar.
            startDate.set(Integer.parseInt(mStartData[0]), Integer.parseInt(mStartData[1]) - 1, Integer.parseInt(mStartData[2]));
        }
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                long startStamp = start ? date.getTime() : StartTimeStamp;
                long endStamp = start ? EndTimeStamp : date.getTime();
                if (startStamp != 0 && endStamp != 0) {
                    // An end before the start shows a message and returns before anything is
                    // stored, so the dates, timestamps, parts, label and tip stay as they were.
                    if (startStamp > endStamp) {
                        T.showLongMessage(ReleaseRedEnvelopesActivity.this, "开始时间不能大于结束时间");
                        return;
                    }
                }
                // A single callback serves both pickers, and the start flag decides which stored
                // date, timestamp and parts are updated.
                if (start) {
                    mDataStart = date;
                    StartTimeStamp = date.getTime();
                    mStartData = sdf.format(date).split("-");
                } else {
                    mDataEnd = date;
                    EndTimeStamp = date.getTime();
                    mEndData = sdf.format(date).split("-");
                }
                setTimeTip();//设置时间提示
                // The label keeps the full date and time, since releaseRedEnvelopes sends this
                // text as the start or end time.
                view.setText(getTime(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, true})// 默认全部显示
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setTitleSize(16)//标题文字大小
                .setTitleText(title)//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setBgColor(0xFFFFFFFF)//滚轮背景颜色
                .setDate(startDate)//默认选中时间
                .setRangDate(minDate, null)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label
                .isDialog(false)//是否显示为对话框样式
                .build();
        pvTime.show();//弹出时间选择框
    }

    private String getTime(Date date) {
        // This format is what ends up on the labels and in the release request.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * (红包活动将于1天后开始，有效期1天)
     */
    private void setTimeTip() {
        // The tip stays hidden until both dates are picked, since initView starts it as GONE.
        if (mDataStart != null && mDataEnd != null) {
            mTvDataTip.setVisibility(View.VISIBLE);
            Logger.wtf("开始" + mDataStart.getTime());
            Logger.wtf("结束" + mDataEnd.getTime());
            String validity;
            // A start and end on the same calendar day count as 0 days apart but are shown as a
            // validity of 1 day.
            if (getGapCount(mDataStart, mDataEnd).equals("0")) {
                validity = "1";
            } else {
                validity = getGapCount(mDataStart, mDataEnd);
            }
            Date date_now = new Date(System.currentTimeMillis());

            // The days-until-start count also comes from getGapCount, measured from today's
            // midnight to the start day's midnight.
            String text = "红包活动将于" + getGapCount(date_now, mDataStart) + "天后开始，有效期" + validity + "天";
            SpannableString sbs = new SpannableString(text);
            // "红包活动将于" is 6 characters, so the first span covers exactly the days-until digits.
            // The second span covers the validity digits, ending before the final "天". For
            // "红包活动将于3天后开始，有效期2天", it colours "3" and "2".
            sbs.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), 6, 6 + getGapCount(date_now, mDataStart).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sbs.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), text.length() - (validity.length() + 1), text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvDataTip.setText(sbs);
        }
    }

    /**
     * 计算两个时间相隔多少天
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    private String getGapCount(Date startDate, Date endDate) {
        // Both ends are cut to midnight, so only whole calendar days count. A start at 10:00 and
        // an end at 08:00 two days later give "2", not 1.
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        // Integer division of the millisecond gap by one day. The result is negative when endDate
        // is the earlier day.
        return String.valueOf((toCalendar.getTime().getTime() - fromCalendar.getTime()
                .getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * 弹出满减使用条件
     */
    private void setUseConditionPop(final TextView textView) {
        // A new view and a new popup are made on each open, and mPopupWindow always points to the
        // latest one, which the adapter's row click dismisses.
        mPopView = LayoutInflater.from(this).inflate(R.layout.pop_release_red_envelopes_condition, null);
        mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);

        List<String> dates = new ArrayList<>();
        RecyclerView mRvCondition = mPopView.findViewById(R.id.rv_condition);
        for (int i = 0; i < 3; i++) {
            dates.add("条件" + i);
        }
        // The adapter is built on the list as it is at opening time, so a later "condition"
        // response only shows up in popups opened after it.
        ConditionAdapter conditionAdapter = new ConditionAdapter(R.layout.item_condition, mConditionList, textView);
        mRvCondition.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRvCondition.setAdapter(conditionAdapter);
        getWindow().getAttributes().alpha = 1.0f;
        // Gives the popup a background. On older platform versions PopupWindow needs one to close
        // on an outside tap or on back.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAsDropDown(textView);
    }

    /**
     * Lists the condition entries in the popup and writes the tapped entry's label into the
     * condition label that opened it.
     */
    private class ConditionAdapter extends BaseQuickAdapter<RedEnvelopesMessageBean, BaseViewHolder> {
        private TextView mTvCondition;

        public ConditionAdapter(int layoutResId, @Nullable List<RedEnvelopesMessageBean> data, TextView tv) {
            super(layoutResId, data);
            this.mTvCondition = tv;
        }

        @Override
        protected void convert(BaseViewHolder helper, final RedEnvelopesMessageBean item) {
            helper.setText(R.id.tv_condition, item.getStr());
            helper.getView(R.id.tv_condition).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the text fires MyConditionWatch on rows made by addUseCondition,
                    // which updates mConditionMap.
                    mTvCondition.setText(item.getStr());
                    mPopupWindow.dismiss();
                }
            });
        }
    }

    /**
     * 网络请求
     */
    @Override
    public void onAccessComplete(boolean isSuccess, String result, VolleyError error, String flag) {
        // The flags are only handled when NetResult.isSuccess accepts the response.
        if (NetResult.isSuccess(this, isSuccess, result, error)) {
            if (flag.equals("condition")) {//使用条件接口
                Logger.wtf(result);
                // Replaces the whole list, so entries from an earlier response are dropped rather
                // than merged.
                mConditionList = JSON.parseArray(JSON.parseObject(result).getJSONArray("data").toJSONString(), RedEnvelopesMessageBean.class);
            }
            if (flag.equals("release")) {
                Logger.wtf(result);
                T.showMessage(this, JSON.parseObject(result).getString("msg"));
                // The screen closes only after the server accepts the release. A failed request
                // leaves the form open for another try.
                finishActivity(true);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result carrying a non-empty "refresh" extra counts as a range choice.
        if (requestCode == CONDITION && !TextUtils.isEmpty(data.getStringExtra("refresh"))) {
            Logger.wtf(data.getStringExtra("refresh"));
            allowCates = data.getStringExtra("allow_cates");
            allowGoods = data.getStringExtra("allow_goods");
            Logger.wtf("分类id：" + allowCates);
            Logger.wtf("商品id：" + allowGoods);
            mTvFirstCondition.setTextColor(Color.parseColor("#181818"));
            // Empty category and goods ids together mean the envelope applies to everything. Any
            // id narrows it to chosen goods.
            if (allowCates.equals("") && allowGoods.equals("")) {
                mTvFirstCondition.setText("全场通用");
            } else {
                mTvFirstCondition.setText("仅限指定商品使用");
            }
            // From here on, conditionJudge no longer blocks release for a missing range.
            allowSelect = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit as the back button, so the caller always gets result
        // code 10012 without the refresh marker.
        finishActivity(false);
    }

    /**
     * Every exit returns code 10012. Only a successful release adds the "refresh" extra and sets
     * OverallReductionActivity.refresh, so a plain back leaves both unset.
     */
    private void finishActivity(boolean isRefresh) {
        Intent intent = new Intent();
        if (isRefresh) {
            intent.putExtra("refresh", "refresh");
            OverallReductionActivity.refresh = true;
        }
        setResult(10012, intent);
        finish();
    }
}
