package com.atm.idea.stub.server;

import static com.atm.idea.stub.server.Store.hasUser;
import static com.atm.idea.stub.server.Store.isEmpty;
import static com.atm.idea.stub.server.Store.number;
import static com.atm.idea.stub.server.Store.page;
import static com.atm.idea.stub.server.Store.now;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功能：后端替身（代替应用后端的创意加工服务 ideaProcessService、问卷服务 questionnaireSurveyService、
 * 产品设计服务 productDesignService、产品命名服务 productNamingService 与参与服务 participantIdeaService）：
 * 加工列表与进度、问卷与答卷、设计方案与赞、命名与赞、我参与的创意。
 * 表 processes（按 ideaId 对应表 ideas 中进入加工的创意）：四个环节 step1 问卷、step3 设计、step5 命名、step6 实现，
 * 取值 "" 未开始、"p" 预约、"y" 进行中、"o" 已结束；questionEndTime、proDesignEndTime、proNamingEndTime、
 * productEndTime 为环节剩余天数（已结束为 -1）。
 * 表 questionnaires：questionId、ideaId、title、opts（逗号分隔的选项，"" 为填空题）、answerTexts（星座题：选项 → 解读）。
 * 表 answers：userId、ideaId、questionId、answer（答过问卷 = 有这一创意的答卷）。
 * 表 designs：designId、ideaId、userId（提交者）、designName、pictures、description、view_text1..4、status（"w" 入选）。
 * 表 namings：nameId、ideaId、userId、naming、time。
 * 设计和命名的赞记在表 praises：{userId, targetId, kind:"design"|"naming", date}；关注沿用表 collects（创意）。
 */
public final class ProcessMethods {

    private static final String RUNNING = "y";
    private static final String ENDED = "o";

    private ProcessMethods() {
    }

    static void register(StubServer server) {
        server.add("ideaProcessService", "getIdeaProcessList", ProcessMethods::processList);
        server.add("ideaProcessService", "getIdeaProcessDetails", ProcessMethods::processDetails);
        server.add("questionnaireSurveyService", "getQuestionnaireList", ProcessMethods::questionnaire);
        server.add("questionnaireSurveyService", "submitQuestionnaire", ProcessMethods::submitQuestionnaire);
        server.add("productDesignService", "getProductDesignList", ProcessMethods::designList);
        server.add("productDesignService", "getProductDesignDetails", ProcessMethods::designDetails);
        server.add("productDesignService", "praise", ProcessMethods::praiseDesign);
        server.add("productNamingService", "getProductList", ProcessMethods::namingList);
        server.add("productNamingService", "submitNewNaming", ProcessMethods::submitNaming);
        server.add("productNamingService", "praise", ProcessMethods::praiseNaming);
        server.add("participantIdeaService", "getParticipantIdeaList", ProcessMethods::participantCounts);
        server.add("participantIdeaService", "getLinkList", ProcessMethods::linkList);
    }

