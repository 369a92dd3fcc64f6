// Part of the stand-in for the school's backend (stubs/backend): UserApi.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static backend.Backend.i;
import static backend.Backend.obj;
import static backend.Backend.page;
import static backend.Backend.s;

/** Users: login, SMS codes, passwords, profile, contacts, doorkeepers, parent messages, uploads. */
class UserApi {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static void register(Backend b) {
        Store st = b.store;
        b.open("/userapi/user/login", r -> {
            JsonObject u = userByPhone(st, r.need("phone", "手机号"));
            checkLogin(r, u);
            return session(st, u);
        });
        b.open("/systemapi/sys/sms/send/{phone}/{ts}/{sign}/{type}", r -> {
            String phone = r.path("phone");
            if (!Store.md5(phone + "_" + r.path("ts")).equals(r.path("sign").toLowerCase())) {
                throw new Backend.Fail("签名错误");
            }
            userByPhone(st, phone);
            String code = st.newSmsCode(phone);
            Backend.log("SMS to " + phone + " (type " + r.path("type") + "): 验证码 " + code);
            return null;
        });
        b.open("/userapi/user/code/login", r -> {
            JsonObject u = userByPhone(st, r.need("phone", "手机号"));
            checkLogin(r, u);
            st.useSmsCode(s(u, "userNo"), r.need("code", "验证码"));
            return session(st, u);
        });
        b.open("/userapi/user/resetPwd", r -> {
            JsonObject u = userByPhone(st, r.need("phone", "手机号"));
            String pwd = r.need("newPwd", "新密码");
            st.useSmsCode(s(u, "userNo"), r.need("code", "验证码"));
            u.addProperty("password", pwd.toLowerCase());
            return null;
        });
        b.on("/userapi/user/updatePwd", r -> {
            JsonObject u = r.user();
            if (!s(u, "password").equals(r.need("oldPwd", "原密码").toLowerCase())) throw new Backend.Fail("原密码错误");
            u.addProperty("password", r.need("newPwd", "新密码").toLowerCase());
            return null;
        });
        b.on("/userapi/user/getTeacherInfo", r -> {
            JsonObject o = pub(r.user());
            o.addProperty("teachName", s(o, "name"));
            return o;
        });
        b.on("/userapi/user/updateUserHeader", r -> {
            r.user().addProperty("header", r.need("header", "头像"));
            return null;
        });
        b.on("/userapi/user/insertSafeRecord", r -> {
            JsonObject rec = obj("uid", i(r.user(), "uid"), "date", LocalDate.now().toString(), "addTime", now());
            st.add("safeRecords", "id", rec);
            return null;
        });
        b.on("/userapi/user/selectIfRecord", r -> new JsonPrimitive(
                st.where("safeRecords", o -> s(o, "uid").equals(r.uid()) && s(o, "date").equals(LocalDate.now().toString())).size()));

