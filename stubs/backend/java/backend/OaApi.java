// Part of the stand-in for the school's backend (stubs/backend): OaApi.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.arr;
import static backend.Backend.i;
import static backend.Backend.obj;
import static backend.Backend.page;
import static backend.Backend.s;

/** Office work: leave requests, purchases, repairs, received files, departments, leave types. */
class OaApi {

    static void register(Backend b) {
        Store st = b.store;
        b.on("/baseapi/common/getLeaveTypeList/{kind}/{schoolId}", r -> arr(st.list("leaveTypes")));
        b.on("/baseapi/common/getDeptListBySchoolId/{schoolId}", r -> arr(st.list("depts")));
        b.on("/baseapi/common/getSchoolDeptTreeList/{kind}", r -> arr(st.list("bureauDepts")));
        b.on("/baseapi/common/getCenterDeptTreeList/{schoolId}", r -> arr(st.list("centreDepts")));

        // leave requests; status 0 pending, 1 approved, 2 refused; leaveType 1 staff, 2 student
        b.on("/oaapi/app/oa/getMyLeaveList", r -> leavePage(st, r, st.where("leaves", o -> s(o, "uid").equals(r.uid())
                && i(o, "leaveType") == 1)));
        b.on("/oaapi/app/oa/getApprovalList", r -> {
            String type = r.str("type").isEmpty() ? "1" : r.str("type");
            String from = r.str("beginTime");
            String to = r.str("endTime");
            return leavePage(st, r, st.where("leaves", o -> s(o, "approverUid").equals(r.uid())
                    && s(o, "leaveType").equals(type)
                    && (from.isEmpty() || s(o, "endTime").compareTo(from) >= 0)
                    && (to.isEmpty() || s(o, "beginTime").compareTo(to + " 23:59") <= 0)));
        });
        b.on("/oaapi/app/oa/getClassUserLeaveNumber/{classId}", r -> {
            List<JsonObject> l = st.where("leaves", o -> i(o, "leaveType") == 2 && s(o, "classId").equals(r.path("classId")));
            return obj("leaveNum", String.valueOf(l.size()), "checkNum", count(l, 0), "passNum", count(l, 1), "refuseNum", count(l, 2));
        });
        b.on("/oaapi/app/oa/getLeaveInfo/{id}", r -> {
            JsonObject o = st.find("leaves", "id", r.path("id"));
            if (s(o, "uid").equals(r.uid())) o.addProperty("readFlag", 1);
            return o;
        });
        b.on("/oaapi/app/oa/addLeave/{mode}", r -> {
            JsonObject u = r.user();
            JsonObject l = leave(r, s(u, "name"));
            l.addProperty("leaveType", 1);
            l.addProperty("approverUid", leader(st, r, r.str("deptId")));
            return st.add("leaves", "id", l);
        });
        b.on("/oaapi/app/oa/addStudentLeave/{classId}", r -> {
            JsonObject c = st.find("classes", "classId", r.path("classId"));
            JsonObject stu = st.find("students", "id", r.need("studentId", "学生"));
            JsonObject l = leave(r, s(stu, "name"));
            l.addProperty("leaveType", 2);
            l.addProperty("classId", i(c, "classId"));
            l.addProperty("studentId", i(stu, "id"));
            l.addProperty("approverUid", i(c, "adviserUid"));
            l.addProperty("status", r.num("status", 0) == 1 && s(c, "adviserUid").equals(r.uid()) ? 1 : 0);
            return st.add("leaves", "id", l);
        });
        b.on("/oaapi/app/oa/updateLeaveStatus/{id}/{status}", r -> decide(st, r, st.find("leaves", "id", r.path("id"))));
        b.on("/oaapi/app/oa/updateLeaveInfo/{id}/{deptId}/{status}", r -> forward(st, r, st.find("leaves", "id", r.path("id"))));

        // purchases; status 0 pending, 1 approved, 2 refused, 3 finished
        b.on("/oaapi/app/purchase/getMyPurchaseList/{pn}/{ps}/{status}", r -> page(
                byStatus(st.where("purchases", "uid", r.uid()), r.pathInt("status")), r.pathInt("pn"), r.pathInt("ps")));
        b.on("/oaapi/app/purchase/getPurchaseList/{pn}/{ps}/{status}/{schoolId}", r -> page(
                byStatus(st.where("purchases", "approverUid", r.uid()), r.pathInt("status")), r.pathInt("pn"), r.pathInt("ps")));
        b.on("/oaapi/app/purchase/getPurchaseInfo/{id}", r -> {
            JsonObject o = st.find("purchases", "id", r.path("id"));
            if (s(o, "uid").equals(r.uid())) o.addProperty("readFlag", 1);
            return o;
        });
        Backend.Handler addPurchase = r -> {
            JsonObject u = r.user();
            JsonObject p = obj("uid", i(u, "uid"), "userName", s(u, "name"), "title", r.need("title", "标题"),
                    "description", r.str("description"), "fileUrl", r.str("fileUrl").replace(r.base, "{base}"), "status", 0, "readFlag", 1,
                    "addTime", UserApi.now(), "deptId", r.str("deptId"), "schoolName", s(st.single("school"), "name"),
                    "linkTel", s(u, "userNo"), "approverUid", leader(st, r, r.str("deptId")), "refuseContent", "");
            p.add("logList", logs(s(u, "name"), "提交申请", ""));
            return st.add("purchases", "id", p);
        };
        b.on("/oaapi/app/purchase/addPurchase", addPurchase);
        b.on("/oaapi/app/purchase/addPurchase/{mode}", addPurchase);
        b.on("/oaapi/app/purchase/updatePurchaseStatus/{id}/{status}", r -> {
            JsonObject p = st.find("purchases", "id", r.path("id"));
            if (r.path("status").equals("3")) {
                if (!s(p, "uid").equals(r.uid()) || i(p, "status") != 1) throw new Backend.Fail("当前状态不能完成");
                p.addProperty("status", 3);
                log(p, s(r.user(), "name"), "已完成", "");
                return null;
            }
            return decide(st, r, p);
        });
        b.on("/oaapi/app/purchase/updatePurchase/{id}/{deptId}/{status}", r -> forward(st, r, st.find("purchases", "id", r.path("id"))));

        // repairs; status 0 submitted, 1 handling, 2 repaired, 3 confirmed
        b.on("/oaapi/app/device/getMyRepairList/{pn}/{ps}/{status}", r -> page(
                byStatus(st.where("repairs", "uid", r.uid()), r.pathInt("status")), r.pathInt("pn"), r.pathInt("ps")));
        b.on("/oaapi/app/device/getRepairInfo/{id}", r -> {
            JsonObject o = st.find("repairs", "id", r.path("id"));
            if (s(o, "uid").equals(r.uid())) o.addProperty("isRead", 1);
            return o;
        });
        b.on("/oaapi/app/device/updateRepairStatus/{id}/{status}", r -> {
            JsonObject o = st.find("repairs", "id", r.path("id"));
            if (i(o, "status") != 2 || !r.path("status").equals("3")) throw new Backend.Fail("当前状态不能确认");
            o.addProperty("status", 3);
            return null;
        });
        b.on("/oaapi/app/device/getRepairTypeList/{schoolId}", r -> arr(st.list("repairTypes")));
        b.on("/oaapi/app/device/addRepair", r -> {
            JsonObject u = r.user();
            JsonObject type = st.find("repairTypes", "argId", r.need("argId", "报修类型"));
            return st.add("repairs", "id", obj("uid", i(u, "uid"), "schoolName", s(st.single("school"), "name"),
                    "title", r.need("title", "标题"), "content", r.str("content"), "address", r.str("address"),
                    "argName", s(type, "argName"), "addTime", UserApi.now(), "linkMan", r.need("linkMan", "联系人"),
                    "linkTel", r.need("linkTel", "联系电话"),
                    "repairPictures", r.str("repairPictures").replace(r.base, "{base}"), "dealPictures", "", "completeTime", "", "dealDesc", "",
                    "handleName", "", "phone", "", "status", 0, "isRead", 1));
        });

        // received files
        b.on("/oaapi/app/file/getFileReceiveList/{kind}/{pn}/{ps}", r -> page(
                st.where("fileReceive", "uid", r.uid()), r.pathInt("pn"), r.pathInt("ps")));
        b.on("/oaapi/app/file/getFileInfo/{fileId}", r -> {
            JsonObject o = st.find("fileReceive", "fileId", r.path("fileId"));
            o.addProperty("isRead", 1);
            return o;
        });
    }