    /** 加工列表：type（创意类型，"" 为全部）、pageIndex、pageSize；新提交的在前；行为 CyjgList */
    static Reply processList(Store store, Map<String, String> params) {
        String type = params.get("type");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : store.list("processes")) {
            JsonObject idea = store.find("ideas", "ideaId", Store.str(e.getAsJsonObject(), "ideaId"));
            if (idea != null && (isEmpty(type) || type.equals(Store.str(idea, "typeName")))) {
                rows.add(idea);
            }
        }
        rows.sort((a, b) -> String.valueOf(Store.str(b, "submitTime"))
                .compareTo(String.valueOf(Store.str(a, "submitTime"))));
        JsonArray list = new JsonArray();
        for (JsonObject idea : page(rows, params)) {
            JsonObject row = new JsonObject();
            row.addProperty("ideaId", Store.str(idea, "ideaId"));
            row.addProperty("ideaName", Store.str(idea, "ideaName"));
            row.addProperty("picture", first(Store.str(idea, "pictures")));
            list.add(row);
        }
        return Reply.ok(list);
    }

    /** 加工进度：ideaId、userId（看的人）；data 为 [CyjgDEtail] */
    static Reply processDetails(Store store, Map<String, String> params) {
        String ideaId = params.get("ideaId");
        JsonObject idea = store.find("ideas", "ideaId", ideaId);
        JsonObject process = store.find("processes", "ideaId", ideaId);
        if (idea == null || process == null) {
            return Reply.error(0, "0040", "该创意没有在加工");
        }
        String me = params.get("userId");
        JsonObject d = new JsonObject();
        d.addProperty("productTitle", Store.str(idea, "ideaName"));
        d.addProperty("description", Store.str(idea, "description"));
        d.addProperty("picture", String.valueOf(Store.str(idea, "pictures")));
        String autherId = Store.str(idea, "userId");
        d.addProperty("autherId", autherId);
        JsonObject author = store.find("users", "userId", autherId);
        if (author != null) {
            d.addProperty("autherNickname", Store.str(author, "username"));
            d.addProperty("autherImage", Store.str(author, "headImage"));
            d.addProperty("userGrade", Store.str(author, "user_grade"));
        }
        List<JsonObject> collects = store.collects("idea", ideaId);
        d.addProperty("collectNum", String.valueOf(collects.size()));
        d.addProperty("collectOrNot", hasUser(collects, me));
        d.addProperty("questionPersonNum", users(store.findAll("answers", "ideaId", ideaId)).size());
        d.addProperty("proDesignPersonNum", users(store.findAll("designs", "ideaId", ideaId)).size());
        d.addProperty("productNamingNum", store.findAll("namings", "ideaId", ideaId).size());
        d.addProperty("submitQuestionOrNot", String.valueOf(answered(store, ideaId, me)));
        for (String f : new String[] {"step1", "step3", "step5", "step6"}) {
            d.addProperty(f, Store.str(process, f));
        }
        for (String f : new String[] {"questionEndTime", "proDesignEndTime", "proNamingEndTime", "productEndTime"}) {
            d.addProperty(f, (int) number(Store.str(process, f)));
        }
        JsonArray list = new JsonArray();
        list.add(d);
        return Reply.ok(list);
    }

    /** 问卷：ideaId；data 为 [QuestionList]（id、title、opts） */
    static Reply questionnaire(Store store, Map<String, String> params) {
        List<JsonObject> questions = store.findAll("questionnaires", "ideaId", params.get("ideaId"));
        if (questions.isEmpty()) {
            return Reply.error(0, "0041", "该创意没有调查问卷");
        }
        JsonArray list = new JsonArray();
        for (JsonObject q : questions) {
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.str(q, "questionId"));
            row.addProperty("title", Store.str(q, "title"));
            row.addProperty("opts", String.valueOf(Store.str(q, "opts")));
            list.add(row);
        }
        return Reply.ok(list);
    }

    /**
     * 提交问卷：userId、answer（[{"questionId","answer"}]）、ideaId、questionPersonNum（不用：人数由答卷算出）、
     * questionId、opt（星座题及其回答，可为 ""）。每道题都要有回答，每人一次，问卷环节进行中才收。
     * data 为 [AnswerText]：星座题的解读（没有星座题时为空表）。
     */
    static Reply submitQuestionnaire(Store store, Map<String, String> params) {
        String me = params.get("userId");
        String ideaId = params.get("ideaId");
        if (store.find("users", "userId", me) == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        List<JsonObject> questions = store.findAll("questionnaires", "ideaId", ideaId);
        JsonObject process = store.find("processes", "ideaId", ideaId);
        if (questions.isEmpty() || process == null) {
            return Reply.error(0, "0041", "该创意没有调查问卷");
        }
        if (!RUNNING.equals(Store.str(process, "step1"))) {
            return Reply.error(0, "0042", "此问卷已结束");
        }
        if (answered(store, ideaId, me)) {
            return Reply.error(0, "0043", "您已提交过这份问卷");
        }
        JsonArray answers;
        try {
            answers = JsonParser.parseString(String.valueOf(params.get("answer"))).getAsJsonArray();
        } catch (RuntimeException e) {
            return Reply.error(0, "0044", "问卷格式错误");
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject q : questions) {
            String questionId = Store.str(q, "questionId");
            String answer = null;
            for (JsonElement a : answers) {
                if (a.isJsonObject() && questionId.equals(Store.str(a.getAsJsonObject(), "questionId"))) {
                    answer = Store.str(a.getAsJsonObject(), "answer");
                }
            }
            if (isEmpty(answer)) {
                return Reply.error(0, "0045", "请填写问卷");
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", me);
            row.addProperty("ideaId", ideaId);
            row.addProperty("questionId", questionId);
            row.addProperty("answer", answer);
            rows.add(row);
        }
        for (JsonObject row : rows) {
            store.list("answers").add(row);
        }
        JsonArray texts = new JsonArray();
        JsonObject zodiac = store.find("questionnaires", "questionId", params.get("questionId"));
        String opt = params.get("opt");
        if (zodiac != null && !isEmpty(opt)) {
            JsonObject text = new JsonObject();
            text.addProperty("ans_name", opt);
            JsonElement all = zodiac.get("answerTexts");
            if (all != null && all.isJsonObject()) {
                text.addProperty("answertext", Store.str(all.getAsJsonObject(), opt));
            }
            texts.add(text);
        }
        return Reply.ok(texts);
    }

    /** 设计列表：userId（看的人）、ideaId、pageIndex、pageSize；按提交顺序；行为 DesinList */
    static Reply designList(Store store, Map<String, String> params) {
        String me = params.get("userId");
        JsonArray list = new JsonArray();
        for (JsonObject design : page(store.findAll("designs", "ideaId", params.get("ideaId")), params)) {
            String designId = Store.str(design, "designId");
            JsonObject row = new JsonObject();
            row.addProperty("designId", designId);
            row.addProperty("ideaName", Store.str(design, "designName"));
            row.addProperty("status", String.valueOf(Store.str(design, "status")));
            row.addProperty("picture", first(Store.str(design, "pictures")));
            row.addProperty("praiseNum", store.praises("design", designId).size());
            row.addProperty("praiseId", praiseId(store, "design", designId, me));
            submitter(store, row, Store.str(design, "userId"), "userGrade");
            list.add(row);
        }
        return Reply.ok(list);
    }

    /** 设计详情：designId；data 为 [DesinDetail] */
    static Reply designDetails(Store store, Map<String, String> params) {
        JsonObject design = store.find("designs", "designId", params.get("designId"));
        if (design == null) {
            return Reply.error(0, "0046", "该设计不存在");
        }
        JsonObject d = new JsonObject();
        d.addProperty("picture", String.valueOf(Store.str(design, "pictures")));
        for (String f : new String[] {"description", "view_text1", "view_text2", "view_text3", "view_text4"}) {
            d.addProperty(f, Store.str(design, f));
        }
        JsonArray list = new JsonArray();
        list.add(d);
        return Reply.ok(list);
    }

    /** 赞一个设计：ideaId、userId、designId；不能赞自己的，设计环节结束后不能赞，每人一次；data 为新的赞数 */
    static Reply praiseDesign(Store store, Map<String, String> params) {
        JsonObject design = store.find("designs", "designId", params.get("designId"));
        if (design == null) {
            return Reply.error(0, "0046", "该设计不存在");
        }
        return praise(store, "design", Store.str(design, "designId"), design, params.get("userId"), "step3",
                "自己提交设计不能点赞", "此产品设计已结束,不可点赞", "您已经赞过这个设计了");
    }

    /** 命名列表：userId（看的人）、ideaId、pageIndex、pageSize；先提交的在前；没有时 data 为 "null"，带错误信息 */
    static Reply namingList(Store store, Map<String, String> params) {
        String me = params.get("userId");
        List<JsonObject> rows = page(store.findAll("namings", "ideaId", params.get("ideaId")), params);
        if (rows.isEmpty()) {
            return Reply.of(1, "null", "0047", "暂时还没有命名");
        }
        JsonArray list = new JsonArray();
        for (JsonObject naming : rows) {
            String nameId = Store.str(naming, "nameId");
            JsonObject row = new JsonObject();
            row.addProperty("nameId", nameId);
            row.addProperty("submitterNaming", Store.str(naming, "naming"));
            row.addProperty("praiseNum", store.praises("naming", nameId).size());
            row.addProperty("praiseId", praiseId(store, "naming", nameId, me));
            submitter(store, row, Store.str(naming, "userId"), "user_grade");
            list.add(row);
        }
        return Reply.ok(list);
    }

    /** 提交命名：ideaId、autherId、autherNaming；命名环节进行中才收；每人每个创意一次（0018）；data 为新命名 id */
    static Reply submitNaming(Store store, Map<String, String> params) {
        String ideaId = params.get("ideaId");
        String me = params.get("autherId");
        String naming = params.get("autherNaming") == null ? "" : params.get("autherNaming").trim();
        JsonObject process = store.find("processes", "ideaId", ideaId);
        if (store.find("users", "userId", me) == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        if (process == null || !RUNNING.equals(Store.str(process, "step5"))) {
            return Reply.error(0, "0048", "产品命名未开始或已结束");
        }
        if (naming.isEmpty()) {
            return Reply.error(0, "0049", "产品命名不能为空!");
        }
        for (JsonObject row : store.findAll("namings", "ideaId", ideaId)) {
            if (me.equals(Store.str(row, "userId"))) {
                return Reply.error(0, "0018", "您已经为这个产品命过名了");
            }
        }
        String nameId = store.nextId("namings", "nameId");
        JsonObject row = new JsonObject();
        row.addProperty("nameId", nameId);
        row.addProperty("ideaId", ideaId);
        row.addProperty("userId", me);
        row.addProperty("naming", naming);
        row.addProperty("time", now());
        store.list("namings").add(row);
        return Reply.ok(nameId);
    }

    /** 赞一个命名：ideaId、userId、nameId；规则同设计的赞 */
    static Reply praiseNaming(Store store, Map<String, String> params) {
        JsonObject naming = store.find("namings", "nameId", params.get("nameId"));
        if (naming == null) {
            return Reply.error(0, "0050", "该命名不存在");
        }
        return praise(store, "naming", Store.str(naming, "nameId"), naming, params.get("userId"), "step5",
                "自己提交的命名不能点赞", "此环节已结束,不可点赞", "您已经赞过这个命名了");
    }

    /** 我参与的：userId；data 为三行 [AttendHome]：问卷、设计、命名各参与了几个创意 */
    static Reply participantCounts(Store store, Map<String, String> params) {
        String userId = params.get("userId");
        if (store.find("users", "userId", userId) == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        String[][] kinds = {{"question", "numOfQuestionSurvey"}, {"design", "numOfProductDesign"},
                {"naming", "numOfProductNaming"}};
        JsonArray list = new JsonArray();
        for (String[] kind : kinds) {
            JsonObject row = new JsonObject();
            row.addProperty(kind[1], attended(store, userId, kind[0]).size());
            list.add(row);
        }
        return Reply.ok(list);
    }

    /** 我参与的某类：userId、type（question/design/naming）、whose、pageIndex、pageSize；行为 AttendQuestion */
    static Reply linkList(Store store, Map<String, String> params) {
        String userId = params.get("userId");
        if (store.find("users", "userId", userId) == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        List<JsonObject> ideas = new ArrayList<JsonObject>();
        for (String ideaId : attended(store, userId, params.get("type"))) {
            JsonObject idea = store.find("ideas", "ideaId", ideaId);
            if (idea != null) {
                ideas.add(idea);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject idea : page(ideas, params)) {
            JsonObject row = new JsonObject();
            row.addProperty("ideaId", Store.str(idea, "ideaId"));
            row.addProperty("ideaName", Store.str(idea, "ideaName"));
            row.addProperty("description", Store.str(idea, "description"));
            row.addProperty("picture", first(Store.str(idea, "pictures")));
            list.add(row);
        }
        return Reply.ok(list);
    }

    /** 用户参与过的创意 id（按参与先后，不重复） */
    private static Set<String> attended(Store store, String userId, String type) {
        String table = "design".equals(type) ? "designs" : "naming".equals(type) ? "namings" : "answers";
        Set<String> ids = new LinkedHashSet<String>();
        for (JsonObject row : store.findAll(table, "userId", userId)) {
            ids.add(Store.str(row, "ideaId"));
        }
        return ids;
    }

    private static Reply praise(Store store, String kind, String targetId, JsonObject target, String me,
            String step, String own, String closed, String twice) {
        if (store.find("users", "userId", me) == null) {
            return Reply.error(0, "0001", "该用户不存在");
        }
        if (me.equals(Store.str(target, "userId"))) {
            return Reply.error(0, "0051", own);
        }
        JsonObject process = store.find("processes", "ideaId", Store.str(target, "ideaId"));
        if (process == null || !RUNNING.equals(Store.str(process, step))) {
            return Reply.error(0, "0052", closed);
        }
        if (!praiseId(store, kind, targetId, me).isEmpty()) {
            return Reply.error(0, "0053", twice);
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", me);
        row.addProperty("targetId", targetId);
        row.addProperty("kind", kind);
        row.addProperty("date", now());
        store.list("praises").add(row);
        return Reply.ok(String.valueOf(store.praises(kind, targetId).size()));
    }

    /** 看的人赞过时为 "kind-targetId-userId"，没赞过为 "" */
    private static String praiseId(Store store, String kind, String targetId, String me) {
        return hasUser(store.praises(kind, targetId), me) ? kind + "-" + targetId + "-" + me : "";
    }

    /** 提交者的 id、昵称、头像、等级 */
    private static void submitter(Store store, JsonObject row, String userId, String gradeField) {
        row.addProperty("submitterId", userId);
        JsonObject user = store.find("users", "userId", userId);
        if (user != null) {
            row.addProperty("submitterName", Store.str(user, "username"));
            row.addProperty("submitterImage", Store.str(user, "headImage"));
            row.addProperty(gradeField, Store.str(user, "user_grade"));
        }
    }

    private static boolean answered(Store store, String ideaId, String userId) {
        return hasUser(store.findAll("answers", "ideaId", ideaId), userId);
    }

    private static Set<String> users(List<JsonObject> rows) {
        Set<String> ids = new LinkedHashSet<String>();
        for (JsonObject r : rows) {
            ids.add(Store.str(r, "userId"));
        }
        return ids;
    }

    /** 逗号列表的第一项 */
    private static String first(String pictures) {
        return isEmpty(pictures) ? "" : pictures.split(",")[0];
    }

}
