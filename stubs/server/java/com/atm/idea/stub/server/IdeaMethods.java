package com.atm.idea.stub.server;

import static com.atm.idea.stub.server.Store.hasUser;
import static com.atm.idea.stub.server.Store.isEmpty;
import static com.atm.idea.stub.server.Store.number;
import static com.atm.idea.stub.server.Store.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 功能：后端替身（代替应用后端的创意展示服务 ideaShowService 与创意管理服务 ideaManagementService）：
 * 创意列表（按类型、按月份）、提交、修改、删图、删除、详情、赞、关注与取消关注、我的创意与我的关注。
 * 表 ideas：ideaId、userId（提交者）、ideaName、description、typeName、pictures（逗号分隔的图片地址）、
 * status、submitTime（yyyy-MM-dd HH:mm:ss）、picSeq（已用的上传图片编号）。
 * status（由调用方推断）："n" 新提交（本人可修改、删除），"0" 展示中，"z" 入选，"1"/"2" 加工中，"f" 已完成。
 * 表 praises：{userId, targetId, kind:"idea", date}；表 collects：{userId, ideaId, kind:"idea"}（关注创意）。
 * 评论数取自表 comments 中 kind 为 "idea"、targetId 为创意 id 的行。
 */
public final class IdeaMethods {

    private static final String KIND = "idea";

    private IdeaMethods() {
    }

    static void register(StubServer server) {
        server.add("ideaShowService", "getIdeaList", IdeaMethods::showList);
        server.add("ideaShowService", "submitIdea", IdeaMethods::submitIdea);
        server.add("ideaShowService", "praise", IdeaMethods::praise);
        server.add("ideaShowService", "collect", IdeaMethods::collect);
        server.add("ideaShowService", "deleteCollect", IdeaMethods::deleteCollect);
        server.add("ideaManagementService", "getIdeaDetails", IdeaMethods::getIdeaDetails);
        server.add("ideaManagementService", "getIdeaList", IdeaMethods::manageList);
        server.add("ideaManagementService", "submitModify", IdeaMethods::submitModify);
        server.add("ideaManagementService", "deletePicture", IdeaMethods::deletePicture);
        server.add("ideaManagementService", "deleteIdea", IdeaMethods::deleteIdea);
    }

