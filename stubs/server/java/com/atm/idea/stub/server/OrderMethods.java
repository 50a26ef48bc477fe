package com.atm.idea.stub.server;

import static com.atm.idea.stub.server.Store.isEmpty;
import static com.atm.idea.stub.server.Store.toInt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 功能：后端替身（代替应用后端的订单服务 orderManagementService 的订单管理部分，以及商品服务 goodsService、
 * 创意展示服务 ideaShowService 的评论）：订单列表、订单详情、删除订单、确认收货、申请退款/退货/换货、
 * 退换货进度、填写退货快递；商品评论与创意评论的列表、发表与回复。
 * <p>
 * 表 orders 的字段见 {@link CartOrderMethods}。status："y" 未付款、"p" 已付款（未发货）、"f" 已发货、"s" 已收货、
 * "t" 退换货中、"w" 退换货已完结。退换货的行另有 return_type（"0" 退货/退款、"1" 换货）、return_status
 * （"0" 已提交待审核、"1" 审核通过待填快递、"2" 商品寄回中、"3" 完结、"4" 审核未通过、"5" 换货已寄出待确认收货）、
 * expressCompany、expressBillNo（用户寄回的快递）、comexpress_company、comexpress_billNo（商家换货寄出的快递）。
 * 种子数据里的 createTime、payTime 可写成 "today-N HH:mm:ss"（本服务启动当天往前 N 天），第一次用到时换成具体日期。
 * 列表标签：y = 未付款，或已付款还没填收货地址的；p = 已付款已填地址或已发货；s = 已收货；t = 退换货；
 * presell = 预售订单。period 为从现在往前的月数，按下单时间 createTime 限定。
 * payTimeDays 为付款至今的天数；收货后 15 天内可退换货。
 * <p>
 * 表 returns：每次退款/退换货申请一行：returnId、userId、orderId、shopCarId、type、returnMoney、reason、
 * pictures（照片，应用传来的 Base64 文本数组）、time。
 * <p>
 * 表 comments：commentId、kind（"goods" / "idea"）、targetId、userId1、userId2、pid、comment、time。
 * 发表评论：userId1 为评论人，userId2、pid 为空；回复：userId1 为被回复的人，userId2 为回复人，pid 为被回复的评论。
 * 列表：评论新的在前，每条评论下面跟着它的回复（旧的在前）。
 * <p>
 * 结果码按调用方的判断：列表/详情/申请/快递 1，删除 31 / 32，确认收货 35 / 36，商品评论 18，创意评论 1。
 */
public final class OrderMethods {

    static final int RETURN_DAYS = 15;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private OrderMethods() {
    }

    static void register(StubServer server) {
        server.add("orderManagementService", "getOrderList", OrderMethods::getOrderList);
        server.add("orderManagementService", "getOrderDetails", OrderMethods::getOrderDetails);
        server.add("orderManagementService", "deleteOrder", OrderMethods::deleteOrder);
        server.add("orderManagementService", "finishChanging", OrderMethods::finishChanging);
        server.add("orderManagementService", "submitChangingOrRefunding", OrderMethods::submitChangingOrRefunding);
        server.add("orderManagementService", "queryStatus", OrderMethods::queryStatus);
        server.add("orderManagementService", "submitLogistics", OrderMethods::submitLogistics);
        server.add("goodsService", "getGoodsCommentList", (s, p) -> commentList(s, "goods", p.get("goodsId"), p));
        server.add("ideaShowService", "getIdeaCommentList", (s, p) -> commentList(s, "idea", p.get("ideaId"), p));
        server.add("goodsService", "comment", OrderMethods::goodsComment);
        server.add("ideaShowService", "comment", OrderMethods::ideaComment);
    }

    /*------------------------------ 订单 ------------------------------*/

