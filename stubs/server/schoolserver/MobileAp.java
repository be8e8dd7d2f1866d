// Part of the school-server stand-in (see SchoolServer): the version B interface, /hdxxt/MobileAp/<name>.do,
// and the web pages that version B opens under XxtApplication.getIPURL() (/hdxxt/<page>.do).
// Parameters arrive in plain text (userid, usertype; the password only at login and password change).
// Replies: {"resultcode":0, "list":[...]} on success; -5 wrong user or password, -4 bad parameter,
// -10 no data (the codes util.MUtil.ResultCode2Text and the screens know).
// Accounts are those of school.json: a teacher's userid is the teacher's, a parent's is the first child's.
package schoolserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MobileAp {
    private final SchoolServer s;
    private final MobileApContacts contacts;
    private final MobileApInfo info;
    private final MobileApSpace space;
    private final MobileApMarket market;

    MobileAp(SchoolServer s) {
        this.s = s;
        contacts = new MobileApContacts(s, this);
        info = new MobileApInfo(s, this);
        space = new MobileApSpace(s, this);
        market = new MobileApMarket(s, this);
    }

    JSONObject dispatch(String name, Map<String, String> p, Map<String, List<SchoolServer.Upload>> up) throws JSONException {
        JSONObject r;
        r = contacts.dispatch(name, p); if (r != null) return r;
        r = info.dispatch(name, p); if (r != null) return r;
        r = space.dispatch(name, p, up); if (r != null) return r;
        r = market.dispatch(name, p); if (r != null) return r;
        switch (name) {
            case "login.do": return login(p);
            case "findPass.do": return findPass(p);
            case "changePw.do": return changePw(p);
            case "getUserInfo.do": return userInfo(p);
            default: return code(-4).put("_status", 404);
        }
    }

    // ---------------------------------------------------------------- users

    /**
     * The user named by userid + usertype, or null: usertype 1 a teacher, 0 a parent acting for the child
     * (userid = studentid; the parent's record holds the login data).
     */
    SchoolServer.Acct user(Map<String, String> p) throws JSONException {
        SchoolServer.Acct a = s.acct(SchoolServer.def(p.get("userid"), ""));
        return a != null && String.valueOf(a.type()).equals(p.get("usertype")) ? a : null;
    }

    /** The ids of the user's classes (SchoolServer.classesOf). */
    List<String> classids(SchoolServer.Acct a) throws JSONException {
        List<String> out = new ArrayList<>();
        for (JSONObject c : s.classesOf(a)) out.add(c.optString("classid"));
        return out;
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String pwd = SchoolServer.def(p.get("pwd"), "");
        SchoolServer.Acct u = s.byMobile(SchoolServer.def(p.get("mobile"), ""), p.get("usertype"));
        if (u == null || pwd.isEmpty() || !pwd.equals(u.login().optString("password"))) return code(-5);
        // the device the account is bound to now (CheckPushId compares it with the device's own)
        u.login().put("baidu_userid", SchoolServer.def(p.get("baidu_userid"), ""))
                .put("baidu_channelid", SchoolServer.def(p.get("baidu_channelid"), ""))
                .put("devicetype", SchoolServer.toInt(p.get("devicetype"), 3));
        JSONObject corp = s.corp();
        JSONObject row = new JSONObject()
                .put("userid", Integer.parseInt(u.id()))
                .put("usertype", u.type())
                .put("realname", u.name())
                .put("classid", u.classid())
                .put("corpaccount", corp.optString("corp_account"))
                .put("corpname", corp.optString("corpname"))
                .put("corptype", corp.optInt("corptype", 1))
                .put("userlevel", u.level())
                .put("photo", s.fileUrl(u.self().optString("picurl")))
                .put("hasPartIn", u.login().optInt("hasPartIn", 1))
                .put("actopened", u.login().optInt("actopened", 0));
        return list(new JSONArray().put(row));
    }

    private JSONObject findPass(Map<String, String> p) throws JSONException {
        String mobile = SchoolServer.def(p.get("mobile"), "");
        JSONObject rec = s.find("1".equals(p.get("usertype")) ? "teachers" : "parents", "mobile", mobile);
        if (rec == null) return code(-5);
        // no SMS gateway: the message is kept in db "outbox"
        s.arr("outbox").put(new JSONObject().put("mobile", mobile).put("sendtime", SchoolServer.now())
                .put("content", "【移动校讯通】您的登录密码为：" + rec.optString("password")));
        return code(0);
    }

    private JSONObject changePw(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = user(p);
        if (u == null) return code(-10);
        if (!SchoolServer.def(p.get("oldpwd"), "").equals(u.login().optString("password"))) return code(-5);
        String newPwd = SchoolServer.def(p.get("newpwd"), "").trim();
        if (newPwd.isEmpty()) return code(-4);
        u.login().put("password", newPwd);
        return code(0);
    }

    /** usertype 0: {studentid, studentname, ...}; 1: {id, realname, ...}; both with the bound device. */
    private JSONObject userInfo(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = user(p);
        if (u == null) return code(-10);
        JSONObject row = u.isTeacher()
                ? new JSONObject().put("id", u.id()).put("realname", u.name())
                : new JSONObject().put("studentid", u.id()).put("studentname", u.student.optString("studentname"));
        row.put("devicetype", u.login().optInt("devicetype", 3)).put("mobile", u.login().optString("mobile"))
                .put("photo", s.fileUrl(u.self().optString("picurl")))
                .put("baidu_channelid", u.login().optString("baidu_channelid"))
                .put("baidu_userid", u.login().optString("baidu_userid"));
        return list(new JSONArray().put(row));
    }

    // ---------------------------------------------------------------- web pages

    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("checklogin.do", "活动报名");
        PAGES.put("getSigninIndex.do", "签到码");
        PAGES.put("acti.do", "艺术进校园");
        PAGES.put("getFreeFlowIndex.do", "优惠公告");
        PAGES.put("mainlist.do", "优惠公告");
        PAGES.put("showHtml.do", "");
    }

    /** The HTML of a version B web page (/hdxxt/<page>.do?userid=&usertype=..., p the query), or null for other paths. */
    String webPage(String path, Map<String, String> p) throws JSONException {
        String name = path.startsWith("/hdxxt/") ? path.substring(7) : "";
        if (!PAGES.containsKey(name)) return null;
        String title = PAGES.get(name);
        if (name.equals("showHtml.do")) title = "2".equals(p.get("WorkType")) ? "成长帮手" : "E学100";
        SchoolServer.Acct u = user(p);
        String who = u == null ? "未登录" : u.name();
        String body = name.equals("getSigninIndex.do") && u != null ? "<p>签到码：" + u.id() + "</p>" : "<p>" + who + "</p>";
        return SchoolServer.html(title, body);
    }

    // ---------------------------------------------------------------- replies

    static JSONObject code(int resultcode) throws JSONException {
        return new JSONObject().put("resultcode", resultcode).put("reason", "");
    }

    /** Success with a list (an endpoint whose screen reads -10 as "no data" answers code(-10) instead of an empty list). */
    static JSONObject list(JSONArray rows) throws JSONException {
        return code(0).put("list", rows);
    }

    // ---------------------------------------------------------------- ids

    /** The number version B uses for a seed id: its digits (c301 → 301, ph102 → 102); 0 when it has none (or too many). */
    static int num(String id) {
        String d = id == null ? "" : id.replaceAll("\\D", "");
        return d.isEmpty() || d.length() > 9 ? 0 : Integer.parseInt(d);
    }

    /** The record of db[key] whose field is value, given as the seed id (c301) or as its number (301), or null. */
    JSONObject byId(String key, String field, String value) throws JSONException {
        JSONObject o = s.find(key, field, value);
        if (o != null || value == null || !value.trim().matches("\\d+") || num(value) == 0) return o;
        for (JSONObject x : s.all(key)) if (num(x.optString(field)) == num(value)) return x;
        return null;
    }
}
