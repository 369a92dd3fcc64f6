// Part of the stand-in for the school's backend (stubs/backend): Store.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The in-memory data: named tables of JSON records, tokens, SMS codes and served files. */
public class Store {

    static class FileEntry {
        final String name;
        final String type;
        final byte[] bytes;

        FileEntry(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    final Map<String, List<JsonObject>> tables = new HashMap<>();
    final Map<String, JsonObject> singles = new HashMap<>();
    final Map<String, FileEntry> files = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10000;

    static Store load() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/backend/data.json");
        JsonObject root;
        try {
            root = Backend.parse(fillDates(new String(Backend.readAll(in), StandardCharsets.UTF_8))).getAsJsonObject();
        } finally {
            in.close();
        }
        Store st = new Store();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            if (e.getValue().isJsonArray()) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement x : e.getValue().getAsJsonArray()) list.add(x.getAsJsonObject());
                st.tables.put(e.getKey(), list);
            } else {
                st.singles.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        for (JsonObject f : st.list("files")) st.seedFile(f);
        st.tables.put("scores", st.scores());
        return st;
    }

    /** Score rows of every exam for each student in each subject of the student's class, from a fixed rule (40..100). */
    private List<JsonObject> scores() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject stu : list("students")) {
            List<JsonObject> subjects = classSubjects(Backend.s(stu, "classId"));
            for (JsonObject e : list("exams")) {
                for (JsonObject sub : subjects) {
                    int subject = Backend.i(sub, "subjectId");
                    int h = Backend.i(e, "id") * 131 + Backend.i(stu, "id") * 31 + subject * 7;
                    out.add(Backend.obj("examId", Backend.s(e, "id"), "studentId", Backend.i(stu, "id"), "subjectId", subject,
                            "score", 40 + h * h % 61));
                }
            }
        }
        return out;
    }

    /** The subjects of a class: those it has a teacher for in teacherClasses. */
    List<JsonObject> classSubjects(String classId) {
        return where("subjects", sub -> !where("teacherClasses", o -> Backend.s(o, "classId").equals(classId)
                && Backend.s(o, "subjectId").equals(Backend.s(sub, "subjectId"))).isEmpty());
    }

    /** {day}, {day-3}, {day+2}, {month}, {month-1} in the seed become dates relative to today. */
    static String fillDates(String text) {
        Matcher m = Pattern.compile("\\{(day|month)(?:\\+?(-?\\d+))?\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        LocalDate today = LocalDate.now();
        while (m.find()) {
            int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            String v = m.group(1).equals("day") ? today.plusDays(n).toString()
                    : today.plusMonths(n).toString().substring(0, 7);
            m.appendReplacement(sb, v);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Seed files: "text" is stored as UTF-8 bytes, "color" makes a small PNG, "zip" a zip/apk archive. */
    private void seedFile(JsonObject f) throws IOException {
        String id = Backend.s(f, "id");
        String name = Backend.s(f, "name");
        byte[] bytes;
        String type;
        if (f.has("color")) {
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(Backend.s(f, "color")).getRGB();
            for (int x = 0; x < 160; x++) for (int y = 0; y < 120; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            bytes = bo.toByteArray();
            type = "image/png";
        } else if (f.has("zip")) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream zo = new ZipOutputStream(bo)) {
                zo.putNextEntry(new ZipEntry("README.txt"));
                zo.write(Backend.s(f, "zip").getBytes(StandardCharsets.UTF_8));
                zo.closeEntry();
            }
            bytes = bo.toByteArray();
            type = "application/vnd.android.package-archive";
        } else {
            bytes = Backend.s(f, "text").getBytes(StandardCharsets.UTF_8);
            type = name.endsWith(".txt") ? "text/plain;charset=utf-8" : "application/octet-stream";
        }
        files.put(id, new FileEntry(name, type, bytes));
    }

    List<JsonObject> list(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(table)) if (p.test(o)) out.add(o);
        return out;
    }

    /** Records whose field equals the value (compared as text). */
    List<JsonObject> where(String table, String key, Object value) {
        String v = String.valueOf(value);
        return where(table, o -> Backend.s(o, key).equals(v));
    }

    JsonObject find(String table, String key, Object value) {
        List<JsonObject> l = where(table, key, value);
        if (l.isEmpty()) throw new Backend.Fail(404, "记录不存在");
        return l.get(0);
    }

    JsonObject single(String name) {
        return singles.get(name);
    }

    int nextId() {
        return nextId++;
    }

    /** Adds a record at the front (lists show newest first); gives it a new id under idKey. */
    JsonObject add(String table, String idKey, JsonObject o) {
        o.addProperty(idKey, nextId());
        list(table).add(0, o);
        return o;
    }

    String issueToken(JsonObject user) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, Backend.s(user, "uid"));
        return t;
    }

    JsonObject userByToken(String token) {
        String uid = tokens.get(token);
        if (uid == null) return null;
        List<JsonObject> l = where("users", "uid", uid);
        return l.isEmpty() ? null : l.get(0);
    }

    String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    String sentSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Checks and uses up the code last sent to the phone. */
    void useSmsCode(String phone, String code) {
        String c = smsCodes.get(phone);
        if (c == null || !c.equals(code)) throw new Backend.Fail("验证码错误");
        smsCodes.remove(phone);
    }

    /** Keeps an uploaded file and returns the URL it is served under. */
    String saveFile(String name, String type, byte[] bytes) {
        String id = "u" + nextId() + name.substring(Math.max(0, name.lastIndexOf('.')));
        files.put(id, new FileEntry(name, type, bytes));
        return "{base}/files/" + id;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
