/*
 * Robolectric tests for the full-reduction create and modify screen. The first tier lives in two
 * fixed fields, and each extra tier is a row in rv_add_reduction that is added or deleted with
 * buttons on the row. The tests set the buy channel, stacking checkboxes, start and end date-times
 * and the scope. On submit they check the stored record, the result code 10012 and the static
 * refresh flag of OverallReductionActivity. Other tests cover the order in which submit reports
 * gaps, loading and updating an existing offer, and rows keeping their own text after a delete.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvonex.hry.R;
import com.talvonex.hry.ScreenRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EstablishOverallReductionTest {

    @Rule
    public ScreenRule screens = new ScreenRule();

    private EstablishOverallReductionActivity activity;

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        screens.settle();
    }

    private View row(int position, int id) {
        // The row must be laid out, or findViewHolderForAdapterPosition returns null.
        return ((RecyclerView) view(R.id.rv_add_reduction)).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Picks today + days at the given hour in the picker that tv opens. */
    private Calendar pick(int tv, int days, int hour) {
        click(tv);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        screens.pick(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), hour, 0);
        // Hour, minute and second are set to match the picked time, so formatting the result gives
        // the label's text. For example, hour 9 formats as "09:00:00". Milliseconds are left as
        // they are because the format drops them.
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    @Test
    public void createWithTiersChannelsTimesAndScopeStoresItAndReturnsRefresh() {
        activity = screens.start(EstablishOverallReductionActivity.class, "type", "establish");
        assertEquals("创建满减", text(R.id.tv_title));
        // Up and add_yhq are what produce on_line 1, on_shop 0, with_red_packet 0 and with_yhq 1
        // in the stored record.
        click(R.id.ctv_buy_type_up);
        click(R.id.ctv_add_yhq);
        ((EditText) view(R.id.et_full_money)).setText("100");
        ((EditText) view(R.id.et_reduction_money)).setText("10");
        click(R.id.tv_add_reduction);
        // Adding the first extra tier hides rl_add_reduction and creates row 0.
        assertEquals(View.GONE, view(R.id.rl_add_reduction).getVisibility());
        row(0, R.id.tv_add_reduction).performClick();
        screens.settle();
        RecyclerView rows = (RecyclerView) view(R.id.rv_add_reduction);
        assertEquals(2, rows.getAdapter().getItemCount());
        // With two rows, neither row shows its add button. After row 1 is deleted, row 0 shows its
        // add button again.
        assertEquals(View.GONE, row(0, R.id.tv_add_reduction).getVisibility());
        assertEquals(View.GONE, row(1, R.id.tv_add_reduction).getVisibility());
        row(1, R.id.tv_add_delete).performClick();
        screens.settle();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(0, R.id.tv_add_reduction).getVisibility());
        ((EditText) row(0, R.id.et_full_money1)).setText("200");
        ((EditText) row(0, R.id.et_reduction_money1)).setText("30");

        Calendar start = pick(R.id.tv_start_time, 1, 9);
        // The tip stays hidden until both ends are picked.
        assertEquals(View.GONE, view(R.id.tv_data_tip).getVisibility());
        pick(R.id.tv_end_time, 3, 18);
        // The days are counted by date: start +1 day at 09:00 and end +3 days at 18:00 give "in 1
        // day" and "valid 2 days", and the 9 extra hours do not change the count.
        assertEquals("满减活动将于1天后开始，有效期2天", text(R.id.tv_data_tip));
        String startText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(start.getTime());
        assertEquals(startText, text(R.id.tv_start_time));

        click(R.id.tv_select_goods);
        ShadowActivity.IntentForResult range = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ApplyRangeActivity.class.getName(), range.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(range.intent, 10040, new Intent()
                .putExtra("allow_cates", "2").putExtra("allow_goods", "1,5").putExtra("refresh", "refresh"));
        // A category code of "2" with goods "1,5" makes the label read as limited to those goods.
        assertEquals("仅限指定商品使用", text(R.id.tv_select_goods));

        click(R.id.btn_establish);
        assertEquals("创建成功", screens.toast());
        JSONObject stored = screens.record("reductions", "4");
        // The fixed fields are stored first, followed by each row in order, and each tier is a
        // condition with its price.
        assertEquals("[{\"condition\":\"100\",\"price\":\"10\"},{\"condition\":\"200\",\"price\":\"30\"}]", stored.getJSONArray("condition_data").toJSONString());
        assertEquals("1 0 0 1 2 1,5 " + startText, stored.getString("on_line") + " " + stored.getString("on_shop") + " " + stored.getString("with_red_packet")
                + " " + stored.getString("with_yhq") + " " + stored.getString("allow_cates") + " " + stored.getString("allow_goods") + " " + stored.getString("start_time"));
        assertEquals(10012, shadowOf(activity).getResultCode());
        assertEquals("refresh", shadowOf(activity).getResultIntent().getStringExtra("refresh"));
        // Submitting sets the static refresh flag. It is cleared again because it outlives the
        // test.
        assertTrue(OverallReductionActivity.refresh);
        OverallReductionActivity.refresh = false;
    }

    @Test
    public void submitNamesTheFirstGapInJudgeEmptysOrder() {
        activity = screens.start(EstablishOverallReductionActivity.class, "type", "establish");
        click(R.id.btn_establish);
        // The toasts name only the first gap, in this order: buy channel, tiers, start, end,
        // scope.
        assertEquals("请选择支持买单方式", screens.toast());
        click(R.id.ctv_buy_type_down);
        click(R.id.btn_establish);
        assertEquals("请完成满减条件的填写", screens.toast());
        ((EditText) view(R.id.et_full_money)).setText("100");
        ((EditText) view(R.id.et_reduction_money)).setText("10");
        click(R.id.tv_add_reduction);
        click(R.id.btn_establish);
        // An added but empty tier row still counts as unfilled.
        assertEquals("请完成满减条件的填写", screens.toast());
        row(0, R.id.tv_add_delete).performClick();
        screens.settle();
        // Deleting the only extra row shows rl_add_reduction again.
        assertEquals(View.VISIBLE, view(R.id.rl_add_reduction).getVisibility());
        click(R.id.btn_establish);
        assertEquals("请选择开始时间", screens.toast());
        pick(R.id.tv_start_time, 1, 12);
        click(R.id.btn_establish);
        assertEquals("请选择结束时间", screens.toast());
        pick(R.id.tv_end_time, 1, 10);
        // An end at 10:00 on the same day as a 12:00 start is refused when it is picked, and the
        // label keeps its placeholder text.
        assertEquals("开始时间不能大于结束时间", screens.toast());
        assertEquals("结束有效期", text(R.id.tv_end_time));
        pick(R.id.tv_end_time, 1, 13);
        click(R.id.btn_establish);
        assertEquals("请选择适用范围", screens.toast());
        // No failed submit added a reduction.
        assertEquals(3, screens.server.state().getJSONArray("reductions").size());
    }

    @Test
    public void modifyLoadsTheOfferThenUpdatesIt() {
        activity = screens.start(EstablishOverallReductionActivity.class, "type", "modify", "id", "1");
        assertEquals("修改满减", text(R.id.tv_title));
        assertEquals("确定修改", text(R.id.btn_establish));
        // Record 1 loads its first tier into the fixed fields and its second tier into row 0.
        assertEquals("100 10 200 25", text(R.id.et_full_money) + " " + text(R.id.et_reduction_money) + " "
                + ((TextView) row(0, R.id.et_full_money1)).getText() + " " + ((TextView) row(0, R.id.et_reduction_money1)).getText());
        // With a loaded row present, rl_add_reduction starts out hidden.
        assertEquals(View.GONE, view(R.id.rl_add_reduction).getVisibility());
        assertTrue(((CheckedTextView) view(R.id.ctv_add_red_envelope)).isChecked() && !((CheckedTextView) view(R.id.ctv_add_yhq)).isChecked());
        assertEquals("2024-06-01 00:00:00", text(R.id.tv_start_time));
        assertEquals("全场通用", text(R.id.tv_select_goods));

        ((EditText) view(R.id.et_reduction_money)).setText("15");
        click(R.id.btn_establish);
        assertEquals("修改成功", screens.toast());
        assertEquals(3, screens.server.state().getJSONArray("reductions").size());
        JSONArray tiers = screens.record("reductions", "1").getJSONArray("condition_data");
        // Editing the fixed field changes only tier 0 to 15, and tier 1 keeps 25.
        assertEquals("15 25", tiers.getJSONObject(0).getString("price") + " " + tiers.getJSONObject(1).getString("price"));
        assertEquals(10012, shadowOf(activity).getResultCode());
        OverallReductionActivity.refresh = false;
    }

    @Test
    public void rowsShowTheirOwnTiersAfterDeleteAndAnEditedEndIsCheckedAgainstTheLoadedStart() {
        activity = screens.start(EstablishOverallReductionActivity.class, "type", "establish");
        click(R.id.tv_add_reduction);
        row(0, R.id.tv_add_reduction).performClick();
        screens.settle();
        ((EditText) row(0, R.id.et_full_money1)).setText("200");
        row(0, R.id.tv_add_delete).performClick();
        screens.settle();
        // After row 0, which held 200, is deleted, the former row 1 moves to position 0. It must
        // show its own empty value and not text left behind in the reused view.
        assertEquals("", ((TextView) row(0, R.id.et_full_money1)).getText().toString());

        // record() returns the server's own object, so the modify screen loads this later start.
        screens.record("reductions", "1").put("start_time", "2030-01-01 00:00:00");
        activity = screens.start(EstablishOverallReductionActivity.class, "type", "modify", "id", "1");
        pick(R.id.tv_end_time, 1, 10);
        assertEquals("开始时间不能大于结束时间", screens.toast());
        // An end 1 day ahead is earlier than the loaded 2030 start, so it is refused and the label
        // keeps the loaded end.
        assertEquals("2030-12-31 23:59:59", text(R.id.tv_end_time));
    }
}
