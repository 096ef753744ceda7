package com.zenretec.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server stand-in endpoints: scores, certificates and admission tickets found
 * by name, ID number and exam (service API, the two sign-up servers, the provincial SCPTA site
 * answering GBK XML), the exam and app pickers, and password recovery. Data from seed/lookup.json;
 * a seed "yearsAgo" becomes the year that many years before now.
 */
public class LookupRoutes {
    static final JSONObject seed = StubServer.seed("lookup.json");
    /** SMS codes sent for password recovery, by mobile. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();

    static void register() {
        int now = Calendar.getInstance().get(Calendar.YEAR);
        for (String k : new String[] {"exams", "scores", "e21cnexams"}) years(seed.getJSONArray(k), now);
        years(seed.getJSONObject("scpta").getJSONArray("examtypes"), now);
        years(seed.getJSONObject("scpta").getJSONArray("exams"), now);

        StubServer.route("/newapi/applist", req -> applist(req.p("moduleid")));
        StubServer.service("F0000032", req -> StubServer.ret(0, "", seed.getJSONArray("categories")));
        StubServer.service("F0000041", req -> exams(req.p("catid"), req.p("year")));
        StubServer.service("F0000037", req -> record(1, req));
        StubServer.service("F0000038", req -> record(2, req));
        StubServer.service("F0000039", req -> record(3, req));
        StubServer.route("/newbm/results.ashx", LookupRoutes::results);
        StubServer.route("/newbm/admissioninfo.ashx", req -> newAdmission(req.p("id"), req.p("s")));
        StubServer.route("/e21cn/resultsinfo.ashx", req -> e21cnResults(req.p("id"), req.p("sfzh")));
        StubServer.route("/e21cn/admissioninfo.ashx", req -> e21cnAdmission(req.p("id"), req.p("sfzh")));
        StubServer.route("/e21cn/resultslist.ashx", req -> e21cnList("results", req.p("pryear")));
        StubServer.route("/e21cn/admissionlist.ashx", req -> e21cnList("admission", req.p("pryear")));
        StubServer.route("/scpta/examinfolist.aspx", req -> scptaTypes(req.p("SelYear")));
        StubServer.route("/scpta/resultslist.aspx", req -> scptaExams("results", req.p("id"), req.p("pryear")));
        StubServer.route("/scpta/certificatelist.aspx", req -> scptaExams("certificate", req.p("id"), req.p("pryear")));
        StubServer.route("/scpta/admissionlist.aspx", req -> scptaExams("admission", req.p("id"), req.p("pryear")));
        for (String kind : new String[] {"results", "admission", "certificate"}) {
            StubServer.route("/scpta/" + kind + "checksub.aspx", req -> scptaCheck(kind, req.p("u")));
            StubServer.route("/scpta/" + kind + ".aspx", req -> scptaRecord(kind, req));
        }
        StubServer.route("/newapi/findPassword2", req -> sendCode(req.p("mobile"), req.p("idcard")));
        StubServer.route("/newapi/findPassword", req -> findPassword(req.p("idcard"), req.p("mobile"), req.p("appid"), req.p("code")));
    }

    private static void years(JSONArray a, int now) {
        for (int i = 0; i < a.size(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (o.containsKey("yearsAgo")) o.put("year", String.valueOf(now - o.getIntValue("yearsAgo")));
        }
    }

    private static JSONArray list(String key) {
        return seed.getJSONArray(key);
    }

    private static JSONObject applist(String moduleid) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list("apps").size(); i++) {
            JSONObject a = list("apps").getJSONObject(i);
            if (!a.getJSONArray("modules").contains(Integer.valueOf(moduleid))) continue;
            JSONObject o = (JSONObject) a.clone();
            o.remove("modules");
            out.add(o);
        }
        return StubServer.ret(0, "", out);
    }

    private static JSONObject exams(String catid, String year) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list("exams").size(); i++) {
            JSONObject e = list("exams").getJSONObject(i);
            if (e.getString("catid").equals(catid) && e.getString("year").equals(year)) {
                JSONObject o = new JSONObject(true);
                o.put("id", e.getString("id"));
                o.put("title", e.getString("title"));
                out.add(o);
            }
        }
        return StubServer.ret(0, "", out);
    }

    /** A score (from the score records), certificate or ticket of the candidate name/idcard in exam examid. */
    private static JSONObject record(int type, StubServer.Req req) {
        String name = req.p("name"), idcard = req.p("idcard"), examid = req.p("examid");
        if (type == 1) {
            for (JSONObject s : scoresOf(idcard)) {
                if (examid.equals(s.getString("examid")) && name.equals(s.getJSONObject("score").getString("姓名"))) {
                    JSONArray rows = new JSONArray();
                    for (Map.Entry<String, Object> e : s.getJSONObject("score").entrySet()) {
                        JSONObject r = new JSONObject(true);
                        r.put("label", e.getKey());
                        r.put("value", e.getValue());
                        rows.add(r);
                    }
                    return StubServer.ret(0, "", rows);
                }
            }
        }
        for (int i = 0; i < list("records").size(); i++) {
            JSONObject r = list("records").getJSONObject(i);
            if (r.getIntValue("type") == type && r.getString("name").equals(name)
                    && r.getString("idcard").equalsIgnoreCase(idcard) && r.getString("examid").equals(examid)) {
                return StubServer.ret(0, "", r.getJSONArray("data"));
            }
        }
        return StubServer.ret(1, "没有查询到" + name + "的" + (type == 1 ? "成绩" : type == 2 ? "证书" : "准考证") + "信息", null);
    }

