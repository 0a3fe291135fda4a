/*
 * Stands in for the merchant backend (the "mod=appapi" HTTP API) that the app is a client of and
 * that cannot be had here. It runs on the JDK's HTTP server at 127.0.0.1, takes form POSTs to any
 * path, dispatches on the query params act and ctrl, and answers from an in-memory state seeded
 * from the classpath resource /stubserver/data.json. Success: {"success":"1","msg":..,"data":..};
 * failure: {"success":"0","msg":"<reason>"}.
 *
 * State keys (state() is the live object, a test may change it):
 *   push_center      status ("" = push hand, "no_apply", anything else = under review), img, bili,
 *                    code, commission_str, str1..str3, select (0: store sorts, 1: award filters);
 *                    commission / shouru / tixian are computed from the bills
 *   push_apply_page  become-a-push-hand page: title, title_color, bg_img, condition_bg,
 *                    equity_img, return_icon, condition [{icon, str}]
 *   wallet           block-wallet header: qkb_name, qkb_counts, dwqkb_* texts, images, colour
 *   stores           id, name, img, orders, total_commission, td_commission, two colours; a sort
 *                    type is "default" or "<numeric field>_asc" / "<numeric field>_desc"
 *   awards           id, type (opened / checking / refused; filter "all" = every one), name, img,
 *                    icon, amount
 *   bill_head        title, dates [{str, date}] (all / today / week / month, 5th = custom label),
 *                    types [{type, str}] (income / withdrawal)
 *   bills            id, type, str, img, time "yyyy-MM-dd HH:mm", amount (seeded as days_ago + at)
 *   card_cates       card-ticket tabs [{type, str}]
 *   card_tickets     id, type, name, tips, str, str2, str3, money, store_id, stroe_name, img
 *   activity_tabs    activity-management tabs [{type, str}]: all / ongoing / off / ended
 *   red_envelopes    id, type (hongbao / yhq), name, price, counts, now_price, now_counts,
 *                    received, used, reduct_condition, is_luck, start_time, end_time, coupon_use,
 *                    on_line, on_shop, allow_cates, allow_goods, status ("1" up, "0" down),
 *                    release_time, and the chosen use conditions as name: type
 *   use_conditions   {hongbao: [{name, type, str}], yhq: [...]}
 *   reductions       id, status, condition_data [{condition, price}], on_line, on_shop,
 *                    with_red_packet, with_yhq, start_time, end_time, allow_cates, allow_goods
 *   discounts        id, status, discount, start_hours, end_hours, start_time, end_time,
 *                    on_line, on_shop, allow_cates, allow_goods
 *   categories       applicable range [{id, name, goods: [{id, title, img, price, cost_price,
 *                    stock_str}]}]
 *   expired_icon     image url put on expired activities
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each request goes from handle, which decodes the query string and the form body with form,
 * through dispatch, which picks a handler from act and ctrl, to a JSON answer that is always sent
 * with status 200, failures included. Dispatch runs while holding the server's own monitor, the
 * same lock reset takes, so handlers read and change state one at a time. Handlers reject a
 * request by throwing Fail, and handle turns that into the failure answer. Any other
 * RuntimeException is reported with its toString. Static start keeps one server per port in
 * RUNNING, and stop removes it.
 */
public class BackendServer {

    /**
     * Servers in this JVM keyed by port, guarded by the class monitor: start is static
     * synchronized and stop locks BackendServer.class, so a second start on a port reuses the
     * bound socket instead of failing to bind.
     */
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();
    /**
     * Rows per page for page(): page 1 holds indices 0..9 and page 2 holds 10..19.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Used only to stamp release_time on newly released envelopes.
     */
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final int port;
    private final HttpServer http;
    /**
     * Volatile so that state() callers on other threads see the object reset() last assigned;
     * reset replaces it whole, while handlers change its contents in place.
     */
    private volatile JSONObject state;

    private BackendServer(int port) throws IOException {
        this.port = port;
        // State is loaded before the socket is bound, so no request can see a null state, and a
        // missing or malformed seed resource throws here before anything listens.
        reset();
        // A backlog of 0 lets the JDK use its default, and binding to the loopback address keeps
        // the port unreachable from other hosts.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The root context matches every path, so only the act and ctrl query params choose the
        // operation.
        http.createContext("/", this::handle);
        // No executor is set, so the JDK runs every handler on the one thread that start creates.
        http.start();
    }

