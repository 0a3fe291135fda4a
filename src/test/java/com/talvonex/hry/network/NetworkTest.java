/*
 * Checks how the network layer reports failures and rewrites addresses. An unknown card type gets
 * the backend's failure message as a toast and an empty list. An unreachable host gets the generic
 * network failure toast. Urls.resolve maps any address onto the host setting.
 */
package com.talvonex.hry.network;

import android.support.v7.widget.RecyclerView;

import com.talvonex.hry.R;
import com.talvonex.hry.ScreenRule;
import com.talvonex.hry.ui.shop.merchant.MyDiscountActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Rule
    public ScreenRule screens = new ScreenRule();

    private int rows(MyDiscountActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.rv_discount)).getAdapter().getItemCount();
    }

    @Test
    public void failureAnswersAndNetworkErrorsShowTheirMessage() {
        MyDiscountActivity activity = screens.start(MyDiscountActivity.class, "type", "bogus");
        assertEquals("未知的卡券类型：bogus", screens.toast());
        assertEquals(0, rows(activity));

        String host = Urls.HOST;
        // Port 1 makes the request fail as a network error. finally restores HOST even if start
        // throws, because HOST is a static that later tests share.
        Urls.HOST = "http://127.0.0.1:1";
        try {
            activity = screens.start(MyDiscountActivity.class, "type", "hongbao");
        } finally {
            Urls.HOST = host;
        }
        assertEquals("网络请求失败", screens.toast());
        assertEquals(0, rows(activity));
    }

    @Test
    public void everyAddressGoesToTheHostSetting() {
        assertEquals(System.getProperty("hry.host", "http://127.0.0.1:18089"), Urls.HOST);
        assertEquals(Urls.HOST + "/app/?mod=appapi&act=store_card&ctrl=list", Urls.resolve(Urls.SHOP_CARD_TICKET));
        // resolve replaces the scheme and host with Urls.HOST and keeps the path and query.
        assertEquals(Urls.HOST + "/app/?mod=appapi&act=push_hand&ctrl=apply_page",
                Urls.resolve("http://dev.example/app/?mod=appapi&act=push_hand&ctrl=apply_page"));
    }
}
