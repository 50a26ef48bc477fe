package com.atm.idea.stub.server;

import static com.atm.idea.stub.server.Store.hasUser;
import static com.atm.idea.stub.server.Store.isEmpty;
import static com.atm.idea.stub.server.Store.page;
import static com.atm.idea.stub.server.Store.toInt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 功能：后端替身（代替应用后端的商城浏览服务）：商品列表、商品详情、赞、关注、众筹预售详情与回报方式、搜索、我的关注。
 * 表 goods：goodsId、goodsName、mallType（h 全球搜货 / c 创意币专区 / y 众筹预售 / t 原创特享）、category（h 的分类）、
 * price、pictures（逗号分隔）、picture（列表图）、picType（"2" 整行宽图，其余两项并排）、description（HTML）、color、
 * specification（逗号分隔）；众筹预售另有 targetMoney、startDate（预售开始）、endDate（预售截止），日期 yyyy-MM-dd。
 * 表 presellPrices（回报方式）：presellPriceId、goodsId、price、description（HTML）、supportNum（已支持人数）、total_num（名额）。
 * 赞数、关注数、评论数由表 praises {userId, targetId, kind:"goods", date}、collects {userId, goodsId, kind:"goods"}、
 * comments {kind:"goods", targetId} 数出；已支持金额由各回报方式的 price × supportNum 算出。
 * 结果码按调用方的判断：赞 16 成功 / 17 失败（今天已赞过）/ 30 今天已赞满 10 次；关注 14 / 15；取消关注 20 / 21；
 * 删除我的关注 2 / 3；列表翻过最后一页时答 result 0 和提示。
 */
public final class MallMethods {

    static final String KIND = "goods";
    /** 每人每天最多赞的次数 */
    static final int PRAISES_PER_DAY = 10;

    private MallMethods() {
    }

    static void register(StubServer server) {
        server.add("goodsService", "getGoodsList", MallMethods::getGoodsList);
        server.add("goodsService", "getGoodsDetails", MallMethods::getGoodsDetails);
        server.add("goodsService", "praise", MallMethods::praise);
        server.add("goodsService", "collect", MallMethods::collect);
        server.add("goodsService", "deleteCollect", MallMethods::deleteCollect);
        server.add("goodsService", "getSelfDevelopmentGoodsDetails", MallMethods::getSelfDevelopmentGoodsDetails);
        server.add("goodsService", "getReturnType", MallMethods::getReturnType);
        server.add("searchService", "search", MallMethods::search);
        server.add("myAttensionService", "getGoodsList", MallMethods::getAttentionList);
        server.add("myAttensionService", "deleteGoods", MallMethods::deleteAttention);
    }

    /** mallType、pageIndex、pageSize、goodsClassify（空为全部）；data 为 [ZZYFInfo] */
    static Reply getGoodsList(Store store, Map<String, String> params) {
        String classify = params.get("goodsClassify");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject g : store.findAll("goods", "mallType", params.get("mallType"))) {
            if (isEmpty(classify) || classify.equals(Store.str(g, "category"))) {
                rows.add(g);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : page(rows, params)) {
            JsonObject item = new JsonObject();
            item.addProperty("goodsId", Store.str(g, "goodsId"));
            item.addProperty("goodsName", Store.str(g, "goodsName"));
            item.addProperty("picture", Store.str(g, "picture"));
            item.addProperty("picType", Store.str(g, "picType"));
            list.add(item);
        }
        return pastLastPage(list, params) ? Reply.error(0, "0005", "没有更多商品了") : Reply.ok(list);
    }

    /** goodsId、userId；data 为 ShopDetailInfo */
    static Reply getGoodsDetails(Store store, Map<String, String> params) {
        JsonObject g = store.find("goods", "goodsId", params.get("goodsId"));
        if (g == null) {
            return Reply.error(0, "0021", "该商品不存在");
        }
        String goodsId = Store.str(g, "goodsId");
        String me = params.get("userId");
        JsonObject d = new JsonObject();
        d.addProperty("goodsName", Store.str(g, "goodsName"));
        d.addProperty("description", Store.str(g, "description"));
        d.addProperty("pictures", Store.str(g, "pictures"));
        d.addProperty("price", number(g, "price"));
        d.addProperty("color", Store.str(g, "color"));
        d.addProperty("specification", Store.str(g, "specification"));
        counts(store, d, goodsId, me);
        return Reply.ok(d);
    }