    private static String count(List<JsonObject> l, int status) {
        return String.valueOf(l.stream().filter(o -> i(o, "status") == status).count());
    }

    private static List<JsonObject> byStatus(List<JsonObject> l, int status) {
        if (status >= 0) l.removeIf(o -> i(o, "status") != status);
        return l;
    }

    private static JsonObject leavePage(Store st, Req r, List<JsonObject> l) {
        int status = r.num("leaveStatus", -1);
        return page(byStatus(l, status), r.num("pc", 1), r.num("ps", Backend.PAGE));
    }

    private static JsonObject leave(Req r, String name) {
        JsonObject u = r.user();
        String arg = r.need("argId", "请假类型");
        JsonObject type = r.store.find("leaveTypes", "argId", arg);
        JsonObject l = obj("uid", i(u, "uid"), "name", r.str("name").isEmpty() ? name : r.str("name"),
                "linkTel", r.str("linkTel"), "argId", arg, "argName", s(type, "argName"), "reason", r.need("reason", "请假事由"),
                "beginTime", r.need("beginTime", "开始时间"), "endTime", r.need("endTime", "结束时间"),
                "addTime", UserApi.now(), "status", 0, "readFlag", 1, "classId", 0, "studentId", 0, "refuseContent", "");
        if (s(l, "endTime").compareTo(s(l, "beginTime")) < 0) throw new Backend.Fail("结束时间不能早于开始时间");
        l.add("logList", logs(s(u, "name"), "提交申请", ""));
        return l;
    }

