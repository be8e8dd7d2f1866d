// Part of the school-server stand-in (see SchoolServer, MobileAp): the version B class space,
// /hdxxt/MobileAp/<name>.do — posts (动态/日志, type 0) and class activities (活动, type 2) in db "spacelogs",
// albums and photos in db "albums" / "photos", sounds (mediatype 0) and videos (mediatype 1) in db "media",
// the same records version A's album and media screens show. Version B reads every id as an int: a record's
// id is the number in its id ("a1" -> 1, "ph102" -> 102, "md3" -> 3); new ones take the server's sequence,
// so the numbers stay unique. A classid may come as the seed id (c301, login) or its number (301, the class
// pickers' getTecherClassList). Uploads (multipart addClassAlbumPhoto, addClassAudio) are served at /files until deleted.
// The user is userid + usertype (MobileAp.user): a teacher's classes, a school-level teacher's (userlevel 0)
// every class, a parent's the child's class. Replies: {"resultcode":0, ...}; -5 unknown user, -4 bad
// parameter or no such record, -7 no right to operate, -2 an album of that name exists.
package schoolserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

final class MobileApSpace {
    private final SchoolServer s;
    private final MobileAp ap;

    MobileApSpace(SchoolServer s, MobileAp ap) {
        this.s = s;
        this.ap = ap;
    }

    JSONObject dispatch(String name, Map<String, String> p, Map<String, List<SchoolServer.Upload>> up) throws JSONException {
        switch (name) {
            case "getClassSpaceList.do": return spaceList(p);
            case "sendClassSpaceLog.do": return sendLog(p);
            case "delClassSpaceLog.do": return delLog(p);
            case "getClassAlbumList.do": return albumList(p);
            case "addClassAlbum.do": return addAlbum(p);
            case "delClassAlbum.do": return delAlbum(p);
            case "getClassAlbumPhotoList.do": return photoList(p);
            case "addClassAlbumPhoto.do": return addPhoto(p, up);
            case "delClassAlbumPhoto.do": return delPhoto(p);
            case "getClassAudioList.do": return audioList(p);
            case "addClassAudio.do": return addAudio(p, up);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- posts and class activities

    /** type 0 posts / 2 activities of the user's classes, newest first: list[]{id, title, sendtime, content, sendname, classname}. */
    private JSONObject spaceList(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-5);
        String type = SchoolServer.def(p.get("type"), "0");
        List<String> cids = ap.classids(u);
        JSONArray rows = new JSONArray();
        for (JSONObject l : s.sorted("spacelogs", "sendtime")) {
            if (!cids.contains(l.optString("classid")) || !type.equals(l.optString("type", "0"))) continue;
            JSONObject c = s.find("classes", "classid", l.optString("classid"));
            rows.put(new JSONObject().put("id", MobileAp.num(l.optString("id"))).put("title", l.optString("title"))
                    .put("sendtime", l.optString("sendtime")).put("content", l.optString("content"))
                    .put("sendname", l.optString("sendname")).put("classname", c == null ? "" : c.optString("classname")));
        }
        return MobileAp.list(rows);
    }

    /** A post (type 0) to one of the user's classes; the title may not be empty. */
    private JSONObject sendLog(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-5);
        JSONObject c = ap.byId("classes", "classid", SchoolServer.def(p.get("classid"), ""));
        if (c == null) return MobileAp.code(-4);
        String cid = c.optString("classid");
        if (!ap.classids(u).contains(cid)) return MobileAp.code(-7);
        String title = SchoolServer.def(p.get("title"), "").trim();
        if (title.isEmpty()) return MobileAp.code(-4);
        int id = ++s.seq;
        s.arr("spacelogs").put(new JSONObject().put("id", id).put("classid", cid).put("type", 0).put("title", title)
                .put("content", SchoolServer.def(p.get("content"), "")).put("sendid", u.id())
                .put("sendname", u.name()).put("sendtype", u.type()).put("sendtime", SchoolServer.now()));
        return MobileAp.code(0).put("id", id);
    }

