package com.atm.idea.stub.server;

import static com.atm.idea.stub.server.Store.toInt;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 功能：后端替身（代替应用后端的账单服务 billManagementService）：账单汇总、账单明细、提现。
 * 表 bills：billId、userId、kind（"cash" 现金 / "coin" 创意币）、direction（"in" 收入 / "out" 支出）、
 * amount（正数）、title（名目）、trade_time（yyyy-MM-dd HH:mm:ss）；提现另记 bankName、bankCard、realName。
 * 余额只由账单记录算出：收入之和减支出之和（不受 period 限制）。
 * period：0 为不限，1/3/6/12 为从现在起往前的月数，只限定收入、支出与明细。
 * 支出在应答里是负数（应用显示时去掉负号）。
 */
public final class BillMethods {

    static final String CASH = "cash";
    static final String COIN = "coin";
    private static final String IN = "in";
    private static final String OUT = "out";

    private BillMethods() {
    }

    static void register(StubServer server) {
        server.add("billManagementService", "getTotalBill", BillMethods::getTotalBill);
        server.add("billManagementService", "getBillDetails", BillMethods::getBillDetails);
        server.add("billManagementService", "withdraw", BillMethods::withdraw);
    }

    /** userId、period；data 为 BillManager：余额（创意币、现金）及期间内的收入、支出 */
    static Reply getTotalBill(Store store, Map<String, String> params) {
        String userId = params.get("userId");
        String since = since(params.get("period"));
        JsonObject bill = new JsonObject();
        bill.addProperty("totalIdeaCoin", balance(store, userId, COIN).intValue());
        bill.addProperty("ideaCoinOfInput", sum(store, userId, COIN, IN, since));
        bill.addProperty("ideaCoinOfOutput", sum(store, userId, COIN, OUT, since));
        bill.addProperty("totalCash", balance(store, userId, CASH));
        bill.addProperty("cashOfInput", sum(store, userId, CASH, IN, since));
        bill.addProperty("cashOfOutput", sum(store, userId, CASH, OUT, since));
        return Reply.ok(bill);
    }

    /**
     * userId、type（1 创意币收入，2 创意币支出，3 现金收入，4 现金支出）、period、pageIndex、pageSize；
     * data 为这一页的 BillDetail（新的在前），error "0021" 的 errorInfo 是期间内这一类的合计（如 "-12.00"）。
     * 这一页没有记录时 result 0。
     */
    static Reply getBillDetails(Store store, Map<String, String> params) {
        String userId = params.get("userId");
        int type = toInt(params.get("type"), 1);
        String kind = type <= 2 ? COIN : CASH;
        String direction = type % 2 == 1 ? IN : OUT;
        String since = since(params.get("period"));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : records(store, userId, kind, direction, since)) {
            rows.add(row);
        }
        rows.sort((a, b) -> {
            int c = String.valueOf(Store.str(b, "trade_time")).compareTo(String.valueOf(Store.str(a, "trade_time")));
            return c != 0 ? c : toInt(Store.str(b, "billId"), 0) - toInt(Store.str(a, "billId"), 0);
        });
        int size = Math.max(1, toInt(params.get("pageSize"), 10));
        int from = (Math.max(1, toInt(params.get("pageIndex"), 1)) - 1) * size;
        if (from >= rows.size()) {
            return Reply.error(0, "0020", "没有更多账单了");
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : rows.subList(from, Math.min(rows.size(), from + size))) {
            JsonObject detail = new JsonObject();
            detail.addProperty("title", Store.str(row, "title"));
            detail.addProperty("revenue", signed(row));
            detail.addProperty("trade_time", Store.str(row, "trade_time"));
            list.add(detail);
        }
        String total = sum(store, userId, kind, direction, since).setScale(2, RoundingMode.HALF_UP).toPlainString();
        return Reply.of(1, list, "0021", total);
    }

    /** userId、money、bankName、bankCard、realName；金额须大于 0 且不超过现金余额，记一笔现金支出 */
    static Reply withdraw(Store store, Map<String, String> params) {
        String userId = params.get("userId");
        if (store.find("users", "userId", userId) == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        BigDecimal money;
        try {
            money = new BigDecimal(params.get("money").trim());
        } catch (RuntimeException e) {
            return Reply.error(0, "0023", "提现金额不正确");
        }
        if (money.signum() <= 0) {
            return Reply.error(0, "0023", "提现金额不正确");
        }
        if (money.compareTo(balance(store, userId, CASH)) > 0) {
            return Reply.error(0, "0024", "提现金额不能大于可提现金额");
        }
        JsonObject row = record(store, userId, CASH, OUT, money, "提现");
        row.addProperty("bankName", params.get("bankName"));
        row.addProperty("bankCard", params.get("bankCard"));
        row.addProperty("realName", params.get("realName"));
        return Reply.ok(Store.str(row, "billId"));
    }

    /** 记一笔账（trade_time 为现在），返回这一行；供下单付款等其他方法使用 */
    static JsonObject record(Store store, String userId, String kind, String direction, BigDecimal amount,
            String title) {
        JsonObject row = new JsonObject();
        row.addProperty("billId", store.nextId("bills", "billId"));
        row.addProperty("userId", userId);
        row.addProperty("kind", kind);
        row.addProperty("direction", direction);
        row.addProperty("amount", amount);
        row.addProperty("title", title);
        row.addProperty("trade_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.list("bills").add(row);
        return row;
    }

    /** 余额：kind 的全部收入减全部支出 */
    static BigDecimal balance(Store store, String userId, String kind) {
        return sum(store, userId, kind, IN, null).add(sum(store, userId, kind, OUT, null));
    }

    /** 期间内 kind、direction 的合计，支出为负 */
    private static BigDecimal sum(Store store, String userId, String kind, String direction, String since) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject row : records(store, userId, kind, direction, since)) {
            total = total.add(signed(row));
        }
        return total;
    }

    private static List<JsonObject> records(Store store, String userId, String kind, String direction,
            String since) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.findAll("bills", "userId", userId)) {
            if (kind.equals(Store.str(row, "kind")) && direction.equals(Store.str(row, "direction"))
                    && (since == null || String.valueOf(Store.str(row, "trade_time")).compareTo(since) >= 0)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static BigDecimal signed(JsonObject row) {
        BigDecimal amount = new BigDecimal(Store.str(row, "amount"));
        return OUT.equals(Store.str(row, "direction")) ? amount.negate() : amount;
    }

    /** period 个月前的时刻（yyyy-MM-dd HH:mm:ss）；period 为 0 或无效时不限，返回 null */
    private static String since(String period) {
        int months = toInt(period, 0);
        if (months <= 0) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -months);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

}
