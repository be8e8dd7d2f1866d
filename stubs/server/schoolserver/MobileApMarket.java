// Part of the school-server stand-in (see SchoolServer, MobileAp): version B's resource market and safety check-in.
//   getapplist.do   (ResSupermarketAct, via util.URLManage: /hdxxt/mobileinf/getapplist.do) userid, usertype
//                   -> list[]{app_name, app_url, app_text, app_icon}; -10 no app. Seed "apps": title, pic (icon file),
//                   page (app_url = <server>/pages/<page>.html, else ""), text (app_text, HTML), usertype (only that type).
//   getAppToken.do  (ResSupermarketAct, via util.URLManage: /hdxxt/efd_api/getAppToken.do) userid, usertype
//                   -> appToken for the tutoring app "E辅导"; each token is kept in db "apptokens".
//   getStudSignInfo.do (SafetyDetailAct) userid = studentid, usertype 0, bdate, edate (yyyy-MM-dd)
//                   -> list[]{carddate, rec[]{card_flag (0 out, 1 in, 2 card), cardtime}} by day; -10 no record.
//                   Seed "cardrecords": studentid, card_flag, cardtime.
// The learning files LearnDetailsAct downloads are seed "learnfiles" (file), served at /files/<file> and, for the
// address LearnListAct names, /image/pic/item/<file> by SchoolServer.
package schoolserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

final class MobileApMarket {
    private final SchoolServer s;
    private final MobileAp ap;

    MobileApMarket(SchoolServer s, MobileAp ap) {
        this.s = s;
        this.ap = ap;
    }

    JSONObject dispatch(String name, Map<String, String> p) throws JSONException {
        switch (name) {
            case "getapplist.do": return appList(p);
            case "getAppToken.do": return appToken(p);
            case "getStudSignInfo.do": return studSignInfo(p);
            default: return null;
        }
    }

    private JSONObject appList(Map<String, String> p) throws JSONException {
        if (ap.user(p) == null) return MobileAp.code(-10);
        JSONArray list = new JSONArray();
        for (JSONObject a : s.all("apps")) {
            if (a.has("usertype") && !String.valueOf(a.opt("usertype")).equals(p.get("usertype"))) continue;
            list.put(new JSONObject().put("app_name", a.optString("title"))
                    .put("app_url", a.optString("page").isEmpty() ? "" : s.pageUrl(a))
                    .put("app_text", a.optString("text"))
                    .put("app_icon", s.fileUrl(a.optString("pic"))));
        }
        return list.length() == 0 ? MobileAp.code(-10) : MobileAp.list(list);
    }

    private JSONObject appToken(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-10);
        String token = "EFD" + u.type() + u.id() + "T" + (++s.seq);
        s.arr("apptokens").put(new JSONObject().put("userid", u.id()).put("usertype", u.type())
                .put("appToken", token).put("time", SchoolServer.now()));
        return MobileAp.code(0).put("appToken", token);
    }

    private JSONObject studSignInfo(Map<String, String> p) throws JSONException {
        String id = SchoolServer.def(p.get("userid"), "");
        if (s.find("students", "studentid", id) == null) return MobileAp.code(-4);
        String bdate = SchoolServer.def(p.get("bdate"), ""), edate = SchoolServer.def(p.get("edate"), "9999-99-99");
        TreeMap<String, JSONArray> days = new TreeMap<>();
        for (JSONObject r : s.sorted("cardrecords", "cardtime")) {
            String time = r.optString("cardtime"), day = time.length() >= 10 ? time.substring(0, 10) : time;
            if (!id.equals(r.optString("studentid")) || day.compareTo(bdate) < 0 || day.compareTo(edate) > 0) continue;
            if (!days.containsKey(day)) days.put(day, new JSONArray());
            days.get(day).put(new JSONObject().put("card_flag", r.optInt("card_flag")).put("cardtime", time));
        }
        if (days.isEmpty()) return MobileAp.code(-10);
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> d : days.entrySet()) {
            // sorted() gives newest first: each day's records go out in time order
            JSONArray rec = new JSONArray();
            for (int i = d.getValue().length() - 1; i >= 0; i--) rec.put(d.getValue().get(i));
            list.put(new JSONObject().put("carddate", d.getKey()).put("rec", rec));
        }
        return MobileAp.list(list);
    }
}