    /**
     * actid: a post or class activity (allowed for its sender, the class's head teacher and school-level users), or a
     * sound or video of the class space (SpaceSound/SpaceVideoActivity delete theirs here: its sender and school-level users).
     */
    private JSONObject delLog(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-5);
        String actid = SchoolServer.def(p.get("actid"), "");
        JSONObject l = ap.byId("spacelogs", "id", actid);
        if (l != null) {
            JSONObject c = s.find("classes", "classid", l.optString("classid"));
            if (!l.optString("sendid").equals(u.id()) && !u.admin() && !(u.isTeacher() && c != null && c.optString("headteacher").equals(u.id()))) {
                return MobileAp.code(-7);
            }
            s.remove("spacelogs", l);
            return MobileAp.code(0);
        }
        JSONObject m = ap.byId("media", "id", actid);
        if (m == null) return MobileAp.code(-4);
        if (!m.optString("sendid").equals(u.id()) && !u.admin()) return MobileAp.code(-7);
        s.deleteMedia(m);
        return MobileAp.code(0);
    }

    // ---------------------------------------------------------------- albums and photos

    /** Albums of the user's classes, newest first: list[]{id, albumname, cdate, classid, classname}. */
    private JSONObject albumList(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-5);
        List<String> cids = ap.classids(u);
        JSONArray rows = new JSONArray();
        for (JSONObject al : s.sorted("albums", "cdate")) {
            if (!cids.contains(al.optString("classid"))) continue;
            JSONObject c = s.find("classes", "classid", al.optString("classid"));
            rows.put(new JSONObject().put("id", MobileAp.num(al.optString("id"))).put("albumname", al.optString("albumname"))
                    .put("cdate", al.optString("cdate")).put("classid", al.optString("classid"))
                    .put("classname", c == null ? "" : c.optString("classname")));
        }
        return MobileAp.list(rows);
    }

    /** Teachers create albums in their classes; the name may not be empty or repeat one of the class's. */
    private JSONObject addAlbum(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-5);
        JSONObject c = ap.byId("classes", "classid", SchoolServer.def(p.get("classid"), ""));
        String cid = c == null ? "" : c.optString("classid"), name = SchoolServer.def(p.get("albumname"), "").trim();
        if (c == null || name.isEmpty()) return MobileAp.code(-4);
        if (!u.isTeacher() || !ap.classids(u).contains(cid)) return MobileAp.code(-7);
        for (JSONObject al : s.all("albums")) {
            if (al.optString("classid").equals(cid) && al.optString("albumname").equals(name)) return MobileAp.code(-2);
        }
        String id = "a" + (++s.seq);
        s.arr("albums").put(new JSONObject().put("id", id).put("classid", cid).put("albumname", name)
                .put("creator", u.id()).put("cdate", SchoolServer.now()));
        return MobileAp.code(0).put("id", MobileAp.num(id));
    }

    /** Allowed for the album's creator, the class's head teacher and school-level users; its photos go too. */
    private JSONObject delAlbum(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-5);
        JSONObject al = ap.byId("albums", "id", p.get("albumid"));
        if (al == null) return MobileAp.code(-4);
        JSONObject c = s.find("classes", "classid", al.optString("classid"));
        if (!(u.isTeacher() && (al.optString("creator").equals(u.id()) || u.admin()
                || c != null && c.optString("headteacher").equals(u.id())))) {
            return MobileAp.code(-7);
        }
        for (JSONObject ph : s.photosOf(al.optString("id"))) s.deletePhoto(ph);
        s.remove("albums", al);
        return MobileAp.code(0);
    }

    /** list[]{id, cdate, photo_large, photo_middle, photo_small, sendid, sendname, sendtype}, newest first (one size is kept). */
    private JSONObject photoList(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-5);
        JSONObject al = ap.byId("albums", "id", p.get("albumid"));
        if (al == null) return MobileAp.code(-4);
        if (!ap.classids(u).contains(al.optString("classid"))) return MobileAp.code(-7);
        JSONArray rows = new JSONArray();
        for (JSONObject ph : s.photosOf(al.optString("id"))) {
            String url = s.fileUrl(ph.optString("file"));
            rows.put(new JSONObject().put("id", MobileAp.num(ph.optString("id"))).put("cdate", ph.optString("cdate"))
                    .put("photo_large", url).put("photo_middle", url).put("photo_small", url)
                    .put("sendid", MobileAp.num(ph.optString("sendid"))).put("sendname", ph.optString("sendname"))
                    .put("sendtype", sendtype(ph.optString("sendid"))));
        }
        return MobileAp.list(rows);
    }

    /** Multipart: userid, usertype, albumid, photo (file); for users of the album's class. */
    private JSONObject addPhoto(Map<String, String> p, Map<String, List<SchoolServer.Upload>> up) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-5);
        JSONObject al = ap.byId("albums", "id", p.get("albumid"));
        SchoolServer.Upload f = SchoolServer.firstFile(up, "photo");
        if (al == null || f == null || f.data.length == 0) return MobileAp.code(-4);
        if (!ap.classids(u).contains(al.optString("classid"))) return MobileAp.code(-7);
        String id = "ph" + (++s.seq);
        s.arr("photos").put(new JSONObject().put("id", id).put("albumid", al.optString("id"))
                .put("file", s.store("photo_" + id, f)).put("sendid", u.id())
                .put("sendname", u.name()).put("cdate", SchoolServer.now()));
        return MobileAp.code(0).put("id", MobileAp.num(id));
    }

    /** Allowed for the sender, the album's creator and school-level users. */
    private JSONObject delPhoto(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-5);
        JSONObject ph = ap.byId("photos", "id", p.get("photoid"));
        if (ph == null) return MobileAp.code(-4);
        JSONObject al = s.find("albums", "id", ph.optString("albumid"));
        if (!ph.optString("sendid").equals(u.id()) && !u.admin() && !(al != null && al.optString("creator").equals(u.id()))) {
            return MobileAp.code(-7);
        }
        s.deletePhoto(ph);
        return MobileAp.code(0);
    }

    // ---------------------------------------------------------------- sounds and videos

    /**
     * mediatype 0 sounds / 1 videos of classid (default: the user's class), newest first:
     * list[]{id, audiofile, audioname, cdate, sendid, sendname, sendtype, photo (the sender's head)}.
     */
    private JSONObject audioList(Map<String, String> p) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-5);
        JSONObject c = ap.byId("classes", "classid", SchoolServer.def(p.get("classid"), u.classid()));
        if (c == null) return MobileAp.code(-4);
        String cid = c.optString("classid");
        if (!ap.classids(u).contains(cid)) return MobileAp.code(-7);
        String type = SchoolServer.def(p.get("mediatype"), "0");
        JSONArray rows = new JSONArray();
        for (JSONObject m : s.sorted("media", "cdate")) {
            if (!m.optString("classid").equals(cid) || !type.equals(m.optString("mediatype", "0"))) continue;
            String sender = m.optString("sendid");
            JSONObject who = s.find("teachers", "userid", sender);
            if (who == null) who = s.find("students", "studentid", sender);
            rows.put(new JSONObject().put("id", MobileAp.num(m.optString("id"))).put("audiofile", s.fileUrl(m.optString("file")))
                    .put("audioname", m.optString("medianame")).put("cdate", m.optString("cdate"))
                    .put("sendid", MobileAp.num(sender)).put("sendname", m.optString("sendname"))
                    .put("sendtype", sendtype(sender)).put("photo", who == null ? "" : s.fileUrl(who.optString("picurl"))));
        }
        return MobileAp.list(rows);
    }

    /** Multipart: userid, usertype, classid, audiofile (file), audioname, mediatype (0 sound / 1 video); the name may not be empty. */
    private JSONObject addAudio(Map<String, String> p, Map<String, List<SchoolServer.Upload>> up) throws JSONException {
        SchoolServer.Acct u = ap.user(p);
        if (u == null) return MobileAp.code(-5);
        JSONObject c = ap.byId("classes", "classid", SchoolServer.def(p.get("classid"), ""));
        String cid = c == null ? "" : c.optString("classid"), name = SchoolServer.def(p.get("audioname"), "").trim();
        String type = SchoolServer.def(p.get("mediatype"), "0");
        SchoolServer.Upload f = SchoolServer.firstFile(up, "audiofile");
        if (c == null || name.isEmpty() || !type.matches("[01]") || f == null || f.data.length == 0) {
            return MobileAp.code(-4);
        }
        if (!ap.classids(u).contains(cid)) return MobileAp.code(-7);
        String id = "md" + (++s.seq);
        s.arr("media").put(new JSONObject().put("id", id).put("classid", cid).put("mediatype", Integer.parseInt(type))
                .put("medianame", name).put("file", s.store("media_" + id, f)).put("audiolength", wavSeconds(f.data))
                .put("sendid", u.id()).put("sendname", u.name()).put("cdate", SchoolServer.now()));
        return MobileAp.code(0).put("id", MobileAp.num(id));
    }

    /** Length in seconds of a WAV recording (what the recorder writes, whatever the file is called), else 0. */
    private static int wavSeconds(byte[] d) {
        if (d.length < 44 || !new String(d, 0, 4).equals("RIFF") || !new String(d, 8, 4).equals("WAVE")) return 0;
        int byteRate = le(d, 28), dataLength = le(d, 40);
        return byteRate <= 0 ? 0 : dataLength / byteRate;
    }

    private static int le(byte[] d, int at) {
        return (d[at] & 0xff) | (d[at + 1] & 0xff) << 8 | (d[at + 2] & 0xff) << 16 | (d[at + 3] & 0xff) << 24;
    }

    // ---------------------------------------------------------------- helpers

    /** 1 when the sender is a teacher, 0 for a parent (whose id is the child's). */
    private int sendtype(String sendid) throws JSONException {
        return s.find("teachers", "userid", sendid) != null ? 1 : 0;
    }
}