    /** 创意展示：ideaType（"" 为全部）、monthOfYear（"yyyy-MM"，"" 为不限）、pageIndex、pageSize；新的在前 */
    static Reply showList(Store store, Map<String, String> params) {
        String type = params.get("ideaType");
        String month = params.get("monthOfYear");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject idea : newestFirst(store)) {
            if (!isEmpty(type) && !type.equals(Store.str(idea, "typeName"))) {
                continue;
            }
            if (!isEmpty(month) && !String.valueOf(Store.str(idea, "submitTime")).startsWith(month)) {
                continue;
            }
            rows.add(idea);
        }
        JsonArray list = new JsonArray();
        for (JsonObject idea : page(rows, params)) {
            list.add(row(idea));
        }
        return Reply.ok(list);
    }

    /** 提交创意：ideaName、description、type、pictures（Base64 图片，逗号分隔，可为 ""）、autherId；data 为新创意 id */
    static Reply submitIdea(Store store, Map<String, String> params) {
        if (store.find("users", "userId", params.get("autherId")) == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        if (isEmpty(params.get("ideaName")) || isEmpty(params.get("description")) || isEmpty(params.get("type"))) {
            return Reply.error(0, "0020", "创意名称、描述和类型不能为空");
        }
        String ideaId = store.nextId("ideas", "ideaId");
        JsonObject idea = new JsonObject();
        idea.addProperty("ideaId", ideaId);
        idea.addProperty("userId", params.get("autherId"));
        idea.addProperty("ideaName", params.get("ideaName"));
        idea.addProperty("description", params.get("description"));
        idea.addProperty("typeName", params.get("type"));
        idea.addProperty("status", "n");
        idea.addProperty("submitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        idea.addProperty("picSeq", 0);
        if (!storePictures(store, idea, params.get("pictures"))) {
            return Reply.error(0, "0021", "图片格式错误");
        }
        store.list("ideas").add(idea);
        return Reply.ok(ideaId);
    }

    /** 修改创意：ideaId、pictures（现有的全部图片，重新上传）、ideaName、description、type */
    static Reply submitModify(Store store, Map<String, String> params) {
        JsonObject idea = store.find("ideas", "ideaId", params.get("ideaId"));
        if (idea == null) {
            return Reply.error(0, "0022", "该创意不存在");
        }
        if (!"n".equals(Store.str(idea, "status"))) {
            return Reply.error(0, "0023", "该创意已审核，不能修改");
        }
        if (isEmpty(params.get("ideaName")) || isEmpty(params.get("description")) || isEmpty(params.get("type"))) {
            return Reply.error(0, "0020", "创意名称、描述和类型不能为空");
        }
        JsonObject changed = idea.deepCopy();
        if (!storePictures(store, changed, params.get("pictures"))) {
            return Reply.error(0, "0021", "图片格式错误");
        }
        idea.add("pictures", changed.get("pictures"));
        idea.add("picSeq", changed.get("picSeq"));
        idea.addProperty("ideaName", params.get("ideaName"));
        idea.addProperty("description", params.get("description"));
        idea.addProperty("typeName", params.get("type"));
        return Reply.ok(Store.str(idea, "ideaId"));
    }

    /** 删除创意的一张图片：ideaId、picture（图片文件名） */
    static Reply deletePicture(Store store, Map<String, String> params) {
        JsonObject idea = store.find("ideas", "ideaId", params.get("ideaId"));
        String name = params.get("picture");
        if (idea == null || isEmpty(name)) {
            return Reply.error(0, "0022", "该创意不存在");
        }
        List<String> kept = new ArrayList<String>();
        boolean found = false;
        for (String pic : pictures(idea)) {
            if (!found && (pic.equals(name) || pic.endsWith("/" + name))) {
                found = true;
            } else {
                kept.add(pic);
            }
        }
        if (!found) {
            return Reply.error(0, "0024", "图片不存在");
        }
        idea.addProperty("pictures", String.join(",", kept));
        return Reply.ok(String.valueOf(kept.size()));
    }

    /** 删除创意：ideaId、userId（只能删自己的、未进入加工的创意），连同它的赞和关注 */
    static Reply deleteIdea(Store store, Map<String, String> params) {
        JsonObject idea = store.find("ideas", "ideaId", params.get("ideaId"));
        if (idea == null) {
            return Reply.error(0, "0022", "该创意不存在");
        }
        if (!String.valueOf(Store.str(idea, "userId")).equals(params.get("userId"))) {
            return Reply.error(0, "0025", "只能删除自己的创意");
        }
        String status = Store.str(idea, "status");
        if ("1".equals(status) || "2".equals(status)) {
            return Reply.error(0, "0026", "创意正在加工，不能删除");
        }
        String ideaId = Store.str(idea, "ideaId");
        store.list("ideas").remove(idea);
        removeRows(store.list("praises"), "targetId", ideaId);
        removeRows(store.list("collects"), "ideaId", ideaId);
        return Reply.ok(ideaId);
    }

    /** 创意详情：ideaId、userId（看的人，可为 ""）；data 为 [CYGLDetail] */
    static Reply getIdeaDetails(Store store, Map<String, String> params) {
        JsonObject idea = store.find("ideas", "ideaId", params.get("ideaId"));
        if (idea == null) {
            return Reply.error(0, "0022", "该创意不存在");
        }
        String ideaId = Store.str(idea, "ideaId");
        String me = params.get("userId");
        JsonObject detail = new JsonObject();
        detail.addProperty("ideaId", ideaId);
        detail.addProperty("ideaName", Store.str(idea, "ideaName"));
        detail.addProperty("typeName", Store.str(idea, "typeName"));
        detail.addProperty("description", Store.str(idea, "description"));
        detail.addProperty("pictures", String.join(",", pictures(idea)));
        JsonObject author = store.find("users", "userId", Store.str(idea, "userId"));
        detail.addProperty("autherId", Store.str(idea, "userId"));
        if (author != null) {
            detail.addProperty("autherNickname", Store.str(author, "username"));
            detail.addProperty("autherImage", Store.str(author, "headImage"));
            detail.addProperty("autherGrade", Store.str(author, "user_grade"));
        }
        detail.addProperty("praiseNum", String.valueOf(store.praises(KIND, ideaId).size()));
        detail.addProperty("commentNum", String.valueOf(store.comments(KIND, ideaId).size()));
        detail.addProperty("attentionNum", String.valueOf(store.collects(KIND, ideaId).size()));
        detail.addProperty("praiseOrNot", hasUser(store.praises(KIND, ideaId), me));
        detail.addProperty("collectOrNot", hasUser(store.collects(KIND, ideaId), me));
        JsonArray list = new JsonArray();
        list.add(detail);
        return Reply.ok(list);
    }

    /** 赞一个创意：ideaId、userId；每人只能赞一次；data 为新的赞数 */
    static Reply praise(Store store, Map<String, String> params) {
        JsonObject idea = store.find("ideas", "ideaId", params.get("ideaId"));
        String me = params.get("userId");
        if (idea == null) {
            return Reply.error(0, "0022", "该创意不存在");
        }
        if (store.find("users", "userId", me) == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        String ideaId = Store.str(idea, "ideaId");
        if (hasUser(store.praises(KIND, ideaId), me)) {
            return Reply.error(0, "0027", "您已经赞过这个创意了");
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", me);
        row.addProperty("targetId", ideaId);
        row.addProperty("kind", KIND);
        row.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.list("praises").add(row);
        return Reply.ok(String.valueOf(store.praises(KIND, ideaId).size()));
    }

    /** 关注一个创意：ideaId、userId、autherId；不能关注自己的创意，不重复关注；data 为新的关注数 */
    static Reply collect(Store store, Map<String, String> params) {
        JsonObject idea = store.find("ideas", "ideaId", params.get("ideaId"));
        String me = params.get("userId");
        if (idea == null) {
            return Reply.error(0, "0022", "该创意不存在");
        }
        if (store.find("users", "userId", me) == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        if (me.equals(Store.str(idea, "userId"))) {
            return Reply.error(0, "0028", "不能对自己提交的创意关注");
        }
        String ideaId = Store.str(idea, "ideaId");
        if (hasUser(store.collects(KIND, ideaId), me)) {
            return Reply.error(0, "0029", "您已经关注过这个创意了");
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", me);
        row.addProperty("ideaId", ideaId);
        row.addProperty("kind", KIND);
        store.list("collects").add(row);
        return Reply.ok(String.valueOf(store.collects(KIND, ideaId).size()));
    }

    /** 取消关注：ideaId、userId、autherId；data 为 null（详情页“删除”关注的创意时按 null 判断成功） */
    static Reply deleteCollect(Store store, Map<String, String> params) {
        String ideaId = params.get("ideaId");
        String me = params.get("userId");
        JsonObject row = null;
        for (JsonObject c : store.collects(KIND, ideaId)) {
            if (String.valueOf(me).equals(Store.str(c, "userId"))) {
                row = c;
            }
        }
        if (row == null) {
            return Reply.error(0, "0030", "您没有关注这个创意");
        }
        store.list("collects").remove(row);
        return Reply.of(1, JsonNull.INSTANCE);
    }

    /**
     * 创意管理：userId（被看的用户）、sourceOfIdea（mine 他提交的 / theirs 他关注的）、whose（my/other）、pageIndex、
     * pageSize。mine：每页第一行是表头，只带 creative_count、follow_count。theirs：没有行时 data 为 "null"。
     */
    static Reply manageList(Store store, Map<String, String> params) {
        String userId = params.get("userId");
        if (store.find("users", "userId", userId) == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        List<JsonObject> mine = new ArrayList<JsonObject>();
        List<JsonObject> theirs = new ArrayList<JsonObject>();
        for (JsonObject idea : newestFirst(store)) {
            if (userId.equals(Store.str(idea, "userId"))) {
                mine.add(idea);
            }
            if (hasUser(store.collects(KIND, Store.str(idea, "ideaId")), userId)) {
                theirs.add(idea);
            }
        }
        boolean isMine = !"theirs".equals(params.get("sourceOfIdea"));
        JsonArray list = new JsonArray();
        if (isMine) {
            JsonObject header = new JsonObject();
            header.addProperty("creative_count", mine.size());
            header.addProperty("follow_count", theirs.size());
            list.add(header);
        }
        for (JsonObject idea : page(isMine ? mine : theirs, params)) {
            JsonObject row = row(idea);
            row.addProperty("creative_count", mine.size());
            row.addProperty("follow_count", theirs.size());
            list.add(row);
        }
        if (list.size() == 0) {
            return Reply.of(1, "null");
        }
        return Reply.ok(list);
    }

    /** 列表中的一行（CYGLList）：第一张图片作 picture */
    private static JsonObject row(JsonObject idea) {
        JsonObject row = new JsonObject();
        row.addProperty("ideaId", Store.str(idea, "ideaId"));
        row.addProperty("ideaName", Store.str(idea, "ideaName"));
        List<String> pics = pictures(idea);
        row.addProperty("picture", pics.isEmpty() ? "" : pics.get(0));
        row.addProperty("status", Store.str(idea, "status"));
        return row;
    }

    /** 所有创意，按提交时间新的在前（同时刻按 id 大的在前） */
    private static List<JsonObject> newestFirst(Store store) {
        List<JsonObject> ideas = new ArrayList<JsonObject>();
        for (JsonElement e : store.list("ideas")) {
            ideas.add(e.getAsJsonObject());
        }
        ideas.sort((a, b) -> {
            int c = String.valueOf(Store.str(b, "submitTime")).compareTo(String.valueOf(Store.str(a, "submitTime")));
            return c != 0 ? c : Long.compare(number(Store.str(b, "ideaId")), number(Store.str(a, "ideaId")));
        });
        return ideas;
    }

    /** 把上传的 Base64 图片存为这个创意的图片（替换原有的），字节记进 uploads；有一张不是图片数据（解不开、太短，如 "null"）时返回 false */
    private static boolean storePictures(Store store, JsonObject idea, String streams) {
        List<String> names = new ArrayList<String>();
        List<byte[]> images = new ArrayList<byte[]>();
        long seq = number(Store.str(idea, "picSeq"));
        if (!isEmpty(streams)) {
            for (String stream : streams.split(",")) {
                if (stream.isEmpty()) {
                    continue;
                }
                byte[] image;
                try {
                    image = Base64.getDecoder().decode(stream);
                } catch (IllegalArgumentException e) {
                    return false;
                }
                if (image.length < 4) {
                    return false;
                }
                images.add(image);
                seq++;
                names.add("img/idea" + Store.str(idea, "ideaId") + "_" + seq + ".png");
            }
        }
        for (int i = 0; i < names.size(); i++) {
            store.upload(Store.str(idea, "userId"), names.get(i), images.get(i));
        }
        idea.addProperty("pictures", String.join(",", names));
        idea.addProperty("picSeq", seq);
        return true;
    }

    private static List<String> pictures(JsonObject idea) {
        List<String> pics = new ArrayList<String>();
        String all = Store.str(idea, "pictures");
        if (!isEmpty(all)) {
            for (String p : all.split(",")) {
                if (!p.isEmpty()) {
                    pics.add(p);
                }
            }
        }
        return pics;
    }

    private static void removeRows(JsonArray table, String field, String value) {
        for (Iterator<JsonElement> it = table.iterator(); it.hasNext();) {
            JsonElement e = it.next();
            if (e.isJsonObject() && value.equals(Store.str(e.getAsJsonObject(), field))
                    && (!e.getAsJsonObject().has("kind") || KIND.equals(Store.str(e.getAsJsonObject(), "kind")))) {
                it.remove();
            }
        }
    }

}
