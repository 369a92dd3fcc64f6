// Part of the stand-in for the school's backend (stubs/backend): SystemApi.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.Backend.arr;
import static backend.Backend.i;
import static backend.Backend.obj;
import static backend.Backend.page;
import static backend.Backend.s;

/** Messages, unread counts, notices, news, banner, menus, about/version, feedback, questionnaires. */
class SystemApi {

    static final Map<String, String> MSG_TYPES = new LinkedHashMap<>();

    static {
        MSG_TYPES.put("1", "系统消息");
        MSG_TYPES.put("2", "消费推送");
        MSG_TYPES.put("3", "充值推送");
        MSG_TYPES.put("4", "缴费推送");
        MSG_TYPES.put("18", "宿舍考勤异常推送");
        MSG_TYPES.put("19", "校车考勤推送");
        MSG_TYPES.put("20", "校门考勤推送");
        MSG_TYPES.put("21", "宿舍考勤推送");
        MSG_TYPES.put("22", "校门考勤异常推送");
    }

    static void register(Backend b) {
        Store st = b.store;
        b.on("/systemapi/message/msgIndexInfo/{studentId}", r -> {
            JsonArray out = new JsonArray();
            for (Map.Entry<String, String> t : MSG_TYPES.entrySet()) {
                List<JsonObject> l = messages(st, r, t.getKey());
                if (l.isEmpty()) continue;
                int unread = (int) l.stream().filter(o -> i(o, "status") == 0).count();
                out.add(obj("type", t.getKey(), "title", t.getValue(), "name", t.getValue(), "count", unread,
                        "content", s(l.get(0), "content"), "addTime", s(l.get(0), "addTime")));
            }
            return out;
        });
        b.on("/systemapi/message/selectMsgList/{pn}/{ps}/{type}/{studentId}", r -> page(
                messages(st, r, r.path("type")).stream().map(o -> {
                    JsonObject m = o.deepCopy();
                    m.addProperty("title", MSG_TYPES.getOrDefault(s(o, "type"), "消息"));
                    return m;
                }).collect(Collectors.toList()), r.pathInt("pn"), r.pathInt("ps")));
        b.on("/systemapi/message/updateMsgStatus/{type}/{studentId}", r -> {
            for (JsonObject o : messages(st, r, r.path("type"))) o.addProperty("status", 1);
            return null;
        });
        b.on("/systemapi/message/getUnReadNum", r -> unread(st, r));

        b.on("/systemapi/sys/notice/getSysNoticeList", r -> {
            int type = r.num("noticeType", 0);
            String key = r.str("keyword");
            return page(st.where("notices", o -> (type == 0 || i(o, "noticeType") == type)
                    && (key.isEmpty() || s(o, "title").contains(key) || s(o, "content").contains(key))),
                    r.num("pc", 1), r.num("ps", Backend.PAGE));
        });
        b.on("/systemapi/app/sys/getSysNewsList/{x}", r -> {
            int type = r.num("schoolType", 0);
            String pid = r.str("pid");
            String key = r.str("keyword");
            return page(st.where("news", o -> (type == 0 || i(o, "schoolType") == type)
                    && (pid.isEmpty() || s(o, "pid").equals(pid)) && (key.isEmpty() || s(o, "title").contains(key))),
                    r.num("pc", 1), r.num("ps", Backend.PAGE));
        });
        b.on("/systemapi/news/getClassNews/{classId}", r -> {
            List<JsonObject> l = st.where("classNews", "classId", r.path("classId"));
            return arr(l.subList(0, Math.min(5, l.size())).stream()
                    .map(o -> obj("id", s(o, "id"), "title", s(o, "title"))).collect(Collectors.toList()));
        });
        b.on("/systemapi/news/getClassNewsList/{classId}/{pn}/{ps}", r -> page(
                st.where("classNews", "classId", r.path("classId")), r.pathInt("pn"), r.pathInt("ps")));
        b.on("/systemapi/news/getNewsById/{id}", r -> {
            List<JsonObject> l = st.where("classNews", "id", r.path("id"));
            if (l.isEmpty()) l = st.where("news", "id", r.path("id"));
            if (l.isEmpty()) throw new Backend.Fail(404, "通知不存在");
            JsonObject n = l.get(0);
            n.addProperty("readNum", i(n, "readNum") + 1);
            return obj("newsInfo", n, "name", s(n, "name"));
        });
        b.on("/systemapi/news/addClassNews", r -> {
            String title = r.need("title", "标题");
            String content = r.need("content", "内容");
            for (String cid : r.need("gradeIds", "班级").split(",")) {
                st.add("classNews", "id", obj("classId", Integer.parseInt(cid.trim()), "title", title, "content", content,
                        "addTime", UserApi.now(), "name", s(r.user(), "name"), "imgUrl", r.str("imgUrl"), "readNum", 0));
            }
            return null;
        });
        b.on("/baseapi/banner/list", r -> arr(st.list("banners")));
        b.on("/authapi/menu/getAuthResource", r -> {
            boolean doorkeeper = i(r.user(), "roleId") == 13;
            return arr(st.where("menus", o -> !doorkeeper || !o.get("staffOnly").getAsBoolean()));
        });
        b.on("/systemapi/about/getAboutInfo", r -> st.single("about"));
        b.on("/systemapi/version/getVersion/{kind}", r -> st.single("version"));
        b.on("/systemapi/feedback/addFeedback", r -> st.add("feedback", "id", obj("uid", r.uid(),
                "title", r.need("title", "标题"), "content", r.need("content", "内容"), "addTime", UserApi.now())));
        b.on("/systemapi/sys/customer/service", r -> arr(st.list("customerService")));
        b.on("/systemapi/about/getSchoolInfo/{uid}", r -> {
            JsonObject school = st.single("school");
            if (!s(st.find("users", "uid", r.path("uid")), "pid").equals(s(school, "id"))) {
                throw new Backend.Fail(404, "学校不存在");
            }
            return obj("name", s(school, "name"), "content", s(school, "content"));
        });

        // questionnaires: type 1 = surveys for me to answer, type 2 = surveys I released (results)
        b.on("/questionapi/question/surveyList/{pn}/{ps}/{type}/{x}", r -> {
            String uid = r.uid();
            boolean mine = r.path("type").equals("2");
            // to answer: others' surveys for the school side (target 1) not yet answered by me
            List<JsonObject> l = st.where("surveys", o -> mine ? s(o, "uid").equals(uid) : !s(o, "uid").equals(uid)
                    && !answered(o, uid) && Arrays.asList(s(o, "target").split(",")).contains("1")).stream()
                    .map(SystemApi::surveyRow).collect(Collectors.toList());
            return page(l, r.pathInt("pn"), r.pathInt("ps"));
        });
        b.on("/questionapi/question/answerCentus/{id}", r -> survey(st, st.find("surveys", "id", r.path("id"))));
        b.on("/questionapi/question/surveyDetail/{id}", r -> survey(st, st.find("surveys", "id", r.path("id"))));
        b.on("/questionapi/question/submitSurvey", r -> {
            JsonObject body = r.json().getAsJsonObject();
            JsonObject sv = st.find("surveys", "id", s(body, "surveyId"));
            if (answered(sv, r.uid())) throw new Backend.Fail("您已填写过该问卷");
            JsonArray qs = questions(st, sv);
            JsonArray given = body.getAsJsonArray("answerInfo");
            if (given == null || given.size() != qs.size()) throw new Backend.Fail("请回答全部问题");
            List<JsonObject> chosen = new ArrayList<>();
            for (JsonElement g : given) {
                JsonObject q = null;
                for (JsonElement e : qs) if (s(e.getAsJsonObject(), "id").equals(s(g.getAsJsonObject(), "questionId"))) q = e.getAsJsonObject();
                if (q == null) throw new Backend.Fail(404, "问题不存在");
                String[] opts = s(g.getAsJsonObject(), "option").split(",");
                if (i(sv, "type") == 1 && opts.length != 1) throw new Backend.Fail("单选题只能选择一项");
                for (String opt : opts) {
                    JsonObject a = null;
                    for (JsonElement e : q.getAsJsonArray("answerInfo")) if (s(e.getAsJsonObject(), "option").equals(opt.trim())) a = e.getAsJsonObject();
                    if (a == null) throw new Backend.Fail("选项不存在: " + opt);
                    chosen.add(a);
                }
            }
            sv.addProperty("peopleNum", people(sv) + 1);
            for (JsonObject a : chosen) a.addProperty("peopleNum", i(a, "peopleNum") + 1);
            sv.getAsJsonArray("answeredUids").add(Integer.parseInt(r.uid()));
            return null;
        });
        b.on("/questionapi/question/releaseSurvey", r -> {
            JsonObject body = r.json().getAsJsonObject();
            JsonObject info = body.getAsJsonObject("surveyInfo");
            if (info == null || s(info, "title").isEmpty()) throw new Backend.Fail("请输入问卷标题");
            if (s(info, "beginDate").compareTo(s(info, "endDate")) > 0) throw new Backend.Fail("开始时间不能大于结束时间");
            JsonObject sv = info.deepCopy();
            sv.addProperty("peopleNum", 0);
            sv.addProperty("uid", i(r.user(), "uid"));
            sv.addProperty("addTime", UserApi.now());
            sv.add("answeredUids", new JsonArray());
            JsonArray qs = body.has("questionInfo") ? body.getAsJsonArray("questionInfo").deepCopy() : new JsonArray();
            for (JsonElement q : qs)
                for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answerInfo")) a.getAsJsonObject().addProperty("peopleNum", 0);
            sv.add("questionInfo", qs);
            st.add("surveys", "id", sv);
            sv.addProperty("id", s(sv, "id"));
            return null;
        });

        b.open("/systemapi/sys/class/addr/getClassAddrList", r -> arr(st.list("classAddrs")));
        b.on("/oaapi/app/classroom/addRecord", r -> st.add("classroomRecords", "id", obj("uid", r.str("uid"),
                "userName", r.str("userName"), "type", r.num("type", 0), "gradeName", r.str("gradeName"), "addTime", UserApi.now())));
    }

