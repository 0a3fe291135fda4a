/*
 * Robolectric tests for the red envelope and coupon list screen, which is chosen by the "type"
 * extra. They cover the rows and their paging, greying of ended items, the row actions (expand,
 * modify, shelf toggle and release), reloading after the screen is returned to, asking again for a
 * failed page, and the overdue icon. The row helper scrolls to a position and settles before it
 * reads, so a view holder exists even for rows that start off screen. The rv field must be set in
 * each test before the helpers are used.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.talvonex.hry.R;
import com.talvonex.hry.ScreenRule;
import com.talvonex.hry.network.NetAccess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RedEnvelopesMessageTest {

    @Rule
    public ScreenRule screens = new ScreenRule();

    /**
     * Each test sets this from the started activity before calling row or text.
     */
    private RecyclerView rv;

    private View row(int position, int id) {
        // Scrolling to the last loaded row also triggers load-more. Tests use row(9) and row(11)
        // partly for that effect.
        rv.scrollToPosition(position);
        screens.settle();
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) row(position, id)).getText().toString();
    }

    @Test
    public void listsPagesAndGreysExpired() {
        RedEnvelopesMessageActivity activity = screens.start(RedEnvelopesMessageActivity.class, "type", "hongbao");
        assertEquals("红包信息", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        rv = activity.findViewById(R.id.rl_red_envelopes);
        assertEquals("老客回馈红包", text(0, R.id.tv_red_envelopes_name));
        assertEquals(View.VISIBLE, row(0, R.id.tv_modify).getVisibility());
        assertNotEquals(Color.parseColor("#8C8C8C"), ((TextView) row(0, R.id.tv_red_envelopes_name)).getCurrentTextColor());
        // Seed item 4 (row 8) ended in 2024.
        assertEquals("春节红包", text(8, R.id.tv_red_envelopes_name));
        // An ended row hides the modify and shelf actions and greys its name to #8C8C8C, while row
        // 0 keeps modify visible and uses another colour.
        assertEquals(View.GONE, row(8, R.id.tv_modify).getVisibility());
        assertEquals(View.GONE, row(8, R.id.tv_lower_shelf).getVisibility());
        assertEquals(Color.parseColor("#8C8C8C"), ((TextView) row(8, R.id.tv_red_envelopes_name)).getCurrentTextColor());

        // Requests are counted only from this point on the shared Volley queue, so the first page
        // is not included.
        AtomicInteger sent = new AtomicInteger();
        NetAccess.queue(RuntimeEnvironment.getApplication()).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.incrementAndGet();
        });
        assertEquals(10, rv.getAdapter().getItemCount());
        // Reaching row 9, the last of page 1, loads page 2 with 2 rows, 12 in all.
        row(9, R.id.tv_red_envelopes_name);
        assertEquals("新客专享红包", text(11, R.id.tv_red_envelopes_name));
        assertEquals(12, rv.getAdapter().getItemCount());
        // Page 3 is empty: that ends load-more, so scrolling to the end again asks for nothing.
        rv.scrollToPosition(0);
        row(11, R.id.tv_red_envelopes_name);
        assertEquals(12, rv.getAdapter().getItemCount());
        // The two requests are page 2, from the scroll to row 9, and the empty page 3, from the
        // first scroll to row 11. The second scroll to row 11 adds none.
        assertEquals(2, sent.get());
    }

    @Test
    public void rowActions() {
        RedEnvelopesMessageActivity activity = screens.start(RedEnvelopesMessageActivity.class, "type", "hongbao");
        rv = activity.findViewById(R.id.rl_red_envelopes);
        // Each click on iv_more toggles ll_bottom, so a second click hides it again.
        row(0, R.id.iv_more).performClick();
        assertEquals(View.VISIBLE, row(0, R.id.ll_bottom).getVisibility());
        assertEquals("发布时间：2024-12-30 10:00:00", text(0, R.id.tv_release_time));
        row(0, R.id.iv_more).performClick();
        assertEquals(View.GONE, row(0, R.id.ll_bottom).getVisibility());

        row(0, R.id.tv_modify).performClick();
        Intent modify = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModifyRedEnvelopesActivity.class.getName(), modify.getComponent().getClassName());
        // Modify passes the row's id and the list's type.
        assertEquals("12", modify.getStringExtra("id"));
        assertEquals("hongbao", modify.getStringExtra("type"));

        assertEquals("下架", text(0, R.id.tv_lower_shelf));
        row(0, R.id.tv_lower_shelf).performClick();
        screens.settle();
        assertEquals("操作成功", screens.toast());
        // Row 0 shows the record at index 11 of red_envelopes. Its status changes without any
        // confirm step, unlike on the promotion list.
        assertEquals("0", screens.server.state().getJSONArray("red_envelopes").getJSONObject(11).getString("status"));
        assertEquals("上架", text(0, R.id.tv_lower_shelf));
        row(0, R.id.tv_lower_shelf).performClick();
        screens.settle();
        assertEquals("1", screens.server.state().getJSONArray("red_envelopes").getJSONObject(11).getString("status"));
        assertEquals("下架", text(0, R.id.tv_lower_shelf));

        activity.findViewById(R.id.tv_release).performClick();
        Intent release = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReleaseRedEnvelopesActivity.class.getName(), release.getComponent().getClassName());
        assertEquals("hongbao", release.getStringExtra("type"));
    }

    @Test
    public void reloadsOnReturn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedEnvelopesMessageActivity.class).putExtra("type", "yhq");
        // The activity is built with an ActivityController, not screens.start, so its lifecycle
        // can be driven by hand below.
        ActivityController<RedEnvelopesMessageActivity> controller = Robolectric.buildActivity(RedEnvelopesMessageActivity.class, intent).setup();
        screens.settle();
        rv = controller.get().findViewById(R.id.rl_red_envelopes);
        assertEquals("优惠券信息", ((TextView) controller.get().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("清明踏青券", text(0, R.id.tv_red_envelopes_name));
        screens.server.state().getJSONArray("red_envelopes").getJSONObject(14).put("name", "改名券");
        // After the rename, returning to the screen must reload. The new name shows and the count
        // stays 3, so rows are replaced and not appended.
        controller.pause().stop().restart().start().resume();
        screens.settle();
        assertEquals("改名券", text(0, R.id.tv_red_envelopes_name));
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    @Test
    public void failedPageIsAskedAgain() {
        RedEnvelopesMessageActivity activity = screens.start(RedEnvelopesMessageActivity.class, "type", "hongbao");
        rv = activity.findViewById(R.id.rl_red_envelopes);
        // The page-2 request fails, and the list keeps its first 10 rows.
        assertEquals(10, screens.scrollEndFailing(rv, "red_envelopes"));
        // The failed page 2 is asked for again on the next scroll to the end.
        assertEquals(12, screens.scrollEnd(rv));
        assertEquals("新客专享红包", text(11, R.id.tv_red_envelopes_name));
    }

    @Test
    public void rowOfNoLongerExpiredItemDropsOverdueIcon() throws InterruptedException {
        // The expired icon points at a drawable packaged in the app.
        screens.server.state().put("expired_icon", "android.resource://com.talvonex.hry/drawable/ic_back");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedEnvelopesMessageActivity.class).putExtra("type", "yhq");
        ActivityController<RedEnvelopesMessageActivity> controller = Robolectric.buildActivity(RedEnvelopesMessageActivity.class, intent).setup();
        screens.settle();
        rv = controller.get().findViewById(R.id.rl_red_envelopes);
        ImageView icon = (ImageView) row(0, R.id.iv_overdue);
        // The icon loads asynchronously. The loop polls up to 300 times 10 ms, about 3 s, and
        // settles each time until a drawable appears.
        for (int i = 0; i < 300 && icon.getDrawable() == null; i++) {
            Thread.sleep(10);
            screens.settle();
        }
        assertNotNull(icon.getDrawable());
        // Moving end_time forward makes the record no longer expired. After returning to the
        // screen, the same row must clear the icon, not keep the image it showed before.
        screens.server.state().getJSONArray("red_envelopes").getJSONObject(14).put("end_time", "2030-12-31 23:59:59");
        controller.pause().stop().restart().start().resume();
        screens.settle();
        assertNull(((ImageView) row(0, R.id.iv_overdue)).getDrawable());
    }
}
