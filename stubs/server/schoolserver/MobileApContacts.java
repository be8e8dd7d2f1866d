// Part of the school-server stand-in (see SchoolServer, MobileAp): the version B address books and message sending,
// /hdxxt/MobileAp/<name>.do with plain userid + usertype:
//   getCoprDeptTeacher (teachers by department = role), getTeacher, getTecherClassList, getEcClassList, getStudentList,
//   sendTeacherSms, sendTeacherGroupSms, sendStudentMsg (type 1 短信 / 2 作业 / 3 评语), sendStudentGroupMsg.
// Data: school.json's departments, teachers, classes, grades, parts, students and parents. What is sent is stored in
// db "messages" in the layout of the seed messages ({id, smstype, sendid, sendname, to[], totype, content, sendtime};
// a group send also keeps grouptype partid|gradeid|classid and groupids), so later lists and queries return it.
// Version B reads class, grade and part ids as numbers: they go out as the digits of the seed ids (c301 → 301,
// g3 → 3, p1 → 1), and a request may name them either way (MobileAp.byId finds the record from either form).
// Replies: {"resultcode":0,"list":[...]} / {"resultcode":0}; -4 bad parameter (unknown sender or recipient, empty
// text), -7 no right to do it (only teachers send to students or to all teachers), -2 nobody in the chosen groups,
// -10 unknown user on a list.
package schoolserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MobileApContacts {
    private final SchoolServer s;
    private final MobileAp ap;

    MobileApContacts(SchoolServer s, MobileAp ap) {
        this.s = s;
        this.ap = ap;
    }

    /** The reply of one of this file's endpoints, or null for other names. */
    JSONObject dispatch(String name, Map<String, String> p) throws JSONException {
        switch (name) {
            case "getCoprDeptTeacher.do": return deptTeachers(p);
            case "getTeacher.do": return teachers(p);
            case "getTecherClassList.do": return teacherClasses(p);
            case "getEcClassList.do": return schoolClasses(p);
            case "getStudentList.do": return students(p);
            case "sendTeacherSms.do": return sendTeacherSms(p);
            case "sendTeacherGroupSms.do": return sendTeacherGroupSms(p);
            case "sendStudentMsg.do": return sendStudentMsg(p);
            case "sendStudentGroupMsg.do": return sendStudentGroupMsg(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- lists

    /**
     * list[]{roleid, rolename, user[]{roleid, id, realname, mobile, photo, baidu_channelid, baidu_userid, devicetype}}:
     * the teachers by department (a teacher without a known department under "其他"); empty departments are left out.
     */
    private JSONObject deptTeachers(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-10);
        List<JSONObject> roles = new ArrayList<>(s.all("departments"));
        roles.add(new JSONObject().put("roleid", "0").put("rolename", "其他"));
        JSONArray list = new JSONArray();
        for (JSONObject r : roles) {
            JSONArray users = new JSONArray();
            for (JSONObject t : teachersOf(u)) {
                String rid = s.find("departments", "roleid", t.optString("roleid")) != null ? t.optString("roleid") : "0";
                if (rid.equals(r.optString("roleid"))) users.put(teacherRow(t).put("roleid", rid));
            }
            if (users.length() > 0) {
                list.put(new JSONObject().put("roleid", r.optString("roleid")).put("rolename", r.optString("rolename"))
                        .put("user", users));
            }
        }
        return MobileAp.list(list);
    }

    /** list[]{id, realname, mobile, photo, baidu_channelid, baidu_userid, devicetype}; with classid: that class's teachers. */
    private JSONObject teachers(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-10);
        String cid = SchoolServer.def(p.get("classid"), "");
        JSONObject c = cid.isEmpty() ? null : ap.byId("classes", "classid", cid);
        if (!cid.isEmpty() && c == null) return MobileAp.code(-4);
        JSONArray list = new JSONArray();
        for (JSONObject t : c == null ? teachersOf(u) : s.all("teachers")) {
            if (c == null || teaches(t, c.optString("classid"))) list.put(teacherRow(t));
        }
        return MobileAp.list(list);
    }

    /**
     * list[]{classid, classname, gradeid, gradename, partid, partname}: a teacher's own classes (a school-level
     * teacher, userlevel 0: every class), a parent's child's class; with classid: only that class.
     */
    private JSONObject teacherClasses(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-10);
        return classRows(s.classesOf(u), p);
    }

    /** list[]{classid, classname, gradeid, gradename, partid, partname}: every class of the school (with classid: that one). */
    private JSONObject schoolClasses(Map<String, String> p) throws JSONException {
        if (ap.user(p) == null) return MobileAp.code(-10);
        return classRows(s.all("classes"), p);
    }

    /** list[]{studentid, studentname, mobile (the parent's), photo, baidu_channelid, baidu_userid, devicetype, open_flag}. */
    private JSONObject students(Map<String, String> p) throws JSONException {
        if (ap.user(p) == null) return MobileAp.code(-10);
        JSONObject c = ap.byId("classes", "classid", SchoolServer.def(p.get("classid"), ""));
        if (c == null) return MobileAp.code(-4);
        JSONArray list = new JSONArray();
        for (JSONObject st : s.all("students")) {
            if (!st.optString("classid").equals(c.optString("classid"))) continue;
            JSONObject par = s.parentOf(st.optString("studentid"));
            if (par == null) par = new JSONObject();
            list.put(new JSONObject().put("studentid", st.optString("studentid"))
                    .put("studentname", st.optString("studentname"))
                    .put("mobile", par.optString("mobile"))
                    .put("photo", s.fileUrl(st.optString("picurl")))
                    .put("baidu_channelid", par.optString("baidu_channelid"))
                    .put("baidu_userid", par.optString("baidu_userid"))
                    .put("devicetype", par.optInt("devicetype", 3))
                    .put("open_flag", par.optInt("isbilling", 0)));
        }
        return MobileAp.list(list);
    }

    // ---------------------------------------------------------------- sending

    /** To teachers (toid = csv of teacher ids; a parent may write to the child's teachers too); stored as smstype 1. */
    private JSONObject sendTeacherSms(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-4);
        List<String> to = SchoolServer.csv(p.get("toid"));
        List<String> names = new ArrayList<>();
        for (String id : to) {
            JSONObject t = s.find("teachers", "userid", id);
            if (t == null) return MobileAp.code(-4);
            names.add(t.optString("username"));
        }
        return send(u, 1, to, SchoolServer.join(names), p.get("content"), null, null);
    }

    /** To every other teacher of the school ("全校教师"); teachers only. */
    private JSONObject sendTeacherGroupSms(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-4);
        if (!u.isTeacher()) return MobileAp.code(-7);
        return send(u, 1, s.otherTeachers(u.id()), "全校教师", p.get("content"), null, null);
    }

    /** To students (toid = csv of studentids), type 1 短信 / 2 作业 / 3 评语 = the stored smstype; teachers only. */
    private JSONObject sendStudentMsg(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-4);
        if (!u.isTeacher()) return MobileAp.code(-7);
        String type = SchoolServer.def(p.get("type"), "1");
        if (!type.matches("[123]")) return MobileAp.code(-4);
        List<String> to = SchoolServer.csv(p.get("toid"));
        List<String> names = new ArrayList<>();
        for (String id : to) {
            JSONObject st = s.find("students", "studentid", id);
            if (st == null) return MobileAp.code(-4);
            names.add(st.optString("studentname"));
        }
        return send(u, Integer.parseInt(type), to, SchoolServer.join(names), p.get("content"), null, null);
    }

    /**
     * To the students of whole departments (partid), grades (gradeid) or classes (classid): the first of the three
     * that is not empty, a csv of ids; stored as smstype 1 with the group names as totype; teachers only.
     */
    private JSONObject sendStudentGroupMsg(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-4);
        if (!u.isTeacher()) return MobileAp.code(-7);
        String[][] kinds = {{"partid", "parts", "partname"}, {"gradeid", "grades", "gradename"}, {"classid", "classes", "classname"}};
        String[] kind = null;
        for (String[] k : kinds) {
            if (!SchoolServer.csv(p.get(k[0])).isEmpty()) {
                kind = k;
                break;
            }
        }
        if (kind == null) return MobileAp.code(-4);
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String id : SchoolServer.csv(p.get(kind[0]))) {
            JSONObject g = ap.byId(kind[1], kind[0], id);
            if (g == null) return MobileAp.code(-4);
            ids.add(g.optString(kind[0]));
            names.add(g.optString(kind[2]));
        }
        List<String> to = s.studentsIn(kind[0], ids);
        if (to.isEmpty()) return MobileAp.code(-2);
        return send(u, 1, to, SchoolServer.join(names), p.get("content"), kind[0], ids);
    }

    /** Keeps a sent message in db "messages" (SchoolServer.storeMsg); empty text or no recipient is refused (-4). */
    private JSONObject send(SchoolServer.Acct u, int smstype, List<String> to, String totype, String content,
                            String grouptype, List<String> groupids) throws JSONException {
        if (content == null || content.trim().isEmpty() || to.isEmpty()) return MobileAp.code(-4);
        s.storeMsg(u, smstype, to, totype, content, grouptype, groupids);
        return MobileAp.code(0);
    }

    // ---------------------------------------------------------------- helpers

    /** The teachers a user sees: a teacher every teacher of the school, a parent the teachers of the child's class. */
    private List<JSONObject> teachersOf(SchoolServer.Acct u) throws JSONException {
        if (u.isTeacher()) return s.all("teachers");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : s.all("teachers")) {
            if (teaches(t, u.student.optString("classid"))) out.add(t);
        }
        return out;
    }

    private boolean teaches(JSONObject t, String classid) throws JSONException {
        JSONObject c = s.find("classes", "classid", classid);
        return SchoolServer.strings(t.optJSONArray("classes")).contains(classid)
                || c != null && t.optString("userid").equals(c.optString("headteacher"));
    }

    private JSONObject teacherRow(JSONObject t) throws JSONException {
        return new JSONObject().put("id", t.optString("userid")).put("realname", t.optString("username"))
                .put("mobile", t.optString("mobile")).put("photo", s.fileUrl(t.optString("picurl")))
                .put("baidu_channelid", t.optString("baidu_channelid")).put("baidu_userid", t.optString("baidu_userid"))
                .put("devicetype", t.optInt("devicetype", 3));
    }

    /** Class rows with numeric ids; a classid parameter keeps only that class. */
    private JSONObject classRows(List<JSONObject> classes, Map<String, String> p) throws JSONException {
        String cid = SchoolServer.def(p.get("classid"), "");
        JSONObject only = cid.isEmpty() ? null : ap.byId("classes", "classid", cid);
        JSONArray list = new JSONArray();
        for (JSONObject c : classes) {
            if (!cid.isEmpty() && c != only) continue;
            JSONObject row = s.classRow(c);
            for (String k : new String[]{"classid", "gradeid", "partid"}) row.put(k, MobileAp.num(row.optString(k)));
            list.put(row);
        }
        return MobileAp.list(list);
    }
}
