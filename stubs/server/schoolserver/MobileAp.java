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
        r = contacts.dispatch(name, p, up); if (r != null) return r;
        r = info.dispatch(name, p, up); if (r != null) return r;
        r = space.dispatch(name, p, up); if (r != null) return r;
        r = market.dispatch(name, p, up); if (r != null) return r;
        switch (name) {
            case "login.do": return login(p);
            case "findPass.do": return findPass(p);
            case "changePw.do": return changePw(p);
            case "getUserInfo.do": return userInfo(p);
            default: return code(-4).put("_status", 404);
        }
    }

    // ---------------------------------------------------------------- users

    /** A version B user: usertype 1 = a teacher record, 0 = a student (with the parent's record for login data). */
    final class User {
        final JSONObject self, login;
        final int type;

        User(JSONObject self, JSONObject login, int type) {
            this.self = self;
            this.login = login;
            this.type = type;
        }

        String id() { return type == 1 ? self.optString("userid") : self.optString("studentid"); }
        String classid() { return type == 1 ? first(self.optJSONArray("classes")) : self.optString("classid"); }
    }

    /** The user named by userid + usertype, or null. */
    User user(Map<String, String> p) throws JSONException {
        String id = SchoolServer.def(p.get("userid"), ""), type = p.get("usertype");
        if ("1".equals(type)) {
            JSONObject t = s.find("teachers", "userid", id);
            return t == null ? null : new User(t, t, 1);
        }
        if ("0".equals(type)) {
            JSONObject st = s.find("students", "studentid", id);
            JSONObject par = st == null ? null : s.parentOf(id);
            return par == null ? null : new User(st, par, 0);
        }
        return null;
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String mobile = SchoolServer.def(p.get("mobile"), ""), pwd = SchoolServer.def(p.get("pwd"), "");
        User u = null;
        if ("1".equals(p.get("usertype"))) {
            JSONObject t = s.find("teachers", "mobile", mobile);
            if (t != null) u = new User(t, t, 1);
        } else if ("0".equals(p.get("usertype"))) {
            JSONObject par = s.find("parents", "mobile", mobile);
            List<String> kids = par == null ? null : SchoolServer.strings(par.optJSONArray("children"));
            JSONObject st = kids == null || kids.isEmpty() ? null : s.find("students", "studentid", kids.get(0));
            if (st != null) u = new User(st, par, 0);
        }
        if (u == null || pwd.isEmpty() || !pwd.equals(u.login.optString("password"))) return code(-5);
        // the device the account is bound to now (CheckPushId compares it with the device's own)
        u.login.put("baidu_userid", SchoolServer.def(p.get("baidu_userid"), ""))
                .put("baidu_channelid", SchoolServer.def(p.get("baidu_channelid"), ""))
                .put("devicetype", Integer.parseInt(SchoolServer.def(p.get("devicetype"), "3").replaceAll("\\D", "0")));
        JSONObject corp = s.corp();
        JSONObject row = new JSONObject()
                .put("userid", Integer.parseInt(u.id()))
                .put("usertype", u.type)
                .put("realname", u.login.optString("username"))
                .put("classid", u.classid())
                .put("corpaccount", corp.optString("corp_account"))
                .put("corpname", corp.optString("corpname"))
                .put("corptype", corp.optInt("corptype", 1))
                .put("userlevel", u.type == 1 ? u.self.optInt("userlevel", 1) : -1)
                .put("photo", s.fileUrl(u.self.optString("picurl")))
                .put("hasPartIn", u.login.optInt("hasPartIn", 1))
                .put("actopened", u.login.optInt("actopened", 0));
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
        User u = user(p);
        if (u == null) return code(-10);
        if (!SchoolServer.def(p.get("oldpwd"), "").equals(u.login.optString("password"))) return code(-5);
        String newPwd = SchoolServer.def(p.get("newpwd"), "").trim();
        if (newPwd.isEmpty()) return code(-4);
        u.login.put("password", newPwd);
        return code(0);
    }

    /** usertype 0: {studentid, studentname, ...}; 1: {id, realname, ...}; both with the bound device. */
    private JSONObject userInfo(Map<String, String> p) throws JSONException {
        User u = user(p);
        if (u == null) return code(-10);
        JSONObject row = u.type == 1
                ? new JSONObject().put("id", u.id()).put("realname", u.self.optString("username"))
                : new JSONObject().put("studentid", u.id()).put("studentname", u.self.optString("studentname"));
        row.put("devicetype", u.login.optInt("devicetype", 3)).put("mobile", u.login.optString("mobile"))
                .put("photo", s.fileUrl(u.self.optString("picurl")))
                .put("baidu_channelid", u.login.optString("baidu_channelid"))
                .put("baidu_userid", u.login.optString("baidu_userid"));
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

    /** The HTML of a version B web page (/hdxxt/<page>.do?userid=&usertype=...), or null for other paths. */
    String webPage(String path, String query) throws JSONException {
        String name = path.startsWith("/hdxxt/") ? path.substring(7) : "";
        if (!PAGES.containsKey(name)) return null;
        Map<String, String> p = new HashMap<>();
        for (String kv : SchoolServer.def(query, "").split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(kv.substring(0, i), kv.substring(i + 1));
        }
        String title = PAGES.get(name);
        if (name.equals("showHtml.do")) title = "2".equals(p.get("WorkType")) ? "成长帮手" : "E学100";
        User u = user(p);
        String who = u == null ? "未登录" : u.login.optString("username");
        String body = name.equals("getSigninIndex.do") && u != null ? "<p>签到码：" + u.id() + "</p>" : "<p>" + who + "</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- replies

    static JSONObject code(int resultcode) throws JSONException {
        return new JSONObject().put("resultcode", resultcode).put("reason", "");
    }

    /** Success with a list (an endpoint whose screen reads -10 as "no data" answers code(-10) instead of an empty list). */
    static JSONObject list(JSONArray rows) throws JSONException {
        return code(0).put("list", rows);
    }

    private static String first(JSONArray a) {
        return a == null || a.length() == 0 ? "" : a.optString(0);
    }
}