    /**
     * Starts a server on 127.0.0.1:port; one already running on that port in this JVM is reset
     * and returned instead.
     */
    public static synchronized BackendServer start(int port) {
        BackendServer server = RUNNING.get(port);
        // Reuse path: the running server's state is reseeded, so a caller starting the same port
        // again gets fresh data without a new bind.
        if (server != null) {
            server.reset();
            return server;
        }
        try {
            server = new BackendServer(port);
        } catch (IOException e) {
            // A bind failure, such as a port taken by another process, surfaces unchecked so
            // callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
        // Registered only after construction succeeded, so a failed bind leaves no entry behind.
        RUNNING.put(port, server);
        return server;
    }

    public void stop() {
        synchronized (BackendServer.class) {
            // Removed from the registry before stopping, so a later start on this port builds a
            // new server rather than returning this one.
            RUNNING.remove(port);
        }
        // A delay of 0 stops at once without waiting for open exchanges to finish.
        http.stop(0);
    }

    /**
     * Puts the state back to the seed data. Bill times are made relative to today.
     */
    public synchronized void reset() {
        // The seed is re-read from the resource on every reset, so handler edits never carry into
        // the next state; a missing resource gives a null stream, and readAll then throws
        // NullPointerException.
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubserver/data.json")) {
            // OrderedField keeps the key order of the file, so answers list fields in seed order.
            JSONObject seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
            for (Object o : seed.getJSONArray("bills")) {
                JSONObject bill = (JSONObject) o;
                // With days_ago 2 and at "09:30" the time becomes the date two days before today
                // followed by " 09:30"; remove returns the at value and drops that key in one
                // step.
                bill.put("time", LocalDate.now().minusDays(bill.getIntValue("days_ago")) + " " + bill.remove("at"));
                bill.remove("days_ago");
            }
            // Assigned only after every bill is rewritten, so no reader sees seed data with
            // half-converted times.
            state = seed;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public JSONObject state() {
        return state;
    }

    public static void main(String[] args) throws InterruptedException {
        // The first argument, if any, is the port; otherwise 18089.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("BackendServer listening on 127.0.0.1:" + port);
        // Blocks the main thread indefinitely while the HTTP thread serves.
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            // act and ctrl are read only from the query and every other param only from the body;
            // getRawQuery keeps the escapes so form can split on & and = before decoding.
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            Map<String, String> params = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            // Locks the same monitor as reset, so a reset cannot swap state during a request and
            // two requests' changes never interleave. An IOException from reading the body is not
            // caught below and escapes to the JDK server instead of becoming an answer.
            synchronized (this) {
                answer = dispatch(query.get("act"), query.get("ctrl"), params);
            }
        } catch (RuntimeException e) {
            answer = new JSONObject(true);
            answer.put("success", "0");
            // Fail carries a ready message; anything else, such as a NumberFormatException from a
            // non-numeric p, is shown through its toString.
            answer.put("msg", e instanceof Fail ? e.getMessage() : "参数错误：" + e);
        }
        // DisableCircularReferenceDetect makes fastjson write an object reached twice in one
        // answer in full both times, not as a $ref reference.
        byte[] body = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The status is 200 in every case; success or failure is only in the success field, and
        // the length is the exact byte count of the UTF-8 body.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject dispatch(String act, String ctrl, Map<String, String> p) {
        // A missing act or ctrl turns into the text "null" here, which falls to default and fails
        // as an unknown interface.
        switch (act + "/" + ctrl) {
            case "push_hand/index":
                return ok("获取成功", pushCenter());
            case "push_hand/apply_page":
                // Seed sections such as this are returned as stored, without cloning.
                return ok("获取成功", state.getJSONObject("push_apply_page"));
            case "push_hand/store_list":
                return ok("获取成功", stores(need(p, "type")));
            case "push_hand/award_list":
                return ok("获取成功", page(awards(need(p, "type")), p));
            case "push_hand/bill_head":
                return ok("获取成功", state.getJSONObject("bill_head"));
            case "push_hand/bill_list":
                return ok("获取成功", bills(p));
            case "store_card/head":
                // Wraps the tabs so the data reads as {"cates": [...]}.
                return ok("获取成功", Collections.singletonMap("cates", state.getJSONArray("card_cates")));
            case "store_card/list":
                return ok("获取成功", page(cardTickets(need(p, "type")), p));
            case "store_activity/top":
                return ok("获取成功", state.getJSONArray("activity_tabs"));
            case "store_activity/apply_list":
                return ok("获取成功", state.getJSONArray("categories"));
            case "store_reduction/list":
                // Reductions and discounts have no kind, so a null type keeps every item, and the
                // tab comes from the type param.
                return ok("获取成功", activities("reductions", null, need(p, "type"), p));
            case "store_reduction/up_down":
                return ok("操作成功", flip("reductions", need(p, "id")));
            case "store_reduction/establish":
                return establish(p);
            case "store_reduction/detail":
                return ok("获取成功", find("reductions", need(p, "id")));
            case "store_discount/list":
                return ok("获取成功", activities("discounts", null, need(p, "type"), p));
            case "store_discount/up_down":
                return ok("操作成功", flip("discounts", need(p, "id")));
            case "store_discount/detail":
                return ok("获取成功", find("discounts", need(p, "id")));
            case "store_discount/set":
                return setDiscount(p);
            case "store_hongbao/list":
                // For envelopes, type picks hongbao or yhq and the tab is s_type, which may be
                // absent and then means all.
                return ok("获取成功", activities("red_envelopes", envelopeType(p), p.get("s_type"), p));
            case "store_hongbao/shelf":
                return ok("操作成功", flip("red_envelopes", need(p, "id")));
            case "store_hongbao/detail":
                return ok("获取成功", find("red_envelopes", need(p, "id")));
            case "store_hongbao/modify":
                return modifyEnvelope(p);
            case "store_hongbao/release":
                return release(p);
            case "store_hongbao/condition":
                return ok("获取成功", state.getJSONObject("use_conditions").getJSONArray(envelopeType(p)));
            case "dwqkb/index":
                return ok("获取成功", state.getJSONObject("wallet"));
            default:
                throw new Fail("未知的接口：act=" + act + "&ctrl=" + ctrl);
        }
    }

    // ---- push center ----

    private JSONObject pushCenter() {
        // Cloned so the computed totals go into a copy and the stored push_center stays unchanged.
        JSONObject data = state.getJSONObject("push_center").clone();
        BigDecimal income = BigDecimal.ZERO, withdrawal = BigDecimal.ZERO;
        for (JSONObject bill : list("bills")) {
            if ("income".equals(bill.getString("type"))) income = income.add(bill.getBigDecimal("amount"));
            if ("withdrawal".equals(bill.getString("type"))) withdrawal = withdrawal.add(bill.getBigDecimal("amount"));
        }
        // Income 100 and 30.5 with one 20 withdrawal gives commission 110.50, shouru 130.50 and
        // tixian 20.00; bills of any other type count in neither sum.
        data.put("commission", money(income.subtract(withdrawal)));
        data.put("shouru", money(income));
        data.put("tixian", money(withdrawal));
        return data;
    }

    private JSONArray stores(String sort) {
        List<JSONObject> stores = list("stores");
        // "default" keeps seed order; list() returned a copy, so sorting never reorders state.
        if (!sort.equals("default")) {
            // Splitting at the last underscore lets field names contain underscores:
            // total_commission_desc gives field total_commission and direction desc. With no
            // underscore cut is -1, so field is "" and direction is the whole text, which the
            // check below rejects.
            int cut = sort.lastIndexOf('_');
            String field = cut < 0 ? "" : sort.substring(0, cut), direction = sort.substring(cut + 1);
            // Only the first store is checked for the field, and an empty store list fails any
            // non-default sort; a field holding non-numeric text makes getBigDecimal throw,
            // reported as a parameter error.
            if (stores.isEmpty() || !stores.get(0).containsKey(field) || !(direction.equals("asc") || direction.equals("desc"))) {
                throw new Fail("未知的排序方式：" + sort);
            }
            Comparator<JSONObject> order = Comparator.comparing(s -> s.getBigDecimal(field));
            // List.sort is stable, so equal values keep seed order in both directions.
            stores.sort(direction.equals("asc") ? order : order.reversed());
        }
        JSONArray out = new JSONArray();
        for (JSONObject store : stores) {
            // Each row is a clone, so the added texts and the two-decimal td_commission never
            // reach the stored store.
            JSONObject v = store.clone();
            v.put("order_str", "订单数：" + store.getString("orders"));
            v.put("commission_str", "累计佣金 ¥" + money(store.getBigDecimal("total_commission")));
            v.put("td_commission", money(store.getBigDecimal("td_commission")));
            v.put("td_commission_str", "今日佣金");
            out.add(v);
        }
        return out;
    }

    private List<JSONObject> awards(String type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject award : list("awards")) {
            // An unknown type matches nothing and gives an empty list rather than a failure,
            // unlike cardTickets.
            if (type.equals("all") || type.equals(award.getString("type"))) {
                JSONObject v = award.clone();
                v.put("commission", "奖励 ¥" + money(award.getBigDecimal("amount")));
                out.add(v);
            }
        }
        return out;
    }