    /** goodsId、userId：每件商品每人每天赞一次，每人每天最多赞 10 次 */
    static Reply praise(Store store, Map<String, String> params) {
        JsonObject g = store.find("goods", "goodsId", params.get("goodsId"));
        String me = params.get("userId");
        if (g == null || store.find("users", "userId", me) == null) {
            return Reply.of(17, null);
        }
        String goodsId = Store.str(g, "goodsId");
        if (praisedToday(store, goodsId, me)) {
            return Reply.of(17, null);
        }
        int today = 0;
        for (JsonObject p : store.findAll("praises", "userId", me)) {
            if (isToday(Store.str(p, "date"))) {
                today++;
            }
        }
        if (today >= PRAISES_PER_DAY) {
            return Reply.of(30, null);
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", me);
        row.addProperty("targetId", goodsId);
        row.addProperty("kind", KIND);
        row.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.list("praises").add(row);
        return Reply.of(16, String.valueOf(store.praises(KIND, goodsId).size()));
    }

    /** goodsId、userId：关注一件商品 */
    static Reply collect(Store store, Map<String, String> params) {
        JsonObject g = store.find("goods", "goodsId", params.get("goodsId"));
        String me = params.get("userId");
        if (g == null || store.find("users", "userId", me) == null) {
            return Reply.of(15, null);
        }
        String goodsId = Store.str(g, "goodsId");
        if (hasUser(store.collects(KIND, goodsId), me)) {
            return Reply.of(15, null);
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", me);
        row.addProperty("goodsId", goodsId);
        row.addProperty("kind", KIND);
        store.list("collects").add(row);
        return Reply.of(14, String.valueOf(store.collects(KIND, goodsId).size()));
    }

    /** goodsId、userId：取消关注 */
    static Reply deleteCollect(Store store, Map<String, String> params) {
        JsonObject row = findCollect(store, params.get("goodsId"), params.get("userId"));
        if (row == null) {
            return Reply.of(21, null);
        }
        store.list("collects").remove(row);
        return Reply.of(20, String.valueOf(store.collects(KIND, params.get("goodsId")).size()));
    }

    /** goodsId、userId；data 为 ZZYFDetailInfo（startDays 距预售开始的天数，restDays 距预售截止的天数） */
    static Reply getSelfDevelopmentGoodsDetails(Store store, Map<String, String> params) {
        JsonObject g = store.find("goods", "goodsId", params.get("goodsId"));
        if (g == null || !"y".equals(Store.str(g, "mallType"))) {
            return Reply.error(0, "0021", "该预售商品不存在");
        }
        String goodsId = Store.str(g, "goodsId");
        String me = params.get("userId");
        int supporters = 0;
        double money = 0;
        for (JsonObject p : store.findAll("presellPrices", "goodsId", goodsId)) {
            int n = (int) number(p, "supportNum");
            supporters += n;
            money += n * number(p, "price");
        }
        LocalDate today = LocalDate.now();
        JsonObject d = new JsonObject();
        d.addProperty("goodsName", Store.str(g, "goodsName"));
        d.addProperty("description", Store.str(g, "description"));
        d.addProperty("pictures", Store.str(g, "pictures"));
        d.addProperty("startDays", ChronoUnit.DAYS.between(today, LocalDate.parse(Store.str(g, "startDate"))));
        d.addProperty("restDays", ChronoUnit.DAYS.between(today, LocalDate.parse(Store.str(g, "endDate"))));
        d.addProperty("targetMoney", number(g, "targetMoney"));
        d.addProperty("allMoneyOfSupport", money);
        d.addProperty("supportNum", supporters);
        counts(store, d, goodsId, me);
        return Reply.ok(d);
    }

    /** goodsId；data 为 [ZZYFSupportInfo] */
    static Reply getReturnType(Store store, Map<String, String> params) {
        if (store.find("goods", "goodsId", params.get("goodsId")) == null) {
            return Reply.error(0, "0021", "该预售商品不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonObject p : store.findAll("presellPrices", "goodsId", params.get("goodsId"))) {
            JsonObject item = new JsonObject();
            item.addProperty("presellPriceId", Store.str(p, "presellPriceId"));
            item.addProperty("price", number(p, "price"));
            item.addProperty("description", Store.str(p, "description"));
            item.addProperty("supportNum", String.valueOf((int) number(p, "supportNum")));
            item.addProperty("total_num", (int) number(p, "total_num"));
            list.add(item);
        }
        return Reply.ok(list);
    }

    /**
     * name、pageIndex、pageSize：名称或介绍含 name 的商品（status 为 mallType）和公开的创意（status 0/z/1/2）；
     * data 为 [SearchDetail]
     */
    static Reply search(Store store, Map<String, String> params) {
        String name = params.get("name") == null ? "" : params.get("name").trim();
        if (name.isEmpty()) {
            return Reply.error(0, "0006", "请填写搜索条件");
        }
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonElement e : store.list("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (contains(g, "goodsName", name) || contains(g, "description", name)) {
                hits.add(hit(Store.str(g, "goodsId"), Store.str(g, "goodsName"), Store.str(g, "description"),
                        Store.str(g, "pictures"), Store.str(g, "mallType")));
            }
        }
        List<String> open = Arrays.asList("0", "z", "1", "2");
        for (JsonElement e : store.list("ideas")) {
            JsonObject i = e.getAsJsonObject();
            if (open.contains(Store.str(i, "status"))
                    && (contains(i, "ideaName", name) || contains(i, "description", name))) {
                hits.add(hit(Store.str(i, "ideaId"), Store.str(i, "ideaName"), Store.str(i, "description"),
                        Store.str(i, "pictures"), Store.str(i, "status")));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject h : page(hits, params)) {
            list.add(h);
        }
        if (hits.isEmpty()) {
            return Reply.error(0, "0007", "没有找到相关的商品或创意");
        }
        return pastLastPage(list, params) ? Reply.error(0, "0005", "没有更多结果了") : Reply.ok(list);
    }

    /** 我的关注：userId、pageIndex、pageSize；data 为 [MyAttsionInfo] */
    static Reply getAttentionList(Store store, Map<String, String> params) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject c : store.findAll("collects", "userId", params.get("userId"))) {
            JsonObject g = store.find("goods", "goodsId", Store.str(c, "goodsId"));
            if (KIND.equals(Store.str(c, "kind")) && g != null) {
                rows.add(g);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : page(rows, params)) {
            JsonObject item = new JsonObject();
            item.addProperty("goodsId", Store.str(g, "goodsId"));
            item.addProperty("goodsName", Store.str(g, "goodsName"));
            item.addProperty("picture", Store.str(g, "picture"));
            item.addProperty("price", number(g, "price"));
            item.addProperty("status", Store.str(g, "mallType"));
            list.add(item);
        }
        return pastLastPage(list, params) ? Reply.error(0, "0005", "没有更多关注了") : Reply.ok(list);
    }

    /** 删除我的关注：userId、goodsIds（逗号分隔） */
    static Reply deleteAttention(Store store, Map<String, String> params) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        String ids = params.get("goodsIds");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JsonObject row = findCollect(store, id.trim(), params.get("userId"));
            if (row == null) {
                return Reply.error(3, "0008", "所选商品不在您的关注中");
            }
            rows.add(row);
        }
        if (rows.isEmpty()) {
            return Reply.error(3, "0008", "请选择删除商品");
        }
        for (JsonObject row : rows) {
            store.list("collects").remove(row);
        }
        return Reply.of(2, null);
    }

