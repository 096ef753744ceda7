package com.zenretec.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Server stand-in endpoints: the exam schedule and follows (newapi), the new
 * sign-up server (newbm: forms, photo, submit, posts, login), the registration status server
 * (e21cn), the old sign-up server (bm, account/bmlist, main/scpta/api/bmlist) and the sign-up H5
 * pages (h5). State is seed/signup.json; a submitted form adds a registration for its card id.
 */
class SignupRoutes {
    private static final String MD5_USER = "ksbapp";
    private static JSONObject seed;
    /** uid -> followed exam ids. */
    private static final Map<String, Set<Integer>> follows = new HashMap<>();
    /** Registrations (the e21cn InfoBean shape), the seed ones first. */
    private static JSONArray registrations;
    /** Photos uploaded for a card id and entry id ("card|entryid"), and re-uploaded ones by bminfoid. */
    static final Map<String, byte[]> photos = new HashMap<>();

    /** The exam types' icon (Ksrc_TypeListAdapter loads it from BaseServer): a plain blue square. */
    private static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAAQklEQVR4nO3OQQ0AIAwAsTnCL+LQgguOR5MK6Kx9vjL5QEhISKgeCAkJCdUDISEhoXogJCQkVA+EhISE6oGQkNBjFzTT39MJ2Ho0AAAAAElFTkSuQmCC";