    /** userId、period、orderStatus（y/p/s/t/presell）、pageIndex、pageSize；data 为这一页的订单行（新的在前） */
    static Reply getOrderList(Store store, Map<String, String> params) {
        dates(store);
        String tab = params.get("orderStatus");
        int months = toInt(params.get("period"), 0);
        String since = months > 0 ? LocalDateTime.now().minusMonths(months).format(TIME) : "";
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.findAll("orders", "userId", params.get("userId"))) {
            if (inTab(row, tab) && String.valueOf(Store.str(row, "createTime")).compareTo(since) >= 0) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((JsonObject r) -> String.valueOf(Store.str(r, "createTime")))
                .thenComparing(r -> toInt(Store.str(r, "orderId"), 0)).reversed());
        int size = Math.max(1, toInt(params.get("pageSize"), 10));
        int page = Math.max(1, toInt(params.get("pageIndex"), 1));
        int from = (page - 1) * size;
        if (page > 1 && from >= rows.size()) {
            return Reply.error(0, "0060", "没有更多订单了");
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + size))) {
            list.add(shown(row));
        }
        return Reply.ok(list);
    }

    /** orderId、shopCarId、orderType；data 为 [该行订单] */
    static Reply getOrderDetails(Store store, Map<String, String> params) {
        dates(store);
        JsonObject row = row(store, params.get("orderId"), params.get("shopCarId"));
        if (row == null) {
            return Reply.error(0, "0061", "订单不存在");
        }
        JsonArray list = new JsonArray();
        list.add(shown(row));
        return Reply.ok(list);
    }

    /** orderId、orderType：删除未付款的订单；成功 31，订单不存在或已付款 32 */
    static Reply deleteOrder(Store store, Map<String, String> params) {
        List<JsonObject> rows = store.findAll("orders", "orderId", params.get("orderId"));
        if (rows.isEmpty()) {
            return Reply.error(32, "0061", "订单不存在");
        }
        for (JsonObject row : rows) {
            if (!"y".equals(Store.str(row, "status"))) {
                return Reply.error(32, "0062", "已付款的订单不能删除");
            }
        }
        for (JsonObject row : rows) {
            store.list("orders").remove(row);
        }
        return Reply.of(31, null);
    }

    /**
     * orderId、type："h" 确认收到换回的商品（return_status 5 → 3，订单完结 "w"）；
     * 其他（"common"）确认收货（"f" → "s"）。成功 35，没有可确认的 36。
     */
    static Reply finishChanging(Store store, Map<String, String> params) {
        boolean exchange = "h".equals(params.get("type"));
        int n = 0;
        for (JsonObject row : store.findAll("orders", "orderId", params.get("orderId"))) {
            if (exchange && "t".equals(Store.str(row, "status")) && "1".equals(Store.str(row, "return_type"))
                    && "5".equals(Store.str(row, "return_status"))) {
                row.addProperty("return_status", "3");
                row.addProperty("status", "w");
                n++;
            } else if (!exchange && "f".equals(Store.str(row, "status"))) {
                row.addProperty("status", "s");
                row.addProperty("receiveTime", LocalDateTime.now().format(TIME));
                n++;
            }
        }
        return n > 0 ? Reply.of(35, null) : Reply.error(36, "0063", "没有可以确认收货的商品");
    }

    /**
     * userId、orderId、shopCarId（空为整张订单）、returnMoney、type（"0" 退货/退款、"1" 换货）、reason（"1".."5"，
     * 未收货的退款为空）、pictures（逗号分隔的照片）。
     * 已付款未收货（"p"）的只能退款；已收货（"s"）的付款 15 天内可退货或换货，须选理由；退款金额须大于 0 且不超过
     * 这些行的应付金额。成功后各行改为退换货中（"t"，return_status "0"），申请记入 returns。成功 1。
     */
    static Reply submitChangingOrRefunding(Store store, Map<String, String> params) {
        dates(store);
        String userId = params.get("userId");
        String shopCarId = params.get("shopCarId");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.findAll("orders", "orderId", params.get("orderId"))) {
            if (String.valueOf(userId).equals(Store.str(row, "userId"))
                    && (isEmpty(shopCarId) || shopCarId.equals(Store.str(row, "shopCarId")))) {
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            return Reply.error(0, "0061", "订单不存在");
        }
        String status = Store.str(rows.get(0), "status");
        boolean exchange = "1".equals(params.get("type"));
        String reason = params.get("reason") == null ? "" : params.get("reason");
        if ("s".equals(status)) {
            if (payTimeDays(rows.get(0)) >= RETURN_DAYS) {
                return Reply.error(0, "0064", "已超过" + RETURN_DAYS + "天退换货期限，请联系客服");
            }
            if (!reason.matches("[1-5]")) {
                return Reply.error(0, "0065", "请填写理由");
            }
        } else if (!"p".equals(status) || exchange) {
            return Reply.error(0, "0066", "该订单不能申请" + (exchange ? "换货" : "退款"));
        }
        BigDecimal money = BigDecimal.ZERO;
        if (!exchange) {
            BigDecimal paid = BigDecimal.ZERO;
            for (JsonObject row : rows) {
                paid = paid.add(payAccount(row));
            }
            try {
                money = new BigDecimal(params.get("returnMoney").trim());
            } catch (RuntimeException e) {
                return Reply.error(0, "0067", "请输入正确的退款金额");
            }
            if (money.signum() <= 0) {
                return Reply.error(0, "0067", "请输入正确的退款金额");
            }
            if (money.compareTo(paid) > 0) {
                return Reply.error(0, "0068", "退款金额不能大于商品金额");
            }
        }
        JsonArray pictures = new JsonArray();
        for (String p : String.valueOf(params.get("pictures")).split(",")) {
            if (!p.trim().isEmpty() && !"null".equals(p.trim())) {
                pictures.add(p.trim());
            }
        }
        for (JsonObject row : rows) {
            row.addProperty("status", "t");
            row.addProperty("return_type", exchange ? "1" : "0");
            row.addProperty("return_status", "0");
        }
        JsonObject r = new JsonObject();
        r.addProperty("returnId", store.nextId("returns", "returnId"));
        r.addProperty("userId", userId);
        r.addProperty("orderId", params.get("orderId"));
        r.addProperty("shopCarId", shopCarId == null ? "" : shopCarId);
        r.addProperty("type", exchange ? "1" : "0");
        r.addProperty("returnMoney", money);
        r.addProperty("reason", reason);
        r.add("pictures", pictures);
        r.addProperty("time", LocalDateTime.now().format(TIME));
        store.list("returns").add(r);
        return Reply.ok(Store.str(r, "returnId"));
    }

    /** userId、orderId、type、status、expressCompany、expressBillNo；data 为 [QueryReturnChangeDetail]（该订单退换货中的行） */
    static Reply queryStatus(Store store, Map<String, String> params) {
        for (JsonObject row : store.findAll("orders", "orderId", params.get("orderId"))) {
            String status = Store.str(row, "status");
            if (String.valueOf(params.get("userId")).equals(Store.str(row, "userId"))
                    && ("t".equals(status) || "w".equals(status))) {
                JsonObject d = new JsonObject();
                d.addProperty("order_no", Store.str(row, "orderNo"));
                d.addProperty("buy_address", Store.str(row, "buy_address"));
                d.addProperty("pay_model", Store.str(row, "payModel"));
                d.addProperty("price", Store.str(row, "price"));
                d.addProperty("picture", Store.str(row, "picture"));
                d.addProperty("product_name", Store.str(row, "goodsName"));
                d.addProperty("opt_style", Store.str(row, "opt_style"));
                d.addProperty("opt_size", Store.str(row, "opt_size"));
                d.addProperty("totalPrice", Store.str(row, "totalPrice"));
                for (String f : new String[] {"expressCompany", "expressBillNo", "return_status",
                        "comexpress_company", "comexpress_billNo", "remark"}) {
                    d.addProperty(f, Store.str(row, f));
                }
                JsonArray list = new JsonArray();
                list.add(d);
                return Reply.ok(list);
            }
        }
        return Reply.error(0, "0069", "没有该订单的退换货记录");
    }

    /** orderId、expressCompany、expressBillNo：审核通过（return_status 1）后填写寄回的快递，改为寄回中（2）；成功 1 */
    static Reply submitLogistics(Store store, Map<String, String> params) {
        String company = params.get("expressCompany");
        String billNo = params.get("expressBillNo");
        if (isEmpty(company) || isEmpty(billNo) || billNo.trim().isEmpty()) {
            return Reply.error(0, "0070", "请填写快递公司和运单号");
        }
        int n = 0;
        for (JsonObject row : store.findAll("orders", "orderId", params.get("orderId"))) {
            if ("t".equals(Store.str(row, "status")) && "1".equals(Store.str(row, "return_status"))) {
                row.addProperty("expressCompany", company.trim());
                row.addProperty("expressBillNo", billNo.trim());
                row.addProperty("return_status", "2");
                n++;
            }
        }
        return n > 0 ? Reply.ok("null") : Reply.error(0, "0071", "该订单现在不需要填写快递信息");
    }

    /*------------------------------ 评论 ------------------------------*/

    /** goodsId 或 ideaId、pageIndex、pageSize；data 为这一页的 [Comment] */
    static Reply commentList(Store store, String kind, String targetId, Map<String, String> params) {
        List<JsonObject> all = store.comments(kind, targetId);
        List<JsonObject> tops = new ArrayList<JsonObject>();
        for (JsonObject c : all) {
            if (isEmpty(Store.str(c, "pid"))) {
                tops.add(0, c);
            }
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject top : tops) {
            rows.add(top);
            for (JsonObject c : all) {
                if (c != top && top == root(all, c)) {
                    rows.add(c);
                }
            }
        }
        int size = Math.max(1, toInt(params.get("pageSize"), 10));
        int page = Math.max(1, toInt(params.get("pageIndex"), 1));
        int from = (page - 1) * size;
        if (page > 1 && from >= rows.size()) {
            return Reply.error(0, "0072", "没有更多评论了");
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + size))) {
            JsonObject u1 = store.find("users", "userId", Store.str(c, "userId1"));
            JsonObject u2 = store.find("users", "userId", Store.str(c, "userId2"));
            JsonObject item = new JsonObject();
            item.addProperty("commentId", Store.str(c, "commentId"));
            item.addProperty("userId1", Store.str(c, "userId1"));
            item.addProperty("nickname1", u1 == null ? "" : Store.str(u1, "username"));
            item.addProperty("userGrade1", u1 == null ? "" : Store.str(u1, "user_grade"));
            if (u2 != null) {
                item.addProperty("nickname2", Store.str(u2, "username"));
                item.addProperty("userGrade2", Store.str(u2, "user_grade"));
            }
            JsonObject writer = u2 != null ? u2 : u1;
            item.addProperty("headImage", writer == null ? "" : Store.str(writer, "headImage"));
            item.addProperty("comment", Store.str(c, "comment"));
            String time = String.valueOf(Store.str(c, "time"));
            item.addProperty("time", time.length() >= 16 ? time.substring(0, 16).replace('-', '.') : time);
            list.add(item);
        }
        return Reply.ok(list);
    }

    /** goodsId、userId、comment、userId2、p_id：评论（userId 是评论人）或回复（userId 被回复人，userId2 回复人）；成功 18 */
    static Reply goodsComment(Store store, Map<String, String> params) {
        if (store.find("goods", "goodsId", params.get("goodsId")) == null) {
            return Reply.error(0, "0073", "该商品不存在");
        }
        Reply r = addComment(store, "goods", params.get("goodsId"), params.get("userId"), params.get("userId2"),
                params.get("p_id"), params.get("comment"));
        return r != null ? r : Reply.of(18, null);
    }

    /** ideaId、userId（创意作者）、comment、commentId1、commentId2、pid：同商品评论；成功 1 */
    static Reply ideaComment(Store store, Map<String, String> params) {
        if (store.find("ideas", "ideaId", params.get("ideaId")) == null) {
            return Reply.error(0, "0073", "该创意不存在");
        }
        Reply r = addComment(store, "idea", params.get("ideaId"), params.get("commentId1"), params.get("commentId2"),
                params.get("pid"), params.get("comment"));
        return r != null ? r : Reply.ok("null");
    }

    /** 记一条评论或回复；不合规时返回错误应答，成功返回 null */
    private static Reply addComment(Store store, String kind, String targetId, String userId1, String userId2,
            String pid, String text) {
        boolean reply = !isEmpty(pid);
        String writer = reply ? userId2 : userId1;
        if (store.find("users", "userId", writer) == null) {
            return Reply.error(0, "0040", "请先登录");
        }
        if (text == null || text.trim().isEmpty()) {
            return Reply.error(0, "0074", "评论内容不能为空");
        }
        if (reply) {
            JsonObject parent = store.find("comments", "commentId", pid);
            if (parent == null || !kind.equals(Store.str(parent, "kind"))
                    || !targetId.equals(Store.str(parent, "targetId"))) {
                return Reply.error(0, "0075", "被回复的评论不存在");
            }
            if (writer.equals(userId1)) {
                return Reply.error(0, "0076", "不能回复自己的评论");
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("commentId", store.nextId("comments", "commentId"));
        c.addProperty("kind", kind);
        c.addProperty("targetId", targetId);
        c.addProperty("userId1", userId1);
        c.addProperty("userId2", reply ? userId2 : "");
        c.addProperty("pid", reply ? pid : "");
        c.addProperty("comment", text);
        c.addProperty("time", LocalDateTime.now().format(TIME));
        store.list("comments").add(c);
        return null;
    }

    /** 回复所属的那条评论（沿 pid 上溯） */
    private static JsonObject root(List<JsonObject> all, JsonObject c) {
        for (int hops = 0; hops < all.size() && !isEmpty(Store.str(c, "pid")); hops++) {
            JsonObject parent = null;
            for (JsonObject p : all) {
                if (Store.str(c, "pid").equals(Store.str(p, "commentId"))) {
                    parent = p;
                }
            }
            if (parent == null) {
                return null;
            }
            c = parent;
        }
        return c;
    }

    /*------------------------------ 内部 ------------------------------*/

    private static boolean inTab(JsonObject row, String tab) {
        String status = Store.str(row, "status");
        boolean presell = "presell".equals(Store.str(row, "orderType"));
        boolean addressed = !isEmpty(Store.str(row, "buy_address"));
        if ("presell".equals(tab)) {
            return presell;
        }
        if ("y".equals(tab)) {
            return "y".equals(status) || !presell && "p".equals(status) && !addressed;
        }
        if (presell) {
            return false;
        }
        if ("p".equals(tab)) {
            return "p".equals(status) && addressed || "f".equals(status);
        }
        if ("t".equals(tab)) {
            return "t".equals(status) || "w".equals(status);
        }
        return status != null && status.equals(tab);
    }

    /** 应答里的一行订单：加上 payTimeDays，没有 payAccount 的以 totalPrice 计 */
    private static JsonObject shown(JsonObject row) {
        JsonObject o = row.deepCopy();
        o.addProperty("payTimeDays", payTimeDays(row));
        o.addProperty("payAccount", payAccount(row));
        return o;
    }

    private static JsonObject row(Store store, String orderId, String shopCarId) {
        List<JsonObject> rows = store.findAll("orders", "orderId", orderId);
        for (JsonObject row : rows) {
            if (!isEmpty(shopCarId) && shopCarId.equals(Store.str(row, "shopCarId"))) {
                return row;
            }
        }
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static BigDecimal payAccount(JsonObject row) {
        String p = Store.str(row, "payAccount") != null ? Store.str(row, "payAccount") : Store.str(row, "totalPrice");
        return p == null ? BigDecimal.ZERO : new BigDecimal(p);
    }

    /** 付款至今的天数；未付款为 0 */
    static int payTimeDays(JsonObject row) {
        String payTime = Store.str(row, "payTime");
        if (isEmpty(payTime)) {
            return 0;
        }
        try {
            return (int) ChronoUnit.DAYS.between(LocalDate.parse(payTime.substring(0, 10)), LocalDate.now());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** 把种子数据里 "today-N HH:mm:ss" 形式的时间换成具体时间 */
    private static void dates(Store store) {
        for (JsonElement e : store.list("orders")) {
            for (String f : new String[] {"createTime", "payTime"}) {
                String v = e.isJsonObject() ? Store.str(e.getAsJsonObject(), f) : null;
                if (v != null && v.startsWith("today-")) {
                    int space = v.indexOf(' ');
                    String day = LocalDate.now().minusDays(toInt(v.substring(6, space < 0 ? v.length() : space), 0))
                            .toString();
                    e.getAsJsonObject().addProperty(f, day + (space < 0 ? " 00:00:00" : v.substring(space)));
                }
            }
        }
    }


}
