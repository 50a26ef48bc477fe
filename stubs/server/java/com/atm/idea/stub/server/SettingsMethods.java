package com.atm.idea.stub.server;

import static com.atm.idea.stub.server.Store.isEmpty;
import static com.atm.idea.stub.server.Store.toInt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * 功能：后端替身（代替应用后端的找回密码、安全设置、个人资料与版本更新服务）：
 * login.resetPwdByEmail / resetPwdByCellphone / submitResetPwd，
 * securitySettingsService.getCheckCode / bindTelephone / modifyPassword / modifyPersonalInfo，
 * versionUpdateService.updateInfo。
 * 表 checkCodes：{"account":邮箱或手机号,"code":"6 位数字"}，发出的验证码（每个账号只留最新一条；用过即删）。
 * 表 uploads：{"userId","picture":相对地址,"size":字节数,"image":字节的 Base64}，上传的头像和创意图片。
 * 表 versions：{"pkgName","versionCode","versionName","desc","downloadUrl","size","force":"0"|"1"}，发布的版本。
 */
public final class SettingsMethods {

    private static final Random RANDOM = new Random();

    private SettingsMethods() {
    }

    static void register(StubServer server) {
        server.add("login", "resetPwdByEmail", SettingsMethods::resetPwdByEmail);
        server.add("login", "resetPwdByCellphone", SettingsMethods::resetPwdByCellphone);
        server.add("login", "submitResetPwd", SettingsMethods::submitResetPwd);
        server.add("securitySettingsService", "getCheckCode", SettingsMethods::getCheckCode);
        server.add("securitySettingsService", "bindTelephone", SettingsMethods::bindTelephone);
        server.add("securitySettingsService", "modifyPassword", SettingsMethods::modifyPassword);
        server.add("securitySettingsService", "modifyPersonalInfo", SettingsMethods::modifyPersonalInfo);
        server.add("versionUpdateService", "updateInfo", SettingsMethods::updateInfo);
    }

    /** username、email；用户名与邮箱属于同一用户时发验证码，data 为验证码，否则 result 0 */
    static Reply resetPwdByEmail(Store store, Map<String, String> params) {
        JsonObject user = store.find("users", "email", params.get("email"));
        if (user == null || !String.valueOf(Store.str(user, "username")).equals(params.get("username"))) {
            return Reply.error(0, "0005", "用户名与邮箱不匹配");
        }
        return Reply.ok(sendCode(store, params.get("email")));
    }

    /** username、phone；同上，按手机号 */
    static Reply resetPwdByCellphone(Store store, Map<String, String> params) {
        JsonObject user = store.find("users", "phone", params.get("phone"));
        if (user == null || !String.valueOf(Store.str(user, "username")).equals(params.get("username"))) {
            return Reply.error(0, "0006", "用户名与手机号不匹配");
        }
        return Reply.ok(sendCode(store, params.get("phone")));
    }

    /** username、emailOrPhone、password；须先给该账号发过验证码；成功改密码，data 为 [Login] */
    static Reply submitResetPwd(Store store, Map<String, String> params) {
        String account = params.get("emailOrPhone");
        JsonObject user = AccountMethods.findAccount(store, account != null && account.contains("@") ? account : null,
                account);
        if (user == null || !String.valueOf(params.get("username")).equals(Store.str(user, "username"))) {
            return Reply.error(0, "0007", "该账号不存在");
        }
        if (store.find("checkCodes", "account", account) == null) {
            return Reply.error(0, "0008", "请先获取验证码");
        }
        if (isEmpty(params.get("password"))) {
            return Reply.error(0, "0009", "新密码不能为空");
        }
        removeCodes(store, account);
        user.addProperty("password", params.get("password"));
        JsonArray list = new JsonArray();
        list.add(loginOf(user));
        return Reply.ok(list);
    }

