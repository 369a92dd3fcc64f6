// Part of the stand-in for the school's backend (stubs/backend): SchoolApi.
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.Backend.arr;
import static backend.Backend.i;
import static backend.Backend.obj;
import static backend.Backend.page;
import static backend.Backend.s;

/** Classes, students, scores, homework, timetables, attendance logs, rewards, appraisals, school bus. */
class SchoolApi {

    static void register(Backend b) {
        Store st = b.store;
        // the teacher's classes (drawer of the main screen)
        b.on("/baseapi/classInfo/getTeacherClassList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.list("classes")) {
                boolean adviser = s(c, "adviserUid").equals(r.uid());
                if (adviser || !st.where("teacherClasses", o -> s(o, "uid").equals(r.uid())
                        && s(o, "classId").equals(s(c, "classId"))).isEmpty()) {
                    out.add(obj("classId", s(c, "classId"), "className", s(c, "className"), "gradeName", s(c, "gradeName"),
                            "gradeId", i(c, "gradeId"), "classAdviser", adviser ? s(c, "classAdviser") : ""));
                }
            }
            return arr(out);
        });
        b.on("/baseapi/classInfo/getClassInfo/{classId}", r -> {
            JsonObject c = st.find("classes", "classId", r.path("classId")).deepCopy();
            c.addProperty("classCount", st.where("students", "classId", r.path("classId")).size());
            return c;
        });
        b.on("/baseapi/classInfo/studentList/{classId}/{pn}/{ps}", r -> {
            List<JsonObject> all = st.where("students", "classId", r.path("classId"));
            String key = r.str("keyword");
            List<JsonObject> l = all.stream().filter(o -> key.isEmpty() || s(o, "name").contains(key)
                    || s(o, "studentNo").contains(key)).collect(Collectors.toList());
            return obj("classStudentCount", obj("classCount", String.valueOf(all.size())),
                    "classStudentLeaveCount", obj("leaveCount", String.valueOf(all.stream().filter(o -> i(o, "leaveFlag") == 1).count())),
                    "studentList", page(l, r.pathInt("pn"), r.pathInt("ps")));
        });
        b.on("/studentapi/rewardsPenalties/getGrade", r -> arr(st.list("grades")));
        b.on("/studentapi/rewardsPenalties/getClass/{gradeId}", r -> arr(st.where("classes", "gradeId", r.path("gradeId"))));
        b.on("/studentapi/rewardsPenalties/getStudent/{pn}/{ps}", r -> {
            int grade = r.num("gradeId", 0);
            int cls = r.num("classId", 0);
            String q = r.str("query");
            return page(st.where("students", o -> (grade == 0 || i(o, "gradeId") == grade) && (cls == 0 || i(o, "classId") == cls)
                    && (q.isEmpty() || s(o, "name").contains(q))), r.pathInt("pn"), r.pathInt("ps"));
        });
        b.on("/studentapi/studentInfo/getSdt/{studentId}", r -> st.find("students", "id", r.path("studentId")));

        // scores
        b.on("/studentapi/score/getExamList/{pn}/{ps}", r -> page(st.list("exams"), r.pathInt("pn"), r.pathInt("ps")));
        b.on("/studentapi/score/getSubject/{classId}/{examId}", r -> {
            List<JsonObject> students = st.where("students", "classId", r.path("classId"));
            return arr(st.where("subjects", sub -> st.where("scores", o -> s(o, "examId").equals(r.path("examId"))
                    && s(o, "subjectId").equals(s(sub, "subjectId")) && inList(students, s(o, "studentId"))).size() > 0));
        });
        b.on("/studentapi/score/getClassScoreInfo/{examId}/{classId}/{subjectId}", r -> {
            List<JsonObject> l = scores(st, r.path("examId"), "classId", r.path("classId"), r.path("subjectId"));
            return obj("studentCount", obj("classCount", String.valueOf(st.where("students", "classId", r.path("classId")).size())),
                    "passCount", obj("passCount", String.valueOf(l.stream().filter(o -> i(o, "score") >= 60).count())),
                    "classScoreInfo", stats(l));
        });
        b.on("/studentapi/score/getStudentScoreList/{examId}/{classId}/{subjectId}/{num}", r -> {
            List<JsonObject> l = scores(st, r.path("examId"), "classId", r.path("classId"), r.path("subjectId"));
            Comparator<JsonObject> c = Comparator.comparingInt(o -> i(o, "score"));
            l.sort(r.path("num").equals("2") ? c : c.reversed());
            return arr(l.stream().map(o -> obj("name", s(st.find("students", "id", s(o, "studentId")), "name"),
                    "score", String.valueOf(i(o, "score")))).collect(Collectors.toList()));
        });
        b.on("/studentapi/score/getStudentScoreInfo/{examId}/{studentId}", r -> {
            JsonObject stu = st.find("students", "id", r.path("studentId"));
            Map<String, Integer> sums = totals(st, r.path("examId"));
            Integer sum = sums.get(r.path("studentId"));
            if (sum == null) return obj("sumAvg", obj("sumScore", "", "avgScore", ""), "rank", obj("classRank", "", "gradeRank", ""));
            int n = st.where("scores", o -> s(o, "examId").equals(r.path("examId")) && s(o, "studentId").equals(r.path("studentId"))).size();
            return obj("sumAvg", obj("sumScore", String.valueOf(sum), "avgScore", String.format("%.1f", sum * 1.0 / n)),
                    "rank", obj("classRank", String.valueOf(rank(st, sums, sum, "classId", s(stu, "classId"))),
                            "gradeRank", String.valueOf(rank(st, sums, sum, "gradeId", s(stu, "gradeId")))));
        });
        b.on("/studentapi/score/getSubjectScoreInfo/{examId}/{studentId}/{subjectId}", r -> {
            JsonObject stu = st.find("students", "id", r.path("studentId"));
            List<JsonObject> mine = st.where("scores", o -> s(o, "examId").equals(r.path("examId"))
                    && s(o, "studentId").equals(r.path("studentId")) && s(o, "subjectId").equals(r.path("subjectId")));
            return obj("studentScore", obj("name", s(stu, "name"), "score", mine.isEmpty() ? "" : s(mine.get(0), "score")),
                    "classScoreInfo", stats(scores(st, r.path("examId"), "classId", s(stu, "classId"), r.path("subjectId"))),
                    "gradeScoreInfo", stats(scores(st, r.path("examId"), "gradeId", s(stu, "gradeId"), r.path("subjectId"))));
        });

        // homework
        b.on("/studentapi/homeWork/getSubjectList/{classId}", r -> arr(st.classSubjects(r.path("classId"))));
        b.on("/studentapi/homeWork/getHomeWorkList/{classId}/{pn}/{ps}", r -> {
            String day = r.str("addTime");
            int sub = r.num("subjectId", 0);
            return page(st.where("homework", o -> s(o, "classId").equals(r.path("classId"))
                    && (day.isEmpty() || s(o, "addTime").startsWith(day)) && (sub == 0 || i(o, "subjectId") == sub)),
                    r.pathInt("pn"), r.pathInt("ps"));
        });
        b.on("/studentapi/homeWork/getHomeworkInfo/{id}/{studentId}", r -> st.find("homework", "id", r.path("id")));
        b.on("/studentapi/homeWork/addHomeWork", r -> {
            int sub = r.num("subjectId", 0);
            JsonObject subject = st.find("subjects", "subjectId", sub);
            String title = r.need("title", "标题");
            for (String cid : r.need("gradeIds", "班级").split(",")) {
                st.add("homework", "id", obj("classId", Integer.parseInt(cid.trim()), "subjectId", sub,
                        "subjectName", s(subject, "subjectName"), "title", title, "content", r.str("content"),
                        "userName", s(r.user(), "name"), "addTime", UserApi.now(), "imgUrl", r.str("imgUrl"),
                        "fileName", "", "fileUrl", "", "fileSize", "", "status", 0));
            }
            return null;
        });

        // timetables: num = weekday 1..7
        b.on("/schoolapi/timeTable/appClassTimeTable/{classId}/{num}", r -> arr(st.where("timetable", o ->
                s(o, "classId").equals(r.path("classId")) && s(o, "week").equals(r.path("num")))));
        b.on("/schoolapi/timeTable/appTeacherTimeTable/{num}", r -> arr(st.where("timetable", o ->
                s(o, "uid").equals(r.uid()) && s(o, "week").equals(r.path("num")))));

        // gate and dorm attendance
        for (String kind : new String[]{"gate", "dorm"}) {
            String table = kind + "Logs";
            b.on("/doorapi/" + kind + "/log/" + kind + "ListHeaderInfo/{classId}", r -> header(st, table, r.path("classId"), kind));
            b.on("/doorapi/" + kind + "/log/logList/{pn}/{ps}", r -> {
                int cls = r.num("classId", 0);
                List<JsonObject> l = st.where(table, o -> cls == 0 || i(o, "classId") == cls).stream()
                        .sorted(Comparator.comparing((JsonObject o) -> s(o, "addTime")).reversed())
                        .map(o -> logRow(st, o)).collect(Collectors.toList());
                return page(l, r.pathInt("pn"), r.pathInt("ps"));
            });
            b.on("/doorapi/" + kind + "/log/ycLogList/{pn}/{ps}", r -> {
                int cls = r.num("classId", 0);
                String day = r.str("anomalyDate");
                return page(st.where("abnormal", o -> s(o, "kind").equals(kind) && (cls == 0 || i(o, "classId") == cls)
                        && (day.isEmpty() || s(o, "anomalyDate").equals(day))), r.pathInt("pn"), r.pathInt("ps"));
            });
            b.on("/doorapi/" + kind + "/log/logDetail", r -> {
                String id = r.need("id", "学生");
                String month = r.str("month");
                return arr(st.where(table, o -> s(o, "studentId").equals(id) && s(o, "addTime").startsWith(month)).stream()
                        .sorted(Comparator.comparing(o -> s(o, "addTime"))).collect(Collectors.toList()));
            });
        }
        b.on("/doorapi/dorm/log/detailHeaderInfo/{studentId}", r -> st.find("students", "id", r.path("studentId")));

        // rewards and penalties
        b.on("/studentapi/rewardsPenalties/getRewardsPenalties/{pn}/{ps}", r -> {
            int grade = r.num("gradeId", 0);
            int cls = r.num("classId", 0);
            return page(st.where("rewards", o -> (grade == 0 || i(o, "gradeId") == grade) && (cls == 0 || i(o, "classId") == cls)),
                    r.pathInt("pn"), r.pathInt("ps"));
        });
        b.on("/studentapi/rewardsPenalties/getRp/{id}", r -> {
            JsonObject o = st.find("rewards", "id", r.path("id"));
            o.addProperty("status", 1);
            return o;
        });
        b.on("/studentapi/rewardsPenalties/addRewardsPenalties", r -> {
            String content = r.need("content", "内容");
            int type = r.num("type", 1);
            for (String id : r.need("studentIds", "学生").split(",")) {
                JsonObject s = st.find("students", "id", id.trim());
                st.add("rewards", "id", obj("studentId", i(s, "id"), "name", s(s, "name"),
                        "className", s(s, "gradeName") + s(s, "className"), "gradeId", i(s, "gradeId"), "classId", i(s, "classId"),
                        "content", content, "type", type, "status", 0, "addTime", UserApi.now(), "userName", s(r.user(), "name")));
            }
            return null;
        });
        b.on("/studentapi/appraise/appraiseList/{studentId}/{pn}/{ps}", r -> page(
                st.where("appraises", "studentId", r.path("studentId")), r.pathInt("pn"), r.pathInt("ps")));
        b.on("/studentapi/appraise/addStudentAppraise", r -> st.add("appraises", "id", obj("studentId",
                Integer.parseInt(r.need("studentId", "学生")), "comment", r.need("comment", "评语"), "name", s(r.user(), "name"),
                "header", s(r.user(), "header"), "addTime", UserApi.now())));

        // school bus
        b.on("/schoolapi/car/record/selectRecordList/{pn}/{ps}", r -> page(st.list("carRecords"), r.pathInt("pn"), r.pathInt("ps")));
        // recordId 0 = my trip still running (flag 0 boarding, 1 on the way); riders: 0 waiting, 1 aboard, 2 off
        b.on("/schoolapi/car/record/carRecordHeaderInfo/{recordId}", r -> {
            JsonObject c = carRecord(st, r, r.path("recordId")).deepCopy();
            List<JsonObject> riders = st.where("carRiders", "recordId", s(c, "id"));
            c.addProperty("aboardNum", String.valueOf(riders.stream().filter(o -> i(o, "status") == 1).count()));
            c.addProperty("debusNum", String.valueOf(riders.stream().filter(o -> i(o, "status") == 2).count()));
            return c;
        });
        b.on("/schoolapi/car/record/realtimeRecordList/{pn}/{ps}/{recordId}", r -> page(st.where("carRiders",
                "recordId", s(carRecord(st, r, r.path("recordId")), "id")), r.pathInt("pn"), r.pathInt("ps")));
        b.on("/schoolapi/car/record/updateCarRecord", r -> {
            JsonObject c = st.find("carRecords", "id", r.need("id", "记录"));
            int flag = r.num("flag", i(c, "flag") + 1);
            if (flag != i(c, "flag") + 1) throw new Backend.Fail("状态已变化，请刷新");
            if (flag == 2 && st.where("carRiders", o -> s(o, "recordId").equals(s(c, "id")) && i(o, "status") == 1).size() > 0)
                throw new Backend.Fail("还有学生未下车");
            c.addProperty("flag", flag);
            if (flag == 2) c.addProperty("status", 2);
            return null;
        });
        // the bus's card reader: a rider's swipe boards (0 -> 1) or alights (1 -> 2)
        b.open("/schoolapi/car/record/swipeCard/{recordId}/{studentId}", r -> {
            JsonObject o = st.where("carRiders", x -> s(x, "recordId").equals(r.path("recordId"))
                    && s(x, "studentId").equals(r.path("studentId"))).stream().findFirst().orElseThrow(() -> new Backend.Fail(404, "不是本车学生"));
            int status = Math.min(i(o, "status") + 1, 2);
            o.addProperty("status", status);
            o.addProperty(status == 1 ? "aboardTime" : "debusTime", UserApi.now().substring(0, 16));
            return null;
        });
        b.on("/doorapi/gate/log/myLogDetail", r -> arr(st.where("staffGateLogs", o ->
                s(o, "uid").equals(r.uid()) && s(o, "addTime").startsWith(r.str("month"))).stream()
                .sorted(Comparator.comparing(o -> s(o, "addTime"))).collect(Collectors.toList())));
    }

    private static JsonObject carRecord(Store st, Req r, String id) {
        if (!id.equals("0")) return st.find("carRecords", "id", id);
        return st.where("carRecords", o -> s(o, "uid").equals(r.uid()) && i(o, "flag") < 2).stream().findFirst()
                .orElseThrow(() -> new Backend.Fail(404, "当前没有进行中的校车"));
    }

    private static boolean inList(List<JsonObject> students, String id) {
        for (JsonObject s : students) if (s(s, "id").equals(id)) return true;
        return false;
    }

    /** Scores of one exam and subject for the students whose field (classId/gradeId) has the value. */
    private static List<JsonObject> scores(Store st, String exam, String field, String value, String subject) {
        List<JsonObject> students = st.where("students", field, value);
        return st.where("scores", o -> s(o, "examId").equals(exam) && s(o, "subjectId").equals(subject)
                && inList(students, s(o, "studentId")));
    }

    private static JsonObject stats(List<JsonObject> l) {
        if (l.isEmpty()) return obj("maxScore", "", "minScore", "", "avgScore", "");
        int max = l.stream().mapToInt(o -> i(o, "score")).max().getAsInt();
        int min = l.stream().mapToInt(o -> i(o, "score")).min().getAsInt();
        double avg = l.stream().mapToInt(o -> i(o, "score")).average().getAsDouble();
        return obj("maxScore", String.valueOf(max), "minScore", String.valueOf(min), "avgScore", String.format("%.1f", avg));
    }

    private static Map<String, Integer> totals(Store st, String exam) {
        Map<String, Integer> m = new HashMap<>();
        for (JsonObject o : st.where("scores", "examId", exam)) m.merge(s(o, "studentId"), i(o, "score"), Integer::sum);
        return m;
    }

    private static int rank(Store st, Map<String, Integer> sums, int sum, String field, String value) {
        int rank = 1;
        for (JsonObject s : st.where("students", field, value)) {
            Integer other = sums.get(s(s, "id"));
            if (other != null && other > sum) rank++;
        }
        return rank;
    }

    /** A log row as the lists show it: the student's id, name and photo with the log's time and place. */
    private static JsonObject logRow(Store st, JsonObject log) {
        JsonObject s = st.find("students", "id", s(log, "studentId"));
        JsonObject o = log.deepCopy();
        o.addProperty("logId", i(log, "id"));
        o.addProperty("id", i(s, "id"));
        o.addProperty("name", s(s, "name"));
        o.addProperty("header", s(s, "header"));
        o.addProperty("className", s(s, "gradeName") + s(s, "className"));
        o.addProperty("cardTime", s(log, "addTime"));
        return o;
    }

    /** Today's head counts of a class: students (boarders for the dorm), in, on leave, not in. */
    private static JsonObject header(Store st, String table, String classId, String kind) {
        String today = LocalDate.now().toString();
        int total = 0, in = 0, leave = 0;
        for (JsonObject s : st.where("students", "classId", classId)) {
            if (kind.equals("dorm") && i(s, "type") != 1) continue;
            total++;
            if (i(s, "leaveFlag") == 1) {
                leave++;
                continue;
            }
            List<JsonObject> logs = st.where(table, o -> s(o, "studentId").equals(s(s, "id")) && s(o, "addTime").startsWith(today));
            // in when today's latest swipe is an entry
            logs.sort(Comparator.comparing(o -> s(o, "addTime")));
            if (!logs.isEmpty() && i(logs.get(logs.size() - 1), "type") == 1) in++;
        }
        return obj("totalCount", String.valueOf(total), "entryCount", String.valueOf(in),
                "leaveCount", String.valueOf(leave), "outCount", String.valueOf(total - in - leave));
    }
}