    private static java.util.List<JSONObject> scoresOf(String idcard) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (int i = 0; i < list("scores").size(); i++) {
            JSONObject s = list("scores").getJSONObject(i);
            if (s.getString("idcard").equalsIgnoreCase(idcard)) out.add(s);
        }
        return out;
    }

    private static JSONObject fail(String info) {
        JSONObject o = new JSONObject(true);
        o.put("status", "fail");
        o.put("failinfo", info);
        return o;
    }

    private static JSONObject success(String key, JSONArray items) {
        JSONObject o = new JSONObject(true);
        o.put("status", "success");
        o.put("failinfo", "");
        o.put("rdcount", items.size());
        o.put(key, items);
        return o;
    }

    /** atypes 1: the score records of the ID number in a year (and area); atypes 2: one record in full. */
    private static JSONObject results(StubServer.Req req) {
        String s = req.p("s");
        if (s.isEmpty()) return fail("请输入身份证号");
        JSONArray items = new JSONArray();
        for (JSONObject r : scoresOf(s)) {
            if ("1".equals(req.p("atypes"))) {
                if (!r.getString("year").equals(req.p("year"))) continue;
                if (!req.p("area").isEmpty() && !r.getString("area").equals(req.p("area"))) continue;
                JSONObject o = new JSONObject(true);
                o.put("examname", r.getString("examname"));
                o.put("id", r.getString("id"));
                o.put("examid", r.getString("examid"));
                items.add(o);
            } else if (r.getString("id").equals(req.p("id")) && r.getString("examid").equals(req.p("eid"))) {
                JSONObject o = new JSONObject(true);
                o.put("examname", r.getString("examname"));
                o.putAll(r.getJSONObject("score"));
                items.add(o);
            }
        }
        return items.isEmpty() ? fail("没有查询到成绩信息") : success("list", items);
    }

    private static JSONObject ticket(String examid, String idcard) {
        for (int i = 0; i < list("tickets").size(); i++) {
            JSONObject t = list("tickets").getJSONObject(i);
            if (t.getString("examid").equals(examid) && t.getString("idcard").equalsIgnoreCase(idcard)) {
                return t.getJSONObject("ticket");
            }
        }
        return null;
    }

    private static JSONObject newAdmission(String id, String s) {
        JSONObject t = ticket(id, s);
        if (t == null) return fail("暂无准考证记录");
        JSONArray items = new JSONArray();
        items.add(t);
        return success("list", items);
    }

    private static JSONObject e21cnResults(String id, String sfzh) {
        for (JSONObject r : scoresOf(sfzh)) {
            if (r.getString("examid").equals(id)) {
                JSONObject o = new JSONObject(true);
                o.put("examname", r.getString("examname"));
                o.putAll(r.getJSONObject("score"));
                JSONArray items = new JSONArray();
                items.add(o);
                return success("info", items);
            }
        }
        return fail("没有查询到成绩信息");
    }

    /** Answered as an array whose first element is the reply, as the home screen reads it. */
    private static JSONArray e21cnAdmission(String id, String sfzh) {
        JSONObject t = ticket(id, sfzh);
        JSONArray items = new JSONArray();
        if (t == null) {
            JSONObject none = new JSONObject(true);
            none.put("failinfo", "没有查询到准考证信息");
            items.add(none);
        } else {
            items.add(t);
        }
        JSONObject o = success("info", items);
        if (t == null) o.put("rdcount", 0);
        JSONArray out = new JSONArray();
        out.add(o);
        return out;
    }

    private static JSONObject e21cnList(String kind, String year) {
        JSONArray items = new JSONArray();
        for (int i = 0; i < list("e21cnexams").size(); i++) {
            JSONObject e = list("e21cnexams").getJSONObject(i);
            if (e.getString("kind").equals(kind) && e.getString("year").equals(year)) {
                JSONObject o = new JSONObject(true);
                o.put("examid", e.getString("examid"));
                o.put("examname", e.getString("examname"));
                items.add(o);
            }
        }
        if (items.isEmpty()) {
            JSONObject o = new JSONObject(true);
            o.put("status", "no records");
            o.put("failinfo", "没有考试信息");
            return o;
        }
        return success("info", items);
    }

    private static byte[] xml(StringBuilder body) {
        return ("<?xml version=\"1.0\" encoding=\"gbk\"?><root>" + body + "</root>").getBytes(Charset.forName("GBK"));
    }

    private static String el(String tag, String text) {
        return "<" + tag + ">" + text + "</" + tag + ">";
    }

    private static byte[] scptaTypes(String year) {
        StringBuilder b = new StringBuilder();
        JSONArray types = seed.getJSONObject("scpta").getJSONArray("examtypes");
        for (int i = 0; i < types.size(); i++) {
            JSONObject t = types.getJSONObject(i);
            if (!t.getString("year").equals(year)) continue;
            b.append(el("ExamType", el("ExamTypeId", t.getString("ExamTypeId")) + el("ExamTypeName", t.getString("ExamTypeName"))));
        }
        if (b.length() == 0) b.append(el("ErrInfo", "没有考试类别"));
        return xml(b);
    }

    /** The exams of one exam type (typeid "0": of every type). */
    private static byte[] scptaExams(String kind, String typeid, String year) {
        StringBuilder b = new StringBuilder();
        JSONArray exams = seed.getJSONObject("scpta").getJSONArray("exams");
        for (int i = 0; i < exams.size(); i++) {
            JSONObject e = exams.getJSONObject(i);
            if (!e.getString("kind").equals(kind) || !(typeid.equals("0") || e.getString("typeid").equals(typeid)) || !e.getString("year").equals(year)) continue;
            if (kind.equals("admission")) {
                b.append(el("AdmissPlan", el("Id", e.getString("id")) + el("Name", e.getString("name"))));
            } else {
                b.append(el("Exam", el("ExamId_NP", e.getString("id")) + el("ExamName", e.getString("name"))));
            }
        }
        if (b.length() == 0) b.append(el("ErrInfo", "没有考试"));
        return xml(b);
    }

    /** Step 1 of an SCPTA lookup: the form to send for exam u (its hidden fields and the ID-number option). */
    private static byte[] scptaCheck(String kind, String exam) {
        JSONArray exams = seed.getJSONObject("scpta").getJSONArray("exams");
        for (int i = 0; i < exams.size(); i++) {
            JSONObject e = exams.getJSONObject(i);
            if (e.getString("kind").equals(kind) && e.getString("id").equals(exam)) {
                return xml(new StringBuilder(el("SubName", el("SelName", "sec1") + el("CheckName", "key1"))
                        + el("SelOpt", el("OptShowName", "身份证号") + el("OptValue", "sfzh"))
                        + el("SelName", "sec1") + el("CheckName", "key1")
                        + el("HidSub", el("SubName", "examid") + el("SubValue", exam))));
            }
        }
        return xml(new StringBuilder(el("ErrInfo", "该考试暂未开放查询")));
    }

    /** Step 2: the record of the ID number (key1, chosen by sec1) in the exam; results.aspx answers UTF-8. */
    private static Object scptaRecord(String kind, StubServer.Req req) {
        StringBuilder b = new StringBuilder();
        JSONArray records = seed.getJSONObject("scpta").getJSONArray("records");
        for (int i = 0; i < records.size() && "sfzh".equals(req.p("sec1")); i++) {
            JSONObject r = records.getJSONObject(i);
            if (!r.getString("kind").equals(kind) || !r.getString("examid").equals(req.p("examid"))
                    || !r.getString("idcard").equalsIgnoreCase(req.p("key1"))) continue;
            JSONArray info = r.getJSONArray("info");
            for (int j = 0; j < info.size(); j++) {
                b.append(el("MorInfo", el("ShowName", info.getJSONArray(j).getString(0)) + el("ShowValue", info.getJSONArray(j).getString(1))));
            }
            JSONArray plan = r.getJSONArray("plan");
            for (int j = 0; j < plan.size(); j++) {
                StringBuilder p = new StringBuilder();
                for (int k = 0; k < plan.getJSONArray(j).size(); k++) {
                    p.append(el("ShowName", plan.getJSONArray(j).getJSONArray(k).getString(0)));
                    p.append(el("ShowValue", plan.getJSONArray(j).getJSONArray(k).getString(1)));
                }
                b.append(el("ExamPlan", p.toString()));
            }
        }
        if (b.length() == 0) b.append(el("ErrInfo", "没有查询到相关信息"));
        if (kind.equals("results")) return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root>" + b + "</root>";
        return xml(b);
    }

    private static JSONObject password(String mobile, String idcard) {
        for (int i = 0; i < list("passwords").size(); i++) {
            JSONObject p = list("passwords").getJSONObject(i);
            if (p.getString("mobile").equals(mobile) && p.getString("idcard").equalsIgnoreCase(idcard)) return p;
        }
        return null;
    }

    private static JSONObject sendCode(String mobile, String idcard) {
        if (password(mobile, idcard) == null) return StubServer.ret(1, "手机号与身份证号不匹配", null);
        String code = String.valueOf(100000 + new Random().nextInt(900000));
        codes.put(mobile, code);
        return StubServer.ret(0, "验证码已发送", null);
    }

    private static JSONObject findPassword(String idcard, String mobile, String appid, String code) {
        JSONObject p = password(mobile, idcard);
        if (p == null) return StubServer.ret(1, "手机号与身份证号不匹配", null);
        if (!code.equals(codes.get(mobile))) return StubServer.ret(1, "验证码错误", null);
        if (!p.getString("appid").equalsIgnoreCase(appid)) return StubServer.ret(0, "", null);
        return StubServer.ret(0, "", p.getJSONObject("data"));
    }
}
