/*
 * Lists bill entries of one type, filtered either by a quick date tab or by a custom start/end
 * range, with more pages loaded on scroll. The fragment arguments supply the type and a list of
 * tab entries whose labels fill the tabs and whose dates are sent as "date". Every load goes
 * through getViewMessage, which posts type, date, both range strings and the page number.
 * Responses tagged "list" replace the rows and the summary, and responses tagged "add" append a
 * page. Tab clicks, the range panel and both date pickers share the range strings, the two use
 * flags and the two calendars.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseFragment;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.network.Urls;
import com.talvonex.hry.utils.ImageUtils;
import com.talvonex.hry.utils.T;
import com.orhanobut.logger.Logger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillDetailsFragment extends BaseFragment implements View.OnClickListener, NetAccess.NetAccessListener, BaseQuickAdapter.RequestLoadMoreListener {


    private View mView;
    /**
     * Bill type from the "type" argument, sent unchanged with every request.
     */
    private String mType;
    /**
     * Tab entries from the "list" argument; initView reads indexes 0 through 4, so a list with
     * fewer than five entries makes it throw.
     */
    private List<BillDetailsBean> mTopList;
    private RecyclerView mRvBill;
    private RelativeLayout mRlSelectDate;
    private BillDetailsAdapter mRvAdapter;
    private List<BillDetailsBean> mBillList;
    private LinearLayout mLlShadow;
    private TextView mTvEndDate, mTvStartDate;
    private DatePickerDialog mStartDialog, mEndDialog;
    /**
     * Range strings in year-month-day form; empty strings mean no custom range, but they are still
     * sent as parameters.
     */
    private String mStartTime = "", mEndTime = "";
    private DatePickerDialog.OnDateSetListener mStartListener, mEndListener;
    /**
     * The chosen start and end dates: the start is the end picker's lower bound, and the end is
     * the start picker's upper bound.
     */
    private Calendar mStartCalendar, mEndCalendar;
    /**
     * Date sent with each request; it starts as the first tab's date and changes only when a quick
     * tab is tapped.
     */
    private String mDate;
    /**
     * One-based page number for the "p" parameter.
     */
    private int mPager = 1;
    /**
     * Whether a start or end date has been picked since the last tab reset; confirming the range
     * needs both to be true.
     */
    private boolean useStartTime = false, useEndTime = false;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_bill_details, null);
        mType = getArguments().getString("type");
        mTopList = (List<BillDetailsBean>) getArguments().getSerializable("list");
        mDate = mTopList.get(0).getDate();
        return mView;
    }

    @Override
    public void initData() {

        getViewMessage(false);

    }

    @Override
    public void initView() {
        mRlSelectDate = mView.findViewById(R.id.rl_select_date);
        mLlShadow = mView.findViewById(R.id.ll_shadow);
        mTvStartDate = mView.findViewById(R.id.tv_start_date);
        mTvEndDate = mView.findViewById(R.id.tv_end_date);

        mQuery.text(R.id.tv_bill_select_one, mTopList.get(0).getStr());
        mQuery.text(R.id.tv_bill_select_two, mTopList.get(1).getStr());
        mQuery.text(R.id.tv_bill_select_three, mTopList.get(2).getStr());
        mQuery.text(R.id.tv_bill_select_four, mTopList.get(3).getStr());
        // The fifth entry labels the custom-range tab, which has no click handler of its own; taps
        // on the rl_bill_select container open and close the range panel.
        mQuery.text(R.id.tv_bill_select_data, mTopList.get(4).getStr());

        mRvBill = mView.findViewById(R.id.rv_bill_details);

        mRvBill.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRvAdapter = new BillDetailsAdapter(R.layout.item_bill_details, mBillList);

        // The adapter calls onLoadMoreRequested when the list is scrolled to its end, which asks
        // for the next page.
        mRvAdapter.setOnLoadMoreListener(this, mRvBill);//加载更多接口

        mRvBill.setAdapter(mRvAdapter);

        mStartCalendar = Calendar.getInstance();
        mEndCalendar = Calendar.getInstance();
        setViewOnListener();
    }

    /*
    设置点击事件
    */
    private void setViewOnListener() {
        mQuery.id(R.id.tv_bill_select_one).clicked(this);
        mQuery.id(R.id.tv_bill_select_two).clicked(this);
        mQuery.id(R.id.tv_bill_select_three).clicked(this);
        mQuery.id(R.id.tv_bill_select_four).clicked(this);
        mQuery.id(R.id.rl_bill_select).clicked(this);
        mQuery.id(R.id.tv_bill_cancel).clicked(this);
        mQuery.id(R.id.tv_determine).clicked(this);
        mLlShadow.setOnClickListener(this);
        mTvStartDate.setOnClickListener(this);
        mTvEndDate.setOnClickListener(this);
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        int mYear = ca.get(Calendar.YEAR); //获取年月日
        // Calendar months are 0-based, and DatePickerDialog also takes a 0-based month, so the end
        // dialog opens on today.
        int mMonth = ca.get(Calendar.MONTH);//获取到的月份是从0开始计数
        int mDay = ca.get(Calendar.DAY_OF_MONTH);

        // Display text uses dots and the request string uses dashes, both with month+1 because the
        // picker counts months from 0; picker month 0 is sent as 1, and no number is zero-padded.
        mStartListener = new DatePickerDialog.OnDateSetListener() {     //起始日期监听事件

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                mTvStartDate.setText(year + "." + (month + 1) + "." + dayOfMonth);
                mStartTime = year + "-" + (month + 1) + "-" + dayOfMonth;
                // Calendar.set changes only year, month and day, so the time of day stays at the
                // moment this calendar was created, and that instant becomes the end picker's
                // minimum.
                mStartCalendar.set(year, month, dayOfMonth);
                useStartTime = true;

            }
        };

        mEndListener = new DatePickerDialog.OnDateSetListener() {   //结束日期监听事件

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mTvEndDate.setText(year + "." + (month + 1) + "." + dayOfMonth);
                mEndTime = year + "-" + (month + 1) + "-" + dayOfMonth;
                useEndTime = true;
                mEndCalendar.set(year, month, dayOfMonth);

            }
        };

        // The end dialog is built once and opens on today; its min and max dates are set again
        // each time it is shown.
        mEndDialog = new DatePickerDialog(getContext(), R.style.MyDatePickerDialogTheme, mEndListener, mYear, mMonth, mDay);
    }

    /**
     * isMore=false resets to page 1, and true advances mPager before the request; it is sent as
     * "p".
     */
    private void getViewMessage(boolean isMore) {
        if (isMore) {
            mPager++;
        } else {
            mPager = 1;
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", mType);
        map.put("date", mDate);
        map.put("start_time", mStartTime);
        map.put("end_time", mEndTime);
        map.put("p", String.valueOf(mPager));
        Logger.wtf("date:" + mDate);
        Logger.wtf("mPager:" + mPager);
        // A load-more request is tagged "add" and shows no progress dialog, while a fresh load is
        // tagged "list" and shows one; onAccessComplete uses the tag to choose between appending
        // and replacing.
        if (isMore) {
            mQuery.request().setFlag("add").setParams2(map).
                    byPost(Urls.SHOP_BILL_INCOME_WITHDRAWAL, this);
        } else {
            mQuery.request().setFlag("list").setParams2(map).
                    showDialog(true).byPost(Urls.SHOP_BILL_INCOME_WITHDRAWAL, this);
        }
    }

    /**
     * Picking a quick tab clears the custom range strings, use flags and labels, so the request
     * filters by the tab's date alone and the range panel asks for both dates again.
     */
    private void setTextColor(View view) {
        mStartTime = "";
        mEndTime = "";
        useStartTime = false;
        useEndTime = false;
        mTvStartDate.setText("开始日期");
        mTvEndDate.setText("结束日期");
        TextView tv = (TextView) view;
        mQuery.id(R.id.tv_bill_select_one).textColor("8C8C8C");
        mQuery.id(R.id.tv_bill_select_two).textColor("8C8C8C");
        mQuery.id(R.id.tv_bill_select_three).textColor("8C8C8C");
        mQuery.id(R.id.tv_bill_select_four).textColor("8C8C8C");
        mQuery.id(R.id.tv_bill_select_data).textColor("8C8C8C");
        tv.setTextColor(Color.parseColor("#FF6009"));
        // The tab's date is found by comparing its visible text with the entry labels, so the
        // first equal label wins, and mDate keeps its old value if none match.
        for (int i = 0; i < mTopList.size(); i++) {
            if (tv.getText().equals(mTopList.get(i).getStr())) {
                mDate = mTopList.get(i).getDate();
                break;
            }
        }
        // The list always reloads from page 1 under the newly chosen tab.
        getViewMessage(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_shadow:
                setTextIconUnSelect();
                break;
            case R.id.tv_bill_select_one:
                // Tapping a tab first closes the range panel if it is open, then switches the
                // filter.
                setSelectGone();
                setTextColor(mQuery.id(R.id.tv_bill_select_one).getView());
                break;
            case R.id.tv_bill_select_two:
                setSelectGone();
                setTextColor(mQuery.id(R.id.tv_bill_select_two).getView());
                break;
            case R.id.tv_bill_select_three:
                setSelectGone();
                setTextColor(mQuery.id(R.id.tv_bill_select_three).getView());
                break;
            case R.id.tv_bill_select_four:
                setSelectGone();
                setTextColor(mQuery.id(R.id.tv_bill_select_four).getView());
                break;
            case R.id.rl_bill_select:
                if (mRlSelectDate.getVisibility() == View.VISIBLE) {
                    setTextIconUnSelect();
                } else {
                    setTextIconSelect();
                }
                break;
            case R.id.tv_bill_cancel:
                setTextIconUnSelect();
                break;
            case R.id.tv_determine:
                // Confirm acts only when both dates were picked; otherwise judgeDateEmpty shows a
                // message and the panel stays open. The reload still sends the current mDate
                // together with the range.
                if (judgeDateEmpty()) {
                    setTextIconUnSelect();
                    getViewMessage(false);
                }
                break;
            case R.id.tv_start_date:

                // Once a start date has been picked, the existing dialog is reopened as it is,
                // keeping its last bounds and selection.
                if (useStartTime) {
                    mStartDialog.show();
                } else {
                    Calendar curCa = Calendar.getInstance();//得到一个Calendar的实例
                    int mYear = curCa.get(Calendar.YEAR); //获取年月日
                    int mMonth = curCa.get(Calendar.MONTH);//获取到的月份是从0开始计数
                    int mDay = curCa.get(Calendar.DAY_OF_MONTH);
                    if (useEndTime) {

                        // When today is after the chosen end date, a new dialog opens on the end
                        // date. Otherwise mStartDialog must already exist, or setMaxDate below
                        // throws.
                        if (curCa.getTimeInMillis() > mEndCalendar.getTimeInMillis()) {
                            mStartDialog = new DatePickerDialog(getContext(), R.style.MyDatePickerDialogTheme, mStartListener, mEndCalendar.get(Calendar.YEAR),
                                    mEndCalendar.get(Calendar.MONTH), mEndCalendar.get(Calendar.DAY_OF_MONTH));
                        }
                        mStartDialog.getDatePicker().setMaxDate(mEndCalendar.getTimeInMillis());

                    } else {
                        // Without an end date, the start picker opens on today and cannot go past
                        // the current moment.
                        mStartDialog = new DatePickerDialog(getContext(), R.style.MyDatePickerDialogTheme, mStartListener, mYear, mMonth, mDay);
                        mStartDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                    }
                    mStartDialog.show();
                }
                break;
            case R.id.tv_end_date:
                // The bounds are reapplied on every open: never later than now, and never earlier
                // than the chosen start when one exists.
                mEndDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                if (useStartTime) {
                    mEndDialog.getDatePicker().setMinDate(mStartCalendar.getTimeInMillis());
                }
                mEndDialog.show();
                break;
        }
    }

    /*
    当被点击的时候设置右侧图标
    */
    private void setTextIconSelect() {
        mQuery.id(R.id.tv_bill_select_one).textColor("8C8C8C");
        mQuery.id(R.id.tv_bill_select_two).textColor("8C8C8C");
        mQuery.id(R.id.tv_bill_select_three).textColor("8C8C8C");
        mQuery.id(R.id.tv_bill_select_four).textColor("8C8C8C");
        // Opening the panel greys the quick tabs and highlights the custom-range label, but mDate
        // and the loaded rows stay as they are until the range is confirmed.
        mQuery.id(R.id.tv_bill_select_data).textColor("FF6009");
        ImageUtils.setImage(getActivity(), R.drawable.bill_details_select, (ImageView) mQuery.id(R.id.iv_select_icon).getView());
        mRlSelectDate.setVisibility(View.VISIBLE);
        mLlShadow.setVisibility(View.VISIBLE);
    }

    /*
    当1，2，3，4，点击的时候调用
    */
    private void setSelectGone() {
        //当自定义选择框可见时，取消图标的选中
        if (mRlSelectDate.getVisibility() == View.VISIBLE) {
            setTextIconUnSelect();
        }
    }


    /*
    取消图标的选中和隐藏自定义选择框
    */
    private void setTextIconUnSelect() {
        ImageUtils.setImage(getActivity(), R.drawable.bill_details_unselect, (ImageView) mQuery.id(R.id.iv_select_icon).getView());
        mRlSelectDate.setVisibility(View.GONE);
        mLlShadow.setVisibility(View.GONE);
    }

    /*
    判断日期是否为空
    */
    private boolean judgeDateEmpty() {
        // Returns true only when both dates have been picked; the start is checked first, so a
        // missing start hides a missing end.
        if (!useStartTime) {
            T.showMessage(getActivity(), "请输入开始日期");
            return false;
        } else if (!useEndTime) {
            T.showMessage(getActivity(), "请输入结束日期");
            return false;
        }
        return true;
    }


    @Override
    public void onAccessComplete(boolean isSuccess, String result, VolleyError error, String netTag) {
        // A failed "list" load leaves the screen as it was.
        if (NetResult.isSuccess(getActivity(), isSuccess, result, error)) {
            if (netTag.equals("list")) {
                JSONObject object = JSON.parseObject(result);
                JSONObject data = object.getJSONObject("data");
                JSONArray list = data.getJSONArray("list");
                String price = data.getString("sum_str");
                if (price.contains("\uffe5")) {
                    mQuery.text(R.id.tv_price_tip, price.substring(0, price.indexOf("\uffe5")));
                    mQuery.text(R.id.tv_price, price.substring(price.indexOf("\uffe5")));
                }
                // Rows from a fresh load replace the adapter's data.
                mBillList = JSON.parseArray(list.toJSONString(), BillDetailsBean.class);
                mRvAdapter.setNewData(mBillList);
                Logger.wtf(result);

            }

            if (netTag.equals("add")) {
                Logger.wtf(result);
                JSONObject object = JSON.parseObject(result);
                JSONObject data = object.getJSONObject("data");
                JSONArray list = data.getJSONArray("list");
                List<BillDetailsBean> listLoadMore = JSON.parseArray(list.toJSONString(), BillDetailsBean.class);

                // An empty page ends load-more; a non-empty page is appended, and the adapter may
                // request the next one.
                if (listLoadMore.size() > 0) {
                    mRvAdapter.addData(listLoadMore);
                    mRvAdapter.loadMoreComplete();
                } else {
                    mRvAdapter.loadMoreEnd();
                }

            }
        } else if (netTag.equals("add")) {
            // A failed page is stepped back so the next scroll to the end asks for it again.
            mPager--;
            mRvAdapter.loadMoreFail();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        getViewMessage(true);
    }


    private class BillDetailsAdapter extends BaseQuickAdapter<BillDetailsBean, BaseViewHolder> {

        public BillDetailsAdapter(int layoutResId, @Nullable List<BillDetailsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BillDetailsBean item) {
            // Each row shows the entry's image, str, time and commission.
            ImageUtils.setImage(getActivity(), item.getImg(), helper.getView(R.id.civ_bill_details));
            helper.setText(R.id.tv_shop_name, item.getStr())
                    .setText(R.id.tv_time_bill, item.getTime())
                    .setText(R.id.tv_money_bill, item.getCommission());
        }
    }
}
