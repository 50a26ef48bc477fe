package com.atm.idea.stub.server;

import static com.atm.idea.stub.server.Store.isEmpty;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 功能：后端替身（代替应用后端的账号服务）：登录、注册、账户详情。
 * 表 users：userId、username、password（明文）、phone、email、user_grade、sex、headImage、webchat、sign、qq、
 * province、microblog、birth（即 Login 的字段）。
 * 表 friends：{"fanUser":A,"fanedUser":B} 表示 A 关注了 B（B 是 A 的好友，A 是 B 的粉丝）。
 */
public final class AccountMethods {

    /** 登录应答里的用户字段（Login 的字段，不含密码） */
    static final String[] LOGIN_FIELDS = {"userId", "username", "phone", "email", "user_grade", "sex",
            "headImage", "webchat", "sign", "qq", "province", "microblog", "birth"};

    private AccountMethods() {
    }

    static void register(StubServer server) {
        server.add("login", "login", AccountMethods::login);
        server.add("login", "register", AccountMethods::register);
        server.add("friendManagementService", "getAccountDetails", AccountMethods::getAccountDetails);
    }

    /** email 或 phone + password；成功 data 为 [Login] */
    static Reply login(Store store, Map<String, String> params) {
        JsonObject user = findAccount(store, params.get("email"), params.get("phone"));
        if (user == null) {
            return Reply.error(0, "0001", "该账号不存在");
        }
        if (!String.valueOf(Store.str(user, "password")).equals(params.get("password"))) {
            return Reply.error(0, "0002", "账号或密码错误");
        }
        JsonObject login = new JsonObject();
        for (String field : LOGIN_FIELDS) {
            copy(login, field, user, field);
        }
        JsonArray list = new JsonArray();
        list.add(login);
        return Reply.ok(list);
    }

    /** email 或 phone、username、password；成功 data 为新用户 id，账号已存在时拒绝 */
    static Reply register(Store store, Map<String, String> params) {
        String email = params.get("email");
        String phone = params.get("phone");
        if (isEmpty(email) && isEmpty(phone)) {
            return Reply.error(0, "0003", "请输入邮箱或手机号");
        }
        if (store.find("users", "email", email) != null || store.find("users", "phone", phone) != null) {
            return Reply.error(0, "0004", "该账号已注册");
        }
        String userId = store.nextId("users", "userId");
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("username", params.get("username"));
        user.addProperty("password", params.get("password"));
        user.addProperty("phone", isEmpty(phone) ? "" : phone);
        user.addProperty("email", isEmpty(email) ? "" : email);
        user.addProperty("user_grade", "1");
        user.addProperty("headImage", "img/head" + userId + ".png");
        store.list("users").add(user);
        return Reply.ok(userId);
    }

    /** userId（本人）、autherId（可选，要看的另一用户）；data 为 [FriendDetail] */
    static Reply getAccountDetails(Store store, Map<String, String> params) {
        String me = params.get("userId");
        String target = isEmpty(params.get("autherId")) ? me : params.get("autherId");
        JsonObject user = store.find("users", "userId", target);
        if (user == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        JsonObject detail = new JsonObject();
        copy(detail, "nickname", user, "username");
        copy(detail, "headImage", user, "headImage");
        copy(detail, "userGrade", user, "user_grade");
        copy(detail, "email", user, "email");
        copy(detail, "telephone", user, "phone");
        copy(detail, "QQ", user, "qq");
        copy(detail, "wechat", user, "webchat");
        copy(detail, "selfIntroduction", user, "sign");
        copy(detail, "sex", user, "sex");
        copy(detail, "birth", user, "birth");
        copy(detail, "microblog", user, "microblog");
        copy(detail, "province", user, "province");
        boolean other = !target.equals(me);
        detail.addProperty("isMyFriend", other && follows(store, me, target));
        detail.addProperty("isMyFans", other && follows(store, target, me));
        JsonArray list = new JsonArray();
        list.add(detail);
        return Reply.ok(list);
    }

    /** 按 email（非空时）或 phone 找用户 */
    static JsonObject findAccount(Store store, String email, String phone) {
        return isEmpty(email) ? store.find("users", "phone", phone) : store.find("users", "email", email);
    }

    /** fan 是否关注了 faned */
    static boolean follows(Store store, String fan, String faned) {
        for (JsonObject row : store.findAll("friends", "fanUser", fan)) {
            if (faned.equals(Store.str(row, "fanedUser"))) {
                return true;
            }
        }
        return false;
    }

    private static void copy(JsonObject to, String toField, JsonObject from, String fromField) {
        JsonElement v = from.get(fromField);
        to.add(toField, v == null ? JsonNull.INSTANCE : v.deepCopy());
    }

}
