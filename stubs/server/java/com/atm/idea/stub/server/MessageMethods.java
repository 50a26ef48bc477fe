package com.atm.idea.stub.server;

import static com.atm.idea.stub.server.Store.isEmpty;
import static com.atm.idea.stub.server.Store.now;
import static com.atm.idea.stub.server.Store.toInt;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：后端替身（代替应用后端的消息服务 messageManagementService）：消息列表、详情、删除、回复、
 * 确认收下礼物、退回礼物。
 * 表 messages：id、user_id（发送者，系统消息为空）、user_id2（收件人）、tab（"t" 私信 / "p" 评论 / "h" 回复）、
 * type（私信的种类："1" 文字（"之text" 结尾）、"2" 礼物、"3" 退回通知、"4" 系统文字）、type_id、title、
 * status（"n" 未读 / "y" 已读）、submit_time；私信带 text、orderId（礼物的订单）；评论/回复带 ideaId、comment、c_id。
 * 礼物是 orders 表里的一张订单（userId 为买下它的赠送者），另加 giftTo（收礼人）、giftStatus（"" 待处理 /
 * "accepted" 已收下 / "returned" 已退回）。
 */
public final class MessageMethods {

    private MessageMethods() {
    }

    static void register(StubServer server) {
        server.add("messageManagementService", "getMessageList", MessageMethods::getMessageList);
        server.add("messageManagementService", "getMessageDetails", MessageMethods::getMessageDetails);
        server.add("messageManagementService", "deleteMessage", MessageMethods::deleteMessage);
        server.add("messageManagementService", "replyMessage", MessageMethods::replyMessage);
        server.add("messageManagementService", "confirmPresent", MessageMethods::confirmPresent);
    }

