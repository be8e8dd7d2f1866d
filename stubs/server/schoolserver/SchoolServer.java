// Stands in for the school platform server (和校园 "hdxxt" back end) that versions A and B of the app talk to,
// which can't be had: a small working server on the JDK's com.sun.net.httpserver, 127.0.0.1 only.
// Data lives in memory, seeded from school.json beside this file (class-path resource /schoolserver/school.json,
// else -Dschoolserver.data=<file>, else stubs/server/schoolserver/school.json found from the working directory up).
// API: SchoolServer.start(port) (0 = any free port) / start(port, seedJson); url(); stop(); reset() (back to the
// seed); db() (the live data, same layout as school.json); requests (each request's method and URI, as an access log
// has them); main(args) serves on args[0] or 8080 until killed.
//
// Paths: /hdxxt/mobileinf/<name>.do (GET query params, or a POST form; uploads are multipart POST),
//        /hdxxt/MobileAp/getVersion.do, /searchsms/jsp/searchmb.jsp (history SMS, resultcode 0 = success),
//        /hdxxt/MobileAp/<name>.do and the web pages /hdxxt/<page>.do of version B (MobileAp.java),
//        /files/<name> (uploaded and seed files; also /image/pic/item/<name> and /android/<name>), /pages/<key>.html (banner / activity web pages).
// Version A: userid, pwd, mobile, mobilecode, oldpwd, newpwd arrive AES-encrypted (cn.m1204k.android.hdxxt.util.AES);
// replies carry resultcode 1 on success, otherwise resultcode 0 and a Chinese `tips`.
// audiofile / coverpath in media lists are sent AES-encrypted, as the app decrypts them.
package schoolserver;

