package com.atm.idea.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * 功能：后端替身（代替应用的后端 Web 服务）的一个应答：
 * {"result":N,"data":"<字符串>","error":null|{"errorCode":"00NN","errorInfo":"..."}}。
 * data 总是字符串：JSON 文本（对象/数组）、普通值（如用户 id），为空时是 "null"；
 * 只有调用方按真正的 null 判断的应答才给 JsonNull.INSTANCE（JSON 里的 null）。
 * 图片地址：状态里的图片写成相对地址（"img/xxx.png"，逗号分隔的列表也可以），
 * 应答时 data 里每个以 "img/" 开头的字符串（或逗号列表中的一项）前面都加上服务器的基地址。
 */
public class Reply {

    private final int result;
    private final Object data;
    private final String errorCode;
    private final String errorInfo;
    /** 不带 result/data/error 外壳，JSON 本身就是应答（检查升级：调用方直接按 AppUpgradeReply 解析） */
    private boolean bare;

    private Reply(int result, Object data, String errorCode, String errorInfo) {
        this.result = result;
        this.data = data;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** result 1，data 为 JSON 文本 */
    public static Reply ok(JsonElement data) {
        return new Reply(1, data, null, null);
    }

    /** result 1，data 为普通值 */
    public static Reply ok(String data) {
        return new Reply(1, data, null, null);
    }

    /** 任意 result，不带错误；data 为 JsonElement、String 或 null */
    public static Reply of(int result, Object data) {
        return new Reply(result, data, null, null);
    }

    /** 任意 result，同时带 data 与错误信息（如账单明细：error "0021" 的 errorInfo 是合计） */
    public static Reply of(int result, Object data, String errorCode, String errorInfo) {
        return new Reply(result, data, errorCode, errorInfo);
    }

    /** 不带外壳的应答：body 的 JSON 文本就是整个应答 */
    public static Reply bare(JsonElement body) {
        Reply reply = new Reply(1, body, null, null);
        reply.bare = true;
        return reply;
    }

    /** 带错误信息的应答，data 为 "null" */
    public static Reply error(int result, String errorCode, String errorInfo) {
        return new Reply(result, null, errorCode, errorInfo);
    }

    public int getResult() {
        return result;
    }

    /** 应答的 JSON 文本；base 为服务器基地址（以 '/' 结尾） */
    public String toJson(String base) {
        if (bare) {
            return withUrls((JsonElement) data, base).toString();
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        String text;
        if (data == JsonNull.INSTANCE) {
            text = null;
        } else if (data == null) {
            text = "null";
        } else if (data instanceof JsonElement) {
            text = withUrls((JsonElement) data, base).toString();
        } else {
            text = url(data.toString(), base);
        }
        o.addProperty("data", text);
        if (errorCode == null && errorInfo == null) {
            o.add("error", JsonNull.INSTANCE);
        } else {
            JsonObject e = new JsonObject();
            e.addProperty("errorCode", errorCode);
            e.addProperty("errorInfo", errorInfo);
            o.add("error", e);
        }
        return o.toString();
    }

    /** 复制一份，把其中的相对图片地址改成绝对地址（不改动状态） */
    private static JsonElement withUrls(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject c = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                c.add(entry.getKey(), withUrls(entry.getValue(), base));
            }
            return c;
        }
        if (e.isJsonArray()) {
            JsonArray c = new JsonArray();
            for (JsonElement v : e.getAsJsonArray()) {
                c.add(withUrls(v, base));
            }
            return c;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(url(e.getAsString(), base));
        }
        return e;
    }

    private static String url(String s, String base) {
        if (!s.contains("img/")) {
            return s;
        }
        String[] parts = s.split(",", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(parts[i].startsWith("img/") ? base + parts[i] : parts[i]);
        }
        return sb.toString();
    }
}
