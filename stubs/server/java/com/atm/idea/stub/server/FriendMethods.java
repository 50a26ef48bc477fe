package com.atm.idea.stub.server;

import static com.atm.idea.stub.server.Store.toInt;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：后端替身（代替应用后端的好友服务 friendManagementService）：好友/粉丝列表、关注、取消关注、移除粉丝。
 * 账户详情 getAccountDetails 在 {@link AccountMethods}。
 * 表 friends：{"fanUser":A,"fanedUser":B} 表示 A 关注了 B（B 是 A 的好友，A 是 B 的粉丝）。
 */
public final class FriendMethods {

    private FriendMethods() {
    }

    static void register(StubServer server) {
        server.add("friendManagementService", "getFriendOrFansList", FriendMethods::getFriendOrFansList);
        server.add("friendManagementService", "focusOnEachOther", FriendMethods::focusOnEachOther);
        server.add("friendManagementService", "deleteFriendOrFans", FriendMethods::deleteFriendOrFans);
    }

    /**
     * userId（列表的主人）、type "friend"（他关注的人）/"fans"（关注他的人）、pageIndex、pageSize；
     * data 为这一页的 [FriendManager...]，最后再加一项 {friendCount, fansCount}
     */
    static Reply getFriendOrFansList(Store store, Map<String, String> params) {
        String owner = params.get("userId");
        if (store.find("users", "userId", owner) == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        boolean fans = "fans".equals(params.get("type"));
        List<JsonObject> relations = fans ? store.findAll("friends", "fanedUser", owner)
                : store.findAll("friends", "fanUser", owner);
        int pageIndex = toInt(params.get("pageIndex"), 1);
        int pageSize = toInt(params.get("pageSize"), 10);
        JsonArray list = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i >= 0 && i < relations.size() && i < pageIndex * pageSize; i++) {
            String id = Store.str(relations.get(i), fans ? "fanUser" : "fanedUser");
            JsonObject user = store.find("users", "userId", id);
            if (user == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("friendOrFansId", id);
            row.addProperty("nickname", Store.str(user, "username"));
            row.addProperty("headImage", Store.str(user, "headImage"));
            row.addProperty("userGrade", Store.str(user, "user_grade"));
            list.add(row);
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("friendCount", String.valueOf(store.findAll("friends", "fanUser", owner).size()));
        counts.addProperty("fansCount", String.valueOf(store.findAll("friends", "fanedUser", owner).size()));
        list.add(counts);
        return Reply.ok(list);
    }

    /** fanedUser（要关注的人）、fanUser（本人）；已关注时也答成功 */
    static Reply focusOnEachOther(Store store, Map<String, String> params) {
        String fan = params.get("fanUser");
        String faned = params.get("fanedUser");
        if (store.find("users", "userId", fan) == null || store.find("users", "userId", faned) == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        if (fan.equals(faned)) {
            return Reply.error(0, "0011", "不能关注自己");
        }
        if (!AccountMethods.follows(store, fan, faned)) {
            JsonObject row = new JsonObject();
            row.addProperty("fanUser", fan);
            row.addProperty("fanedUser", faned);
            store.list("friends").add(row);
        }
        return Reply.of(1, null);
    }

    /** userId（本人）、friendOrFansId（对方）、type "friend"（取消关注）/"fans"（移除粉丝） */
    static Reply deleteFriendOrFans(Store store, Map<String, String> params) {
        String me = params.get("userId");
        String other = params.get("friendOrFansId");
        boolean fans = "fans".equals(params.get("type"));
        String fan = fans ? other : me;
        String faned = fans ? me : other;
        List<JsonObject> gone = new ArrayList<JsonObject>();
        for (JsonObject row : store.findAll("friends", "fanUser", fan)) {
            if (faned != null && faned.equals(Store.str(row, "fanedUser"))) {
                gone.add(row);
            }
        }
        if (gone.isEmpty()) {
            return Reply.error(0, "0012", fans ? "对方不是你的粉丝" : "你还没有关注对方");
        }
        for (JsonObject row : gone) {
            store.list("friends").remove(row);
        }
        return Reply.of(1, null);
    }

}
