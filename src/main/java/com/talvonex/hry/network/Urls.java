/*
 * Holds backend addresses as full URL strings built on BASE and rewrites them at request time:
 * NetAccess passes each address through resolve, which swaps the scheme and host for HOST. Because
 * HOST is a plain static field read on every call, assigning it redirects later requests without
 * touching the constants.
 */
package com.talvonex.hry.network;

/**
 * Backend addresses. Every request goes to the host that {@link #HOST} names (the system property
 * "hry.host", by default this machine), whatever host the address itself is written with.
 */
public class Urls {

    /**
     * Read once when the class loads; setting the property after that has no effect, but assigning
     * HOST directly does.
     */
    public static String HOST = System.getProperty("hry.host", "http://127.0.0.1:18089");

    public static final String BASE = "http://dev.example/app/?mod=appapi";

    /**
     * Each constant differs from BASE only in its act and ctrl query values; this first group
     * shares act=push_hand.
     */
    public static final String SHOP_PUSH_CENTER = BASE + "&act=push_hand&ctrl=index";
    public static final String SHOP_PUSH_CENTER_STORE_LIST = BASE + "&act=push_hand&ctrl=store_list";
    public static final String SHOP_PUSH_CENTER_AWARD_LIST = BASE + "&act=push_hand&ctrl=award_list";
    public static final String SHOP_PUSH_BILL_DETAILS_HEAD = BASE + "&act=push_hand&ctrl=bill_head";
    public static final String SHOP_BILL_INCOME_WITHDRAWAL = BASE + "&act=push_hand&ctrl=bill_list";
    public static final String SHOP_CARD_TICKET_HEAD = BASE + "&act=store_card&ctrl=head";
    public static final String SHOP_CARD_TICKET = BASE + "&act=store_card&ctrl=list";
    public static final String SHOP_ACTIVITY_TOP = BASE + "&act=store_activity&ctrl=top";
    public static final String SHOP_APPLY_LIST = BASE + "&act=store_activity&ctrl=apply_list";
    public static final String SHOP_REDUCTION_LIST = BASE + "&act=store_reduction&ctrl=list";
    public static final String SHOP_REDUCTION_UPORDOWN = BASE + "&act=store_reduction&ctrl=up_down";
    public static final String SHOP_ESTABLISH_OVERALL_REDUCTION = BASE + "&act=store_reduction&ctrl=establish";
    public static final String SHOP_MODIFY_REDUCTION = BASE + "&act=store_reduction&ctrl=detail";
    public static final String SHOP_DISCOUNT_LIST = BASE + "&act=store_discount&ctrl=list";
    public static final String SHOP_DISCOUNT_UPORDOWN = BASE + "&act=store_discount&ctrl=up_down";
    public static final String SHOP_DISCOUNT_MESSAGE = BASE + "&act=store_discount&ctrl=detail";
    public static final String SHOP_SET_DISCOUNT = BASE + "&act=store_discount&ctrl=set";
    public static final String SHOP_RED_ENVELOPES_LIST = BASE + "&act=store_hongbao&ctrl=list";
    public static final String SHOP_RED_ENVELOPES_LOWER_SHELF = BASE + "&act=store_hongbao&ctrl=shelf";
    public static final String SHOP_RED_ENVELOPES_MODIFY = BASE + "&act=store_hongbao&ctrl=detail";
    public static final String SHOP_RED_ENVELOPES_MODIFY_OPERATION = BASE + "&act=store_hongbao&ctrl=modify";
    public static final String SHOP_RED_ENVELOPES_RELEASE = BASE + "&act=store_hongbao&ctrl=release";
    public static final String SHOP_RED_ENVELOPES_USE_CONDITION = BASE + "&act=store_hongbao&ctrl=condition";
    public static final String BLOCK_WALLET_HOME = BASE + "&act=dwqkb&ctrl=index";

    /**
     * The address with its scheme and host replaced by HOST; path and query stay.
     */
    public static String resolve(String url) {
        // Traced with SHOP_PUSH_CENTER: "://" sits at index 4, and the next "/" after index 7
        // starts "/app/?mod=appapi&act=push_hand&ctrl=index", so the result is HOST followed by
        // that path and query.
        int start = url.indexOf("://");
        // With no scheme the search starts at 0, so "/x" is kept whole; with no "/" after the
        // host, the result is HOST plus "/", which drops a query written without a path.
        int path = url.indexOf('/', start < 0 ? 0 : start + 3);
        return HOST + (path < 0 ? "/" : url.substring(path));
    }
}