    private static boolean answered(JsonObject sv, String uid) {
        for (JsonElement e : sv.getAsJsonArray("answeredUids")) if (e.getAsString().equals(uid)) return true;
        return false;
    }

    /** The survey's questions; each gets an id the first time it is asked for. */
    private static JsonArray questions(Store st, JsonObject sv) {
        JsonArray qs = sv.getAsJsonArray("questionInfo");
        for (JsonElement q : qs) if (!q.getAsJsonObject().has("id")) q.getAsJsonObject().addProperty("id", st.nextId());
        return qs;
    }

    /** How many answered; seeds without a count take the largest number of votes on one question. */
    private static int people(JsonObject sv) {
        if (sv.has("peopleNum")) return i(sv, "peopleNum");
        int people = 0;
        for (JsonElement q : sv.getAsJsonArray("questionInfo")) {
            int n = 0;
            for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answerInfo")) n += i(a.getAsJsonObject(), "peopleNum");
            people = Math.max(people, n);
        }
        return people;
    }

    /** A survey with its questions and the votes per option (QdBean). */
    private static JsonObject survey(Store st, JsonObject sv) {
        JsonArray ques = new JsonArray();
        for (JsonElement q : questions(st, sv)) {
            JsonArray answers = new JsonArray();
            for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answerInfo")) {
                JsonObject ao = a.getAsJsonObject();
                answers.add(obj("option", s(ao, "option"), "answer", s(ao, "answer"), "peopleNum", i(ao, "peopleNum"), "status", 0));
            }
            ques.add(obj("id", s(q.getAsJsonObject(), "id"), "question", s(q.getAsJsonObject(), "question"), "answerList", answers));
        }
        return obj("id", s(sv, "id"), "title", s(sv, "title"), "type", i(sv, "type"), "peopleNum", people(sv), "quesList", ques);
    }

    private static JsonObject surveyRow(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.remove("questionInfo");
        c.remove("answeredUids");
        return c;
    }

    private static List<JsonObject> messages(Store st, Req r, String type) {
        return st.where("messages", o -> s(o, "uid").equals(r.uid()) && s(o, "type").equals(type));
    }

    /** Unread counts per menu: ids match the home menu ids, names match the class tab's items. */
    private static JsonArray unread(Store st, Req r) {
        String uid = r.uid();
        List<JsonObject> out = new ArrayList<>();
        out.add(obj("id", 251, "name", "我的请假", "num",
                st.where("leaves", o -> s(o, "uid").equals(uid) && i(o, "readFlag") == 0).size()));
        out.add(obj("id", 253, "name", "文件接收", "num",
                st.where("fileReceive", o -> s(o, "uid").equals(uid) && i(o, "isRead") == 0).size()));
        out.add(obj("id", 254, "name", "购置申请", "num",
                st.where("purchases", o -> s(o, "uid").equals(uid) && i(o, "readFlag") == 0).size()));
        out.add(obj("id", 255, "name", "设备报修", "num",
                st.where("repairs", o -> s(o, "uid").equals(uid) && i(o, "isRead") == 0).size()));
        out.add(obj("id", 260, "name", "请假审批", "num",
                st.where("leaves", o -> s(o, "approverUid").equals(uid) && i(o, "status") == 0).size()));
        out.add(obj("id", 270, "name", "购置审批", "num",
                st.where("purchases", o -> s(o, "approverUid").equals(uid) && i(o, "status") == 0).size()));
        out.add(obj("id", -1, "name", "家长留言", "num",
                st.where("consults", o -> s(o, "teacherUid").equals(uid) && i(o, "consultReplyStatus") == 0).size()));
        return arr(out);
    }
}
