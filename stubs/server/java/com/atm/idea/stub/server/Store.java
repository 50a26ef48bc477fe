package com.atm.idea.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 功能：后端替身（代替应用的后端 Web 服务）的内存状态，每次启动时从 stubs/server/data.json 读入。
 * data.json 是一个 JSON 对象，每个顶层键是一张表（对象数组）：users、friends、messages、goods、carts、
 * addresses、orders、bills、ideas、questionnaires、designs、namings、comments ……
 * 各区域按需加自己的键；没写的键在第一次 list() 时是空表。id 一律写成字符串。
 */
public class Store {

    private final JsonObject root;

    public Store(JsonObject root) {
        this.root = root;
    }

    public static Store load(File file) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public JsonObject root() {
        return root;
    }

    /** 名为 key 的表；没有时建一张空表 */
    public JsonArray list(String key) {
        JsonElement e = root.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            root.add(key, e);
        }
        return e.getAsJsonArray();
    }

    /** 表 key 中 field 等于 value 的第一行；value 为空时返回 null */
    public JsonObject find(String key, String field, String value) {
        List<JsonObject> rows = findAll(key, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** 表 key 中 field 等于 value、kind 等于 kind 的所有行 */
    public List<JsonObject> findAll(String key, String field, String value, String kind) {
        List<JsonObject> rows = findAll(key, field, value);
        rows.removeIf(row -> !kind.equals(str(row, "kind")));
        return rows;
    }

    /** 表 key 中 field 等于 value 的所有行 */
    public List<JsonObject> findAll(String key, String field, String value) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        if (value == null || value.isEmpty()) {
            return rows;
        }
        for (JsonElement e : list(key)) {
            if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), field))) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    /** kind（goods、idea、design、naming）类 targetId 的赞 */
    public List<JsonObject> praises(String kind, String targetId) {
        return findAll("praises", "targetId", targetId, kind);
    }

    /** 对 kind（goods、idea）类 id 的关注；关注行以 kind + "Id" 记目标 */
    public List<JsonObject> collects(String kind, String id) {
        return findAll("collects", kind + "Id", id, kind);
    }

    /** kind 类 targetId 的评论 */
    public List<JsonObject> comments(String kind, String targetId) {
        return findAll("comments", "targetId", targetId, kind);
    }

    /** 在 uploads 表记下 userId 上传的一张图片：相对地址 picture、字节数和字节（JSON 里以 Base64 存） */
    public void upload(String userId, String picture, byte[] image) {
        JsonObject upload = new JsonObject();
        upload.addProperty("userId", userId);
        upload.addProperty("picture", picture);
        upload.addProperty("size", String.valueOf(image.length));
        upload.addProperty("image", Base64.getEncoder().encodeToString(image));
        list("uploads").add(upload);
    }

    /** uploads 表里相对地址为 picture 的图片字节；没有上传过时返回 null */
    public byte[] image(String picture) {
        JsonObject upload = find("uploads", "picture", picture);
        return upload == null ? null : Base64.getDecoder().decode(str(upload, "image"));
    }

    /** 表 key 中 idField 的最大数值 + 1 */
    public String nextId(String key, String idField) {
        long max = 0;
        for (JsonElement e : list(key)) {
            String id = e.isJsonObject() ? str(e.getAsJsonObject(), idField) : null;
            try {
                max = Math.max(max, Long.parseLong(id));
            } catch (NumberFormatException ex) {
                // 非数字 id 不参与
            }
        }
        return String.valueOf(max + 1);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** 整数参数；没有或不是整数时返回 fallback */
    public static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** 长整数；不是整数时返回 0 */
    public static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** rows 中有 userId 的行 */
    public static boolean hasUser(List<JsonObject> rows, String userId) {
        for (JsonObject r : rows) {
            if (!isEmpty(userId) && userId.equals(str(r, "userId"))) {
                return true;
            }
        }
        return false;
    }

    /** 第 pageIndex 页（从 1 起），每页 pageSize 行 */
    public static List<JsonObject> page(List<JsonObject> rows, Map<String, String> params) {
        int index = Math.max(1, toInt(params.get("pageIndex"), 1));
        int size = Math.max(1, toInt(params.get("pageSize"), 10));
        int from = Math.min(rows.size(), (index - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** 字段的文本值；没有或为 null 时返回 null */
    public static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