    /** Approve (status 1) or refuse (status 2, reason in content) by the approver. */
    private static JsonObject decide(Store st, Req r, JsonObject o) {
        if (!s(o, "approverUid").equals(r.uid())) throw new Backend.Fail("无权审批");
        if (i(o, "status") != 0) throw new Backend.Fail("该申请已处理");
        int status = r.pathInt("status");
        if (status != 1 && status != 2) throw new Backend.Fail("参数错误: status");
        String reason = status == 2 ? r.need("content", "拒绝原因") : "";
        o.addProperty("status", status);
        o.addProperty("readFlag", 0);
        o.addProperty("refuseContent", reason);
        log(o, s(r.user(), "name"), status == 1 ? "已通过" : "已拒绝", reason);
        return null;
    }

    /** Hand the request on to the leader of another department (0 = the sender's superior). */
    private static JsonObject forward(Store st, Req r, JsonObject o) {
        if (!s(o, "approverUid").equals(r.uid())) throw new Backend.Fail("无权审批");
        int to = leader(st, r, r.path("deptId"));
        o.addProperty("approverUid", to);
        log(o, s(r.user(), "name"), "转交" + s(st.find("users", "uid", to), "name") + "审批", "");
        return null;
    }

    /** The department's leader; no department (0) means the sender's superior. */
    private static int leader(Store st, Req r, String deptId) {
        JsonObject d = findDept(st.list("depts"), deptId);
        if (d == null) d = findDept(st.list("centreDepts"), deptId);
        if (d == null) d = findDept(st.list("bureauDepts"), deptId);
        return d == null ? superior(st, Integer.parseInt(r.uid())) : i(d, "leaderUid");
    }

    /** The head of the sender's level: the school's head, or for a level's head the head of the level above. */
    private static int superior(Store st, int uid) {
        String[] levels = {"depts", "centreDepts", "bureauDepts"};
        int level = 0;
        for (int k = 0; k < levels.length; k++) if (i(st.list(levels[k]).get(0), "leaderUid") == uid) level = k + 1;
        if (level == levels.length) throw new Backend.Fail("没有上级审批人");
        return i(st.list(levels[level]).get(0), "leaderUid");
    }

    private static JsonObject findDept(List<JsonObject> list, String id) {
        for (JsonObject d : list) {
            if (s(d, "deptId").equals(id)) return d;
            List<JsonObject> kids = new ArrayList<>();
            for (JsonElement e : d.getAsJsonArray("children")) kids.add(e.getAsJsonObject());
            JsonObject f = findDept(kids, id);
            if (f != null) return f;
        }
        return null;
    }

    private static JsonArray logs(String name, String remark, String refuse) {
        JsonArray a = new JsonArray();
        a.add(obj("dealName", name, "dealTime", UserApi.now().substring(0, 16), "remark", remark, "refuseContent", refuse));
        return a;
    }

    private static void log(JsonObject o, String name, String remark, String refuse) {
        o.getAsJsonArray("logList").add(obj("dealName", name, "dealTime", UserApi.now().substring(0, 16),
                "remark", remark, "refuseContent", refuse));
    }
}
