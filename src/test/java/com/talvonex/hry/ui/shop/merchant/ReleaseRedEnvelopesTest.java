/*
 * Robolectric tests for the publish form for red envelopes and coupons. The first test fills every
 * field, including the derived amount tip, the date tip, the range returned by another screen and
 * the condition rows added on the form. It then checks the record written into server state and
 * the result the screen returns. The second test walks the validation toasts in order and checks
 * that no record is sent. Helpers type into fields, click views, pick dates relative to today at
 * 10:00 through screens.pick and choose a condition from its popup.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvonex.hry.R;
import com.talvonex.hry.ScreenRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReleaseRedEnvelopesTest {

    @Rule
    public ScreenRule screens = new ScreenRule();

    /**
     * Each test sets this through screens.start before using the helpers.
     */
    private Activity activity;

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Opens the date label's picker and picks today + days at 10:00. */
    private void pickDay(int label, int days) {
        // Calendar.add rolls over month and year ends. MONTH is zero-based, hence the + 1 passed
        // to pick.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        click(label);
        screens.pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 10, 0);
    }

    /** Opens the condition label's popup and taps the server's condition at index. */
    private void chooseCondition(TextView label, int index) {
        label.performClick();
        screens.settle();
        // The popup is found as the latest one the app showed, and it must list four conditions.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rv = popup.getContentView().findViewById(R.id.rv_condition);
        assertEquals(4, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.tv_condition).performClick();
        // Tapping a condition must close the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void publishesRedEnvelopeWithItsConditions() {
        activity = screens.start(ReleaseRedEnvelopesActivity.class, "type", "hongbao");
        assertEquals("发布红包", text(R.id.tv_title).getText().toString());
        type(R.id.et_name, "测试红包");
        type(R.id.et_red_envelopes_price, "10");
        type(R.id.et_red_envelopes_num, "3");
        // The tip divides price by count: 10 / 3 shows as 3.33. The threshold reads 0 until the
        // threshold field is filled.
        assertEquals("商品满0元即可减少3.33元", text(R.id.tv_full_reduce_tip).getText().toString());
        type(R.id.et_full_num, "20");
        assertEquals("商品满20元即可减少3.33元", text(R.id.tv_full_reduce_tip).getText().toString());
        click(R.id.tv_red_envelopes_type);
        // After the click the label offers switching back, and the record is later sent with
        // is_luck "1".
        assertEquals("当前为拼手气红包，改为普通红包", text(R.id.tv_red_envelopes_type).getText().toString());
        click(R.id.rb_release_add);
        click(R.id.ctv_buy_type_up);
        pickDay(R.id.tv_start_time, 1);
        pickDay(R.id.tv_end_time, 3);
        assertEquals(View.VISIBLE, text(R.id.tv_data_tip).getVisibility());
        // The start is today + 1 and the end today + 3, so the tip reads 1 day until start and 3 −
        // 1 = 2 days valid.
        assertEquals("红包活动将于1天后开始，有效期2天", text(R.id.tv_data_tip).getText().toString());

        click(R.id.tv_select_use_condition);
        Intent range = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApplyRangeActivity.class.getName(), range.getComponent().getClassName());
        // The range comes back with request code 10040, carrying allow_cates, allow_goods and
        // refresh. These values are sent later unchanged.
        shadowOf(activity).receiveResult(range, 10040, new Intent()
                .putExtra("allow_cates", "2").putExtra("allow_goods", "5,6").putExtra("refresh", "refresh"));
        assertEquals("仅限指定商品使用", text(R.id.tv_select_use_condition).getText().toString());

        // Two rows: the first keeps "仅限会员使用", the second chooses "仅限新用户使用" and is deleted.
        LinearLayout rows = activity.findViewById(R.id.ll_use_condition);
        int before = rows.getChildCount();
        // Each add appends two children: a RelativeLayout row and a delete TextView. Two adds give
        // before + 4, and deleting the second row removes both of its children, leaving before +
        // 2.
        click(R.id.tv_add_condition);
        click(R.id.tv_add_condition);
        assertEquals(before + 4, rows.getChildCount());
        assertEquals("删除", ((TextView) rows.getChildAt(before + 1)).getText().toString());
        // Child 1 of a row's RelativeLayout is the text that opens the condition popup.
        TextView first = (TextView) ((RelativeLayout) rows.getChildAt(before)).getChildAt(1);
        TextView second = (TextView) ((RelativeLayout) rows.getChildAt(before + 2)).getChildAt(1);
        chooseCondition(first, 1);
        assertEquals("仅限会员使用", first.getText().toString());
        chooseCondition(second, 0);
        // Child before + 3 is the delete view of the second row.
        rows.getChildAt(before + 3).performClick();
        assertEquals(before + 2, rows.getChildCount());

        click(R.id.tv_release_red_envelopes);
        screens.settle();
        assertEquals("发布成功", screens.toast());
        JSONArray list = screens.server.state().getJSONArray("red_envelopes");
        JSONObject item = list.getJSONObject(list.size() - 1);
        assertEquals("测试红包", item.getString("name"));
        assertEquals("hongbao", item.getString("type"));
        // Form values are sent as strings, exactly as typed.
        assertEquals("10", item.getString("price"));
        assertEquals("3", item.getString("counts"));
        assertEquals("20", item.getString("reduct_condition"));
        assertEquals("1", item.getString("is_luck"));
        assertEquals("1", item.getString("coupon_use"));
        assertEquals("1", item.getString("on_line"));
        assertEquals("0", item.getString("on_shop"));
        assertEquals("2", item.getString("allow_cates"));
        assertEquals("5,6", item.getString("allow_goods"));
        assertEquals(text(R.id.tv_start_time).getText().toString(), item.getString("start_time"));
        assertEquals("1", item.getString("member"));
        // member is "1" from the kept row. new_user is absent because the row that chose it was
        // deleted before publishing.
        assertNull(item.getString("new_user"));
        // On success the screen returns result code 10012 with the refresh extra and finishes.
        assertEquals(10012, shadowOf(activity).getResultCode());
        assertEquals("refresh", shadowOf(activity).getResultIntent().getStringExtra("refresh"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void couponChecksFieldsInOrderAndSendsNothing() {
        activity = screens.start(ReleaseRedEnvelopesActivity.class, "type", "yhq");
        assertEquals("发布优惠券", text(R.id.tv_title).getText().toString());
        // The record count is taken before any click. It is unchanged at the end, which shows that
        // no request reached the server.
        int count = screens.server.state().getJSONArray("red_envelopes").size();
        click(R.id.tv_release_red_envelopes);
        assertEquals("请输入优惠券名", screens.toast());
        type(R.id.et_name, "券");
        click(R.id.tv_release_red_envelopes);
        assertEquals("请输入优惠券总金额", screens.toast());
        type(R.id.et_red_envelopes_price, "10");
        click(R.id.tv_release_red_envelopes);
        assertEquals("请输入优惠券个数", screens.toast());
        type(R.id.et_red_envelopes_num, "0");
        // A count of 0 shows 0.0. 10 / 4 then shows 2.5, with one decimal, where 10 / 3 showed
        // 3.33.
        assertEquals("商品满0元即可减少0.0元", text(R.id.tv_full_reduce_tip).getText().toString());
        type(R.id.et_red_envelopes_num, "4");
        assertEquals("商品满0元即可减少2.5元", text(R.id.tv_full_reduce_tip).getText().toString());
        click(R.id.tv_release_red_envelopes);
        assertEquals("请输入满减门槛", screens.toast());
        type(R.id.et_full_num, "30");
        click(R.id.tv_release_red_envelopes);
        assertEquals("请选择开始时间", screens.toast());
        pickDay(R.id.tv_start_time, 2);
        click(R.id.tv_release_red_envelopes);
        assertEquals("请选择结束时间", screens.toast());
        pickDay(R.id.tv_end_time, 2);
        // Start and end are both today + 2, and the tip shows a validity of 1 day.
        assertEquals("红包活动将于2天后开始，有效期1天", text(R.id.tv_data_tip).getText().toString());
        // A start after the end is refused and the start label keeps its date.
        String start = text(R.id.tv_start_time).getText().toString();
        pickDay(R.id.tv_start_time, 4);
        assertEquals("开始时间不能大于结束时间", screens.toast());
        assertEquals(start, text(R.id.tv_start_time).getText().toString());
        // The refused start is not kept: a later end is measured from the shown start.
        pickDay(R.id.tv_end_time, 4);
        // The end is today + 4, measured from the shown start of today + 2, which gives 2 days.
        assertEquals("红包活动将于2天后开始，有效期2天", text(R.id.tv_data_tip).getText().toString());
        click(R.id.tv_release_red_envelopes);
        assertEquals("请选择买单方式", screens.toast());
        // Choosing ctv_buy_type_down meets the payment check, so the next toast asks for the
        // range.
        click(R.id.ctv_buy_type_down);
        click(R.id.tv_release_red_envelopes);
        assertEquals("请选择适用范围", screens.toast());
        // Settling before counting lets any request that was queued reach the server state.
        screens.settle();
        assertEquals(count, screens.server.state().getJSONArray("red_envelopes").size());
        assertFalse(activity.isFinishing());
    }
}