    static void register() {
        seed = StubServer.seed("signup.json");
        registrations = seed.getJSONArray("registrations");
        JSONObject f = seed.getJSONObject("follows");
        for (String uid : f.keySet()) {
            Set<Integer> s = new LinkedHashSet<>();
            for (Object id : f.getJSONArray(uid)) s.add((Integer) id);
            follows.put(uid, s);
        }
        // exam schedule (NewServerApi)
        StubServer.route("/newapi/myatten", req -> myatten(req.p("uid"), "true".equals(req.p("history"))));
        StubServer.route("/newapi/exams", req -> exams(req.p("typeid"), req.p("area")));
        StubServer.route("/newapi/examtype", req -> StubServer.ret(0, "", seed.getJSONArray("examtypes")));
        byte[] icon = Base64.getDecoder().decode(ICON);
        for (Object t : seed.getJSONArray("examtypes")) {
            StubServer.route("/main/" + ((JSONObject) t).getString("icon"), req -> icon);
        }
        StubServer.route("/newapi/attenexam", req -> attenexam(req.p("uid"), req.p("examid"), req.p("extist")).fluentPut("errcode", 200)); // errcode: read by the article page (news.NewsContentFragment)
        StubServer.route("/newapi/newsexam", req -> newsexam(req.p("examarea")));
        // new sign-up server (NewBMServerApi)
        StubServer.route("/newbm/entryForm.ashx", SignupRoutes::entryForm);
        StubServer.route("/newbm/uploadfiles.ashx", SignupRoutes::uploadfiles);
        StubServer.route("/newbm/entrydetails.ashx", req -> entrydetails(req.p("id"), req.p("hash")));
        StubServer.route("/newbm/posts.ashx", req -> posts(req.p("id"), req.p("hash")));
        StubServer.route("/newbm/login.ashx", req -> newLogin(req.p("key"), req.p("pwd"), req.p("hash")));
        // registration status server (BM_E21cnServerUrl)
        StubServer.route("/e21cn/enterinfo.ashx", req -> enterinfo(req.p("Id_Code"), req.p("sign")));
        StubServer.route("/e21cn/upload.ashx", SignupRoutes::reupload);
        StubServer.route("/e21cn/examplan.ashx", req -> "1".equals(req.p("atypes")) ? examplanObject() : examplan());
        // old sign-up server (BMBaseServerUrl) and its 考生之家 twins
        StubServer.route("/bm/examplan.ashx", req -> examplan());
        StubServer.route("/bm/login.ashx", req -> oldLogin(req.p("key"), req.p("pwd"), req.p("sign")));
        StubServer.route("/bm/enterinfo.ashx", req -> oldEnterinfo(req.p("accid").equals("") ? null : req.p("accid"), req.p("sign")));
        StubServer.route("/account/bmlist", SignupRoutes::accountBmlist);
        StubServer.route("/main/scpta/api/bmlist", req -> bmPage(req.p("accid"), req.p("index")));
        // sign-up H5 pages (BM_H5Server)
        StubServer.route("/h5/Home/index", SignupRoutes::homePage);
        StubServer.route("/h5/Enroll/Index", SignupRoutes::enrollPage);
        StubServer.route("/h5/Pay/Index", req -> page("缴费", "<p>订单 " + esc(req.p("order")) + " 待缴费</p>"));
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---- exam schedule ----

    private static JSONObject exam(int id) {
        for (Object o : seed.getJSONArray("exams")) {
            if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        }
        return null;
    }

    /** Past once its exam days (bsstop) are over. */
    private static boolean past(JSONObject e) {
        return e.getString("bsstop").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
    }

    static synchronized JSONObject myatten(String uid, boolean history) {
        if (uid.isEmpty()) return StubServer.ret(1, "请先登录", null);
        JSONArray out = new JSONArray();
        for (int id : follows.getOrDefault(uid, new HashSet<>())) {
            JSONObject e = exam(id);
            if (e != null && past(e) == history) out.add(e);
        }
        return StubServer.ret(0, "", out);
    }

    static JSONObject exams(String typeid, String area) {
        JSONArray out = new JSONArray();
        for (Object o : seed.getJSONArray("exams")) {
            JSONObject e = (JSONObject) o;
            if (past(e)) continue;
            if (!typeid.isEmpty() && !"0".equals(typeid) && !typeid.equals(e.getString("typeid"))) continue;
            if (!area.isEmpty() && !area.equals(e.getString("area"))) continue;
            out.add(e);
        }
        return StubServer.ret(0, "", out);
    }

    static synchronized JSONObject attenexam(String uid, String examid, String extist) {
        if (uid.isEmpty()) return StubServer.ret(1, "请先登录", null);
        int id;
        try {
            id = Integer.parseInt(examid);
        } catch (NumberFormatException e) {
            return StubServer.ret(1, "考试不存在", null);
        }
        if (exam(id) == null) return StubServer.ret(1, "考试不存在", null);
        Set<Integer> s = follows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        if ("1".equals(extist)) {
            s.remove(id);
            return StubServer.ret(0, "", "取消关注成功");
        }
        s.add(id);
        return StubServer.ret(0, "", "关注成功");
    }

    static JSONObject newsexam(String examarea) {
        JSONArray out = new JSONArray();
        for (Object o : seed.getJSONArray("news")) {
            if (((JSONObject) o).getString("examarea").equals(examarea)) out.add(o);
        }
        return StubServer.ret(0, "", out);
    }

    // ---- new sign-up server ----

    private static JSONObject status(String status, String failinfo) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("failinfo", failinfo);
        return o;
    }