    /** userId、telephone（账号现在绑定的手机）；向该手机发验证码，data 为验证码 */
    static Reply getCheckCode(Store store, Map<String, String> params) {
        JsonObject user = store.find("users", "userId", params.get("userId"));
        if (user == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        String phone = params.get("telephone");
        if (isEmpty(phone) || !phone.equals(Store.str(user, "phone"))) {
            return Reply.error(0, "0010", "该手机号不是此账号绑定的手机");
        }
        return Reply.ok(sendCode(store, phone));
    }

    /** userId、telephone（新手机号）；手机号未被别的账号绑定时改绑 */
    static Reply bindTelephone(Store store, Map<String, String> params) {
        JsonObject user = store.find("users", "userId", params.get("userId"));
        if (user == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        String phone = params.get("telephone");
        if (isEmpty(phone)) {
            return Reply.error(0, "0011", "请输入手机号");
        }
        JsonObject owner = store.find("users", "phone", phone);
        if (owner != null && owner != user) {
            return Reply.error(0, "0012", "该手机号已绑定其他账号");
        }
        removeCodes(store, Store.str(user, "phone"));
        user.addProperty("phone", phone);
        return Reply.ok("null");
    }

    /** userId、oldPassword、newPassword；原密码对时改密码 */
    static Reply modifyPassword(Store store, Map<String, String> params) {
        JsonObject user = store.find("users", "userId", params.get("userId"));
        if (user == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        if (!String.valueOf(Store.str(user, "password")).equals(params.get("oldPassword"))) {
            return Reply.error(0, "0013", "原密码错误");
        }
        if (isEmpty(params.get("newPassword"))) {
            return Reply.error(0, "0009", "新密码不能为空");
        }
        user.addProperty("password", params.get("newPassword"));
        return Reply.ok("null");
    }

    /**
     * userId、headImage（新头像的 Base64，没换头像时为 null）、selfIntroduction、QQ、weChat、sex、birth、microblog、
     * province、email、phone；存入用户资料。新头像存进 uploads，头像地址换成新的。
     */
    static Reply modifyPersonalInfo(Store store, Map<String, String> params) {
        JsonObject user = store.find("users", "userId", params.get("userId"));
        if (user == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        JsonObject emailOwner = store.find("users", "email", params.get("email"));
        JsonObject phoneOwner = store.find("users", "phone", params.get("phone"));
        if ((emailOwner != null && emailOwner != user) || (phoneOwner != null && phoneOwner != user)) {
            return Reply.error(0, "0014", "邮箱或手机号已被其他账号使用");
        }
        String head = params.get("headImage");
        if (!isEmpty(head)) {
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(head);
            } catch (IllegalArgumentException e) {
                return Reply.error(0, "0015", "头像数据有误");
            }
            String picture = "img/head" + Store.str(user, "userId") + "_" + (store.list("uploads").size() + 1) + ".png";
            store.upload(Store.str(user, "userId"), picture, image);
            user.addProperty("headImage", picture);
        }
        put(user, "sign", params.get("selfIntroduction"));
        put(user, "qq", params.get("QQ"));
        put(user, "webchat", params.get("weChat"));
        put(user, "sex", params.get("sex"));
        put(user, "birth", params.get("birth"));
        put(user, "microblog", params.get("microblog"));
        put(user, "province", params.get("province"));
        put(user, "email", params.get("email"));
        put(user, "phone", params.get("phone"));
        return Reply.ok("null");
    }

    /**
     * pkgName、versionCode（本机版本号）；按 versions 表里该包的最高版本作答（不带外壳，即 AppUpgradeReply）：
     * 比本机新时 updateFlag 1（force 为 "1" 时 2），否则 0。
     */
    static Reply updateInfo(Store store, Map<String, String> params) {
        int local = toInt(params.get("versionCode"), 0);
        JsonObject newest = null;
        for (JsonObject row : store.findAll("versions", "pkgName", params.get("pkgName"))) {
            if (newest == null || toInt(Store.str(row, "versionCode"), 0) > toInt(Store.str(newest, "versionCode"), 0)) {
                newest = row;
            }
        }
        JsonObject reply = new JsonObject();
        if (newest == null || toInt(Store.str(newest, "versionCode"), 0) <= local) {
            reply.addProperty("updateFlag", 0);
            reply.addProperty("versionCode", local);
            return Reply.bare(reply);
        }
        reply.addProperty("updateFlag", "1".equals(Store.str(newest, "force")) ? 2 : 1);
        reply.addProperty("versionCode", toInt(Store.str(newest, "versionCode"), 0));
        reply.addProperty("versionName", Store.str(newest, "versionName"));
        reply.addProperty("desc", Store.str(newest, "desc"));
        reply.addProperty("downloadUrl", Store.str(newest, "downloadUrl"));
        reply.addProperty("size", Long.parseLong(Store.str(newest, "size")));
        return Reply.bare(reply);
    }

    /** 给账号发一个新的 6 位验证码（与上一个不同），记入 checkCodes */
    private static String sendCode(Store store, String account) {
        JsonObject last = store.find("checkCodes", "account", account);
        String code;
        do {
            code = String.valueOf(100000 + RANDOM.nextInt(900000));
        } while (last != null && code.equals(Store.str(last, "code")));
        removeCodes(store, account);
        JsonObject row = new JsonObject();
        row.addProperty("account", account);
        row.addProperty("code", code);
        store.list("checkCodes").add(row);
        return code;
    }

    private static void removeCodes(Store store, String account) {
        for (Iterator<JsonElement> it = store.list("checkCodes").iterator(); it.hasNext();) {
            JsonElement e = it.next();
            if (e.isJsonObject() && String.valueOf(account).equals(Store.str(e.getAsJsonObject(), "account"))) {
                it.remove();
            }
        }
    }

    /** 用户行 → Login（不含密码） */
    private static JsonObject loginOf(JsonObject user) {
        JsonObject login = new JsonObject();
        for (String field : AccountMethods.LOGIN_FIELDS) {
            JsonElement v = user.get(field);
            login.add(field, v == null ? JsonNull.INSTANCE : v.deepCopy());
        }
        return login;
    }

    private static void put(JsonObject user, String field, String value) {
        user.addProperty(field, value == null ? "" : value);
    }


}
