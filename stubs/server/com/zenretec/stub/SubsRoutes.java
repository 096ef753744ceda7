/*
 * Answers the app's area, site, news, push-subscription, message-centre and province requests from
 * seed/subs.json, with routes added by register() and service-API lookups keyed by servid. Mutable
 * state is the in-memory registrations list, the seeded messages array and the removedPushlog set,
 * and the methods that touch it are static synchronized, so they share one lock. registerpush
 * stores one registration per owner, appid and exam, replacing an earlier one, and keys an
 * anonymous registration by device number. userevents, removeevent and pushlog read that list back
 * for the user found by session; pushlog keeps the seed entries whose eventid is among the
 * registered events fields after the first two. findPassword needs some registration carrying the
 * matching ID card before it reports success. Paged lists cut 10 items a page, while F0000018 news
 * defaults to 20 a page.
 */
package com.zenretec.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Server stand-in endpoints: areas and their sites, the sites' news categories and
 * news (service API), the push services one registers for an exam (registerpush, userevents,
 * removeevent), the push log of a registered exam, and the user's message centre. Data from
 * seed/subs.json; registrations and deletions are kept in memory.
 */
public class SubsRoutes {
    static final JSONObject seed = StubServer.seed("subs.json");
    /** Registrations: {uid, devno, appid, ksid, events, idcard, name}; events is "ksid,ksname,id,...". */
    static final List<JSONObject> registrations = new ArrayList<>();
    /** Messages of the message centre, seeded; removeMessage takes them out. */
    static final JSONArray messages = seed.getJSONArray("messages");
    /** Push-log ids each user deleted ("uid|id"). */
    static final Set<String> removedPushlog = new HashSet<>();
    /** The sites' icon: a small blue PNG. */
    static final byte[] ICON = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGPQn3UPK2IYWhIAJm9pwTicMGYAAAAASUVORK5CYII=");

    static void register() {
        StubServer.route("/api/areas", req -> StubServer.ret(0, "", seed.getJSONArray("areas")));
        StubServer.route("/api/applist", req -> applist(req.p("area")));
        StubServer.route("/api/events", req -> StubServer.ret(0, "", seed.getJSONArray("events")));
        StubServer.route("/api/registerpush", SubsRoutes::registerpush);
        StubServer.route("/api/userevents", req -> userevents(req.p("session"), req.p("appid")));
        StubServer.route("/api/removeevent", req -> removeevent(req.p("session"), req.p("appid"), req.p("exam")));
        StubServer.route("/api/pushlog", SubsRoutes::pushlog);
        StubServer.route("/api/pushlogremove", req -> pushlogremove(req.p("session"), req.p("id")));
        StubServer.route("/newapi/messagelist", req -> messagelist(req.p("uid"), req.p("eventid"), req.p("page")));
        StubServer.route("/newapi/removeMessage", req -> removeMessage(req.p("session"), req.p("id")));
        StubServer.route("/main/WebServices/WeatherWS.asmx/getRegionProvince", req -> provinces());
        for (Object site : seed.getJSONArray("sites")) {
            StubServer.route("/main/" + ((JSONObject) site).getString("icon"), req -> ICON);
        }
        StubServer.service("F0000022", req -> categories(req.p("appid")));
        StubServer.service("F0000018", req -> news(req.p("appid"), req.p("catid"), req.p("page"), req.p("pagesize")));
        StubServer.service("F0000023", req -> req.p("events").isEmpty()
                ? StubServer.ret(1, "请选择服务", null) : StubServer.ret(0, "", true));
        StubServer.service("F0000040", req -> {
            JSONObject info = seed.getJSONObject("ksinfo").getJSONObject(req.p("id"));
            return info == null ? StubServer.ret(1, "没有该考试的信息", null) : StubServer.ret(0, "", info);
        });
        StubServer.service("F0000042", req -> findPassword(req.p("name"), req.p("idcard"), req.p("devno")));
    }