    /**
     * Bills of one type, newest first, within the quick date key's day range or, when given,
     * start_time..end_time (inclusive days); sum_str sums the whole range, list is page p.
     */
    private JSONObject bills(Map<String, String> p) {
        String type = need(p, "type");
        // to defaults to LocalDate.MAX, so the quick keys have no upper bound and future-dated
        // bills still match.
        LocalDate today = LocalDate.now(), from, to = LocalDate.MAX;
        // Either custom date switches to the custom range, and need then demands both: only
        // start_time fails with a missing end_time.
        if (!p.getOrDefault("start_time", "").isEmpty() || !p.getOrDefault("end_time", "").isEmpty()) {
            from = day(need(p, "start_time"));
            to = day(need(p, "end_time"));
        } else {
            String date = need(p, "date");
            switch (date) {
                case "all": from = LocalDate.MIN; break;
                case "today": from = today; break;
                // week and month are rolling windows that include today: 7 and 30 days.
                case "week": from = today.minusDays(6); break;
                case "month": from = today.minusDays(29); break;
                default: throw new Fail("未知的日期：" + date);
            }
        }
        String label = null;
        // The type must appear in bill_head's types, whose str labels the sum; with duplicate
        // types the last match wins.
        for (Object o : state.getJSONObject("bill_head").getJSONArray("types")) {
            if (type.equals(((JSONObject) o).getString("type"))) label = ((JSONObject) o).getString("str");
        }
        if (label == null) throw new Fail("未知的账单类型：" + type);
        List<JSONObject> matched = new ArrayList<>();
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject bill : list("bills")) {
            LocalDate day = day(bill.getString("time"));
            // Both ends inclusive; day() ignores the clock part of the time.
            if (type.equals(bill.getString("type")) && !day.isBefore(from) && !day.isAfter(to)) {
                JSONObject v = bill.clone();
                // Withdrawals get a minus sign and every other type a plus, with two decimals.
                v.put("commission", (type.equals("withdrawal") ? "-" : "+") + money(bill.getBigDecimal("amount")));
                matched.add(v);
                sum = sum.add(bill.getBigDecimal("amount"));
            }
        }
        // Sorting the time text works because LocalDate.toString zero-pads the date part; reversed
        // puts the newest first.
        matched.sort(Comparator.comparing((JSONObject b) -> b.getString("time")).reversed());
        JSONObject data = new JSONObject(true);
        // The sum covers every matched bill, not only the page returned.
        data.put("sum_str", label + "合计：\uffe5" + money(sum));
        data.put("list", page(matched, p));
        return data;
    }

    private List<JSONObject> cardTickets(String type) {
        boolean known = false;
        // Unlike awards, an unknown type is rejected by checking it against the card_cates tabs.
        for (Object o : state.getJSONArray("card_cates")) known |= type.equals(((JSONObject) o).getString("type"));
        if (!known) throw new Fail("未知的卡券类型：" + type);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject ticket : list("card_tickets")) {
            // Tickets are returned as stored, without cloning or added texts.
            if (type.equals(ticket.getString("type"))) out.add(ticket);
        }
        return out;
    }

    // ---- activities: red envelopes / coupons, full reductions, discounts ----

    /**
     * Items of the list key (of the given type, if any) in the given tab, newest first, page p.
     */
    private JSONArray activities(String key, String type, String tab, Map<String, String> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : list(key)) {
            if (type != null && !type.equals(item.getString("type"))) continue;
            // Tabs are judged on the view's computed flags, so membership shifts with today's
            // date.
            JSONObject v = view(key, item);
            boolean expired = v.getString("is_expired").equals("1");
            // Null or empty tab means all. off keeps items that are neither expired nor at status
            // 1, so an expired item shows only under ended, whatever its status.
            switch (tab == null ? "" : tab) {
                case "":
                case "all": break;
                case "ongoing": if (v.getString("is_ongoing").equals("0")) continue; break;
                case "off": if (expired || item.getString("status").equals("1")) continue; break;
                case "ended": if (!expired) continue; break;
                default: throw new Fail("未知的活动分类：" + tab);
            }
            out.add(v);
        }
        // Newest first by numeric id, so id 10 sorts above id 9, which a plain text sort would not
        // do.
        out.sort(Comparator.comparing((JSONObject v) -> v.getIntValue("id")).reversed());
        // Paged only after filtering and sorting, so page numbers count filtered items.
        return page(out, p);
    }

    /**
     * The item with the texts its list shows: status label (the action the button offers),
     * expired / ongoing flags and the per-kind summary lines.
     */
    private JSONObject view(String key, JSONObject item) {
        // Works on a clone, so none of the added fields are stored.
        JSONObject v = item.clone();
        // Both stored dates must parse; one bad date makes the whole list request fail.
        LocalDate start = day(item.getString("start_time")), end = day(item.getString("end_time"));
        // Expired means the end day is strictly before today, so an activity ending today still
        // counts as live.
        boolean expired = end.isBefore(LocalDate.now()), up = "1".equals(item.getString("status"));
        v.put("is_expired", expired ? "1" : "0");
        v.put("is_ongoing", up && !expired ? "1" : "0");
        // Status 1 shows 下架 and any other status shows 上架.
        v.put("status_str", up ? "下架" : "上架");
        v.put("icon", expired ? state.getString("expired_icon") : "");
        // The separator appears only when both flags are 1; with neither flag the text is empty.
        String channels = (flag(item, "on_line") ? "线上买单" : "") + (flag(item, "on_line") && flag(item, "on_shop") ? "、" : "")
                + (flag(item, "on_shop") ? "到店买单" : "");
        // Any non-empty allow_cates or allow_goods marks the item as limited to chosen goods.
        String scope = item.getString("allow_cates").isEmpty() && item.getString("allow_goods").isEmpty() ? "全场通用" : "仅限指定商品使用";
        String period = start + " 至 " + end;
        v.put("str", "");
        if (key.equals("red_envelopes")) {
            int received = item.getIntValue("received"), used = item.getIntValue("used");
            v.put("guoqi_icon", v.getString("icon"));
            v.put("rest_tips", "剩余金额¥" + item.getString("now_price") + "，剩余" + item.getString("now_counts") + "个");
            v.put("rest_tips_icon", "");
            v.put("str1", "发放：" + item.getString("counts") + "个");
            v.put("str2", "已领取：" + received + "个");
            v.put("str3", "已使用：" + used + "个");
            // 8 received and 3 used gives 5 unused.
            v.put("str4", "未使用：" + (received - used) + "个");
            // The luck flag only labels hongbao items; yhq gets an empty str5.
            v.put("str5", item.getString("type").equals("hongbao") ? (flag(item, "is_luck") ? "拼手气红包" : "普通红包") : "");
            v.put("str6", "发布时间：" + item.getString("release_time"));
            v.put("str7", "满" + item.getString("reduct_condition") + "元可用");
            v.put("str8", "使用方式：" + channels);
            v.put("str9", scope + "，" + (flag(item, "coupon_use") ? "可与其他优惠叠加" : "不可与其他优惠叠加"));
            v.put("str10", "开始时间：" + item.getString("start_time"));
            v.put("str11", "结束时间：" + item.getString("end_time"));
            // Whole days from start to end, at least 1: a start and end on the same day gives 1,
            // days 1 to 8 give 7, and an end before the start also gives 1.
            v.put("str12", "有效期：" + Math.max(1, ChronoUnit.DAYS.between(start, end)) + "天");
        } else if (key.equals("reductions")) {
            StringBuilder title = new StringBuilder();
            // Tiers 100/10 and 200/30 give 满100减10，满200减30.
            for (Object o : item.getJSONArray("condition_data")) {
                JSONObject tier = (JSONObject) o;
                title.append(title.length() == 0 ? "" : "，").append("满").append(tier.getString("condition"))
                        .append("减").append(tier.getString("price"));
            }
            String with = (flag(item, "with_red_packet") ? "红包" : "") + (flag(item, "with_red_packet") && flag(item, "with_yhq") ? "、" : "")
                    + (flag(item, "with_yhq") ? "优惠券" : "");
            v.put("title", title.toString());
            v.put("time", period);
            v.put("str1", "支持" + channels + "，" + scope);
            // With neither stacking flag set, the no-stacking text is used.
            v.put("str2", with.isEmpty() ? "不可与红包、优惠券叠加" : "可与" + with + "叠加使用");
        } else {
            // Any key other than the two above is treated as a discount.
            v.put("title", "限时" + item.getString("discount") + "折");
            v.put("time", period);
            v.put("str1", "每天" + item.getString("start_hours") + "-" + item.getString("end_hours") + "，支持" + channels);
            v.put("str2", scope);
        }
        return v;
    }

    private JSONObject flip(String key, String id) {
        JSONObject item = find(key, id);
        // Toggles the stored item in place; any status other than "1", including a missing one,
        // becomes "1".
        item.put("status", "1".equals(item.getString("status")) ? "0" : "1");
        return view(key, item);
    }

    private JSONObject release(Map<String, String> p) {
        // The type is checked first, so an unknown type fails before any other param.
        String type = envelopeType(p);
        // Every check runs before find or add, so a rejected request leaves state untouched;
        // reduct_condition and the dates are parsed only to validate them.
        needAll(p, "name", "price", "counts", "reduct_condition", "start_time", "end_time", "coupon_use", "on_line", "on_shop");
        BigDecimal price = num(p, "price"), counts = num(p, "counts");
        num(p, "reduct_condition");
        day(p.get("start_time"));
        day(p.get("end_time"));
        // An id param means edit, and find fails for unknown ids, so a request with an id can
        // never create an item.
        boolean update = p.containsKey("id");
        JSONObject item = update ? find("red_envelopes", p.get("id")) : add("red_envelopes");
        // These are stored as sent, so price may keep text like 50.00 while now_price below is
        // normalised.
        copy(item, p, "name", "price", "counts", "reduct_condition", "start_time", "end_time", "coupon_use", "on_line", "on_shop");
        item.put("type", type);
        // is_luck is forced to 0 for yhq and defaults to 0 when absent.
        item.put("is_luck", type.equals("hongbao") ? p.getOrDefault("is_luck", "0") : "0");
        item.put("allow_cates", p.getOrDefault("allow_cates", ""));
        item.put("allow_goods", p.getOrDefault("allow_goods", ""));
        // Only condition names listed for this type are stored; other extra params are dropped,
        // and on edit any condition not sent keeps its earlier value.
        for (Object o : state.getJSONObject("use_conditions").getJSONArray(type)) {
            String name = ((JSONObject) o).getString("name");
            if (p.containsKey(name)) item.put(name, p.get(name));
        }
        // On edit the remainders, counters and release time stay as they were, even if price or
        // counts change.
        if (!update) {
            // Remainders start at the full amounts: price 50.00 gives now_price 50.
            item.put("now_price", plain(price));
            item.put("now_counts", plain(counts));
            item.put("received", "0");
            item.put("used", "0");
            item.put("release_time", LocalDateTime.now().format(SECONDS));
        }
        return ok(update ? "修改成功" : "发布成功", view("red_envelopes", item));
    }

    /**
     * Sets the remaining amount and count (neither may shrink; the totals grow by the same
     * amounts) and the times.
     */
    private JSONObject modifyEnvelope(Map<String, String> p) {
        needAll(p, "id", "now_price", "now_counts", "start_time", "end_time");
        JSONObject item = find("red_envelopes", p.get("id"));
        // Deltas against the stored remainders: stored now_price 20 and a new 35 give addPrice 15,
        // so a price of 50 becomes 65.
        BigDecimal addPrice = num(p, "now_price").subtract(item.getBigDecimal("now_price"));
        BigDecimal addCounts = num(p, "now_counts").subtract(item.getBigDecimal("now_counts"));
        // Both checks run before any write, so a shrinking request changes nothing.
        if (addPrice.signum() < 0) throw new Fail("剩余金额只可增加");
        if (addCounts.signum() < 0) throw new Fail("剩余个数只可增加");
        day(p.get("start_time"));
        day(p.get("end_time"));
        item.put("price", plain(item.getBigDecimal("price").add(addPrice)));
        item.put("counts", plain(item.getBigDecimal("counts").add(addCounts)));
        item.put("now_price", plain(num(p, "now_price")));
        item.put("now_counts", plain(num(p, "now_counts")));
        copy(item, p, "start_time", "end_time");
        return ok("修改成功", view("red_envelopes", item));
    }

    /**
     * Tiers come as condition1/price1, condition2/price2, ... up to the first missing condition.
     */
    private JSONObject establish(Map<String, String> p) {
        // Only the first tier is required up front.
        needAll(p, "condition1", "price1", "on_line", "on_shop", "with_red_packet", "with_yhq", "start_time", "end_time");
        JSONArray tiers = new JSONArray();
        // The loop stops at the first missing conditionN, so condition3 without condition2 is
        // ignored; a present conditionN without priceN fails in num.
        for (int i = 1; p.containsKey("condition" + i); i++) {
            JSONObject tier = new JSONObject(true);
            tier.put("condition", plain(num(p, "condition" + i)));
            tier.put("price", plain(num(p, "price" + i)));
            tiers.add(tier);
        }
        day(p.get("start_time"));
        day(p.get("end_time"));
        boolean update = p.containsKey("id");
        JSONObject item = update ? find("reductions", p.get("id")) : add("reductions");
        // On edit the new tiers replace the old list whole.
        item.put("condition_data", tiers);
        copy(item, p, "on_line", "on_shop", "with_red_packet", "with_yhq", "start_time", "end_time");
        item.put("allow_cates", p.getOrDefault("allow_cates", ""));
        item.put("allow_goods", p.getOrDefault("allow_goods", ""));
        return ok(update ? "修改成功" : "创建成功", view("reductions", item));
    }

    private JSONObject setDiscount(Map<String, String> p) {
        needAll(p, "discount", "start_hours", "end_hours", "start_time", "end_time", "on_line", "on_shop");
        // The discount is stored normalised (8.50 becomes 8.5), while the hours are copied as
        // sent.
        BigDecimal discount = num(p, "discount");
        day(p.get("start_time"));
        day(p.get("end_time"));
        boolean update = p.containsKey("id");
        JSONObject item = update ? find("discounts", p.get("id")) : add("discounts");
        copy(item, p, "start_hours", "end_hours", "start_time", "end_time", "on_line", "on_shop");
        item.put("discount", plain(discount));
        item.put("allow_cates", p.getOrDefault("allow_cates", ""));
        item.put("allow_goods", p.getOrDefault("allow_goods", ""));
        return ok(update ? "修改成功" : "创建成功", view("discounts", item));
    }

    private String envelopeType(Map<String, String> p) {
        String type = need(p, "type");
        // The keys of use_conditions are the valid envelope types.
        if (!state.getJSONObject("use_conditions").containsKey(type)) throw new Fail("未知的类型：" + type);
        return type;
    }

    // ---- helpers ----

    private List<JSONObject> list(String key) {
        // A new list over the stored items: reordering it leaves state alone, but the items are
        // the live objects, so edits made to them are kept.
        List<JSONObject> out = new ArrayList<>();
        for (Object o : state.getJSONArray(key)) out.add((JSONObject) o);
        return out;
    }

    private JSONObject find(String key, String id) {
        for (JSONObject item : list(key)) {
            // Returns the stored object itself, which callers change in place; ids compare as
            // text, so "01" does not find "1".
            if (id.equals(item.getString("id"))) return item;
        }
        throw new Fail("未找到记录：id=" + id);
    }

    /**
     * Appends a new item (next id, status up) to the list key and returns it.
     */
    private JSONObject add(String key) {
        // The next id is one above the largest numeric id, so freed ids are never reused; an empty
        // list starts at 1.
        int id = 0;
        for (JSONObject item : list(key)) id = Math.max(id, item.getIntValue("id"));
        JSONObject item = new JSONObject(true);
        item.put("id", String.valueOf(id + 1));
        item.put("status", "1");
        // Appended to the live array at once; the caller then fills in the remaining fields.
        state.getJSONArray(key).add(item);
        return item;
    }

    private static JSONArray page(List<JSONObject> all, Map<String, String> p) {
        // A missing or empty p means page 1, and a non-numeric p throws NumberFormatException.
        int n = p.getOrDefault("p", "").isEmpty() ? 1 : Integer.parseInt(p.get("p"));
        JSONArray out = new JSONArray();
        // Indices run from (n-1)*10 to n*10-1: p=3 over 25 items gives 20..24. p=0 or a negative
        // page starts below zero and returns an empty page.
        for (int i = (n - 1) * PAGE_SIZE; i >= 0 && i < all.size() && i < n * PAGE_SIZE; i++) out.add(all.get(i));
        return out;
    }

    private static JSONObject ok(String msg, Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("success", "1");
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        // A blank or whitespace-only value counts as missing; a value that passes is returned
        // untrimmed.
        if (value == null || value.trim().isEmpty()) throw new Fail("缺少参数：" + key);
        return value;
    }

    private static void needAll(Map<String, String> p, String... keys) {
        for (String key : keys) need(p, key);
    }

    private static void copy(JSONObject to, Map<String, String> p, String... keys) {
        // A key absent from p is stored with a null value.
        for (String key : keys) to.put(key, p.get(key));
    }

    private static BigDecimal num(Map<String, String> p, String key) {
        try {
            // Trimmed before parsing, so " 12.5 " reads as 12.5; a blank value fails as missing
            // before the number check.
            return new BigDecimal(need(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数不是数字：" + key);
        }
    }

    private static boolean flag(JSONObject item, String key) {
        // Only the exact text "1" is true; "0", "true" and a missing key are all false.
        return "1".equals(item.getString(key));
    }

    /**
     * The day of a "yyyy-MM-dd[ HH:mm[:ss]]" text; single-digit parts ("2024-6-5") are fine.
     */
    private static LocalDate day(String text) {
        // Splitting on runs of non-digits keeps the first three numbers, so "7-6-5 10:30" gives
        // year 7, month 6, day 5 and the rest is ignored. Null, leading non-digits (which yield an
        // empty first part), too few numbers or an impossible date like month 13 all end in the
        // same Fail.
        String[] n = text == null ? new String[0] : text.trim().split("\\D+");
        try {
            return LocalDate.of(Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]));
        } catch (RuntimeException e) {
            throw new Fail("日期格式不正确：" + text);
        }
    }

    private static String money(BigDecimal value) {
        // Two decimals rounded half up: 2.345 gives 2.35 and 5 gives 5.00.
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String plain(BigDecimal value) {
        // Trailing zeros are dropped without exponent form: 50.00 gives 50 and 1E+2 gives 100,
        // while any zero gives "0".
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        // No query string at all gives an empty map.
        if (text == null) return map;
        for (String pair : text.split("&")) {
            // Empty pairs from && or a trailing & are skipped; a pair without = maps to empty
            // text, + decodes to a space, and a repeated key keeps its last value.
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Loops until read reports end of stream with -1.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * A failure answer with this message.
     */
    private static class Fail extends RuntimeException {
        Fail(String msg) {
            // Suppression and stack trace are turned off because handle only ever uses the
            // message.
            super(msg, null, false, false);
        }
    }
}
