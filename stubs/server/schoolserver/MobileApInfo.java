// Part of the school-server stand-in (see SchoolServer, MobileAp): version B's information search, activity
// lists and one-to-one chat (issue 10), under /hdxxt/MobileAp/:
//   searchInfo          userid, usertype, type 1 短信 / 2 作业 / 3 评语 / 4 成绩 (db "messages", "scores")
//   getSearchHistorySms mobile, usertype, year, month: the 短信 of one month (db "messages")
//   getActList          userid, usertype, type 0 系统 / 1 本校 / 2 本班 (db "acts"); with actid: that one entry
//                       with its content, for ActShowActivity
//   sendChatMsg         a chat message from ChatActivity (db "chats")
// Replies as in MobileAp: {"resultcode":0,"list":[...]}; -10 unknown user or entry, -4 bad parameter.
package schoolserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class MobileApInfo {
    private final SchoolServer s;
    private final MobileAp ap;

    MobileApInfo(SchoolServer s, MobileAp ap) {
        this.s = s;
        this.ap = ap;
    }

    /** The reply of one of this file's endpoints, or null for other names. */
    JSONObject dispatch(String name, Map<String, String> p, Map<String, List<SchoolServer.Upload>> up) throws JSONException {
        switch (name) {
            case "searchInfo.do": return searchInfo(p);
            case "getSearchHistorySms.do": return historySms(p);
            case "getActList.do": return p.containsKey("actid") ? act(p) : actList(p);
            case "sendChatMsg.do": return sendChat(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- information search

    /**
     * type 1-3: list[]{id, content, sendid, sendname, sendtime} of the messages of that smstype sent to the user
     * (a teacher also sees the 作业 / 评语 he sent); type 4: list[]{id, kmname, ksname, ksresult, kstime}, the child's
     * scores (a teacher: those of the students of his classes, ksname led by the student's name). Newest first.
     */
    private JSONObject searchInfo(Map<String, String> p) throws JSONException {
        MobileAp.User u = ap.user(p);
        if (u == null) return MobileAp.code(-10);
        String type = SchoolServer.def(p.get("type"), "");
        JSONArray list = new JSONArray();
        if ("4".equals(type)) {
            List<String> kids = u.type == 1 ? studentsOf(u) : Collections.singletonList(u.id());
            for (JSONObject sc : s.sorted("scores", "kstime")) {
                String sid = sc.optString("studentid");
                if (!kids.contains(sid)) continue;
                String ksname = sc.optString("ksname");
                if (u.type == 1) {
                    JSONObject st = s.find("students", "studentid", sid);
                    ksname = (st == null ? sid : st.optString("studentname")) + " " + ksname;
                }
                list.put(new JSONObject().put("id", sc.optString("id")).put("kmname", sc.optString("kmname"))
                        .put("ksname", ksname).put("ksresult", sc.optString("ksresult")).put("kstime", sc.optString("kstime")));
            }
        } else if (type.matches("[123]")) {
            for (JSONObject m : s.sorted("messages", "sendtime")) {
                if (!type.equals(m.optString("smstype"))) continue;
                boolean to = SchoolServer.strings(m.optJSONArray("to")).contains(u.id());
                boolean sent = u.type == 1 && !"1".equals(type) && u.id().equals(m.optString("sendid"));
                if (to || sent) list.put(row(m));
            }
        } else {
            return MobileAp.code(-4);
        }
        return MobileAp.list(list);
    }

    /** The 短信 (smstype 1) of one month sent to the owner of the mobile (a parent: to any of the children). */
    private JSONObject historySms(Map<String, String> p) throws JSONException {
        String mobile = SchoolServer.def(p.get("mobile"), "");
        List<String> ids = new ArrayList<>();
        if ("1".equals(p.get("usertype"))) {
            JSONObject t = s.find("teachers", "mobile", mobile);
            if (t != null) ids.add(t.optString("userid"));
        } else if ("0".equals(p.get("usertype"))) {
            JSONObject par = s.find("parents", "mobile", mobile);
            if (par != null) ids.addAll(SchoolServer.strings(par.optJSONArray("children")));
        }
        if (ids.isEmpty()) return MobileAp.code(-10);
        String prefix;
        try {
            prefix = String.format("%04d-%02d", Integer.parseInt(p.get("year").trim()), Integer.parseInt(p.get("month").trim()));
        } catch (RuntimeException e) {
            return MobileAp.code(-4);
        }
        JSONArray list = new JSONArray();
        for (JSONObject m : s.sorted("messages", "sendtime")) {
            if (!"1".equals(m.optString("smstype")) || !m.optString("sendtime").startsWith(prefix)) continue;
            if (!Collections.disjoint(SchoolServer.strings(m.optJSONArray("to")), ids)) list.put(row(m));
        }
        return MobileAp.list(list);
    }

    private static JSONObject row(JSONObject m) throws JSONException {
        return new JSONObject().put("id", m.optString("id")).put("content", m.optString("content"))
                .put("sendid", m.optString("sendid")).put("sendname", m.optString("sendname"))
                .put("sendtime", m.optString("sendtime"));
    }

    // ---------------------------------------------------------------- activities

    /** type 0 系统 and 1 本校: every user's; 2 本班: those of the user's classes. list[]{id, title, sendtime}, newest first. */
    private JSONObject actList(Map<String, String> p) throws JSONException {
        MobileAp.User u = ap.user(p);
        if (u == null) return MobileAp.code(-10);
        String type = SchoolServer.def(p.get("type"), "0");
        List<String> classes = classesOf(u);
        JSONArray list = new JSONArray();
        for (JSONObject a : s.sorted("acts", "sendtime")) {
            if (!type.equals(a.optString("type"))) continue;
            if ("2".equals(type) && !classes.contains(a.optString("classid"))) continue;
            list.put(new JSONObject().put("id", a.optInt("id")).put("title", a.optString("title"))
                    .put("sendtime", a.optString("sendtime")));
        }
        return MobileAp.list(list);
    }

    /**
     * One entry for ActShowActivity: list[0]{id, title, content, sendname, sendtime}. SpaceDongtaiActivity and
     * SpaceHuodongActivity open the same screen with the ids of class-space entries, so an id that is not in "acts"
     * is looked for in every stored list whose rows have a numeric id and a title.
     */
    private JSONObject act(Map<String, String> p) throws JSONException {
        int id;
        try {
            id = Integer.parseInt(p.get("actid").trim());
        } catch (RuntimeException e) {
            return MobileAp.code(-4);
        }
        JSONObject a = findAct(id);
        if (a == null) return MobileAp.code(-10);
        return MobileAp.list(new JSONArray().put(new JSONObject().put("id", id).put("title", a.optString("title"))
                .put("content", a.optString("content")).put("sendname", a.optString("sendname"))
                .put("sendtime", a.optString("sendtime"))));
    }

    private JSONObject findAct(int id) throws JSONException {
        if (id == 0) return null;
        for (JSONObject a : s.all("acts")) if (a.optInt("id") == id) return a;
        JSONObject db = s.db();
        for (Iterator<String> it = db.keys(); it.hasNext(); ) {
            JSONArray rows = db.optJSONArray(it.next());
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject o = rows.optJSONObject(i);
                if (o != null && o.has("title") && o.optInt("id") == id) return o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- chat

    /**
     * A chat message: userid / usertype = the sender, toid / tousertype = the other user, msgid, type (1 text,
     * 2 picture url, 3 voice url), content, time (ms). The real server pushes it to the other user's device (tag
     * userid_<tousertype>_<toid>); the stand-in has no push service behind it and keeps the push in db "chats":
     * {tag, baidu_userid, baidu_channelid (the device the other user last logged in on), message, sendtime}, message
     * being the text PushMessageReceiver reads as a chat MsgBean (keys msgid, fromid, toid, type, content, time,
     * name, usertype). Delivering that text to a device is done by sending it to its push receiver (the Frontia
     * stand-in's ACTION_MESSAGE broadcast).
     */
    private JSONObject sendChat(Map<String, String> p) throws JSONException {
        MobileAp.User from = ap.user(p);
        if (from == null) return MobileAp.code(-10);
        Map<String, String> q = new HashMap<>();
        q.put("userid", p.get("toid"));
        q.put("usertype", p.get("tousertype"));
        MobileAp.User to = ap.user(q);
        String content = SchoolServer.def(p.get("content"), "");
        if (to == null || content.trim().isEmpty()) return MobileAp.code(-4);
        int type;
        long time;
        try {
            type = Integer.parseInt(SchoolServer.def(p.get("type"), "1"));
            time = Long.parseLong(SchoolServer.def(p.get("time"), String.valueOf(System.currentTimeMillis())));
        } catch (NumberFormatException e) {
            return MobileAp.code(-4);
        }
        // the sender's name as getUserInfo gives it (a parent is known by the child's name)
        JSONObject msg = new JSONObject().put("msgid", SchoolServer.def(p.get("msgid"), "c" + (++s.seq)))
                .put("fromid", from.id()).put("toid", to.id()).put("type", type).put("content", content)
                .put("time", time)
                .put("name", from.type == 1 ? from.self.optString("username") : from.self.optString("studentname"))
                .put("usertype", from.type);
        s.arr("chats").put(new JSONObject().put("tag", "userid_" + to.type + "_" + to.id())
                .put("baidu_userid", to.login.optString("baidu_userid"))
                .put("baidu_channelid", to.login.optString("baidu_channelid"))
                .put("message", msg.toString()).put("sendtime", SchoolServer.now()));
        return MobileAp.code(0);
    }

    // ---------------------------------------------------------------- helpers

    /** The user's classes: a school-level teacher (userlevel 0) has every class; a parent the child's. */
    private List<String> classesOf(MobileAp.User u) throws JSONException {
        List<String> out = new ArrayList<>();
        if (u.type == 1 && u.self.optInt("userlevel", 1) == 0) {
            for (JSONObject c : s.all("classes")) out.add(c.optString("classid"));
        } else if (u.type == 1) {
            out.addAll(SchoolServer.strings(u.self.optJSONArray("classes")));
        } else {
            out.add(u.self.optString("classid"));
        }
        return out;
    }

    private List<String> studentsOf(MobileAp.User u) throws JSONException {
        List<String> classes = classesOf(u), out = new ArrayList<>();
        for (JSONObject st : s.all("students")) {
            if (classes.contains(st.optString("classid"))) out.add(st.optString("studentid"));
        }
        return out;
    }
}