import cn.m1204k.android.hdxxt.util.AES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class SchoolServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String DATA_RESOURCE = "/schoolserver/school.json";
    private static final String DATA_FILE = "stubs/server/schoolserver/school.json";

    private final HttpServer http;
    private final ExecutorService pool;
    private final AES aes = new AES();
    private final String seed;
    private JSONObject db;                                   // live data, mutated by requests
    private final Map<String, byte[]> files = new HashMap<>(); // served at /files/<name>
    int seq = 100;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final MobileAp mobileAp = new MobileAp(this);

    // ---------------------------------------------------------------- lifecycle

    /** Starts a server on 127.0.0.1:port (0 = any free port), seeded from school.json. */
    public static SchoolServer start(int port) {
        return start(port, defaultData());
    }

    /** Starts a server seeded from the given JSON text (same layout as school.json). */
    public static SchoolServer start(int port, String seedJson) {
        try {
            return new SchoolServer(port, seedJson);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private SchoolServer(int port, String seedJson) throws IOException {
        seed = seedJson;
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "school-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Drops everything stored and goes back to the seed data. */
    public synchronized void reset() {
        try {
            load();
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad seed data: " + e, e);
        }
    }

    private void load() throws JSONException {
        db = new JSONObject(seed);
        files.clear();
        seq = 100;
        resolveTimes(db);
        // The update file that version() links to by default ("app.apk") is this short text, not
        // an installable package like a real update download, so the app's update flow receives a
        // file that cannot be installed.
        files.put("app.apk", "placeholder: no real update package".getBytes(UTF8));
        for (String key : new String[]{"teachers", "students", "banners", "posters", "activities", "photos", "media", "apps", "learnfiles"}) {
            for (JSONObject o : all(key)) {
                for (String f : new String[]{"picurl", "pic", "file", "cover"}) {
                    String name = o.optString(f);
                    if (!name.isEmpty() && !name.startsWith("http") && !files.containsKey(name)) {
                        // Seed pictures and sounds are generated by makeFile, not read from disk.
                        // Each .png is a striped picture and each .wav is a 440 Hz tone lasting
                        // the record's audiolength seconds (default 2, held to 1–10). Any other
                        // name gets a text placeholder, where the real server would return the
                        // stored content.
                        files.put(name, makeFile(name, o.optInt("audiolength", 2)));
                    }
                }
            }
        }
    }

    /** The live data (same layout as school.json); read it under synchronized(server). */
    public synchronized JSONObject db() {
        return db;
    }

    /** Bytes of a served file, or null. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** The text of school.json: class-path resource first, else the file from the working directory up. */
    public static String defaultData() {
        try {
            InputStream in = SchoolServer.class.getResourceAsStream(DATA_RESOURCE);
            if (in == null) {
                String prop = System.getProperty("schoolserver.data");
                File f = prop != null ? new File(prop) : null;
                for (File dir = new File("").getAbsoluteFile(); (f == null || !f.isFile()) && dir != null; dir = dir.getParentFile()) {
                    f = new File(dir, DATA_FILE);
                }
                if (f == null || !f.isFile()) throw new IOException("school.json not found: put stubs/server on the class path, run from the project, or set -Dschoolserver.data");
                in = new FileInputStream(f);
            }
            try (InputStream s = in) {
                return new String(readAll(s), UTF8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
        Thread.currentThread().join(); // runs until killed
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            // the files, also at the addresses LearnListAct (seed "learnfiles") and ResSupermarketAct (the tutoring app) name
            for (String folder : new String[]{"/files/", "/image/pic/item/", "/android/"}) {
                if (path.startsWith(folder)) {
                    serveFile(ex, path.substring(folder.length()));
                    return;
                }
            }
            if (path.startsWith("/pages/")) {
                send(ex, 200, "text/html;charset=UTF-8", page(path.substring(7).replace(".html", "")).getBytes(UTF8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, List<Upload>> up = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String webPage;
            synchronized (this) {
                webPage = mobileAp.webPage(path, p);
            }
            if (webPage != null) {
                send(ex, 200, "text/html;charset=UTF-8", webPage.getBytes(UTF8));
                return;
            }
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = readAll(ex.getRequestBody());
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (ct.toLowerCase().startsWith("multipart/")) parseMultipart(body, ct, p, up);
                else parseForm(new String(body, UTF8), p);
            }
            JSONObject r;
            synchronized (this) {
                r = dispatch(path, p, up);
            }
            send(ex, r.has("_status") ? (Integer) r.remove("_status") : 200, "application/json;charset=UTF-8", r.toString().getBytes(UTF8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8",
                    ("{\"resultcode\":-1,\"tips\":" + JSONObject.quote("服务器错误：" + e) + "}").getBytes(UTF8));
        }
    }

    private JSONObject dispatch(String path, Map<String, String> p, Map<String, List<Upload>> up) throws JSONException {
        if (path.equals("/searchsms/jsp/searchmb.jsp")) return searchHistory(p);
        if (path.equals("/hdxxt/MobileAp/getVersion.do")) return version();
        if (path.startsWith("/hdxxt/MobileAp/")) return mobileAp.dispatch(path.substring(16), p, up);
        if (path.matches("/hdxxt/(mobileinf/getapplist|efd_api/getAppToken)\\.do")) return mobileAp.dispatch(path.substring(path.lastIndexOf('/') + 1), p, up);
        String name = path.startsWith("/hdxxt/mobileinf/") ? path.substring(17) : "";
        switch (name) {
            case "login.do": return login(p);
            case "forgotpwd.do": return forgotPwd(p);
            case "changepwd.do": return changePwd(p);
            default:
        }
        if (!KNOWN.contains(name)) return fail("接口不存在").put("_status", 404);
        Acct a = auth(p);
        if (a == null) return fail("用户名或密码错误");
        String corp = p.get("corpaccount");
        if (corp != null && !corp.isEmpty() && !corp.equals(corp().optString("corp_account"))) return fail("学校信息错误");
        switch (name) {
            case "getpropagandapic.do": return picList("banners", p);
            case "getactivityposter.do": return picList("posters", p);
            case "getactivitylist.do": return activityList();
            case "uploadmyavatar.do": return uploadAvatar(a, up);
            case "querysmsinfo.do": return querySms(a, p);
            case "getsmsviasender.do": return sentSms(a, p);
            case "sendstudentmsg.do": return sendStudentMsg(a, p);
            case "sendteachersms.do": return sendTeacherSms(a, p);
            case "sendgroupmsgofstudent.do": return sendGroupOfStudent(a, p);
            case "sendgroupsmsofteacher.do": return sendGroupOfTeacher(a, p);
            case "getaddressbook.do": return addressBook(a);
            case "getclasslistofteacher.do":
            case "getecclasslist.do": return classList(a);
            case "getstudentlist.do": return studentList(p);
            case "getmedialistofclass.do": return mediaList(a, p);
            case "uploadmediafile.do": return uploadMedia(a, p, up);
            case "prizeclassmedia.do": return prize(a, "media", p.get("recordid"));
            case "delmdeiafile.do": return delMedia(a, p);
            case "getclassalbumlist.do": return albumList(a, p);
            case "createalbumofclass.do": return createAlbum(a, p);
            case "delalbumofclass.do": return delAlbum(a, p);
            case "getphotolistofalbum.do": return photoList(p);
            case "uploadalbumphoto.do": return uploadPhoto(a, up, p);
            case "prizeclassalbum.do": return prize(a, "photo", p.get("recordid"));
            case "delalbumphoto.do": return delPhoto(a, p);
            default: return fail("接口不存在");
        }
    }

    private static final Set<String> KNOWN = new LinkedHashSet<>(Arrays.asList(
            "getpropagandapic.do", "getactivityposter.do", "getactivitylist.do", "uploadmyavatar.do",
            "querysmsinfo.do", "getsmsviasender.do", "sendstudentmsg.do", "sendteachersms.do",
            "sendgroupmsgofstudent.do", "sendgroupsmsofteacher.do", "getaddressbook.do",
            "getclasslistofteacher.do", "getecclasslist.do", "getstudentlist.do", "getmedialistofclass.do",
            "uploadmediafile.do", "prizeclassmedia.do", "delmdeiafile.do", "getclassalbumlist.do",
            "createalbumofclass.do", "delalbumofclass.do", "getphotolistofalbum.do", "uploadalbumphoto.do",
            "prizeclassalbum.do", "delalbumphoto.do"));

    // ---------------------------------------------------------------- accounts

    /** A logged-in user: a teacher, or a parent acting for one child (userid = studentid). */
    final class Acct {
        final JSONObject teacher, student, parent;

        Acct(JSONObject teacher, JSONObject student, JSONObject parent) {
            this.teacher = teacher;
            this.student = student;
            this.parent = parent;
        }

        boolean isTeacher() { return teacher != null; }
        int type() { return isTeacher() ? 1 : 0; }   // usertype
        String id() { return isTeacher() ? teacher.optString("userid") : student.optString("studentid"); }
        String name() { return isTeacher() ? teacher.optString("username") : parent.optString("username"); }
        JSONObject login() { return isTeacher() ? teacher : parent; }   // holds mobile / password
        JSONObject self() { return isTeacher() ? teacher : student; }   // holds picurl
        int level() { return isTeacher() ? teacher.optInt("userlevel", 1) : -1; }
        boolean admin() { return level() == 0; }

        /** The class version B takes for the user: a teacher's first, a parent's child's. */
        String classid() {
            List<String> c = isTeacher() ? strings(teacher.optJSONArray("classes")) : Collections.singletonList(student.optString("classid"));
            return c.isEmpty() ? "" : c.get(0);
        }
    }

    Acct acct(String id) throws JSONException {
        JSONObject t = find("teachers", "userid", id);
        if (t != null) return new Acct(t, null, null);
        JSONObject s = find("students", "studentid", id);
        JSONObject par = s == null ? null : parentOf(id);
        return par == null ? null : new Acct(null, s, par);
    }

    JSONObject parentOf(String studentid) throws JSONException {
        for (JSONObject par : all("parents")) {
            if (strings(par.optJSONArray("children")).contains(studentid)) return par;
        }
        return null;
    }

    /** The account of userid (AES) when pwd (AES) is its password, else null. */
    private Acct auth(Map<String, String> p) throws JSONException {
        Acct a = acct(dec(p.get("userid")));
        String pwd = dec(p.get("pwd"));
        return a != null && !pwd.isEmpty() && pwd.equals(a.login().optString("password")) ? a : null;
    }

    private String dec(String s) {
        return s == null || s.isEmpty() ? "" : aes.decrypt(s);
    }

    private String enc(String s) {
        return aes.encrypt(s.getBytes(UTF8));
    }

    // ---------------------------------------------------------------- login, password, pictures

    private JSONObject login(Map<String, String> p) throws JSONException {
        String mobile = dec(p.get("mobile")), pwd = dec(p.get("pwd")), type = p.get("usertype");
        if (mobile.isEmpty() || pwd.isEmpty() || type == null) return fail("请输入手机号和密码");
        Acct a = byMobile(mobile, type);
        if (a == null || !pwd.equals(a.login().optString("password"))) return fail("用户名或密码错误");
        JSONObject rec = a.login();
        int logins = rec.optInt("logins");
        rec.put("logins", logins + 1);
        String code = dec(p.get("mobilecode"));
        if (!code.isEmpty()) rec.put("mobilecode", code);
        JSONObject m = new JSONObject()
                .put("firstlogin", logins == 0 ? 1 : 0)   // 1 on the first login this server has seen
                .put("userid", a.id())
                .put("usertype", a.type())
                .put("picurl", fileUrl(a.self().optString("picurl")))
                .put("username", a.name())
                .put("corpname", corp().optString("corpname"))
                .put("corp_account", corp().optString("corp_account"))
                .put("mobiletype", rec.optInt("mobiletype", 1)); // "接收方类型": unclear, 1 by default
        if (a.isTeacher()) {
            m.put("corptype", corp().optInt("corptype", 1)).put("userlevel", a.level());
        } else {
            JSONObject c = find("classes", "classid", a.student.optString("classid"));
            JSONObject g = c == null ? null : find("grades", "gradeid", c.optString("gradeid"));
            JSONObject head = c == null ? null : find("teachers", "userid", c.optString("headteacher"));
            m.put("classid", a.student.optString("classid"))
                    .put("gradename", g == null ? "" : g.optString("gradename"))
                    .put("classname", c == null ? "" : c.optString("classname"))
                    .put("techname", head == null ? "" : head.optString("username"))
                    .put("isbilling", a.parent.optInt("isbilling", 1));
        }
        return ok("登录成功").put("usermodel", m);
    }

    /** The account of a mobile number: usertype "1" a teacher, "0" a parent (as the first child); else null. */
    Acct byMobile(String mobile, String usertype) throws JSONException {
        if ("1".equals(usertype)) {
            JSONObject t = find("teachers", "mobile", mobile);
            return t == null ? null : new Acct(t, null, null);
        }
        JSONObject par = "0".equals(usertype) ? find("parents", "mobile", mobile) : null;
        List<String> kids = par == null ? Collections.<String>emptyList() : strings(par.optJSONArray("children"));
        JSONObject s = kids.isEmpty() ? null : find("students", "studentid", kids.get(0)); // first child
        return s == null ? null : new Acct(null, s, par);
    }

    private JSONObject forgotPwd(Map<String, String> p) throws JSONException {
        String mobile = dec(p.get("mobile"));
        if (!mobile.matches("1\\d{10}")) return fail("请输入正确的手机号码");
        JSONObject rec = find("1".equals(p.get("usertype")) ? "teachers" : "parents", "mobile", mobile);
        if (rec == null) return fail("该手机号尚未注册");
        // No real SMS gateway: the message is kept in db "outbox" for tests to look at.
        arr("outbox").put(new JSONObject().put("mobile", mobile).put("sendtime", now())
                .put("content", "【和校园】您的登录密码为：" + rec.optString("password")));
        return ok("密码已通过短信发送到您的手机，请注意查收");
    }

    private JSONObject changePwd(Map<String, String> p) throws JSONException {
        Acct a = acct(dec(p.get("userid")));
        if (a == null) return fail("用户不存在");
        String oldPwd = dec(p.get("oldpwd")), newPwd = dec(p.get("newpwd"));
        if (!oldPwd.equals(a.login().optString("password"))) return fail("原密码错误");
        if (newPwd.trim().isEmpty()) return fail("新密码不能为空");
        a.login().put("password", newPwd);
        return ok("密码修改成功");
    }

    private JSONObject version() throws JSONException {
        // Reply format from util/UpdateManager's top comment; the version comes from db "version".
        JSONObject v = db.optJSONObject("version") != null ? db.optJSONObject("version") : new JSONObject();
        return ok("已是最新版本").put("versioncode", v.optInt("versioncode", 1))
                .put("versionname", v.optString("versionname", "1.0")).put("downurl", fileUrl(v.optString("file", "app.apk")));
    }

    /** Banners / posters: piclist[]{title, picurl, linkurl}; an entry with "usertype" shows to that type only. */
    private JSONObject picList(String key, Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject b : all(key)) {
            if (b.has("usertype") && !String.valueOf(b.opt("usertype")).equals(p.get("usertype"))) continue;
            list.put(new JSONObject().put("title", b.optString("title"))
                    .put("picurl", fileUrl(b.optString("pic"))).put("linkurl", pageUrl(b)));
        }
        return ok("").put("piclist", list);
    }

    private JSONObject activityList() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject b : all("activities")) {
            list.put(new JSONObject().put("isopen", b.optInt("isopen", 1)).put("actimage", fileUrl(b.optString("pic")))
                    .put("actname", b.optString("actname")).put("desc", b.optString("desc")).put("url", pageUrl(b)));
        }
        return ok("").put("activitylist", list);
    }

    private JSONObject uploadAvatar(Acct a, Map<String, List<Upload>> up) throws JSONException {
        Upload f = firstFile(up, "photo");
        if (f == null || f.data.length == 0) return fail("请选择头像图片");
        String name = store("avatar_" + a.id(), f);
        a.self().put("picurl", name);
        return ok("头像上传成功").put("picurl", fileUrl(name));
    }

    // ---------------------------------------------------------------- messages, address book, classes

    /** Received messages of smstype 1-3 (list[]{id, content, sendid, sendname, sendtime}); 4 = the child's scores. */
    private JSONObject querySms(Acct a, Map<String, String> p) throws JSONException {
        String type = def(p.get("smstype"), "1");
        JSONArray list = new JSONArray();
        if ("4".equals(type)) {
            for (JSONObject s : sorted("scores", "kstime")) {
                if (!a.isTeacher() && s.optString("studentid").equals(a.id())) {
                    list.put(new JSONObject().put("id", s.optString("id")).put("ksname", s.optString("ksname"))
                            .put("kstime", s.optString("kstime")).put("kmname", s.optString("kmname"))
                            .put("ksresult", s.optString("ksresult")));
                }
            }
        } else {
            // All months are returned; MsgInfoFragment asks the history service for past months.
            for (JSONObject m : sorted("messages", "sendtime")) {
                if (type.equals(m.optString("smstype")) && strings(m.optJSONArray("to")).contains(a.id())) list.put(inRow(m));
            }
        }
        return ok("").put("list", list);
    }

    private JSONObject inRow(JSONObject m) throws JSONException {
        return new JSONObject().put("id", m.optString("id")).put("content", m.optString("content"))
                .put("sendid", m.optString("sendid")).put("sendname", m.optString("sendname"))
                .put("sendtime", m.optString("sendtime"));
    }

    /** Sent messages of one smstype: list[]{id, msg, totype (recipients' names), sendtime}. */
    private JSONObject sentSms(Acct a, Map<String, String> p) throws JSONException {
        String type = def(p.get("smstype"), "1");
        JSONArray list = new JSONArray();
        for (JSONObject m : sorted("messages", "sendtime")) {
            if (type.equals(m.optString("smstype")) && m.optString("sendid").equals(a.id())) {
                list.put(new JSONObject().put("id", m.optString("id")).put("msg", m.optString("content"))
                        .put("totype", m.optString("totype")).put("sendtime", m.optString("sendtime")));
            }
        }
        return ok("").put("list", list);
    }

    /** History SMS service: plain userid + mobile, year, month; resultcode 0 = success. */
    private JSONObject searchHistory(Map<String, String> p) throws JSONException {
        Acct a = acct(def(p.get("userid"), ""));
        if (a == null || !a.login().optString("mobile").equals(p.get("mobile"))) {
            return new JSONObject().put("resultcode", -1).put("tips", "用户信息错误").put("list", new JSONArray());
        }
        String prefix;
        try {
            prefix = String.format("%04d-%02d", Integer.parseInt(p.get("year").trim()), Integer.parseInt(p.get("month").trim()));
        } catch (RuntimeException e) {
            return new JSONObject().put("resultcode", -4).put("tips", "年月参数错误").put("list", new JSONArray());
        }
        JSONArray list = new JSONArray();
        for (JSONObject m : sorted("messages", "sendtime")) {
            if ("1".equals(m.optString("smstype")) && m.optString("sendtime").startsWith(prefix)
                    && strings(m.optJSONArray("to")).contains(a.id())) list.put(inRow(m));
        }
        return new JSONObject().put("resultcode", 0).put("tips", "").put("list", list);
    }

    /** Teacher → students (toid = csv of studentids), smstype 1 短信 / 2 作业 / 3 评语. */
    private JSONObject sendStudentMsg(Acct a, Map<String, String> p) throws JSONException {
        if (!a.isTeacher()) return fail("只有老师可以发送");
        String type = def(p.get("smstype"), "1");
        if (!type.matches("[123]")) return fail("消息类型错误");
        List<String> to = csv(p.get("toid"));
        for (String id : to) if (find("students", "studentid", id) == null) return fail("接收人不存在：" + id);
        return sendMsg(a, type, to, null, p.get("content"));
    }

    /** Address-book send: toid = csv of teacher ids and/or studentids; stored as smstype 1. */
    private JSONObject sendTeacherSms(Acct a, Map<String, String> p) throws JSONException {
        List<String> to = csv(p.get("toid"));
        for (String id : to) if (acct(id) == null) return fail("接收人不存在：" + id);
        return sendMsg(a, "1", to, null, p.get("content"));
    }

    /** Group send to students: grouptype 1 classes / 2 grades / 3 parts (学部), groupidstr = csv of ids. */
    private JSONObject sendGroupOfStudent(Acct a, Map<String, String> p) throws JSONException {
        if (!a.isTeacher()) return fail("只有老师可以群发");
        String type = def(p.get("grouptype"), "");
        String key = "1".equals(type) ? "classid" : "2".equals(type) ? "gradeid" : "3".equals(type) ? "partid" : null;
        if (key == null) return fail("群发类型错误");
        List<String> ids = csv(p.get("groupidstr"));
        if (ids.isEmpty()) return fail("请选择群发对象");
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            JSONObject g = find(type.equals("1") ? "classes" : type.equals("2") ? "grades" : "parts", key, id);
            if (g == null) return fail("群发对象不存在：" + id);
            names.add(g.optString(type.equals("1") ? "classname" : type.equals("2") ? "gradename" : "partname"));
        }
        List<String> to = studentsIn(key, ids);
        if (to.isEmpty()) return fail("所选范围内没有学生");
        return sendMsg(a, "1", to, join(names), p.get("content"));
    }

    /** Group send to every other teacher of the school. */
    private JSONObject sendGroupOfTeacher(Acct a, Map<String, String> p) throws JSONException {
        if (!a.isTeacher()) return fail("只有老师可以群发");
        return sendMsg(a, "1", otherTeachers(a.id()), "全校教师", p.get("content"));
    }

    /** The studentids of the students whose class is, or is in, one of ids (key: classid, gradeid or partid). */
    List<String> studentsIn(String key, List<String> ids) throws JSONException {
        List<String> to = new ArrayList<>();
        for (JSONObject s : all("students")) {
            JSONObject row = classRow(find("classes", "classid", s.optString("classid")));
            if (ids.contains(row.optString(key))) to.add(s.optString("studentid"));
        }
        return to;
    }

    /** The userids of every teacher but the one with userid id. */
    List<String> otherTeachers(String id) throws JSONException {
        List<String> to = new ArrayList<>();
        for (JSONObject t : all("teachers")) if (!t.optString("userid").equals(id)) to.add(t.optString("userid"));
        return to;
    }

    private JSONObject sendMsg(Acct a, String type, List<String> to, String totype, String content) throws JSONException {
        if (content == null || content.trim().isEmpty()) return fail("发送内容不能为空");
        if (to.isEmpty()) return fail("请选择接收人");
        if (totype == null) {
            List<String> names = new ArrayList<>();
            for (String id : to) {
                Acct r = acct(id);
                names.add(r == null ? id : r.isTeacher() ? r.name() : r.student.optString("studentname"));
            }
            totype = join(names);
        }
        return ok("发送成功").put("id", storeMsg(a, Integer.parseInt(type), to, totype, content, null, null).optString("id"));
    }

    /** Keeps a sent message in db "messages" and returns it; a group send (grouptype not null) keeps grouptype and groupids too. */
    JSONObject storeMsg(Acct a, int smstype, List<String> to, String totype, String content, String grouptype,
                        List<String> groupids) throws JSONException {
        JSONObject m = new JSONObject().put("id", "m" + (++seq)).put("smstype", smstype)
                .put("sendid", a.id()).put("sendname", a.name()).put("to", new JSONArray(to))
                .put("totype", totype).put("content", content).put("sendtime", now());
        if (grouptype != null) m.put("grouptype", grouptype).put("groupids", new JSONArray(groupids));
        arr("messages").put(m);
        return m;
    }

    /**
     * list[]{roleid, rolename, user[]{id, realname, photo, mobile}}: teachers by department (a parent sees the
     * teachers of the child's class). grouplist[]{key, value[]{userid, staffname, photo, mobile}}: for a teacher
     * one group per own class with its students (mobile = the parent's); empty for a parent.
     */
    private JSONObject addressBook(Acct a) throws JSONException {
        List<JSONObject> teachers = new ArrayList<>();
        for (JSONObject t : all("teachers")) {
            if (a.isTeacher() || strings(t.optJSONArray("classes")).contains(a.student.optString("classid"))) teachers.add(t);
        }
        List<JSONObject> roles = new ArrayList<>(all("departments"));
        roles.add(new JSONObject().put("roleid", "0").put("rolename", "其他"));
        JSONArray list = new JSONArray();
        for (JSONObject r : roles) {
            JSONArray users = new JSONArray();
            for (JSONObject t : teachers) {
                String rid = find("departments", "roleid", t.optString("roleid")) != null ? t.optString("roleid") : "0";
                if (!rid.equals(r.optString("roleid"))) continue;
                users.put(new JSONObject().put("id", t.optString("userid")).put("realname", t.optString("username"))
                        .put("photo", fileUrl(t.optString("picurl"))).put("mobile", t.optString("mobile")));
            }
            if (users.length() > 0) list.put(new JSONObject().put("roleid", r.optString("roleid"))
                    .put("rolename", r.optString("rolename")).put("user", users));
        }
        JSONArray groups = new JSONArray();
        if (a.isTeacher()) {
            for (JSONObject c : classesOf(a)) {
                JSONArray value = new JSONArray();
                for (JSONObject s : all("students")) {
                    if (!s.optString("classid").equals(c.optString("classid"))) continue;
                    JSONObject par = parentOf(s.optString("studentid"));
                    value.put(new JSONObject().put("userid", s.optString("studentid")).put("staffname", s.optString("studentname"))
                            .put("photo", fileUrl(s.optString("picurl"))).put("mobile", par == null ? "" : par.optString("mobile")));
                }
                groups.put(new JSONObject().put("key", c.optString("classname")).put("value", value));
            }
        }
        return ok("").put("list", list).put("grouplist", groups);
    }

    /** The user's classes (school-level teachers, userlevel 0: every class; parents: the child's class). */
    List<JSONObject> classesOf(Acct a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        if (a.admin()) return all("classes");
        for (String id : a.isTeacher() ? strings(a.teacher.optJSONArray("classes")) : Collections.singletonList(a.student.optString("classid"))) {
            JSONObject c = find("classes", "classid", id);
            if (c != null) out.add(c);
        }
        return out;
    }

    JSONObject classRow(JSONObject c) throws JSONException {
        if (c == null) return new JSONObject();
        JSONObject g = find("grades", "gradeid", c.optString("gradeid"));
        JSONObject part = g == null ? null : find("parts", "partid", g.optString("partid"));
        return new JSONObject().put("classid", c.optString("classid")).put("classname", c.optString("classname"))
                .put("gradeid", c.optString("gradeid")).put("gradename", g == null ? "" : g.optString("gradename"))
                .put("partid", part == null ? "" : part.optString("partid")).put("partname", part == null ? "" : part.optString("partname"));
    }

    /** getclasslistofteacher and getecclasslist: one row per class {classid, classname, gradeid, gradename, partid, partname}. */
    private JSONObject classList(Acct a) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : classesOf(a)) list.put(classRow(c));
        return ok("").put("list", list);
    }

    private JSONObject studentList(Map<String, String> p) throws JSONException {
        String cid = def(p.get("classid"), "");
        if (find("classes", "classid", cid) == null) return fail("班级不存在");
        JSONArray list = new JSONArray();
        for (JSONObject s : all("students")) {
            if (!s.optString("classid").equals(cid)) continue;
            JSONObject par = parentOf(s.optString("studentid"));
            list.put(new JSONObject().put("studentid", s.optString("studentid")).put("studentname", s.optString("studentname"))
                    .put("mobile", par == null ? "" : par.optString("mobile")).put("picurl", fileUrl(s.optString("picurl"))));
        }
        return ok("").put("list", list);
    }

    // ---------------------------------------------------------------- class media, albums, photos

    private JSONObject mediaList(Acct a, Map<String, String> p) throws JSONException {
        String cid = def(p.get("classid"), a.isTeacher() ? "" : a.student.optString("classid"));
        if (find("classes", "classid", cid) == null) return fail("班级不存在");
        String type = def(p.get("mediatype"), "0");
        JSONArray list = new JSONArray();
        List<String> ids = new ArrayList<>();
        for (JSONObject m : sorted("media", "cdate")) {
            if (!m.optString("classid").equals(cid) || !type.equals(m.optString("mediatype", "0"))) continue;
            ids.add(m.optString("id"));
            String cover = m.optString("cover");
            if (cover.isEmpty()) {   // audio: the sender's avatar, else a generated default cover
                Acct s = acct(m.optString("sendid"));
                cover = s != null && !s.self().optString("picurl").isEmpty() ? s.self().optString("picurl") : "cover_default.png";
            }
            list.put(new JSONObject().put("id", m.optString("id")).put("audiofile", enc(fileUrl(m.optString("file"))))
                    .put("coverpath", enc(fileUrl(cover))).put("audiolength", m.optInt("audiolength"))
                    .put("cdate", m.optString("cdate")).put("medianame", m.optString("medianame"))
                    .put("prizenum", likes("media", Collections.singletonList(m.optString("id"))).length())
                    .put("sendid", m.optString("sendid")).put("sendname", m.optString("sendname")));
        }
        return ok("").put("list", list).put("prizelist", likes("media", ids));
    }

    /** Multipart: audiofile (file), classid, audioname, mediatype (0 audio / 1 video), audiolength (s). */
    private JSONObject uploadMedia(Acct a, Map<String, String> p, Map<String, List<Upload>> up) throws JSONException {
        if (find("classes", "classid", def(p.get("classid"), "")) == null) return fail("班级不存在");
        Upload f = firstFile(up, "audiofile");
        if (f == null || f.data.length == 0) return fail("请选择要上传的文件");
        String id = "md" + (++seq);
        int length = toInt(p.get("audiolength"), 0);
        String type = def(p.get("mediatype"), "0");
        JSONObject m = new JSONObject().put("id", id).put("classid", p.get("classid")).put("mediatype", Integer.parseInt(type.matches("[01]") ? type : "0"))
                .put("medianame", def(p.get("audioname"), "未命名")).put("file", store("media_" + id, f))
                .put("audiolength", length).put("sendid", a.id()).put("sendname", a.name()).put("cdate", now());
        if ("1".equals(type)) {   // no frame grabbing: a generated cover for uploaded videos
            m.put("cover", "cover_" + id + ".png");
            files.put("cover_" + id + ".png", makeFile("cover_" + id + ".png", 0));
        }
        arr("media").put(m);
        return ok("上传成功").put("id", id);
    }

    private JSONObject delMedia(Acct a, Map<String, String> p) throws JSONException {
        JSONObject m = find("media", "id", def(p.get("audioid"), ""));
        if (m == null) return fail("该作品不存在");
        if (!m.optString("sendid").equals(a.id()) && !a.admin()) return fail("只能删除自己上传的作品");
        deleteMedia(m);
        return ok("删除成功");
    }

    /** Drops a sound or video with its file and likes. */
    void deleteMedia(JSONObject m) throws JSONException {
        remove("media", m);
        files.remove(m.optString("file"));
        dropLikes("media", m.optString("id"));
    }

    /** recordid = media id or photo id. classid / classname are accepted and ignored (the record knows its class). */
    private JSONObject prize(Acct a, String kind, String recordid) throws JSONException {
        JSONObject rec = find(kind.equals("media") ? "media" : "photos", "id", def(recordid, ""));
        if (rec == null) return fail(kind.equals("media") ? "该作品不存在" : "该照片不存在");
        for (JSONObject l : all("likes")) {
            if (kind.equals(l.optString("kind")) && l.optString("recordid").equals(recordid)
                    && l.optString("prizeuserid").equals(a.id())) return fail("您已经赞过了");
        }
        arr("likes").put(new JSONObject().put("kind", kind).put("recordid", recordid)
                .put("prizeuserid", a.id()).put("prizeusername", a.name()));
        JSONArray who = likes(kind, Collections.singletonList(recordid));
        return ok("点赞成功").put("prizenum", who.length()).put("prizelist", who);
    }

    /** Albums of the given classid, or (none given) of all the user's classes: list[]{id, albumname, cdate, partname, path, photocnt}. */
    private JSONObject albumList(Acct a, Map<String, String> p) throws JSONException {
        Set<String> cids = new LinkedHashSet<>();
        String cid = def(p.get("classid"), "");
        if (!cid.isEmpty() && find("classes", "classid", cid) != null) cids.add(cid);
        else for (JSONObject c : classesOf(a)) cids.add(c.optString("classid"));
        JSONArray list = new JSONArray();
        for (JSONObject al : sorted("albums", "cdate")) {
            if (!cids.contains(al.optString("classid"))) continue;
            List<JSONObject> photos = photosOf(al.optString("id"));
            JSONObject c = find("classes", "classid", al.optString("classid"));
            list.put(new JSONObject().put("id", al.optString("id")).put("albumname", al.optString("albumname"))
                    .put("cdate", al.optString("cdate"))
                    .put("partname", c == null ? "" : c.optString("classname")) // shown as the album's class label
                    .put("classid", al.optString("classid"))
                    .put("path", fileUrl(photos.isEmpty() ? "album_default.png" : photos.get(0).optString("file")))
                    .put("photocnt", photos.size()));
        }
        return ok("").put("list", list);
    }

    private JSONObject createAlbum(Acct a, Map<String, String> p) throws JSONException {
        if (!a.isTeacher()) return fail("只有老师可以创建相册");
        String cid = def(p.get("classid"), ""), name = def(p.get("albumname"), "");
        if (find("classes", "classid", cid) == null) return fail("请选择班级");
        if (name.trim().isEmpty()) return fail("请输入相册名称");
        for (JSONObject al : all("albums")) {
            if (al.optString("classid").equals(cid) && al.optString("albumname").equals(name)) return fail("相册名称已存在");
        }
        String id = "a" + (++seq);
        arr("albums").put(new JSONObject().put("id", id).put("classid", cid).put("albumname", name)
                .put("creator", a.id()).put("cdate", now()));
        if (!files.containsKey("album_default.png")) files.put("album_default.png", makeFile("album_default.png", 0));
        return ok("相册创建成功").put("id", id);
    }

    /** Allowed for the album's creator, the class's head teacher and school-level users. Deletes its photos too. */
    private JSONObject delAlbum(Acct a, Map<String, String> p) throws JSONException {
        JSONObject al = find("albums", "id", def(p.get("albumid"), ""));
        if (al == null) return fail("相册不存在");
        JSONObject c = find("classes", "classid", al.optString("classid"));
        if (!al.optString("creator").equals(a.id()) && !a.admin() && !(c != null && c.optString("headteacher").equals(a.id()))) {
            return fail("没有权限删除该相册");
        }
        for (JSONObject ph : photosOf(al.optString("id"))) deletePhoto(ph);
        remove("albums", al);
        return ok("删除成功");
    }

    /** For PhotoListActivity: list[]{id, path, prizenum, sendid, sendname, cdate} + prizelist[]{recordid, prizeuserid, prizeusername}. */
    private JSONObject photoList(Map<String, String> p) throws JSONException {
        String aid = def(p.get("albumid"), "");
        if (find("albums", "id", aid) == null) return fail("相册不存在");
        JSONArray list = new JSONArray();
        List<String> ids = new ArrayList<>();
        for (JSONObject ph : photosOf(aid)) {
            ids.add(ph.optString("id"));
            list.put(new JSONObject().put("id", ph.optString("id")).put("path", fileUrl(ph.optString("file")))
                    .put("prizenum", likes("photo", Collections.singletonList(ph.optString("id"))).length())
                    .put("sendid", ph.optString("sendid")).put("sendname", ph.optString("sendname"))
                    .put("cdate", ph.optString("cdate")).put("albumid", aid));
        }
        return ok("").put("list", list).put("prizelist", likes("photo", ids));
    }

    /** For PhotoListActivity: multipart albumid + one or more files (any field name, "photo" preferred). */
    private JSONObject uploadPhoto(Acct a, Map<String, List<Upload>> up, Map<String, String> p) throws JSONException {
        String aid = def(p.get("albumid"), "");
        if (find("albums", "id", aid) == null) return fail("相册不存在");
        JSONArray added = new JSONArray();
        for (List<Upload> l : up.values()) {
            for (Upload f : l) {
                if (f.data.length == 0) continue;
                String id = "ph" + (++seq);
                String file = store("photo_" + id, f);
                arr("photos").put(new JSONObject().put("id", id).put("albumid", aid).put("file", file)
                        .put("sendid", a.id()).put("sendname", a.name()).put("cdate", now()));
                added.put(new JSONObject().put("id", id).put("path", fileUrl(file)));
            }
        }
        if (added.length() == 0) return fail("请选择要上传的照片");
        return ok("上传成功").put("list", added);
    }

    /** Allowed for the sender, the album's creator and school-level users. */
    private JSONObject delPhoto(Acct a, Map<String, String> p) throws JSONException {
        JSONObject ph = find("photos", "id", def(p.get("photoid"), ""));
        if (ph == null) return fail("该照片不存在");
        JSONObject al = find("albums", "id", ph.optString("albumid"));
        if (!ph.optString("sendid").equals(a.id()) && !a.admin() && !(al != null && al.optString("creator").equals(a.id()))) {
            return fail("只能删除自己上传的照片");
        }
        deletePhoto(ph);
        return ok("删除成功");
    }

    void deletePhoto(JSONObject ph) throws JSONException {
        remove("photos", ph);
        files.remove(ph.optString("file"));
        dropLikes("photo", ph.optString("id"));
    }

    List<JSONObject> photosOf(String albumid) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject ph : sorted("photos", "cdate")) if (ph.optString("albumid").equals(albumid)) out.add(ph);
        return out;
    }

    private JSONArray likes(String kind, List<String> recordids) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject l : all("likes")) {
            if (kind.equals(l.optString("kind")) && recordids.contains(l.optString("recordid"))) {
                out.put(new JSONObject().put("recordid", l.optString("recordid"))
                        .put("prizeuserid", l.optString("prizeuserid")).put("prizeusername", l.optString("prizeusername")));
            }
        }
        return out;
    }

    void dropLikes(String kind, String recordid) throws JSONException {
        for (JSONObject l : all("likes")) {
            if (kind.equals(l.optString("kind")) && l.optString("recordid").equals(recordid)) remove("likes", l);
        }
    }

    // ---------------------------------------------------------------- data helpers

    JSONObject corp() throws JSONException {
        return db.optJSONObject("corp") != null ? db.optJSONObject("corp") : new JSONObject();
    }

    JSONArray arr(String key) throws JSONException {
        if (db.optJSONArray(key) == null) db.put(key, new JSONArray());
        return db.optJSONArray(key);
    }

    List<JSONObject> all(String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = arr(key);
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    /** Newest first by a "yyyy-MM-dd HH:mm:ss" field. */
    List<JSONObject> sorted(String key, final String timeField) throws JSONException {
        List<JSONObject> out = all(key);
        Collections.reverse(out); // equal times: later entries first
        Collections.sort(out, (x, y) -> y.optString(timeField).compareTo(x.optString(timeField)));
        return out;
    }

    JSONObject find(String key, String field, String value) throws JSONException {
        if (value == null || value.isEmpty()) return null;
        for (JSONObject o : all(key)) if (value.equals(o.optString(field))) return o;
        return null;
    }

    void remove(String key, JSONObject o) throws JSONException {
        JSONArray a = arr(key);
        for (int i = a.length() - 1; i >= 0; i--) if (a.opt(i) == o) a.remove(i);
    }

    static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    static List<String> csv(String s) {
        List<String> out = new ArrayList<>();
        for (String x : def(s, "").split(",")) if (!x.trim().isEmpty() && !out.contains(x.trim())) out.add(x.trim());
        return out;
    }

    static String join(List<String> l) {
        StringBuilder sb = new StringBuilder();
        for (String s : l) sb.append(sb.length() == 0 ? "" : ",").append(s);
        return sb.toString();
    }

    static String def(String s, String d) {
        return s == null || s.isEmpty() ? d : s;
    }

    /** s as an int; d when it is missing or not a number. */
    static int toInt(String s, int d) {
        try {
            return Integer.parseInt(def(s, "").trim());
        } catch (NumberFormatException e) {
            return d;
        }
    }

    private static JSONObject ok(String tips) throws JSONException {
        return new JSONObject().put("resultcode", 1).put("tips", tips);
    }

    private static JSONObject fail(String tips) throws JSONException {
        return new JSONObject().put("resultcode", 0).put("tips", tips);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** Seed times "@-Nd" / "@-Nd HH:mm" become "yyyy-MM-dd HH:mm:ss", N days before now. */
    private static void resolveTimes(Object node) throws JSONException {
        Pattern rel = Pattern.compile("@-?(\\d+)d(?:\\s+(\\d{1,2}):(\\d{2}))?");
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (String k : new ArrayList<>(keys(o))) {
                Object v = o.opt(k);
                Matcher m = v instanceof String ? rel.matcher((String) v) : null;
                if (m != null && m.matches()) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(m.group(1)));
                    if (m.group(2) != null) {
                        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
                        c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
                        c.set(Calendar.SECOND, 0);
                    }
                    Calendar latest = Calendar.getInstance();
                    latest.add(Calendar.MINUTE, -10);
                    if (c.after(latest)) c = latest;   // "today 09:00" seeded at 07:00: not in the future
                    o.put(k, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
                } else resolveTimes(v);
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) resolveTimes(((JSONArray) node).opt(i));
        }
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    // ---------------------------------------------------------------- files and pages

    String fileUrl(String name) {
        return name == null || name.isEmpty() ? "" : name.startsWith("http") ? name : url() + "/files/" + name;
    }

    String pageUrl(JSONObject o) {
        return url() + "/pages/" + def(o.optString("page"), "index") + ".html";
    }

    String store(String base, Upload f) {
        String ext = f.filename.lastIndexOf('.') >= 0 ? f.filename.substring(f.filename.lastIndexOf('.')).toLowerCase() : "";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = ".bin";
        String name = base + "_" + (++seq) + ext;
        files.put(name, f.data);
        return name;
    }

    static Upload firstFile(Map<String, List<Upload>> up, String preferred) {
        if (up.containsKey(preferred) && !up.get(preferred).isEmpty()) return up.get(preferred).get(0);
        for (List<Upload> l : up.values()) if (!l.isEmpty()) return l.get(0);
        return null;
    }

    private String page(String key) throws JSONException {
        String title = "和校园", desc = "";
        for (String k : new String[]{"banners", "posters", "activities", "apps"}) {
            for (JSONObject o : all(k)) {
                if (key.equals(o.optString("page"))) {
                    title = def(o.optString("title"), o.optString("actname"));
                    desc = o.optString("desc");
                }
            }
        }
        return html(title, "<p>" + desc + "</p>");
    }

    /** A plain HTML page: the title as <title> and <h1>, then body. */
    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(name);
        }
        if (data == null) {
            send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(UTF8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg" : ext.equals("gif") ? "image/gif"
                : ext.equals("wav") ? "audio/wav" : ext.equals("mp3") ? "audio/mpeg" : ext.equals("amr") ? "audio/amr"
                : ext.equals("mp4") ? "video/mp4" : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty()) && data.length > 0) {
            int from, to;
            if (m.group(1).isEmpty()) {
                from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
                to = data.length - 1;
            } else {
                from = Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(m.group(2)));
            }
            if (from < data.length && from <= to) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
                return;
            }
        }
        send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** Seed files made in code: *.png a small two-colour picture, *.wav a tone of `seconds`, anything else a placeholder. */
    private static byte[] makeFile(String name, int seconds) {
        try {
            if (name.endsWith(".png")) {
                int h = name.hashCode(), w = 160, ht = 120;
                int r = 64 + (h & 0x7f), g = 64 + ((h >> 8) & 0x7f), b = 64 + ((h >> 16) & 0x7f);
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                for (int y = 0; y < ht; y++) {
                    raw.write(0);
                    for (int x = 0; x < w; x++) {
                        boolean stripe = ((x + y) / 20) % 2 == 0;
                        raw.write(stripe ? r : 255 - r / 2);
                        raw.write(stripe ? g : 255 - g / 2);
                        raw.write(stripe ? b : 255 - b / 2);
                    }
                }
                ByteArrayOutputStream z = new ByteArrayOutputStream();
                try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                    d.write(raw.toByteArray());
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
                chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) ht, 8, 2, 0, 0, 0});
                chunk(png, "IDAT", z.toByteArray());
                chunk(png, "IEND", new byte[0]);
                return png.toByteArray();
            }
            if (name.endsWith(".wav")) {
                int rate = 8000, n = rate * Math.max(1, Math.min(seconds, 10));
                ByteArrayOutputStream wav = new ByteArrayOutputStream();
                wav.write("RIFF".getBytes(UTF8));
                le(wav, 36 + n, 4);
                wav.write("WAVEfmt ".getBytes(UTF8));
                le(wav, 16, 4); le(wav, 1, 2); le(wav, 1, 2); le(wav, rate, 4); le(wav, rate, 4); le(wav, 1, 2); le(wav, 8, 2);
                wav.write("data".getBytes(UTF8));
                le(wav, n, 4);
                for (int i = 0; i < n; i++) wav.write((int) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
                return wav.toByteArray();
            }
            return ("placeholder for " + name).getBytes(UTF8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        byte[] t = type.getBytes(UTF8);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >>> (8 * i)) & 0xff);
    }

    // ---------------------------------------------------------------- request parsing

    static final class Upload {
        final String filename, type;
        final byte[] data;

        Upload(String filename, String type, byte[] data) {
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    private static void parseForm(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            try {
                out.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
                // a malformed pair is skipped
            }
        }
    }

    /** multipart/form-data: fields as UTF-8 strings, files (parts with a filename) kept in memory. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> fields, Map<String, List<Upload>> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(UTF8);
        byte[] blank = "\r\n\r\n".getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int hdrEnd = indexOf(body, blank, start);
            if (hdrEnd >= 0 && hdrEnd <= end) {
                String headers = new String(body, start, hdrEnd - start, UTF8);
                byte[] content = Arrays.copyOfRange(body, Math.min(hdrEnd + 4, end), end);
                String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
                Matcher ct = Pattern.compile("(?im)^content-type:\\s*(.+)$").matcher(headers);
                if (name != null && filename != null) {
                    if (!files.containsKey(name)) files.put(name, new ArrayList<Upload>());
                    files.get(name).add(new Upload(filename, ct.find() ? ct.group(1).trim() : "", content));
                } else if (name != null) {
                    fields.put(name, new String(content, UTF8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
