package com.atm.idea.stub.server;

import static com.atm.idea.stub.server.Store.isEmpty;
import static com.atm.idea.stub.server.Store.now;
import static com.atm.idea.stub.server.Store.toInt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 功能：后端替身（代替应用后端的购物车服务 shoppingCartService、收货地址服务 receiveAddressService 与
 * 订单服务 orderManagementService 的取交易流水号）：加入购物车、购物车列表与增减/删除/移入关注、收货地址、
 * 下单、银联流水号、余额/第三方/混合付款、创意币付款。
 * <p>
 * 表 carts（购物车的一行）：shopCarId、userId、goodsId、color、specification（没有时为 ""）、buyNum、totalPrice。
 * 商品 mallType 为 "c" 的是创意币商品（goodsType "ideaCoin"），其余为普通商品（"common"）；小计由商品单价 × 数量算出。
 * <p>
 * 表 addresses：addressId、userId、text（省市区街道连写）、postCode、takeUser、phone、status（"1" 默认 / "0"）。
 * <p>
 * 表 orders：一行是订单里的一种商品；同一订单的各行 orderId、orderNo 相同，以 shopCarId 区分（来自购物车的
 * 行是原购物车行的 id，预售支持是回报方式的 presellPriceId）。字段：orderId、orderNo、userId、shopCarId、goodsId、
 * goodsName、picture、price（单价）、buyNum、totalPrice、payAccount（该行应付）、opt_style、opt_size、
 * payModel（"chuaangyibi" 创意币，否则现金）、status（"y" 未付款 / "p" 已付款 …）、buy_address、track_model、
 * track_time、remark、createTime；预售另有 orderType "presell" 与 presellPriceId；付款后有 payType
 * （"account" 余额 / "third" 第三方 / "mix" 余额加第三方 / "coin" 创意币）与 payTime。
 * <p>
 * 余额与创意币只由 bills 记录算出（{@link BillMethods#balance}）；付款时记支出（"out"）账目，不足时拒绝。
 * 结果码按调用方的判断：加入购物车 4 / 5，修改 6 / 7，删除 8 / 9，移入关注 33 / 34，保存地址 24 / 25，
 * 下单 10 / 11，付款 37（失败 39 带 errorInfo），创意币付款 47（失败 48 带 errorInfo）。
 */
public final class CartOrderMethods {

    static final String COIN_MODEL = "chuaangyibi";
    /** 订单号从 1001 起（应用把一位数的订单 id 当作异常） */
    private static final long FIRST_ORDER_ID = 1001;

    private CartOrderMethods() {
    }

    static void register(StubServer server) {
        server.add("shoppingCartService", "putIntoShoppingCart", CartOrderMethods::putIntoShoppingCart);
        server.add("shoppingCartService", "getShoppingCartList", CartOrderMethods::getShoppingCartList);
        server.add("shoppingCartService", "change", CartOrderMethods::change);
        server.add("shoppingCartService", "delete", CartOrderMethods::delete);
        server.add("shoppingCartService", "collect", CartOrderMethods::collect);
        server.add("shoppingCartService", "submitOrder", CartOrderMethods::submitOrder);
        server.add("shoppingCartService", "payForOrder", CartOrderMethods::payForOrder);
        server.add("shoppingCartService", "payForOrderByIdeaCoin", CartOrderMethods::payForOrderByIdeaCoin);
        server.add("orderManagementService", "getTnOnly", CartOrderMethods::getTnOnly);
        server.add("receiveAddressService", "getAddressList", CartOrderMethods::getAddressList);
        server.add("receiveAddressService", "deleteAddress", CartOrderMethods::deleteAddress);
        server.add("receiveAddressService", "setAdressAtLast", CartOrderMethods::setAdressAtLast);
        server.add("receiveAddressService", "submitNewAddress", CartOrderMethods::submitNewAddress);
    }

    /*------------------------------ 购物车 ------------------------------*/

    /**
     * type（"" 商品详情加入 / "collect" 从我的关注加入）、goodsInfos（JSON 数组 [{goodsId, color, specification,
     * number, userId}]）、goodsId、userId、color、specification、number、totalPrice。
     * 每件商品加一行；成功 4，data 为新行的 shopCarId（多行时逗号分隔）；从关注加入的同时移出关注。
     */
    static Reply putIntoShoppingCart(Store store, Map<String, String> params) {
        String userId = params.get("userId");
        if (store.find("users", "userId", userId) == null) {
            return Reply.error(5, "0040", "请先登录");
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        try {
            for (JsonElement e : JsonParser.parseString(params.get("goodsInfos")).getAsJsonArray()) {
                items.add(e.getAsJsonObject());
            }
        } catch (RuntimeException e) {
            JsonObject item = new JsonObject();
            item.addProperty("goodsId", params.get("goodsId"));
            item.addProperty("color", params.get("color"));
            item.addProperty("specification", params.get("specification"));
            item.addProperty("number", params.get("number"));
            items.add(item);
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            JsonObject goods = store.find("goods", "goodsId", Store.str(item, "goodsId"));
            int number = toInt(Store.str(item, "number"), 0);
            if (goods == null || "y".equals(Store.str(goods, "mallType")) || number < 1) {
                return Reply.error(5, "0041", "该商品不能加入购物车");
            }
            JsonObject row = new JsonObject();
            row.addProperty("goodsId", Store.str(goods, "goodsId"));
            row.addProperty("color", plain(Store.str(item, "color")));
            row.addProperty("specification", plain(Store.str(item, "specification")));
            row.addProperty("buyNum", number);
            row.addProperty("totalPrice", price(goods).multiply(BigDecimal.valueOf(number)));
            rows.add(row);
        }
        if (rows.isEmpty()) {
            return Reply.error(5, "0041", "请选择商品");
        }
        StringBuilder ids = new StringBuilder();
        for (JsonObject row : rows) {
            String id = store.nextId("carts", "shopCarId");
            JsonObject cart = new JsonObject();
            cart.addProperty("shopCarId", id);
            cart.addProperty("userId", userId);
            for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                cart.add(e.getKey(), e.getValue());
            }
            store.list("carts").add(cart);
            ids.append(ids.length() == 0 ? "" : ",").append(id);
            if ("collect".equals(params.get("type"))) {
                for (JsonObject c : store.findAll("collects", "userId", userId)) {
                    if ("goods".equals(Store.str(c, "kind"))
                            && Store.str(row, "goodsId").equals(Store.str(c, "goodsId"))) {
                        store.list("collects").remove(c);
                    }
                }
            }
        }
        return Reply.of(4, ids.toString());
    }

    /**
     * userId、goodsType（"common" / "ideaCoin"）、pageIndex、pageSize；data 为 [ShopCarInfo]（新加的在前），
     * error 的 errorInfo 是两类各自的行数 "普通,创意币"（应用据此显示两个标签）。
     */
    static Reply getShoppingCartList(Store store, Map<String, String> params) {
        String userId = params.get("userId");
        boolean coins = "ideaCoin".equals(params.get("goodsType"));
        int common = 0;
        int ideaCoin = 0;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject cart : store.findAll("carts", "userId", userId)) {
            JsonObject goods = store.find("goods", "goodsId", Store.str(cart, "goodsId"));
            if (goods == null) {
                continue;
            }
            boolean coinGoods = isCoinGoods(goods);
            if (coinGoods) {
                ideaCoin++;
            } else {
                common++;
            }
            if (coinGoods == coins) {
                JsonObject item = new JsonObject();
                item.addProperty("id", Store.str(cart, "shopCarId"));
                item.addProperty("goodsId", Store.str(goods, "goodsId"));
                item.addProperty("goodsName", Store.str(goods, "goodsName"));
                item.addProperty("picture", Store.str(goods, "picture"));
                item.addProperty("color", shown(Store.str(cart, "color")));
                item.addProperty("specification", shown(Store.str(cart, "specification")));
                item.addProperty("buyNum", toInt(Store.str(cart, "buyNum"), 1));
                item.addProperty("totalPrice", new BigDecimal(Store.str(cart, "totalPrice")));
                rows.add(0, item);
            }
        }
        int size = Math.max(1, toInt(params.get("pageSize"), 10));
        int from = Math.min(rows.size(), (Math.max(1, toInt(params.get("pageIndex"), 1)) - 1) * size);
        JsonArray list = new JsonArray();
        for (JsonObject item : rows.subList(from, Math.min(rows.size(), from + size))) {
            list.add(item);
        }
        return Reply.of(1, list, "0002", common + "," + ideaCoin);
    }

    /** shopCarId、color、specification、number、totalPrice：改一行的款式与数量，小计按单价重算；成功 6 */
    static Reply change(Store store, Map<String, String> params) {
        JsonObject cart = store.find("carts", "shopCarId", params.get("shopCarId"));
        int number = toInt(params.get("number"), 0);
        JsonObject goods = cart == null ? null : store.find("goods", "goodsId", Store.str(cart, "goodsId"));
        if (goods == null || number < 1) {
            return Reply.error(7, "0042", "该商品已不在购物车中");
        }
        cart.addProperty("color", plain(params.get("color")));
        cart.addProperty("specification", plain(params.get("specification")));
        cart.addProperty("buyNum", number);
        BigDecimal total = price(goods).multiply(BigDecimal.valueOf(number));
        cart.addProperty("totalPrice", total);
        return Reply.of(6, total.toPlainString());
    }

    /** shopCarId：删除一行；成功 8，没有这一行 9 */
    static Reply delete(Store store, Map<String, String> params) {
        JsonObject cart = store.find("carts", "shopCarId", params.get("shopCarId"));
        if (cart == null) {
            return Reply.error(9, "0042", "该商品已不在购物车中");
        }
        store.list("carts").remove(cart);
        return Reply.of(8, null);
    }

    /** userId、goodsId、shopCarId：把一行移入我的关注（已关注的不再重复记）；成功 33，没有这一行 34 */
    static Reply collect(Store store, Map<String, String> params) {
        String userId = params.get("userId");
        JsonObject cart = store.find("carts", "shopCarId", params.get("shopCarId"));
        if (cart == null || userId == null || !userId.equals(Store.str(cart, "userId"))) {
            return Reply.error(34, "0042", "该商品已不在购物车中");
        }
        String goodsId = Store.str(cart, "goodsId");
        boolean followed = false;
        for (JsonObject c : store.findAll("collects", "userId", userId)) {
            followed |= "goods".equals(Store.str(c, "kind")) && goodsId.equals(Store.str(c, "goodsId"));
        }
        if (!followed) {
            JsonObject c = new JsonObject();
            c.addProperty("userId", userId);
            c.addProperty("goodsId", goodsId);
            c.addProperty("kind", "goods");
            store.list("collects").add(c);
        }
        store.list("carts").remove(cart);
        return Reply.of(33, null);
    }

    /*------------------------------ 下单 ------------------------------*/

    /**
     * userId、shopCarIds、orderPrice、buy_address、track_model、track_time、pay_model、remark、type、buyNum。
     * type "my"（或没有）：shopCarIds 是本人购物车行的 id（逗号分隔），这些行变成一张订单并移出购物车；
     * "support"：shopCarIds 是预售回报方式的 presellPriceId，buyNum 为份数（不能超过剩余名额）；
     * "other"：shopCarIds 是已付款的订单 id（本人买的，或别人送给本人的礼物，见 giftTo），只补填收货地址。
     * 成功 10，data 为 "orderId,orderNo"；失败 11。
     */
    static Reply submitOrder(Store store, Map<String, String> params) {
        String userId = params.get("userId");
        String type = isEmpty(params.get("type")) ? "my" : params.get("type");
        if (store.find("users", "userId", userId) == null) {
            return Reply.error(11, "0040", "请先登录");
        }
        if ("other".equals(type)) {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject row : store.findAll("orders", "orderId", params.get("shopCarIds"))) {
                if (userId.equals(Store.str(row, "userId")) || userId.equals(Store.str(row, "giftTo"))) {
                    rows.add(row);
                }
            }
            if (rows.isEmpty() || isEmpty(params.get("buy_address"))) {
                return Reply.error(11, "0043", "订单不存在");
            }
            for (JsonObject row : rows) {
                row.addProperty("buy_address", params.get("buy_address"));
            }
            return Reply.of(10, Store.str(rows.get(0), "orderId") + "," + Store.str(rows.get(0), "orderNo"));
        }
        String orderId = String.valueOf(Math.max(FIRST_ORDER_ID, Long.parseLong(store.nextId("orders", "orderId"))));
        String orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date()) + orderId;
        List<JsonObject> lines = new ArrayList<JsonObject>();
        if ("support".equals(type)) {
            JsonObject tier = store.find("presellPrices", "presellPriceId", params.get("shopCarIds"));
            JsonObject goods = tier == null ? null : store.find("goods", "goodsId", Store.str(tier, "goodsId"));
            int number = toInt(params.get("buyNum"), 0);
            if (goods == null || number < 1) {
                return Reply.error(11, "0044", "该回报方式不存在");
            }
            if (toInt(Store.str(tier, "supportNum"), 0) + number > toInt(Store.str(tier, "total_num"), 0)) {
                return Reply.error(11, "0045", "支持此回报方式的人数已达到上限");
            }
            JsonObject line = line(goods, Store.str(tier, "presellPriceId"), new BigDecimal(Store.str(tier, "price")),
                    number, "", "");
            line.addProperty("orderType", "presell");
            line.addProperty("presellPriceId", Store.str(tier, "presellPriceId"));
            lines.add(line);
        } else {
            List<JsonObject> carts = new ArrayList<JsonObject>();
            String ids = params.get("shopCarIds");
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                JsonObject cart = store.find("carts", "shopCarId", id.trim());
                if (cart == null || !userId.equals(Store.str(cart, "userId"))) {
                    return Reply.error(11, "0042", "所选商品已不在购物车中");
                }
                carts.add(cart);
            }
            if (carts.isEmpty()) {
                return Reply.error(11, "0042", "请选择商品");
            }
            for (JsonObject cart : carts) {
                JsonObject goods = store.find("goods", "goodsId", Store.str(cart, "goodsId"));
                if (goods == null || isCoinGoods(goods) != COIN_MODEL.equals(params.get("pay_model"))) {
                    return Reply.error(11, "0046", "创意币商品与普通商品须分开下单");
                }
                lines.add(line(goods, Store.str(cart, "shopCarId"), price(goods),
                        toInt(Store.str(cart, "buyNum"), 1), Store.str(cart, "color"),
                        Store.str(cart, "specification")));
            }
            for (JsonObject cart : carts) {
                store.list("carts").remove(cart);
            }
        }
        String now = now();
        for (JsonObject line : lines) {
            line.addProperty("orderId", orderId);
            line.addProperty("orderNo", orderNo);
            line.addProperty("userId", userId);
            line.addProperty("payModel", params.get("pay_model"));
            line.addProperty("status", "y");
            line.addProperty("buy_address", params.get("buy_address") == null ? "" : params.get("buy_address"));
            line.addProperty("track_model", params.get("track_model"));
            line.addProperty("track_time", params.get("track_time"));
            line.addProperty("remark", params.get("remark"));
            line.addProperty("createTime", now);
            store.list("orders").add(line);
        }
        return Reply.of(10, orderId + "," + orderNo);
    }

    /*------------------------------ 付款 ------------------------------*/

    /**
     * orderNo（应用放的是订单 id，也接受订单号）、prices（本次要第三方支付的金额）：本人未付款订单取银联交易流水号；
     * data 为流水号，取不到时为 ""（应用提示"获取交易流水号失败"）。
     */
    static Reply getTnOnly(Store store, Map<String, String> params) {
        List<JsonObject> rows = store.findAll("orders", "orderId", params.get("orderNo"));
        if (rows.isEmpty()) {
            rows = store.findAll("orders", "orderNo", params.get("orderNo"));
        }
        BigDecimal prices;
        try {
            prices = new BigDecimal(params.get("prices").trim());
        } catch (RuntimeException e) {
            prices = BigDecimal.ZERO;
        }
        if (rows.isEmpty() || !unpaid(rows) || prices.signum() <= 0 || prices.compareTo(total(rows)) > 0) {
            return Reply.of(0, "", "0047", "获取交易流水号失败");
        }
        String tn = "TN" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Store.str(rows.get(0), "orderId");
        return Reply.ok(tn);
    }

    /**
     * userId、orderId、payType、priceId、payno：付本人未付款的现金订单。
     * "account"：账户余额须够付全款，记一笔现金支出；"mix"：余额全部用上（记支出），其余已由第三方付清；
     * "third"：已由第三方（支付宝、银联）付清。订单各行改为已付款，记下第三方交易号 payno；预售订单的回报方式
     * 支持人数加上份数。成功 37。
     */
    static Reply payForOrder(Store store, Map<String, String> params) {
        String userId = params.get("userId");
        List<JsonObject> rows = orderRows(store, params.get("orderId"), userId);
        String payType = params.get("payType");
        if (rows.isEmpty() || COIN_MODEL.equals(Store.str(rows.get(0), "payModel"))) {
            return Reply.error(39, "0043", "订单不存在");
        }
        if (!unpaid(rows)) {
            return Reply.error(39, "0048", "订单已付款");
        }
        BigDecimal total = total(rows);
        BigDecimal balance = BillMethods.balance(store, userId, BillMethods.CASH);
        if ("account".equals(payType)) {
            if (balance.compareTo(total) < 0) {
                return Reply.error(39, "0049", "账户余额不足");
            }
            BillMethods.record(store, userId, BillMethods.CASH, "out", total, "购买商品");
        } else if ("mix".equals(payType)) {
            BigDecimal part = balance.min(total);
            if (part.signum() > 0) {
                BillMethods.record(store, userId, BillMethods.CASH, "out", part, "购买商品");
            }
        } else if (!"third".equals(payType)) {
            return Reply.error(39, "0050", "不支持的付款方式");
        }
        paid(store, rows, payType);
        for (JsonObject row : rows) {
            row.addProperty("payno", params.get("payno"));
        }
        return Reply.of(37, null);
    }

    /** userId、orderId、coin_count：用创意币付本人未付款的创意币订单；coin_count 须等于订单金额，创意币须够；成功 47 */
    static Reply payForOrderByIdeaCoin(Store store, Map<String, String> params) {
        String userId = params.get("userId");
        List<JsonObject> rows = orderRows(store, params.get("orderId"), userId);
        if (rows.isEmpty() || !COIN_MODEL.equals(Store.str(rows.get(0), "payModel"))) {
            return Reply.error(48, "0043", "订单不存在");
        }
        if (!unpaid(rows)) {
            return Reply.error(48, "0048", "订单已付款");
        }
        BigDecimal total = total(rows);
        if (total.compareTo(BigDecimal.valueOf(toInt(params.get("coin_count"), -1))) != 0) {
            return Reply.error(48, "0051", "支付的创意币与订单金额不符");
        }
        if (BillMethods.balance(store, userId, BillMethods.COIN).compareTo(total) < 0) {
            return Reply.error(48, "0052", "创意币余额不足");
        }
        BillMethods.record(store, userId, BillMethods.COIN, "out", total, "创意币换购商品");
        paid(store, rows, "coin");
        return Reply.of(47, null);
    }

    /*------------------------------ 收货地址 ------------------------------*/

    /** userId；data 为 [AddressInfo]（没有地址时为 []） */
    static Reply getAddressList(Store store, Map<String, String> params) {
        JsonArray list = new JsonArray();
        for (JsonObject a : store.findAll("addresses", "userId", params.get("userId"))) {
            list.add(a.deepCopy());
        }
        return Reply.ok(list);
    }

    /** userId、addressId：删除本人的一个地址；删的是默认地址时，剩下的第一个成为默认 */
    static Reply deleteAddress(Store store, Map<String, String> params) {
        JsonObject a = ownAddress(store, params.get("userId"), params.get("addressId"));
        if (a == null) {
            return Reply.error(0, "0053", "该地址不存在");
        }
        store.list("addresses").remove(a);
        List<JsonObject> rest = store.findAll("addresses", "userId", params.get("userId"));
        if ("1".equals(Store.str(a, "status")) && !rest.isEmpty()) {
            rest.get(0).addProperty("status", "1");
        }
        return Reply.ok("null");
    }

    /** userId、addressId：设为默认地址（其余改为普通） */
    static Reply setAdressAtLast(Store store, Map<String, String> params) {
        JsonObject a = ownAddress(store, params.get("userId"), params.get("addressId"));
        if (a == null) {
            return Reply.error(0, "0053", "该地址不存在");
        }
        makeDefault(store, a);
        return Reply.ok("null");
    }

    /**
     * userId、addressId（有则修改该地址，否则新增）、text、postCode、takeUser、phone、status（"1" 设为默认）。
     * 各项不能为空，电话须为 7 到 15 位数字；第一个地址总是默认地址。成功 24，失败 25 带 errorInfo。
     */
    static Reply submitNewAddress(Store store, Map<String, String> params) {
        String userId = params.get("userId");
        if (store.find("users", "userId", userId) == null) {
            return Reply.error(25, "0040", "请先登录");
        }
        for (String field : new String[] {"text", "postCode", "takeUser", "phone"}) {
            if (isEmpty(params.get(field)) || params.get(field).trim().isEmpty()) {
                return Reply.error(25, "0054", "收货信息不完整");
            }
        }
        if (!params.get("phone").trim().matches("[0-9-]{7,15}")) {
            return Reply.error(25, "0055", "电话号码格式不正确");
        }
        JsonObject a = isEmpty(params.get("addressId")) ? null
                : ownAddress(store, userId, params.get("addressId"));
        if (a == null) {
            a = new JsonObject();
            a.addProperty("addressId", store.nextId("addresses", "addressId"));
            a.addProperty("userId", userId);
            a.addProperty("status", "0");
            store.list("addresses").add(a);
        }
        a.addProperty("text", params.get("text").trim());
        a.addProperty("postCode", params.get("postCode").trim());
        a.addProperty("takeUser", params.get("takeUser").trim());
        a.addProperty("phone", params.get("phone").trim());
        if ("1".equals(params.get("status")) || store.findAll("addresses", "userId", userId).size() == 1) {
            makeDefault(store, a);
        }
        return Reply.of(24, Store.str(a, "addressId"));
    }

    /*------------------------------ 内部 ------------------------------*/

    private static JsonObject line(JsonObject goods, String shopCarId, BigDecimal price, int number, String color,
            String specification) {
        BigDecimal total = price.multiply(BigDecimal.valueOf(number));
        JsonObject line = new JsonObject();
        line.addProperty("shopCarId", shopCarId);
        line.addProperty("goodsId", Store.str(goods, "goodsId"));
        line.addProperty("goodsName", Store.str(goods, "goodsName"));
        line.addProperty("picture", Store.str(goods, "picture"));
        line.addProperty("price", price);
        line.addProperty("buyNum", number);
        line.addProperty("totalPrice", total);
        line.addProperty("payAccount", total);
        line.addProperty("opt_style", color == null ? "" : color);
        line.addProperty("opt_size", specification == null ? "" : specification);
        return line;
    }

    /** 本人订单 orderId 的各行 */
    private static List<JsonObject> orderRows(Store store, String orderId, String userId) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.findAll("orders", "orderId", orderId)) {
            if (userId != null && userId.equals(Store.str(row, "userId"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean unpaid(List<JsonObject> rows) {
        for (JsonObject row : rows) {
            if (!"y".equals(Store.str(row, "status"))) {
                return false;
            }
        }
        return true;
    }

    private static BigDecimal total(List<JsonObject> rows) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject row : rows) {
            total = total.add(new BigDecimal(Store.str(row, "totalPrice")));
        }
        return total;
    }

    /** 各行改为已付款；预售订单的回报方式支持人数加上份数 */
    private static void paid(Store store, List<JsonObject> rows, String payType) {
        String now = now();
        for (JsonObject row : rows) {
            row.addProperty("status", "p");
            row.addProperty("payType", payType);
            row.addProperty("payTime", now);
            JsonObject tier = store.find("presellPrices", "presellPriceId", Store.str(row, "presellPriceId"));
            if (tier != null) {
                tier.addProperty("supportNum", toInt(Store.str(tier, "supportNum"), 0)
                        + toInt(Store.str(row, "buyNum"), 0));
            }
        }
    }

    private static JsonObject ownAddress(Store store, String userId, String addressId) {
        JsonObject a = store.find("addresses", "addressId", addressId);
        return a != null && userId != null && userId.equals(Store.str(a, "userId")) ? a : null;
    }

    private static void makeDefault(Store store, JsonObject a) {
        for (JsonObject other : store.findAll("addresses", "userId", Store.str(a, "userId"))) {
            other.addProperty("status", "0");
        }
        a.addProperty("status", "1");
    }

    private static boolean isCoinGoods(JsonObject goods) {
        return "c".equals(Store.str(goods, "mallType"));
    }

    private static BigDecimal price(JsonObject goods) {
        String p = Store.str(goods, "price");
        return p == null ? BigDecimal.ZERO : new BigDecimal(p);
    }

    /** 应用里的"默认"与 "(null)" 表示没有选款式 */
    private static String plain(String s) {
        return s == null || "默认".equals(s) || "(null)".equals(s) ? "" : s;
    }

    /** 应用把 "(null)" 显示为"默认" */
    private static String shown(String s) {
        return isEmpty(s) ? "(null)" : s;
    }

}
