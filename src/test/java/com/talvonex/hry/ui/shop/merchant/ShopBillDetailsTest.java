/*
 * These Robolectric tests cover the merchant bill details screen through ScreenRule. ScreenRule
 * starts the activity, and the tests then call its settle, pick, scrollEnd, scrollEndFailing,
 * toast and server helpers. They compare the texts and row counts they read against fixed values.
 * The first test covers the two tabs, the totals, the quick date filters and paging with one
 * failed and one empty page. The second test checks that a custom range needs both dates and that
 * a quick filter clears it.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvonex.hry.R;
import com.talvonex.hry.ScreenRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShopBillDetailsTest {

    @Rule
    public ScreenRule screens = new ScreenRule();

    /**
     * Each test sets this first, since tab() reads the fragments from it and would throw a
     * NullPointerException before start.
     */
    private ShopBillDetailsActivity activity;

    /**
     * The cast means the id must name a TextView or a subclass; any other view fails with a
     * ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The tab is matched on the "type" argument each fragment was given, not on tab position, so
     * tab order doesn't matter here; an unknown type fails the test with an AssertionError.
     */
    private View tab(String type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("type"))) return f.getView();
        }
        throw new AssertionError("no tab " + type);
    }

    /**
     * Counts through the adapter, not laid-out children, so rows scrolled off screen still count.
     */
    private int rows(View tab) {
        return ((RecyclerView) tab.findViewById(R.id.rv_bill_details)).getAdapter().getItemCount();
    }

    /**
     * Settling after each click makes the views asserted next show its result.
     */
    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        screens.settle();
    }

    /** Picks the day so many days before today on the date dialog that tv opens. */
    private void pickDaysAgo(View tab, int id, int days) {
        tab.findViewById(id).performClick();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls back over month and year, e.g. 7 days before 3 March gives 24
        // February, or 25 in a leap year.
        day.add(Calendar.DAY_OF_MONTH, -days);
        // Calendar counts months from 0, hence the +1.
        screens.pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 0, 0);
    }

    @Test
    public void billDetailsTabsQuickDatesAndPaging() {
        // The 430.40 and 300.00 passed here come back below as the income and withdrawal totals.
        activity = screens.start(ShopBillDetailsActivity.class, "income", "430.40", "withdrawal", "300.00");
        assertEquals("账单明细", text(activity.getWindow().getDecorView(), R.id.tv_title));
        TabLayout tabs = activity.findViewById(R.id.tl_bill_details);
        assertEquals(2, tabs.getTabCount());
        // 收入 means income and 提现 means withdrawal, the same order as the fragment types tab()
        // looks up.
        assertEquals("收入", tabs.getTabAt(0).getText().toString());
        assertEquals("提现", tabs.getTabAt(1).getText().toString());

        View withdrawal = tab("withdrawal");
        assertEquals("提现合计：", text(withdrawal, R.id.tv_price_tip));
        assertEquals("\uffe5300.00", text(withdrawal, R.id.tv_price));
        assertEquals(3, rows(withdrawal));

        View income = tab("income");
        // 全部 (all) is the first quick filter; 自定义 (custom) opens the custom range.
        assertEquals("全部", text(income, R.id.tv_bill_select_one));
        assertEquals("自定义", text(income, R.id.tv_bill_select_data));
        assertEquals("\uffe5430.40", text(income, R.id.tv_price));
        RecyclerView rv = income.findViewById(R.id.rv_bill_details);
        // Row 0 must already be laid out here, otherwise the holder is null and this line throws a
        // NullPointerException.
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("鲜果坊(中山路店) 订单佣金", text(first, R.id.tv_shop_name));
        assertEquals("+12.50", text(first, R.id.tv_money_bill));
        assertEquals(10, rows(income));

        // Each quick filter is clicked in turn, with the total and row count expected after it.
        // For example, the second filter narrows income to 42.70 over 2 rows. Ending on the first
        // filter (all) brings back 430.40 and 10 rows, so paging below starts from the full list.
        int[] quick = {R.id.tv_bill_select_two, R.id.tv_bill_select_three, R.id.tv_bill_select_four, R.id.tv_bill_select_one};
        String[] sums = {"\uffe542.70", "\uffe5204.90", "\uffe5380.40", "\uffe5430.40"};
        int[] counts = {2, 7, 10, 10};
        for (int i = 0; i < quick.length; i++) {
            click(income, quick[i]);
            assertEquals(sums[i], text(income, R.id.tv_price));
            assertEquals(counts[i], rows(income));
        }

        // a failed page is asked for again on the next scroll to the end
        assertEquals(10, screens.scrollEndFailing(rv, "bills"));
        // The retried page adds 2 rows, from 10 to 12.
        assertEquals(12, screens.scrollEnd(rv));
        // The page after that is empty, so the count holds at 12.
        assertEquals(12, screens.scrollEnd(rv));
        // the empty page ended paging: nothing more is asked for, even when the server has more
        for (int i = 0; i < 20; i++) {
            JSONObject bill = new JSONObject();
            bill.put("id", "x" + i);
            bill.put("type", "income");
            bill.put("str", "补录佣金");
            bill.put("time", "2020-01-01 10:00");
            bill.put("amount", 1);
            // Twenty more income bills go straight into the server state's bills array, enough for
            // further pages if any were asked for.
            screens.server.state().getJSONArray("bills").add(bill);
        }
        // Going back to the top first makes the next scrollEnd a fresh scroll down to the last
        // row.
        rv.scrollToPosition(0);
        screens.settle();
        assertEquals(12, screens.scrollEnd(rv));
    }

    @Test
    public void customRangeNeedsBothDatesAndQuickTabClearsIt() {
        activity = screens.start(ShopBillDetailsActivity.class);
        View income = tab("income");
        click(income, R.id.rl_bill_select);
        assertEquals(View.VISIBLE, income.findViewById(R.id.rl_select_date).getVisibility());
        // With neither date set, confirming stops at the start date; 请输入开始日期 asks for it.
        click(income, R.id.tv_determine);
        assertEquals("请输入开始日期", screens.toast());
        pickDaysAgo(income, R.id.tv_start_date, 7);
        click(income, R.id.tv_determine);
        // With only the start date set, the message (请输入结束日期) asks for the end date.
        assertEquals("请输入结束日期", screens.toast());
        assertEquals(View.VISIBLE, income.findViewById(R.id.rl_select_date).getVisibility());
        pickDaysAgo(income, R.id.tv_end_date, 2);
        click(income, R.id.tv_determine);
        // Once both dates are set, confirming hides the panel and its shadow.
        assertEquals(View.GONE, income.findViewById(R.id.rl_select_date).getVisibility());
        assertEquals(View.GONE, income.findViewById(R.id.ll_shadow).getVisibility());
        // The range from 7 days ago to 2 days ago gives 117.20 over 4 rows.
        assertEquals("\uffe5117.20", text(income, R.id.tv_price));
        assertEquals(4, rows(income));
        // a quick tab drops the custom range
        click(income, R.id.tv_bill_select_two);
        assertEquals("\uffe542.70", text(income, R.id.tv_price));
        assertEquals(2, rows(income));
        // ... so the panel asks for both dates again instead of sending an empty range
        click(income, R.id.rl_bill_select);
        // 开始日期 is the placeholder label, so the start date was cleared.
        assertEquals("开始日期", text(income, R.id.tv_start_date));
        click(income, R.id.tv_determine);
        assertEquals("请输入开始日期", screens.toast());
        assertEquals(View.VISIBLE, income.findViewById(R.id.rl_select_date).getVisibility());
        pickDaysAgo(income, R.id.tv_start_date, 7);
        pickDaysAgo(income, R.id.tv_end_date, 2);
        click(income, R.id.tv_determine);
        // Picking the same range again gives the same total, so a cleared range can be set anew.
        assertEquals("\uffe5117.20", text(income, R.id.tv_price));
    }
}