    static synchronized Object entryForm(StubServer.Req req) {
        JSONObject entry = seed.getJSONObject("entries").getJSONObject(req.p("id"));
        if (!MD5_USER.equals(req.p("u"))) return status("fail", "无效的调用");
        if (entry == null) return status("fail", "报名不存在");
        if ("1".equals(req.p("atypes"))) {
            if (!md5(MD5_USER + req.p("id")).equals(req.p("hash"))) return status("fail", "签名错误");
            JSONObject o = status("success", "");
            JSONObject data = new JSONObject(true);
            data.put("base", entry.getJSONArray("base"));
            data.put("other", entry.getJSONArray("other"));
            o.put("data", data);
            return o;
        }
        // atypes=2: the submitted form
        if (!md5(MD5_USER + req.p("id") + req.p("uid")).equals(req.p("hash"))) return status("fail", "签名错误");
        for (String part : new String[] {"base", "other"}) {
            for (Object o : entry.getJSONArray(part)) {
                JSONObject field = (JSONObject) o;
                if ("1".equals(field.getString("mustbe")) && req.p(field.getString("formname")).isEmpty()) {
                    return status("fail", field.getString("showname") + "未填写");
                }
            }
        }
        String card = req.p("id_code").toLowerCase();
        if (!photos.containsKey(card + "|" + req.p("id"))) return status("fail", "请先上传照片");
        String[] dw = (req.p("dwinfo") + ",").split(",", -1);
        String[] zw = (req.p("zwinfo") + ",").split(",", -1);
        JSONObject reg = new JSONObject(true);
        for (String k : new String[] {"examid", "examsecid", "examname", "examtypes", "entrybdate", "entryedate", "exambdate",
                "examedate", "paybdate", "payedate", "lblpay", "lblaudit", "lblaudit_photo"}) {
            reg.put(k, entry.get(k));
        }
        reg.put("entryid", req.p("id"));
        JSONObject info = new JSONObject(true);
        info.put("bminfoid", "B" + (registrations.size() + 200));
        info.put("id_name", req.p("id_name"));
        info.put("id_code", req.p("id_code"));
        info.put("bmdate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        info.put("audit_status", "0");
        info.put("audit_pho_status", "0");
        info.put("pay_status", "False");
        info.put("photo", Base64.getEncoder().encodeToString(photos.get(card + "|" + req.p("id"))));
        info.put("entryprice", entry.getString("entryprice"));
        info.put("ordernumber", "O" + (registrations.size() + 200));
        info.put("pay_url", "h5/Pay/Index?order=" + info.getString("ordernumber"));
        info.put("status", "success");
        info.put("entryid", req.p("id"));
        JSONObject form = new JSONObject(true);
        for (String k : req.params.keySet()) form.put(k, req.params.get(k));
        info.put("form", form);
        info.put("dwinfo", JSONArray.parseArray("[{\"dwno\":\"" + dw[0] + "\",\"dwname\":\"" + dw[1] + "\",\"dwpr\":\"\"}]"));
        info.put("zwinfo", JSONArray.parseArray("[{\"zwno\":\"" + zw[0] + "\",\"zwname\":\"" + zw[1] + "\",\"zwpr\":\"\"}]"));
        info.put("kminfo", new JSONArray());
        JSONArray infos = new JSONArray();
        infos.add(info);
        reg.put("entryinfo", infos);
        registrations.add(reg);
        return status("success", "");
    }

    static synchronized Object uploadfiles(StubServer.Req req) {
        String s = req.p("s"), id = req.p("id");
        if (!MD5_USER.equals(req.p("u")) || !md5(MD5_USER + s + id).equals(req.p("hash"))) return status("fail", "签名错误");
        byte[] file = req.files.get("file_photo");
        if (file == null || file.length == 0) return status("fail", "没有照片");
        if (s.isEmpty() || !seed.getJSONObject("entries").containsKey(id)) return status("fail", "参数错误");
        photos.put(s.toLowerCase() + "|" + id, file);
        return status("success", "");
    }

    static Object entrydetails(String id, String hash) {
        JSONObject entry = seed.getJSONObject("entries").getJSONObject(id);
        if (entry == null || !md5(MD5_USER + id).equals(hash)) return status("fail", "报名不存在");
        JSONObject o = status("success", "");
        o.put("examname", entry.getString("examname"));
        return o;
    }

    static Object posts(String id, String hash) {
        JSONObject entry = seed.getJSONObject("entries").getJSONObject(id);
        if (entry == null || !md5(MD5_USER + id).equals(hash)) return status("fail", "报名不存在");
        JSONObject o = status("success", "");
        o.put("dwinfo", entry.getJSONArray("posts"));
        return o;
    }

    static Object newLogin(String key, String pwd, String hash) {
        if (!md5(MD5_USER + key + pwd).equals(hash)) return status("fail", "签名错误");
        JSONObject u = Users.find(key);
        if (u == null) return status("fail", "用户不存在");
        if (!Users.checkPassword(u, pwd)) return status("fail", "密码错误");
        JSONObject o = status("success", "");
        o.put("gid", "G" + u.getString("uid"));
        return o;
    }

    // ---- registration status server ----

    private static synchronized JSONArray registrationsOf(String card) {
        JSONArray out = new JSONArray();
        for (Object o : registrations) {
            JSONObject r = (JSONObject) o;
            if (r.getJSONArray("entryinfo").getJSONObject(0).getString("id_code").equalsIgnoreCase(card)) {
                JSONObject copy = (JSONObject) r.clone();
                JSONObject info = (JSONObject) r.getJSONArray("entryinfo").getJSONObject(0).clone();
                info.remove("form");
                if (!info.getString("pay_url").isEmpty() && !info.getString("pay_url").startsWith("http")) {
                    info.put("pay_url", StubServer.start() + info.getString("pay_url"));
                }
                JSONArray infos = new JSONArray();
                infos.add(info);
                copy.put("entryinfo", infos);
                out.add(copy);
            }
        }
        return out;
    }

    static Object enterinfo(String card, String sign) {
        if (card.isEmpty() || !md5(card).equalsIgnoreCase(sign)) return status("fail", "签名错误");
        JSONArray info = registrationsOf(card);
        JSONObject o = status(info.isEmpty() ? "no records" : "success", "");
        o.put("info", info);
        return o;
    }

    static synchronized Object reupload(StubServer.Req req) {
        String s = req.p("s"), ei = req.p("ei"), bi = req.p("bi");
        if (!md5(s + ei + bi).equalsIgnoreCase(req.p("sign"))) return status("fail", "签名错误");
        byte[] file = req.files.get("ImgUpload");
        if (file == null || file.length == 0) return status("fail", "没有照片");
        for (Object o : registrations) {
            JSONObject info = ((JSONObject) o).getJSONArray("entryinfo").getJSONObject(0);
            if (info.getString("bminfoid").equals(bi) && info.getString("id_code").equalsIgnoreCase(s)) {
                info.put("photo", Base64.getEncoder().encodeToString(file));
                info.put("audit_pho_status", "0");
                photos.put(bi, file);
                return status("success", "");
            }
        }
        return status("fail", "报名不存在");
    }

    // ---- old sign-up server ----

    /** [{status, failinfo, info}] as the old server's lists answer. */
    private static JSONArray wrap(String status, String failinfo, JSONArray info) {
        JSONObject o = status(status, failinfo);
        o.put("info", info);
        JSONArray a = new JSONArray();
        a.add(o);
        return a;
    }

    static JSONArray examplan() {
        JSONArray info = new JSONArray();
        for (Object o : seed.getJSONArray("examplan")) {
            JSONObject e = (JSONObject) ((JSONObject) o).clone();
            e.put("jsj_examinfo", e.getJSONArray("jsj_examinfo").toJSONString());
            info.add(e);
        }
        return wrap("success", "", info);
    }

    static JSONObject examplanObject() {
        JSONObject o = status("success", "");
        o.put("info", seed.getJSONArray("examplan"));
        return o;
    }

    private static JSONObject bmAccount(String key) {
        for (Object o : seed.getJSONArray("bmaccounts")) {
            JSONObject a = (JSONObject) o;
            if (key.equalsIgnoreCase(a.getString("sfzh")) || key.equalsIgnoreCase(a.getString("email"))
                    || key.equals(a.getString("accid"))) return a;
        }
        return null;
    }

    static JSONArray oldLogin(String key, String pwd, String sign) {
        if (!md5(key + pwd).equals(sign)) return wrap("fail", "签名错误", new JSONArray());
        JSONObject a = bmAccount(key);
        if (a == null) return wrap("no records", "", new JSONArray());
        if (!a.getString("pwd").equals(pwd)) return wrap("fail", "密码错误", new JSONArray());
        JSONObject acc = new JSONObject(true);
        acc.put("accid", a.getString("accid"));
        acc.put("sfzh", a.getString("sfzh"));
        acc.put("email", a.getString("email"));
        JSONArray info = new JSONArray();
        info.add(acc);
        return wrap("success", "", info);
    }

    /** The registrations of an old-server account, entryinfo as a JSON string. */
    private static JSONArray bmRegs(String accid) {
        JSONArray info = new JSONArray();
        JSONArray regs = accid == null ? null : seed.getJSONObject("bmreg").getJSONArray(accid);
        if (regs == null) return info;
        for (Object o : regs) {
            JSONObject r = (JSONObject) ((JSONObject) o).clone();
            r.put("entryinfo", r.getJSONArray("entryinfo").toJSONString());
            info.add(r);
        }
        return info;
    }

    static JSONArray oldEnterinfo(String accid, String sign) {
        if (accid == null || !md5(accid).equals(sign)) return wrap("fail", "签名错误", new JSONArray());
        JSONArray info = bmRegs(accid);
        return wrap(info.isEmpty() ? "no records" : "success", "", info);
    }

    /** 考生之家: the session's user, matched to an old-server account by card id. */
    static Object accountBmlist(StubServer.Req req) {
        JSONObject u = Users.bySession(req.p("session"));
        JSONObject a = u == null ? null : bmAccount(u.getString("cardid"));
        String accid = a == null ? null : a.getString("accid");
        if (req.p("format").equals("json")) {
            if (u == null) return wrap("fail", "请先登录", new JSONArray());
            JSONArray info = bmRegs(accid);
            return wrap(info.isEmpty() ? "no records" : "success", "", info);
        }
        return bmPage(accid, req.p("index"));
    }

    static String bmPage(String accid, String index) {
        JSONArray regs = bmRegs(accid);
        int i;
        try {
            i = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            i = -1;
        }
        if (i < 0 || i >= regs.size()) return page("报名信息", "<p>没有记录</p>");
        JSONObject r = regs.getJSONObject(i);
        JSONObject e = JSONArray.parseArray(r.getString("entryinfo")).getJSONObject(0);
        return page("报名信息", "<h3>" + esc(r.getString("examname")) + "</h3><p>姓名：" + esc(e.getString("id_name"))
                + "</p><p>身份证号：" + esc(e.getString("id_code")) + "</p><p>报名时间：" + esc(e.getString("bmdate")) + "</p>");
    }

    // ---- H5 pages ----

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
                + "</h2>" + body + "</body></html>";
    }

