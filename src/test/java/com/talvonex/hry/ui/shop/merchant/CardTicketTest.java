/*
 * Robolectric tests for the card-ticket screen and the discount-picker screen, both run through
 * one ScreenRule. The card-ticket screen holds one list fragment per tab. The discount picker
 * shows a single list. The tests check titles and tab labels. They check that scrolling to the end
 * loads the next page only once and retries a page that failed. They also check what the use
 * button does: it starts ShopDetailActivity on one screen and returns a result on the other. The
 * private helpers take a RecyclerView and run the same reuse and retry checks against both
 * screens.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvonex.hry.R;
import com.talvonex.hry.ScreenRule;
import com.talvonex.hry.ui.shop.ShopDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardTicketTest {

    /**
     * JUnit builds a new test instance for every test method, so each test starts with a fresh
     * ScreenRule.
     */
    @Rule
    public ScreenRule screens = new ScreenRule();

    private TextView text(RecyclerView rv, int row, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // caller must scroll the row on screen and settle first, or this line throws a
        // NullPointerException.
        return rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    /** A row reused for ticket 4 (no str2/str3), then for ticket 5 (both), shows them again. */
    private void reusedRowShowsTexts(RecyclerView rv) {
        // Positions are zero-based, so 3 and 4 are tickets 4 and 5. Both binds go into the one
        // holder of row 0, which mimics recycling.
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(0);
        rv.getAdapter().bindViewHolder(row, 3);
        // The order matters: binding ticket 4 first hides both texts, so these asserts only pass
        // if binding ticket 5 sets them back to VISIBLE.
        rv.getAdapter().bindViewHolder(row, 4);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_use_condition2).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_use_condition3).getVisibility());
    }

    /** Page 2 fails once; the next scroll to the end asks for page 2 again and appends it. */
    private void failedPageIsAskedAgain(RecyclerView rv) {
        // While the "card_tickets" request is made to fail, the expected result stays at 10, the
        // size of the first page, so nothing is appended.
        assertEquals(10, screens.scrollEndFailing(rv, "card_tickets"));
        // The next plain scroll is expected to reach 12, which shows that the failed page was
        // requested again and not skipped.
        assertEquals(12, screens.scrollEnd(rv));
    }

    private RecyclerView list(MyCardTicketActivity activity, String type) {
        // Fragments are matched by their "type" argument. getArguments() is dereferenced directly,
        // so every fragment in the manager must carry arguments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("type"))) return f.getView().findViewById(R.id.rv_cart_ticket);
        }
        // An AssertionError fails the test and names the tab that was not found.
        throw new AssertionError("no tab " + type);
    }

    @Test
    public void cardTicketsTabsPagesAndUse() {
        MyCardTicketActivity activity = screens.start(MyCardTicketActivity.class);
        // Settling after start lets the first page load and bind before any counts are read.
        screens.settle();
        assertEquals("我的卡券", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tl_card);
        assertEquals(2, tabs.getTabCount());
        assertEquals("红包", tabs.getTabAt(0).getText().toString());
        assertEquals("优惠券", tabs.getTabAt(1).getText().toString());

        // The lists are looked up by type, not by tab index, so this lookup does not depend on the
        // order of the tabs checked above.
        RecyclerView yhq = list(activity, "yhq");
        assertEquals(3, yhq.getAdapter().getItemCount());
        assertEquals("烘焙优惠券", text(yhq, 1, R.id.tv_shop_name).getText().toString());

        RecyclerView hongbao = list(activity, "hongbao");
        assertEquals(10, hongbao.getAdapter().getItemCount());
        assertEquals("新客红包", text(hongbao, 0, R.id.tv_shop_name).getText().toString());
        assertEquals("¥5", text(hongbao, 0, R.id.atv_price).getText().toString());
        // The first scroll grows the list from 10 to 12. The second scroll must leave it at 12, so
        // reaching the end of the data adds no further page and no duplicate rows.
        assertEquals(12, screens.scrollEnd(hongbao));
        assertEquals(12, screens.scrollEnd(hongbao));
        assertEquals("配镜红包", text(hongbao, 11, R.id.tv_shop_name).getText().toString());

        // Row 0 was scrolled off by the page loads, and text() needs a laid-out row.
        hongbao.scrollToPosition(0);
        screens.settle();
        text(hongbao, 0, R.id.tv_card_ticket_use).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The extras carry the shop's id and name, and an empty img. Starting ShopDetailActivity
        // with the captured intent shows that the shop screen reads the name extra.
        assertEquals("101", intent.getStringExtra("id"));
        assertEquals("鲜果坊(中山路店)", intent.getStringExtra("name"));
        assertEquals("", intent.getStringExtra("img"));
        ShopDetailActivity shop = screens.start(ShopDetailActivity.class, intent);
        assertEquals("鲜果坊(中山路店)", ((TextView) shop.findViewById(R.id.tv_shop_name)).getText().toString());
    }

    @Test
    public void discountChosenOrBack() {
        // After the class, start takes alternating extra keys and values.
        MyDiscountActivity activity = screens.start(MyDiscountActivity.class, "type", "hongbao");
        assertEquals("我的红包", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rv = activity.findViewById(R.id.rv_discount);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(12, screens.scrollEnd(rv));
        assertEquals(12, screens.scrollEnd(rv));
        // Index 11 is the 12th row, which exists only because the second page was appended.
        text(rv, 11, R.id.tv_card_ticket_use).performClick();
        assertTrue(activity.isFinishing());
        // The chosen ticket is returned with result code 1, its price "30" and its id "12", and
        // the picker finishes.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("30", shadowOf(activity).getResultIntent().getStringExtra("price"));
        assertEquals("12", shadowOf(activity).getResultIntent().getStringExtra("id"));

        activity = screens.start(MyDiscountActivity.class, "type", "yhq");
        assertEquals("我的优惠券", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_discount)).getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
        // Back on the coupon picker also finishes with result code 1, but the result intent has no
        // extras, so a caller can tell a back press from a choice.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent().getExtras());
    }

    @Test
    public void reusedRowsAndFailedPages() {
        // Each helper runs against both screens. Every screens.start call gives a fresh activity
        // backed by the same rule.
        reusedRowShowsTexts(list(screens.start(MyCardTicketActivity.class), "hongbao"));
        reusedRowShowsTexts((RecyclerView) screens.start(MyDiscountActivity.class, "type", "hongbao").findViewById(R.id.rv_discount));
        failedPageIsAskedAgain(list(screens.start(MyCardTicketActivity.class), "hongbao"));
        failedPageIsAskedAgain((RecyclerView) screens.start(MyDiscountActivity.class, "type", "hongbao").findViewById(R.id.rv_discount));
    }
}