    private static JSONObject applist(String area) {
        String areaName = "";
        for (Object o : seed.getJSONArray("areas")) {
            if (((JSONObject) o).getString("id").equals(area)) areaName = ((JSONObject) o).getString("name");
        }
        JSONArray out = new JSONArray();
        for (Object o : seed.getJSONArray("sites")) {
            JSONObject s = (JSONObject) o;
            if (!s.getString("areaid").equals(area)) continue;
            JSONObject a = (JSONObject) s.clone();
            a.put("area", areaName);
            a.put("icon", StubServer.start() + "main/" + s.getString("icon"));
            out.add(a);
        }
        return StubServer.ret(0, out.isEmpty() ? "没有相关数据" : "", out);
    }

    private static JSONObject categories(String appid) {
        JSONArray cats = seed.getJSONObject("categories").getJSONArray(appid);
        return cats == null ? StubServer.ret(1, "该网站没有新闻分类", null) : StubServer.ret(0, "", cats);
    }

    private static JSONObject news(String appid, String catid, String page, String pagesize) {
        int size = pagesize.isEmpty() ? 20 : Integer.parseInt(pagesize);
        int from = ((page.isEmpty() ? 1 : Integer.parseInt(page)) - 1) * size;
        JSONArray all = new JSONArray();
        for (Object o : seed.getJSONArray("news")) {
            JSONObject n = (JSONObject) o;
            if (n.getString("appid").equals(appid) && n.getString("catid").equals(catid)) all.add(n);
        }
        return StubServer.ret(0, "", new JSONArray(new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())))));
    }

    /** A site's article (the news that F0000018 lists), for the article-content service. */
    static JSONObject newsById(String id) {
        for (Object o : seed.getJSONArray("news")) {
            if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    private static String uid(String session) {
        JSONObject u = Users.bySession(session);
        return u == null ? null : u.getString("uid");
    }

    /**
     * Registers the device, giving it a device number when it has none, and with events the user's
     * push services for one exam ("ksid,ksname,id,..."), replacing an earlier registration for it.
     */
    private static synchronized JSONObject registerpush(StubServer.Req req) {
        String devno = req.p("devno").isEmpty() ? "D" + (1000 + registrations.size()) : req.p("devno");
        String uid = uid(req.p("session"));
        JSONObject data = new JSONObject();
        data.put("devno", devno);
        String events = req.p("events");
        if (events.isEmpty()) return StubServer.ret(0, "", data);
        if (uid == null && !req.p("session").isEmpty()) return StubServer.ret(1, "登录已失效，请重新登录", null);
        String ksid = events.split(",")[0];
        String owner = uid == null ? "" : uid;
        registrations.removeIf(r -> r.getString("uid").equals(owner) && (!owner.isEmpty() || r.getString("devno").equals(devno))
                && r.getString("appid").equals(req.p("appid")) && r.getString("ksid").equals(ksid));
        JSONObject r = new JSONObject(true);
        r.put("uid", owner);
        r.put("devno", devno);
        r.put("appid", req.p("appid"));
        r.put("ksid", ksid);
        r.put("events", events);
        r.put("idcard", req.p("idcard"));
        r.put("name", req.p("name"));
        registrations.add(r);
        return StubServer.ret(0, "定制成功", data);
    }

    private static synchronized JSONObject userevents(String session, String appid) {
        String uid = uid(session);
        if (uid == null) return StubServer.ret(1, "请先登录", null);
        JSONArray out = new JSONArray();
        for (JSONObject r : registrations) {
            if (r.getString("uid").equals(uid) && r.getString("appid").equals(appid)) out.add(r.getString("events"));
        }
        return StubServer.ret(0, "", out);
    }

    private static synchronized JSONObject removeevent(String session, String appid, String exam) {
        String uid = uid(session);
        if (uid == null) return StubServer.ret(1, "请先登录", null);
        boolean removed = registrations.removeIf(r -> r.getString("uid").equals(uid) && r.getString("appid").equals(appid)
                && r.getString("ksid").equals(exam));
        return removed ? StubServer.ret(0, "删除成功", null) : StubServer.ret(1, "没有该定制服务", null);
    }

    /** The push log of exam examid for the services the user registered for it, newest first, 10 a page. */
    private static synchronized JSONObject pushlog(StubServer.Req req) {
        String uid = uid(req.p("session"));
        if (uid == null) return StubServer.ret(1, "请先登录", null);
        Set<String> events = new HashSet<>();
        for (JSONObject r : registrations) {
            if (r.getString("uid").equals(uid) && r.getString("appid").equals(req.p("appid")) && r.getString("ksid").equals(req.p("examid"))) {
                List<String> f = Arrays.asList(r.getString("events").split(","));
                events.addAll(f.subList(Math.min(2, f.size()), f.size()));
            }
        }
        JSONArray all = new JSONArray();
        for (Object o : seed.getJSONArray("pushlog")) {
            JSONObject p = (JSONObject) o;
            if (p.getString("examid").equals(req.p("examid")) && events.contains(p.getString("eventid"))
                    && !removedPushlog.contains(uid + "|" + p.getString("id"))) all.add(0, p);
        }
        return StubServer.ret(0, "", page(all, req.p("page")));
    }

    private static synchronized JSONObject pushlogremove(String session, String id) {
        String uid = uid(session);
        if (uid == null) return StubServer.ret(1, "请先登录", null);
        removedPushlog.add(uid + "|" + id);
        return StubServer.ret(0, "删除成功", null);
    }

    /** The user's messages (of one event when eventid is given), newest first, 10 a page. */
    private static synchronized JSONObject messagelist(String uid, String eventid, String page) {
        JSONArray all = new JSONArray();
        for (Object o : messages) {
            JSONObject m = (JSONObject) o;
            if (m.getString("uid").equals(uid) && (eventid.isEmpty() || m.getString("eventid").equals(eventid))) all.add(m);
        }
        all.sort((a, b) -> ((JSONObject) b).getString("createdon").compareTo(((JSONObject) a).getString("createdon")));
        return StubServer.ret(0, all.isEmpty() ? "暂无消息" : "", page(all, page));
    }

    private static synchronized JSONObject removeMessage(String session, String id) {
        String uid = uid(session);
        if (uid == null) return StubServer.ret(1, "请先登录", null);
        boolean removed = messages.removeIf(o -> ((JSONObject) o).getString("id").equals(id)
                && ((JSONObject) o).getString("uid").equals(uid));
        return removed ? StubServer.ret(0, "删除成功", null) : StubServer.ret(1, "消息不存在", null);
    }

    /**
     * Password recovery: the user whose ID card and user name or nickname match gets the password
     * pushed, provided a device registered push services under that ID card.
     */
    private static synchronized JSONObject findPassword(String name, String idcard, String devno) {
        JSONObject u = Users.findBy("cardid", idcard);
        boolean pushable = false;
        for (JSONObject r : registrations) {
            if ((devno.isEmpty() || r.getString("devno").equals(devno)) && r.getString("idcard").equalsIgnoreCase(idcard)) pushable = true;
        }
        if (u == null || !(name.equals(u.getString("username")) || name.equals(u.getString("nickname")))) {
            return StubServer.ret(1, "没有找到" + name + "的账号信息", null);
        }
        return pushable ? StubServer.ret(0, "密码将通过推送消息发送给您", null) : StubServer.ret(1, "请先开通推送服务", null);
    }

    /** The province list of the province picker, as the web service answers it ("name,id" strings). */
    private static String provinces() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfString>\n");
        for (Object p : seed.getJSONArray("provinces")) sb.append("  <string>").append(p).append("</string>\n");
        return sb.append("</ArrayOfString>\n").toString();
    }

    private static JSONArray page(JSONArray all, String page) {
        int from = ((page.isEmpty() ? 1 : Integer.parseInt(page)) - 1) * 10;
        return new JSONArray(new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + 10, all.size()))));
    }
}