    /** userId、type（t/p/h）、pageIndex、pageSize；按时间新的在前，data 为 [NewsList]；这一页没有消息时 result 0 */
    static Reply getMessageList(Store store, Map<String, String> params) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject m : store.findAll("messages", "user_id2", params.get("userId"))) {
            if (String.valueOf(params.get("type")).equals(Store.str(m, "tab"))) {
                rows.add(m);
            }
        }
        rows.sort((a, b) -> String.valueOf(Store.str(b, "submit_time")).compareTo(String.valueOf(Store.str(a, "submit_time"))));
        int pageIndex = toInt(params.get("pageIndex"), 1);
        int pageSize = toInt(params.get("pageSize"), 10);
        JsonArray list = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i >= 0 && i < rows.size() && i < pageIndex * pageSize; i++) {
            JsonObject m = rows.get(i);
            JsonObject row = new JsonObject();
            for (String field : new String[] {"id", "title", "status", "submit_time", "user_id", "user_id2", "type", "type_id"}) {
                row.addProperty(field, Store.str(m, field));
            }
            list.add(row);
        }
        if (list.size() == 0) {
            return Reply.error(0, "0030", pageIndex > 1 ? "没有更多消息了" : "暂无消息");
        }
        return Reply.ok(list);
    }

    /**
     * 两种用法：userId、messageId、flag → 消息详情 [NewsDetail]（并标为已读）；
     * userId、orderId、type "0" → 退回别人送来的礼物，并给赠送者发一条退回通知
     */
    static Reply getMessageDetails(Store store, Map<String, String> params) {
        if (params.containsKey("orderId")) {
            return returnPresent(store, params.get("userId"), params.get("orderId"));
        }
        JsonObject m = ownMessage(store, params.get("messageId"), params.get("userId"));
        if (m == null) {
            return Reply.error(0, "0031", "该消息不存在");
        }
        m.addProperty("status", "y");
        JsonObject detail = new JsonObject();
        String from = Store.str(m, "user_id");
        JsonObject sender = store.find("users", "userId", from);
        detail.addProperty("title", Store.str(m, "title"));
        detail.addProperty("status", Store.str(m, "status"));
        detail.addProperty("from_time", Store.str(m, "submit_time"));
        detail.addProperty("from_user", from);
        detail.addProperty("to_user", Store.str(m, "user_id2"));
        if ("t".equals(Store.str(m, "tab"))) {
            detail.addProperty("text", Store.str(m, "text"));
            detail.addProperty("orderId", Store.str(m, "orderId"));
            detail.addProperty("attentionUser", sender == null ? null : from);
            detail.addProperty("username", sender == null ? null : Store.str(sender, "username"));
        } else {
            JsonObject idea = store.find("ideas", "ideaId", Store.str(m, "ideaId"));
            String pictures = idea == null ? null : Store.str(idea, "pictures");
            detail.addProperty("ideaName", idea == null ? null : Store.str(idea, "ideaName"));
            detail.addProperty("description", idea == null ? null : Store.str(idea, "description"));
            detail.addProperty("picture", pictures == null ? null : pictures.split(",")[0]);
            detail.addProperty("commentOfOthers", Store.str(m, "comment"));
            detail.addProperty("commenterId", from);
            detail.addProperty("commenterNickname", sender == null ? null : Store.str(sender, "username"));
            detail.addProperty("headImage", sender == null ? null : Store.str(sender, "headImage"));
            detail.addProperty("c_id", Store.str(m, "c_id"));
            detail.addProperty("c_user", from);
        }
        JsonArray list = new JsonArray();
        list.add(detail);
        return Reply.ok(list);
    }

    /** userId、messageId、flag；删除成功 12，消息不存在（或不是他的）13 */
    static Reply deleteMessage(Store store, Map<String, String> params) {
        JsonObject m = ownMessage(store, params.get("messageId"), params.get("userId"));
        if (m == null) {
            return Reply.error(13, "0031", "该消息不存在");
        }
        store.list("messages").remove(m);
        return Reply.of(12, null);
    }

    /**
     * speak、c_id、c_user、user_id（被回复的评论者）、user_id2（本人）、p_id（本人收到的那条消息）；
     * 回复作为一条 "h" 消息存给被回复的人，成功 39；消息已不在或内容为空时 40
     */
    static Reply replyMessage(Store store, Map<String, String> params) {
        String speak = params.get("speak");
        String me = params.get("user_id2");
        String to = params.get("user_id");
        JsonObject m = ownMessage(store, params.get("p_id"), me);
        JsonObject self = store.find("users", "userId", me);
        if (m == null || self == null || store.find("users", "userId", to) == null
                || speak == null || speak.trim().isEmpty()) {
            return Reply.error(40, "0034", "回复失败，该消息已不存在");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", store.nextId("messages", "id"));
        reply.addProperty("user_id", me);
        reply.addProperty("user_id2", to);
        reply.addProperty("tab", "h");
        reply.addProperty("title", Store.str(self, "username") + "回复了你");
        reply.addProperty("status", "n");
        reply.addProperty("submit_time", now());
        reply.addProperty("ideaId", Store.str(m, "ideaId"));
        reply.addProperty("comment", speak);
        reply.addProperty("c_id", params.get("c_id"));
        store.list("messages").add(reply);
        return Reply.of(39, null);
    }

    /** messageId：收下礼物；成功 49，不是礼物或礼物已处理 50 */
    static Reply confirmPresent(Store store, Map<String, String> params) {
        JsonObject m = store.find("messages", "id", params.get("messageId"));
        JsonObject order = m == null ? null : store.find("orders", "orderId", Store.str(m, "orderId"));
        if (order == null || !String.valueOf(Store.str(m, "user_id2")).equals(Store.str(order, "giftTo"))
                || !isEmpty(Store.str(order, "giftStatus"))) {
            return Reply.of(50, null);
        }
        order.addProperty("giftStatus", "accepted");
        return Reply.of(49, null);
    }

    /** 收礼人把礼物退回给赠送者 */
    private static Reply returnPresent(Store store, String userId, String orderId) {
        JsonObject order = store.find("orders", "orderId", orderId);
        JsonObject self = store.find("users", "userId", userId);
        if (order == null || self == null || !userId.equals(Store.str(order, "giftTo"))) {
            return Reply.error(0, "0035", "没有找到送给你的这件礼物");
        }
        if (!isEmpty(Store.str(order, "giftStatus"))) {
            return Reply.error(0, "0036", "accepted".equals(Store.str(order, "giftStatus"))
                    ? "礼物已收下，不能退回" : "礼物已退回");
        }
        order.addProperty("giftStatus", "returned");
        JsonObject notice = new JsonObject();
        notice.addProperty("id", store.nextId("messages", "id"));
        notice.addProperty("user_id", userId);
        notice.addProperty("user_id2", Store.str(order, "userId"));
        notice.addProperty("tab", "t");
        notice.addProperty("type", "3");
        notice.addProperty("type_id", orderId);
        notice.addProperty("title", Store.str(self, "username") + "退回了你的礼物");
        notice.addProperty("text", Store.str(self, "username") + "退回了你赠送的" + Store.str(order, "goodsName"));
        notice.addProperty("orderId", orderId);
        notice.addProperty("status", "n");
        notice.addProperty("submit_time", now());
        store.list("messages").add(notice);
        return Reply.of(1, null);
    }

    /** 收件人为 userId 的那条消息 */
    private static JsonObject ownMessage(Store store, String messageId, String userId) {
        JsonObject m = store.find("messages", "id", messageId);
        return m != null && userId != null && userId.equals(Store.str(m, "user_id2")) ? m : null;
    }


}
