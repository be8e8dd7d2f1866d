// Part of the school-server stand-in (see SchoolServer, MobileAp): version B's information search, activity
// lists and one-to-one chat, under /hdxxt/MobileAp/:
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
    JSONObject dispatch(String name, Map<String, String> p) throws JSONException {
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
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-10);
        String type = SchoolServer.def(p.get("type"), "");
        JSONArray list = new JSONArray();
        if ("4".equals(type)) {
            List<String> kids = u.isTeacher() ? studentsOf(u) : Collections.singletonList(u.id());
            for (JSONObject sc : s.sorted("scores", "kstime")) {
                String sid = sc.optString("studentid");
                if (!kids.contains(sid)) continue;
                String ksname = sc.optString("ksname");
                if (u.isTeacher()) {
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
                boolean sent = u.isTeacher() && !"1".equals(type) && u.id().equals(m.optString("sendid"));
                if (to || sent) list.put(row(m));
            }
        } else {
            return MobileAp.code(-4);
        }
        return MobileAp.list(list);
    }

    /** The 短信 (smstype 1) of one month sent to the owner of the mobile (a parent: to any of the children). */
    private JSONObject historySms(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = s.byMobile(SchoolServer.def(p.get("mobile"), ""), p.get("usertype"));
        if (u == null) return MobileAp.code(-10);
        List<String> ids = u.isTeacher() ? Collections.singletonList(u.id()) : SchoolServer.strings(u.parent.optJSONArray("children"));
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
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-10);
        String type = SchoolServer.def(p.get("type"), "0");
        List<String> classes = ap.classids(u);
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
     * is looked for in "spacelogs".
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
        for (JSONObject l : s.all("spacelogs")) if (l.optInt("id") == id) return l;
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
        SchoolServer.Acct from = ap.user(p);
        if (from == null) return MobileAp.code(-10);
        Map<String, String> q = new HashMap<>();
        q.put("userid", p.get("toid"));
        q.put("usertype", p.get("tousertype"));
        SchoolServer.Acct to = ap.user(q);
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
                .put("name", from.isTeacher() ? from.name() : from.student.optString("studentname"))
                .put("usertype", from.type());
        s.arr("chats").put(new JSONObject().put("tag", "userid_" + to.type() + "_" + to.id())
                .put("baidu_userid", to.login().optString("baidu_userid"))
                .put("baidu_channelid", to.login().optString("baidu_channelid"))
                .put("message", msg.toString()).put("sendtime", SchoolServer.now()));
        return MobileAp.code(0);
    }

    // ---------------------------------------------------------------- helpers

    private List<String> studentsOf(SchoolServer.Acct u) throws JSONException {
        List<String> classes = ap.classids(u), out = new ArrayList<>();
        for (JSONObject st : s.all("students")) {
            if (classes.contains(st.optString("classid"))) out.add(st.optString("studentid"));
        }
        return out;
    }
}