    /** Exams open for sign-up, each with its kszj:bm link (the first post of the entry). */
    static Object homePage(StubServer.Req req) {
        if (req.p("param").isEmpty()) return page("网上报名", "<p>请先登录并填写身份证号</p>");
        StringBuilder b = new StringBuilder("<ul>");
        JSONObject entries = seed.getJSONObject("entries");
        for (String id : entries.keySet()) {
            JSONObject e = entries.getJSONObject(id);
            JSONObject dw = e.getJSONArray("posts").getJSONObject(0);
            JSONObject zw = dw.getJSONArray("zwinfo").getJSONObject(0);
            String link = "kszj:bm?examid=" + e.getString("examid") + "&entryid=" + id + "&zgName=" + dw.getString("dwname")
                    + "&dwId=" + dw.getString("dwid") + "&dwName=" + dw.getString("dwname") + "&gwName=" + zw.getString("BKZwName")
                    + "&gwId=" + zw.getString("BKZwId") + "&test=" + req.p("test");
            b.append("<li>").append(esc(e.getString("examname"))).append(" <a href=\"").append(esc(link)).append("\">报名</a></li>");
        }
        return page("网上报名", b.append("</ul>").toString());
    }

    static Object enrollPage(StubServer.Req req) {
        if (req.p("param").isEmpty()) return page("我的报名", "<p>请先登录并填写身份证号</p>");
        return page("我的报名", "<p>报名信息已提交，请等待审核后缴费。</p><a href=\"kszj:gohome\">返回首页</a>");
    }
}