    private static JsonObject hit(String id, String title, String text, String pictures, String status) {
        JsonObject h = new JsonObject();
        h.addProperty("id", id);
        h.addProperty("title", title);
        h.addProperty("viewpoint", text == null ? "" : text.replaceAll("<[^>]*>", "").trim());
        h.addProperty("picture", pictures);
        h.addProperty("status", status);
        return h;
    }

    /** 第 2 页以后没有内容 */
    private static boolean pastLastPage(JsonArray list, Map<String, String> params) {
        return list.size() == 0 && toInt(params.get("pageIndex"), 1) > 1;
    }

    /** 详情里的赞数、关注数、评论数，以及看的人今天是否赞过、是否关注 */
    private static void counts(Store store, JsonObject d, String goodsId, String me) {
        d.addProperty("praiseNum", store.praises(KIND, goodsId).size());
        d.addProperty("attentionNum", store.collects(KIND, goodsId).size());
        d.addProperty("commentNum", store.comments(KIND, goodsId).size());
        d.addProperty("praiseOrNot", praisedToday(store, goodsId, me));
        d.addProperty("collectOrNot", hasUser(store.collects(KIND, goodsId), me));
    }

    private static JsonObject findCollect(Store store, String goodsId, String userId) {
        for (JsonObject c : store.collects(KIND, goodsId)) {
            if (userId != null && userId.equals(Store.str(c, "userId"))) {
                return c;
            }
        }
        return null;
    }

    private static boolean praisedToday(Store store, String goodsId, String userId) {
        for (JsonObject p : store.praises(KIND, goodsId)) {
            if (userId != null && userId.equals(Store.str(p, "userId")) && isToday(Store.str(p, "date"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isToday(String date) {
        return date != null && date.startsWith(LocalDate.now().toString());
    }

    private static boolean contains(JsonObject o, String field, String text) {
        String v = Store.str(o, field);
        return v != null && v.contains(text);
    }

    private static double number(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

}