        // contacts (ContactBean: name, patriarchName, userNo)
        b.on("/userapi/user/getPlaformNo/{pn}/{ps}", r -> page(contacts(st, 1, null), r.pathInt("pn"), r.pathInt("ps")));
        b.on("/userapi/user/getBureauNo/{deptId}/{pn}/{ps}", r -> page(contacts(st, 2, null), r.pathInt("pn"), r.pathInt("ps")));
        b.on("/userapi/user/getCentreNo/{deptId}/{pn}/{ps}", r -> page(
                st.where("users", o -> i(o, "roleId") == 5).stream().map(UserApi::pub).collect(Collectors.toList()),
                r.pathInt("pn"), r.pathInt("ps")));
        b.on("/userapi/user/getSchoolTeachNo/{deptId}/{pn}/{ps}", r -> {
            String dept = r.path("deptId");
            boolean all = dept.equals("-1") || dept.equals("0") || dept.isEmpty();
            List<JsonObject> l = contacts(st, 4, o -> i(o, "roleId") != 5
                    && (all || s(o, "deptId").equals(dept)) && nameLike(o, r.str("name")));
            return page(l, r.pathInt("pn"), r.pathInt("ps"));
        });
        b.on("/userapi/user/getPatriarchNo/{deptId}/{pn}/{ps}", r -> {
            List<JsonObject> l = st.list("students").stream().map(x -> obj("name", s(x, "name"),
                    "patriarchName", s(x, "patriarchName"), "userNo", s(x, "patriarchPhone"),
                    "className", s(x, "gradeName") + s(x, "className"))).collect(Collectors.toList());
            return page(l, r.pathInt("pn"), r.pathInt("ps"));
        });
        b.on("/userapi/user/getTeacherNo/{classId}/{pn}/{ps}", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject tc : st.where("teacherClasses", "classId", r.path("classId"))) {
                JsonObject u = pub(st.find("users", "uid", i(tc, "uid")));
                u.addProperty("subjectName", s(st.find("subjects", "subjectId", i(tc, "subjectId")), "subjectName"));
                if (nameLike(u, r.str("name"))) l.add(u);
            }
            return page(l, r.pathInt("pn"), r.pathInt("ps"));
        });
        b.on("/userapi/user/appDoorkeeperList/{pn}/{ps}/{type}", r -> page(
                st.where("users", o -> i(o, "roleId") == 13).stream().map(UserApi::pub).collect(Collectors.toList()),
                r.pathInt("pn"), r.pathInt("ps")));
        b.on("/userapi/user/appDoorkeeperDetail/{id}", r -> pub(st.find("users", "uid", r.path("id"))));

        // parent messages to the teacher
        b.on("/userapi/consult/getConsultInfoList/{pn}/{ps}/{x}", r -> page(consults(st, r, 0), r.pathInt("pn"), r.pathInt("ps")));
        b.on("/userapi/consult/getConsultReply/{pn}/{ps}/{x}", r -> page(consults(st, r, 1), r.pathInt("pn"), r.pathInt("ps")));
        b.on("/userapi/consultReply/getConsultInfo/{id}", r -> {
            JsonObject c = st.find("consults", "id", r.path("id"));
            return obj("consultInfo", c, "name", s(c, "sender"));
        });
        b.on("/userapi/consultReply/replyConsult", r -> {
            JsonObject c = st.find("consults", "id", r.need("consultId", "留言"));
            c.addProperty("consultReplyContent", r.need("content", "回复内容"));
            c.addProperty("consultReplyStatus", 1);
            c.addProperty("consultReplyName", s(r.user(), "name"));
            c.addProperty("consultReplyaddTime", now());
            return null;
        });
        b.on("/userapi/consult/getConsultReplyInfo/{id}", r -> {
            JsonObject c = st.find("consults", "id", r.path("id"));
            return obj("id", s(c, "id"), "consultInfoName", s(c, "sender"), "consultInfoContent", s(c, "content"),
                    "consultInfoaddTime", s(c, "addTime"), "consultInfoStatus", 1,
                    "consultReplyStatus", i(c, "consultReplyStatus"), "consultReplyName", s(c, "consultReplyName"),
                    "consultReplyContent", s(c, "consultReplyContent"), "consultReplyaddTime", s(c, "consultReplyaddTime"));
        });

        b.on("/baseapi/common/upload/uploadFile/{kind}", r -> {
            if (r.files.isEmpty()) throw new Backend.Fail("请选择文件");
            StringBuilder ids = new StringBuilder();
            for (Req.Part p : r.files) {
                if (ids.length() > 0) ids.append(',');
                ids.append(st.saveFile(p.fileName, p.type, p.bytes));
            }
            return obj("fileid", ids.toString());
        });
    }

    static JsonObject userByPhone(Store st, String phone) {
        List<JsonObject> l = st.where("users", "userNo", phone);
        if (l.isEmpty()) throw new Backend.Fail("该手机号未注册");
        return l.get(0);
    }

    private static void checkLogin(Req r, JsonObject u) {
        if (r.num("type", 0) != i(u, "type")) throw new Backend.Fail("该账号不能登录此客户端");
        if (!s(u, "password").equals(r.need("password", "密码").toLowerCase())) throw new Backend.Fail("密码错误");
    }

    private static JsonObject session(Store st, JsonObject u) {
        return obj("name", s(u, "name"), "userNo", s(u, "userNo"), "uid", s(u, "uid"), "token", st.issueToken(u),
                "pid", s(u, "pid"), "deptId", s(u, "deptId"), "roleId", i(u, "roleId"),
                "schoolName", s(st.single("school"), "name"));
    }

    /** A user record as others may see it (no password). */
    static JsonObject pub(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        return o;
    }

    private static boolean nameLike(JsonObject o, String name) {
        return name.isEmpty() || s(o, "name").contains(name);
    }

    private static List<JsonObject> contacts(Store st, int type, Predicate<JsonObject> p) {
        return st.where("users", o -> i(o, "type") == type && (p == null || p.test(o))).stream()
                .map(UserApi::pub).collect(Collectors.toList());
    }

    private static List<JsonObject> consults(Store st, Req r, int replied) {
        return st.where("consults", o -> s(o, "teacherUid").equals(r.uid()) && i(o, "consultReplyStatus") == replied)
                .stream().map(o -> {
                    JsonObject c = o.deepCopy();
                    c.addProperty("consultInfoContent", s(o, "content"));
                    if (replied == 1) c.addProperty("name", s(o, "consultReplyName"));
                    return c;
                }).collect(Collectors.toList());
    }
}
